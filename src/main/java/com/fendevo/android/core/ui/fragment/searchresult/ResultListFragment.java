package com.fendevo.android.core.ui.fragment.searchresult;

import android.view.View;
import android.widget.ListView;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.model.SearchResult;
import com.fendevo.android.core.presenters.Presenter;
import com.fendevo.android.core.ui.adapters.SearchResultAdapter;
import com.fendevo.android.core.ui.fragment.RefreshListScreenFragment;
import com.fendevo.android.core.ui.screens.ResultScreen;

import java.util.List;

/**
 * A list of search results, extended page by page; a tap opens the result.
 */
public abstract class ResultListFragment<S extends ResultScreen, P extends Presenter<S>>
        extends RefreshListScreenFragment<List<SearchResult>, S, P, SearchResultAdapter<SearchResultAdapter.ViewHolder>>
        implements ResultScreen {

    @Override
    public SearchResultAdapter<SearchResultAdapter.ViewHolder> createAdapter() {
        return SearchResultAdapter.defaultAdapter(getActivity(), new SearchResultAdapter.ViewHolderStyling());
    }

    @Override
    public void addMoreContent(List<SearchResult> moreSearchResults) {
        getAdapter().addMoreContent(moreSearchResults);
    }

    @Override
    public void showLoadingMore(boolean showLoadingMore) {
        getAdapter().setShowLoadMore(showLoadingMore);
    }

    @Override
    public void onError(IncrowdException error) {
        setEmptyText(getString(R.string.error_load_failed));
        super.onError(error);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SearchResult result = getAdapter().getRowContent(position);
        // The load-more row has no result.
        if (result != null) {
            startFragment(IntentBuilder.get().openSearchResult(result.getIsa(), result.getId(), result.getMenuId(), null));
        }
    }
}
