package com.fendevo.android.core.ui.fragment.searchresult;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.SearchProvider;
import com.fendevo.android.core.model.SearchResult;
import com.fendevo.android.core.presenters.impl.SearchPresenter;
import com.fendevo.android.core.ui.adapters.SearchResultAdapter;
import com.fendevo.android.core.ui.screens.SearchScreen;
import com.fendevo.android.core.utils.InfiniteScrollListener;
import com.fendevo.android.core.utils.stylar.Stylar;

import java.util.ArrayList;
import java.util.List;

/**
 * Search with a field in the app bar and paged results; scrolling near the end loads the next
 * page. Started with EXTRA_SEARCH_MODELS and EXTRA_MENU_IDS it searches only those models and
 * menus, without them everything.
 */
public class SearchFragment
        extends ResultListFragment<SearchScreen, SearchPresenter>
        implements SearchScreen, SearchView.OnQueryTextListener {

    /**
     * The last submitted query; null before the first search.
     */
    private String mQuery = null;
    private SearchView mSearchView = null;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setOnScrollListener(new InfiniteScrollListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The provider is shared by every search screen, so the filters of this one are set each
        // time it shows; null clears a filter.
        SearchProvider provider = DataProviderHolder.getInstance().get(SearchProvider.class);
        provider.setModelFilter(getArguments().getStringArrayList("incrowd.defines.EXTRA_SEARCH_MODELS"));
        provider.setMenuFilter(getArguments().getIntegerArrayList("incrowd.defines.EXTRA_MENU_IDS"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_search_query, menu);

        mSearchView = (SearchView) menu.findItem(R.id.action_search_query).getActionView();
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint(getString(R.string.search_hint));
        // The menu is built again when the screen comes back, so the last query is put back.
        mSearchView.setQuery(mQuery, false);
        mSearchView.setOnQueryTextListener(this);
        Stylar.get().style(mSearchView, R.style.AppBar);
    }

    @Override
    public void onDestroyOptionsMenu() {
        mSearchView = null;
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mQuery = query;
        getPresenter().startSearch(query);
        // Drops the focus, which closes the keyboard so the results can be seen.
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Searching starts on submit only.
        return false;
    }

    @Override
    public SearchPresenter createPresenter() {
        return new SearchPresenter(DataProviderHolder.getInstance().get(SearchProvider.class));
    }

    /**
     * Runs the last query again, or shows the not-started state when there is none.
     */
    @Override
    public void loadData(boolean force) {
        if (TextUtils.isEmpty(mQuery)) {
            getPresenter().stopSearch();
        } else {
            getPresenter().startSearch(mQuery);
        }
    }

    private void loadMore() {
        SearchResultAdapter<SearchResultAdapter.ViewHolder> adapter = getAdapter();
        // The load-more row is only there while a page loads, and then loadMore is skipped anyway;
        // otherwise the last row is the last result.
        SearchResult last = adapter.getCount() > 0 ? adapter.getRowContent(adapter.getCount() - 1) : null;
        getPresenter().loadMore(last);
    }

    @Override
    public String getTitle() {
        return getString(R.string.search_title);
    }

    @Override
    public void showSearchNotStartedYet() {
        getAdapter().setContent(new ArrayList<SearchResult>());
        setEmptyText(getString(R.string.search_not_started));
        showList(false);
        showRefresh(false);
    }

    @Override
    public void setContent(List<SearchResult> content) {
        super.setContent(content);
        setEmptyText(getString(R.string.search_no_results));
    }
}
