/*
 * Presenter contract for a media item detail screen, covering loading with a retry flag and liking
 * an item.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.ui.screens.MediaItemDetailScreen;

public interface MediaItemDetailPresenter extends Presenter<MediaItemDetailScreen> {
    void load(boolean retry);

    void onLikeItem(MediaItem item);
}
