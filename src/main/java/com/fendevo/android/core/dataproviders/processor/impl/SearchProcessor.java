/*
 * Packs a search response and its paging info into SearchResultArgs and sends it to listeners of
 * either UnreadProvider or SearchProvider, depending on isUnreadSearch. Nothing is stored, and
 * there is no started check before the update is sent.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.fendevo.android.core.api.responsemodels.PagingInfoJson;
import com.fendevo.android.core.dataproviders.SearchProvider;
import com.fendevo.android.core.dataproviders.UnreadProvider;
import com.fendevo.android.core.dataproviders.processor.SearchGetProcessor;
import com.fendevo.android.core.model.SearchResult;

import java.util.List;

public class SearchProcessor extends BaseProcessor implements SearchGetProcessor {

    /**
     * Immutable holder for one search response. The results list is kept by reference, so
     * listeners see the same list the caller passed in.
     */
    static class SearchResultArgs implements SearchProvider.SearchResultUpdatedArgs{
        private final String query;
        private final List<SearchResult> results;
        private final int page;
        private final boolean moreAvailable;

        SearchResultArgs(String query, List<SearchResult> results, int page, boolean moreAvailable) {
            this.query = query;
            this.results = results;
            this.page = page;
            this.moreAvailable = moreAvailable;
        }

        @Override
        public String getQuery() {
            return query;
        }

        @Override
        public List<SearchResult> getResults() {
            return results;
        }

        @Override
        public int getPage() {
            return page;
        }

        @Override
        public boolean isMoreAvailable() {
            return moreAvailable;
        }
    }

    @Override
    public void processSearchResponse(String query, boolean isUnreadSearch, List<SearchResult> results, PagingInfoJson pagingInfo) {
        SearchResultArgs searchArgs;
        // Without paging info the response is treated as a single complete page. Example: a null
        // pagingInfo gives page 0 and moreAvailable false.
        if(null != pagingInfo) {
            searchArgs = new SearchResultArgs(query, results, pagingInfo.getPage(), pagingInfo.isMoreAvailable());
        }
        else{
            searchArgs = new SearchResultArgs(query, results, 0, false);
        }

        // The same args go to exactly one provider: UnreadProvider for unread searches,
        // SearchProvider otherwise.
        if(isUnreadSearch){
            sendUpdate(new ProcessorUpdate(UnreadProvider.class, this, searchArgs));
        }
        else {
            sendUpdate(new ProcessorUpdate(SearchProvider.class, this, searchArgs));
        }
    }
}
