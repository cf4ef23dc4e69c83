/*
 * Presenter contract for a media stream list screen, covering paging, filling the gap after a
 * given item, deleting and liking items, opening the composer, the likers or a hashtag, and
 * syncing likes for a batch of items.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.MediaStreamListScreen;

import java.util.List;

public interface MediaStreamListPresenter extends Presenter<MediaStreamListScreen>, ListPresenter<MediaItem> {
    void loadMoreItems();

    void loadGapAfterItem(MediaItem afterItem);

    void onDeleteItem(MediaItem item);

    void onLikeItem(MediaItem item);

    void onOpenComposer();

    void onOpenLikers(MediaItem item);

    void onOpenHashtag(MediaItem item, String hashtag);

    Menu getMenu();

    void syncLikesForItems(List<MediaItem> items);
}
