/*
 * Content screen for search results that can append further results and show a load-more
 * indicator.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.SearchResult;

import java.util.List;

public interface ResultScreen extends ContentScreen<List<SearchResult>> {

	void addMoreContent(List<SearchResult> moreSearchResults);
	void showLoadingMore(boolean showLoadingMore);

}
