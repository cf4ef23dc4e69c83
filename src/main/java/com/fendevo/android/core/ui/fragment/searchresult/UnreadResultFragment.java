/*
 * Lists unread search results in the shared result list and adds a menu action that marks them all
 * read. The presenter is built on the UnreadProvider from DataProviderHolder. Loading and the menu
 * action go through that presenter, and content updates go through the base fragment.
 */
package com.fendevo.android.core.ui.fragment.searchresult;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.UnreadProvider;
import com.fendevo.android.core.model.SearchResult;
import com.fendevo.android.core.presenters.impl.UnreadResultPresenter;
import com.fendevo.android.core.ui.screens.ResultScreen;

import java.util.List;

/**
 * The unread items of all menus, with an action that marks everything as read.
 */
public class UnreadResultFragment extends ResultListFragment<ResultScreen, UnreadResultPresenter> {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflating after super adds the mark-all-read item to whatever the base list fragment
        // already put in the menu.
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_unread_result, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the mark-all-read item is handled here. Returning true consumes the click, and any
        // other item falls through to the base fragment.
        if (R.id.action_mark_all_read == item.getItemId()) {
            getPresenter().markAllAsRead();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public UnreadResultPresenter createPresenter() {
        // The provider comes from the DataProviderHolder singleton, looked up by its class, and is
        // passed to the presenter's constructor.
        return new UnreadResultPresenter(DataProviderHolder.getInstance().get(UnreadProvider.class));
    }

    @Override
    public void loadData(boolean force) {
        getPresenter().load(force);
    }

    @Override
    public String getTitle() {
        return getString(R.string.unread_title);
    }

    @Override
    public void setContent(List<SearchResult> content) {
        super.setContent(content);
        // Set on every content update, so the unread text is in place whenever the list comes out
        // empty.
        setEmptyText(getString(R.string.unread_empty));
    }
}
