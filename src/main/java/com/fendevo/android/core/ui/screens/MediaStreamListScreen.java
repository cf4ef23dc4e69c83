/*
 * Content screen whose content is a list of MediaItem objects.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.MediaItem;

import java.util.List;

public interface MediaStreamListScreen extends ContentScreen <List<MediaItem>> {
}
