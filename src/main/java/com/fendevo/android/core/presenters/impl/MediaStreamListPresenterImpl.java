/*
 * Shows a paged media stream for one menu and turns list actions into provider calls or new
 * fragments. The stream provider is registered for updates at construction; its later onUpdate and
 * onError calls clear the load-more flag before the base class handles them. A MenuWatcher is
 * bound to the attached screen, and each menu it reports can start a refresh of newer items. The
 * full list arrives through onSuccess. Likes and deletes go straight to the provider and then
 * force a redraw.
 */
package com.fendevo.android.core.presenters.impl;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.MediaStreamListPresenter;
import com.fendevo.android.core.ui.screens.MediaStreamListScreen;

import java.util.List;

public class MediaStreamListPresenterImpl extends BaseListContentPresenter<MediaItem, MediaStreamListScreen> implements MediaStreamListPresenter, Callback<List<MediaItem>>, MenuWatcher.MenuWatchListener {
    /**
     * Every load request and item action goes through this provider, which is registered for
     * updates in the constructor.
     */
    MediaStreamProvider mStreamProvider;
    MenuWatcher mMenuWatcher;
    /**
     * Set only by loadMoreItems and cleared by either provider callback, so at most one
     * older-items request runs at a time.
     */
    protected boolean mIsLoadingMore;

    /**
     * Registration happens here, not on attach, so provider updates keep reaching this presenter
     * while no screen is attached.
     */
    public MediaStreamListPresenterImpl(MenuProvider menuProvider, MediaStreamProvider streamProvider, Menu menu) {
        mMenuWatcher = new MenuWatcher(menuProvider, menu);
        mStreamProvider = streamProvider;
        registerProviderForUpdates(mStreamProvider);
    }

    /**
     * Takes the shared MenuProvider from DataProviderHolder so callers need only pass the stream
     * provider and menu.
     */
    public MediaStreamListPresenterImpl(MediaStreamProvider streamProvider, Menu menu) {
        this(DataProviderHolder.getInstance().get(MenuProvider.class), streamProvider, menu);
    }

    @Override
    public void attachScreen(@NonNull MediaStreamListScreen screen) {
        super.attachScreen(screen);
        // The watcher is attached after the base attach because attaching requests the menu at
        // once, and the answer can call onMenuUpdate and start a refresh.
        mMenuWatcher.attach(this);
    }

    @Override
    public void detachScreen() {
        super.detachScreen();
        mMenuWatcher.detach();
    }

    @Override
    public boolean isUpdating() {
        // Counting a running older-items load as updating stops onMenuUpdate from starting a
        // refresh in the middle of a page load.
        return super.isUpdating() || mIsLoadingMore;
    }

    @Override
    protected void updateContent(boolean isUserInitiated) {
        super.updateContent(isUserInitiated);
        // Newer items are requested relative to the first item, which is the newest one in the
        // list.
        loadNewerItems(CollectionUtils.first(getContent()));
    }

    protected void loadNewerItems(MediaItem item) {
        mStreamProvider.loadNewerItems(getMenu().getObjectId(), item);
    }

    protected void loadOlderItems(MediaItem item) {
        mStreamProvider.loadOlderItems(getMenu().getObjectId(), item);
    }

    @Override
    public void loadMoreItems() {
        // A second call while a page is loading does nothing; the flag stays set until the
        // provider calls onUpdate or onError.
        if (mIsLoadingMore) return;
        MediaItem lastItem = CollectionUtils.last(getContent());
        if (null != lastItem) {
            // Older items load only when the last item is marked with a gap after it; otherwise
            // the list is taken as complete and no request is sent.
            if (lastItem.getGapAfterItem()) {
                mIsLoadingMore = true;
                loadOlderItems(lastItem);
            }
        }
    }

    protected void loadGap(MediaItem fromItem, MediaItem toItem) {
        mStreamProvider.loadGapBetweenItems(fromItem.getMenuId(), fromItem, toItem);
    }

