/*
 * Content screen whose content is a single MediaItem.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.MediaItem;

public interface MediaItemDetailScreen extends ContentScreen <MediaItem> {

}
