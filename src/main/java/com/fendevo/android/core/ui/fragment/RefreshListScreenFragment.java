/*
 * Adds an action-bar refresh item to the list fragment chain and keeps its animation in step with
 * the loading callbacks. The helper is created along with the options menu and cleared when that
 * menu is destroyed, so showRefresh does nothing outside that span. A refresh click forces a
 * reload through loadData(true).
 */
package com.fendevo.android.core.ui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListAdapter;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.presenters.Presenter;
import com.fendevo.android.core.ui.adapters.TypedContentAdapter;
import com.fendevo.android.core.ui.screens.ContentScreen;
import com.fendevo.android.core.utils.RefreshMenuItemHelper;

import java.util.List;

/**
 * Makes the fragment able to hide and show a refresh icon in the action bar
 */
public abstract class RefreshListScreenFragment<M extends List<?>, S extends ContentScreen<M>, P extends Presenter<S>, A extends ListAdapter & TypedContentAdapter<M>>
        extends ListScreenFragment2<M, S, P, A> {
    /**
     * Null whenever no options menu exists; showRefresh checks for this.
     */
    private RefreshMenuItemHelper mRefreshMenuItemHelper = null;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the system never calls onCreateOptionsMenu, so the helper would never
        // be attached.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        mRefreshMenuItemHelper = RefreshMenuItemHelper.attach(menu, 1, 2);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        mRefreshMenuItemHelper = null;
    }

    /**
     * Handle menu clicks for the action bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the click; any other item goes on to the default handling.
        if (true == mRefreshMenuItemHelper.isRefreshSelected(item)) {
            loadData(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showLoading(boolean useTransparentLoader) {
        super.showLoading(useTransparentLoader);
        // Together with the parent, an opaque load shows the loading view with a still icon. A
        // transparent load keeps the list visible and animates the icon instead.
        showRefresh(useTransparentLoader);
    }

    @Override
    public void showContent() {
        super.showContent();
        // Both ways a load can finish, with content or with an error, stop the icon.
        showRefresh(false);
    }

    @Override
    public void onError(IncrowdException error) {
        super.onError(error);
        showRefresh(false);
    }

    /**
     * Shows the refresh icon animated when boolean show is true
     * @param show whether the refresh progress should be shown
     */
    public void showRefresh(boolean show) {
        if (mRefreshMenuItemHelper != null) {
            mRefreshMenuItemHelper.showProgress(getActivity(), show);
        }
    }
}
