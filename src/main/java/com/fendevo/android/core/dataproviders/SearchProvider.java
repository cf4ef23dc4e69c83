/*
 * Contract for paged search with optional model and menu filters; the result args report the
 * query, the page, the results and whether more are available.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.SearchResult;

import java.util.List;

public interface SearchProvider extends DataProvider {
    /**
     * Six model-name strings, held as one array shared through the interface.
     */
    String[] DEFAULT_MODELS = new String[]{"message", "event", "contact", "location", "mediastream", "link"};
	interface SearchResultUpdatedArgs extends UpdateArgs {
		String getQuery();
		int getPage();
		List<SearchResult> getResults();
		boolean isMoreAvailable();
	}

    void setModelFilter(List<String> models);
    void setMenuFilter(List<Integer> menus);

	String search(String query);
	String search(String query, int page);
}
