/*
 * Presenter contract for result screens, generic over the screen type, with a call to load more
 * for a given search result.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.SearchResult;
import com.fendevo.android.core.ui.screens.ResultScreen;

public interface ResultPresenter<S extends ResultScreen>
        extends Presenter<S> {
    void loadMore(SearchResult result);
}
