package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.dataproviders.UnreadProvider;
import com.fendevo.android.core.model.SearchResult;
import com.fendevo.android.core.ui.screens.ResultScreen;

import java.util.ArrayList;

/**
 * Unread items of all menus, as one list: the unread provider has no paging.
 */
public class UnreadResultPresenter extends ResultPresenterImpl<ResultScreen, UnreadProvider> {

  public UnreadResultPresenter(UnreadProvider provider) {
    super(provider);
  }

  /**
   * @param isRefresh true keeps the shown list while loading, false shows the loading view
   */
  public void load(boolean isRefresh) {
    resetPagination();
    showLoading(isRefresh);
    getProvider().load();
  }

  @Override
  void loadMoreInternal(SearchResult lastItem, int page) {
    // Nothing to page: back to the first page and no load-more row.
    resetPagination();
  }

  /**
   * Everything is read afterwards, so the list is emptied at once instead of loaded again.
   */
  public void markAllAsRead() {
    getProvider().markAllAsRead();
    setContent(new ArrayList<SearchResult>());
    showContent();
  }
}
