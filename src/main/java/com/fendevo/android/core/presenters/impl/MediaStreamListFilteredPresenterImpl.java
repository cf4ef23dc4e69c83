/*
 * Shows a media stream list narrowed by a filter string, on top of the unfiltered list presenter.
 * Each time a screen attaches, the filter is pushed into the filtered provider before the base
 * attach, and then content is requested. Items from each filtered-get update are merged into the
 * current content and resorted newest first, and any gap marker on the item they were loaded
 * before is cleared. Every update, of any kind, is then passed to the base onUpdate.
 */
package com.fendevo.android.core.presenters.impl;

import androidx.annotation.NonNull;

import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.MediaStreamFilteredProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.MediaStreamListScreen;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaStreamListFilteredPresenterImpl extends MediaStreamListPresenterImpl {

    private MediaStreamFilteredProvider mFilteredProvider;

	private String mFilter;

    public MediaStreamListFilteredPresenterImpl(MenuProvider menuProvider, MediaStreamFilteredProvider provider, Menu menu, String filter) {
        super(menuProvider, provider, menu);
        mFilteredProvider = provider;
        mFilter = filter;
    }

    public MediaStreamListFilteredPresenterImpl(MediaStreamFilteredProvider provider, Menu menu, String filter) {
        // Uses the shared MenuProvider from DataProviderHolder.
        this(DataProviderHolder.getInstance().get(MenuProvider.class), provider, menu, filter);
    }

	@Override
	public void attachScreen(@NonNull MediaStreamListScreen screen) {
		// Set before the base attach and before updateContent, so the request made below uses this
		// presenter's filter.
		mFilteredProvider.setFilter(mFilter);
		super.attachScreen(screen);
		updateContent(hasContent());
	}

	private void addItems(List<MediaItem> items) {
		// Appends the new items to the list returned by getContent and sets the merged, sorted
		// list back as content; items already present are not deduplicated.
		List<MediaItem> newItems = getContent();
		newItems.addAll(items);
		// Resort items based on date
		Collections.sort(newItems, new Comparator<MediaItem>() {
			@Override
			public int compare(MediaItem object1, MediaItem object2) {
				// The arguments are swapped to sort by created date descending, so a newer item
				// comes before an older one.
				return object2.getCreatedDate().compareTo(object1.getCreatedDate());
			}
		});
		setContent(newItems);
		showContent();
	}

    /**
     * Left empty, so reloads fetch nothing here; content arrives only through onUpdate.
     */
    @Override
    protected void reloadContent() {
    }

    @Override
    public void onUpdate(DataProvider provider, UpdateArgs args) {
        if (provider instanceof MediaStreamFilteredProvider && args instanceof MediaStreamFilteredProvider.MediaStreamFilteredGetArgs) {
            MediaStreamFilteredProvider.MediaStreamFilteredGetArgs getArgs = (MediaStreamFilteredProvider.MediaStreamFilteredGetArgs) args;
            // Update the items
            addItems(getArgs.getItems());

	        // The gap after the 'before' item has been filled, clear it
            int gapId = getArgs.getBeforeId() != null ? getArgs.getBeforeId() : -1;
            if (-1 != gapId) {
                // Every item with that id loses its gap flag; this runs after the merge, so newly
                // added items are covered too.
                for (MediaItem item : getContent()) {
                    if (item.getObjectId() == gapId) {
                        item.setGapAfterItem(false);
                    }
                }
            }
        }
        // Raise update events
        super.onUpdate(provider, args);
    }

    @Override
    public void onMenuUpdate(Menu menu) {
        // We don't support loading the menu
    }
}