    @Override
    public void loadGapAfterItem(MediaItem item) {
        MediaItem nextItem = null;
        List<MediaItem> items = getContent();
        // Finds the item after the given one: for [A, B, C], B gives (B, C), and C or an item not
        // in the list gives (item, null).
        for (int index = 0; index < items.size(); index++) {
            MediaItem mediaItem = items.get(index);
            if (mediaItem.equals(item)) {
                int nextIndex = index + 1;
                if (nextIndex < items.size()) {
                    nextItem = items.get(nextIndex);
                }
                break;
            }
        }
        loadGap(item, nextItem);

    }

    @Override
    public void syncLikesForItems(List<MediaItem> items) {
        mStreamProvider.syncLikesForItems(items);
    }

    @Override
    public void onOpenHashtag(MediaItem item, final String tag) {
        AnalyticsController.getInstance().trackEvent("Mediastream", "hash-search", tag, null);
        Intent i = new Intent();
        i.putExtra("incrowd.defines.TYPE", "mediastream");
        i.putExtra("incrowd.defines.LAYOUT", "_mediastream_filtered");
        i.putExtra("incrowd.defines.EXTRA_MENU", getMenu());
        i.putExtra("incrowd.defines.FILTER", tag);
        startFragment(i);
    }

    @Override
    public void onLikeItem(MediaItem item) {
        // The label is read before likeItem runs, so it shows the state at tap time: an item
        // already liked is tracked as "unlike".
        AnalyticsController.getInstance().trackEvent("Mediastream", "did vote", String.format("%d", item.getObjectId()), Boolean.TRUE.equals(item.getDidLike()) ? "unlike" : "like");
        mStreamProvider.likeItem(item);
        // manually update the list
        notifyContentChanged();
    }

    @Override
    public void onDeleteItem(MediaItem item) {
        mStreamProvider.deleteItem(item);
        // update the list
        notifyContentChanged();
    }

    @Override
    public void onOpenLikers(MediaItem item) {
        Intent i = new Intent();
        i.putExtra("incrowd.defines.TYPE", "mediastream");
        i.putExtra("incrowd.defines.LAYOUT", "_mediastream_likers");
        i.putExtra("incrowd.defines.EXTRA_MENU", getMenu());
        i.putExtra("incrowd.defines.EXTRA_ITEM", item);
        startFragment(i);
    }

    @Override
    public void onOpenComposer() {
        Intent i = new Intent();
        i.putExtra("incrowd.defines.TYPE", "mediastream");
        i.putExtra("incrowd.defines.LAYOUT", "_mediastream_compose");
        i.putExtra("incrowd.defines.EXTRA_MENU", getMenu());
        startFragment(i);
    }

    @Override
    protected void reloadContent() {
        // This presenter is the callback, so the loaded list comes back through onSuccess or
        // onError below.
        mStreamProvider.getItemsForMenu(getMenu().getObjectId(), this);
    }

    // UTIL
    @Override
    public Menu getMenu() {
        return mMenuWatcher.getMenu();
    }

    // CALLBACKS
    @Override
    public void onSuccess(List<MediaItem> data) {
        // A null result becomes an empty list, so the screen is cleared rather than given null.
        setContent(CollectionUtils.nullSafe(data));
        showContent();
    }

    @Override
    public void onError(IncrowdException exception) {
        handleError(exception);
    }

    @Override
    public void onUpdate(DataProvider sender, UpdateArgs args) {
        mIsLoadingMore = false;
        super.onUpdate(sender, args);
    }

    @Override
    public void onError(DataProvider sender, IncrowdException exception) {
        mIsLoadingMore = false;
        super.onError(sender, exception);
    }

    @Override
    public void onMenuUpdate(Menu menu) {
        // Passes hasContent() as the user-initiated flag, so a refresh over an existing list
        // counts as user-initiated and a first load does not.
        if (!(isUpdating()) && menu.shouldUpdateMenu()) {
            updateContent(hasContent());
        }
    }
}
