/*
 * Contract for a media stream attached to a menu: paging relative to known items, posting an image
 * with a caption, likes, deletion and lists of likers. The loading and changing calls return a
 * String, while the current items come back through a Callback.
 */
package com.fendevo.android.core.dataproviders;

import android.net.Uri;

import com.fendevo.android.core.model.MediaItem;

import java.util.List;

public interface MediaStreamProvider extends DataProvider {
	interface MediaStreamItemPostedArgs extends UpdateArgs {
		MediaItem getPostedItem();
	}
    interface MediaItemLikersUpdatedArgs extends UpdateArgs {
		List<String> getLikers();
	}

    String loadOlderItems(Integer menuId, MediaItem mediaItem);
    String loadNewerItems(Integer menuId, MediaItem mediaItem);
    /**
     * The newer item is passed before the older one.
     */
    String loadGapBetweenItems(Integer menuId, MediaItem newerItem, MediaItem olderItem);

	String loadItem(Integer menuId, Integer objectId);
	String postItem(Integer menuId, String caption, Uri imageUri);
	String syncLikesForItems(List<MediaItem> items);
	String likeItem(MediaItem item);
	String deleteItem(MediaItem item);
    String loadLikersForItem(MediaItem item);

	void getItemsForMenu(Integer menuId, Callback<List<MediaItem>> callback);
}
