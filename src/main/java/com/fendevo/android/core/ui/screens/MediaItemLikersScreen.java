/*
 * Content screen whose content is a plain list of strings.
 */
package com.fendevo.android.core.ui.screens;

import java.util.List;

public interface MediaItemLikersScreen extends ContentScreen <List<String>> {
}
