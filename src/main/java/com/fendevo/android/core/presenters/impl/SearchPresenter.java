/*
 * Runs text searches against the search provider and shows only the results for the query entered
 * last. An empty query stops the search and shows the idle state. Paging reuses the stored query,
 * and updates for any other query are dropped before the shared result handling sees them.
 */
package com.fendevo.android.core.presenters.impl;

import android.text.TextUtils;

import com.welvodex.android.cdac.utils.Reflector;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.SearchProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.SearchResult;
import com.fendevo.android.core.presenters.ResultPresenter;
import com.fendevo.android.core.presenters.SearchablePresenter;
import com.fendevo.android.core.ui.screens.SearchScreen;

public class SearchPresenter extends ResultPresenterImpl<SearchScreen, SearchProvider> implements ResultPresenter<SearchScreen>, SearchablePresenter {
  String mQuery;

  public SearchPresenter(SearchProvider provider) {
    super(provider);
  }

  protected void showSearchNotStartedYet() {
    if (isScreenAttached()) {
      getScreen().showSearchNotStartedYet();
    }
  }

  @Override
  public void startSearch(String query) {
    if (TextUtils.isEmpty(query)) {
      stopSearch();
    } else {
      // Compared before mQuery is replaced, so this is true only when the same text is searched
      // again.
      boolean isSubsequentSearch = TextUtils.equals(mQuery, query);
      // A new search always starts again at page 0.
      resetPagination();
      showLoading(isSubsequentSearch);
      getProvider().search(query);
      // Stored after the request so that onUpdate accepts only results for this query.
      mQuery = query;
    }
  }

  @Override
  void loadMoreInternal(SearchResult lastItem, int page) {
    // After stopSearch clears the query, no more pages are requested.
    if (TextUtils.isEmpty(mQuery)) {
      return;
    }
    getProvider().search(mQuery, page);
  }

  @Override
  public void stopSearch() {
    mQuery = null;
    resetPagination();
    showSearchNotStartedYet();
  }

  @Override
  public void onUpdate(DataProvider sender, UpdateArgs args) {
    SearchProvider.SearchResultUpdatedArgs resultArgs = Reflector.as(args, SearchProvider.SearchResultUpdatedArgs.class);
    // Results for an earlier query are dropped, so a late answer cannot overwrite the current
    // results.
    if (sender == getProvider() && resultArgs != null && TextUtils.equals(mQuery, resultArgs.getQuery())) {
      super.onUpdate(sender, args);
    }
  }
}
