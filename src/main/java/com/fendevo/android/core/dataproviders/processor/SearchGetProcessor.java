package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.PagingInfoJson;
import com.fendevo.android.core.model.SearchResult;
import java.util.List;

public interface SearchGetProcessor extends DataProcessor {

    void processSearchResponse(String query, boolean unread, List<SearchResult> results, PagingInfoJson pagingInfo);
}
