/*
 * Result screen with an extra state shown before any search has run.
 */
package com.fendevo.android.core.ui.screens;

public interface SearchScreen extends ResultScreen {

  void showSearchNotStartedYet();
}
