/*
 * Content screen for one Link, with separate calls for showing a URL internally or externally.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Link;

public interface LinkDetailScreen extends ContentScreen <Link> {
  void showLinkIntern(String url);
  void showLinkExtern(String url);
}
