/*
 * Wraps one refresh action item in an options menu. attach() reuses the item with the refresh id
 * if the menu already has it, and otherwise adds a new item that is always shown as an action;
 * both paths tint its icon. Callers then route clicks through isRefreshSelected() and swap the
 * icon for a spinner with showProgress() while work runs.
 */
package com.fendevo.android.core.utils;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.fendevo.android.core.R;

public class RefreshMenuItemHelper {

	private static final int REFRESH = R.id.menu_refresh;

	private MenuItem mMenuRefresh;

	private RefreshMenuItemHelper(Menu menu, int menuGroup, int menuLocation) {
		mMenuRefresh = menu.add(menuGroup, REFRESH, menuLocation, R.string.menu_refresh_title);
		mMenuRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mMenuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
		mMenuRefresh.setTitle(R.string.menu_refresh_title);
		MenuUtils.tintIcon(mMenuRefresh, R.style.AppBar);
	}

	private RefreshMenuItemHelper(MenuItem refresh) {
		mMenuRefresh = refresh;
		MenuUtils.tintIcon(mMenuRefresh, R.style.AppBar);
	}

	public static RefreshMenuItemHelper attach(Menu menu) {
		return attach(menu, Menu.NONE, Menu.NONE);
	}

	/**
	 * Looking the item up first means calling attach on every menu creation never adds a second
	 * refresh item; group and location are used only when a new item is made.
	 */
	public static RefreshMenuItemHelper attach(Menu menu, int menuGroup, int menuLocation) {
		// attempt retrieval
		MenuItem refresh = menu.findItem(REFRESH);
		if (refresh != null) {
			// already created
			return new RefreshMenuItemHelper(refresh);
		}
		return new RefreshMenuItemHelper(menu, menuGroup, menuLocation);
	}

	public boolean isRefreshSelected(MenuItem item) {
		return mMenuRefresh == item;
	}

	public void showProgress(Context context, boolean showProgress) {
		if (showProgress) {
			ProgressBar progressView = new ProgressBar(context);
			progressView.setIndeterminate(true);
			mMenuRefresh.setActionView(progressView);
			mMenuRefresh.setEnabled(false);
		} else {
			mMenuRefresh.setActionView(null);
			mMenuRefresh.setEnabled(true);
		}
	}

	public void setVisible(boolean isVisible) {
		mMenuRefresh.setVisible(isVisible);
	}
}
