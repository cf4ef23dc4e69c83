/*
 * Media stream provider that also takes a text filter; its update args carry the since and before
 * ids, the filter and the items returned.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.MediaItem;

import java.util.List;

public interface MediaStreamFilteredProvider extends MediaStreamProvider {
	interface MediaStreamFilteredGetArgs extends UpdateArgs {
		Integer getSinceId();
		Integer getBeforeId();
		String getFilter();
		List<MediaItem> getItems();
	}

    void setFilter(String filter);
}
