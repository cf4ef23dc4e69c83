/*
 * Shared pagination for search-style result lists; subclasses issue the page request in
 * loadMoreInternal. Results arrive as provider updates: a result for the page being loaded is
 * appended, and any other result replaces the list. currentPage, the load-more flag and the
 * more-available flag together gate paging, and errors step the page back.
 */
package com.fendevo.android.core.presenters.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.Reflector;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.SearchProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.SearchResult;
import com.fendevo.android.core.presenters.ResultPresenter;
import com.fendevo.android.core.ui.screens.ResultScreen;

import java.util.List;

public abstract class ResultPresenterImpl<S extends ResultScreen, P extends DataProvider>
    extends BaseContentPresenter<List<SearchResult>, S>
    implements ResultPresenter<S> {
  P mProvider;
  /**
   * Zero is the first page; loadMore increases it before each request and failures or a detached
   * screen decrease it again.
   */
  int currentPage = 0;
  /**
   * Starts false, so loadMore does nothing until a provider update reports that more results
   * exist.
   */
  boolean mIsMoreAvailable = false;
  boolean mIsLoadingMore = false;

  public ResultPresenterImpl(P provider) {
    mProvider = provider;
    registerProviderForUpdates(mProvider);
  }

  protected P getProvider() {
    return mProvider;
  }

  public void resetPagination() {
    currentPage = 0;
    showLoadingMore(false);
  }

  abstract void loadMoreInternal(SearchResult lastItem, int page);

  @Override
  public void loadMore(SearchResult lastItem) {
    // Runs at most one page load at a time, and only when the last result said more were
    // available.
    if (mIsLoadingMore || !mIsMoreAvailable) {
      return;
    }
    showLoadingMore(true);
    currentPage++;
    loadMoreInternal(lastItem, currentPage);

  }

  protected void showLoadingMore(boolean isLoading) {
    mIsLoadingMore = isLoading;
    if (isScreenAttached()) {
      getScreen().showLoadingMore(isLoading);
    }
  }

  protected void addMoreContent(List<SearchResult> content) {
    // With no screen the page is stepped back so the next loadMore asks for it again.
    if (isScreenAttached()) {
      getScreen().addMoreContent(content);
    } else {
      currentPage--;
    }
    showLoadingMore(false);
  }

  @Override
  public void handleError(IncrowdException exception) {
    super.handleError(exception);
    // Steps back only when a page load was running, so the next loadMore asks for the same page
    // again; for example, a failed page 2 sets currentPage back to 1.
    if (mIsLoadingMore && currentPage > 0) {
      currentPage--;
    }
    showLoadingMore(false);
  }

  @Override
  public void onUpdate(DataProvider sender, UpdateArgs args) {
    SearchProvider.SearchResultUpdatedArgs resultArgs = Reflector.as(args, SearchProvider.SearchResultUpdatedArgs.class);
    if (sender == mProvider && resultArgs != null) {
      List<SearchResult> results = CollectionUtils.nullSafe(resultArgs.getResults());
      mIsMoreAvailable = resultArgs.isMoreAvailable();
      // A result is appended only if it is for the page being loaded: while page 2 loads, a page 2
      // result is added and a page 0 result from a new search replaces the list.
      if (mIsLoadingMore && currentPage == resultArgs.getPage()) {
        addMoreContent(results);
      } else {
        setContent(results);
        showContent();
      }
    }
    // The base class still gets the update, including from other providers or with other argument
    // types.
    super.onUpdate(sender, args);
  }
}
