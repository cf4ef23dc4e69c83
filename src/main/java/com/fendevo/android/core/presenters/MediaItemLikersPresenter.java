/*
 * Presenter contract for a screen that lists the likers of one media item, with list refresh.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.ui.screens.MediaItemLikersScreen;

public interface MediaItemLikersPresenter
        extends Presenter<MediaItemLikersScreen>, ListPresenter<String> {
    MediaItem getItem();
}
