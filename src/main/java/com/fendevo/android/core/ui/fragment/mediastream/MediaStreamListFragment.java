/*
 * Shows the media items for a menu as a list and acts as the list presenter's screen. The menu
 * argument is required, and it decides the presenter, the title and the analytics screen name.
 * Options menu actions, row callbacks and scroll events are passed to the presenter as refresh,
 * compose, like, delete, hashtag, likers and gap-loading requests. Scrolling near the end asks for
 * more items, and idle scroll states sync likes for the visible rows at most once every ten
 * seconds. Tapping a row image opens a fullscreen overlay, which a tap or back closes before any
 * other back handling.
 */
package com.fendevo.android.core.ui.fragment.mediastream;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.MediaStreamListPresenter;
import com.fendevo.android.core.presenters.impl.MediaStreamListPresenterImpl;
import com.fendevo.android.core.ui.adapters.MediaStreamAdapter;
import com.fendevo.android.core.ui.adapters.MediaStreamAdapter.MediaRowContent;
import com.fendevo.android.core.ui.adapters.MediaStreamAdapter.MediaRowListener;
import com.fendevo.android.core.ui.fragment.ListScreenFragment;
import com.fendevo.android.core.ui.screens.MediaStreamListScreen;
import com.fendevo.android.core.utils.MenuUtils;
import com.fendevo.android.core.utils.RefreshMenuItemHelper;
import com.fendevo.android.core.utils.stylar.Stylar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaStreamListFragment extends ListScreenFragment<MediaStreamListScreen, MediaStreamListPresenter, MediaStreamAdapter> implements MediaStreamListScreen, View.OnClickListener {
	/**
	 * Instance field, so a subclass logs under its own class name.
	 */
	public final String TAG = getClass().getSimpleName();


	private Menu mMenuFromArgs;
	private RefreshMenuItemHelper mRefreshMenuItemHelper = null;

	private ImageView mFullscreenImage;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMenuFromArgs = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
		// A missing menu fails creation at once, because the title, the presenter and analytics
		// all depend on it.
		if (null == mMenuFromArgs)
			throw new IncrowdException(ErrorCodes.APP_EXTRA_NOT_AVAILABLE, "Missing Defines.EXTRA_MENU");

		// Tracked only on first creation, so recreating from saved state does not count the screen
		// again.
		if (savedInstanceState == null) {
			AnalyticsController.getInstance().trackScreen(String.format("menu:%s", mMenuFromArgs.getStringIdentifier()));
		}

		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mediastream_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Found before super.onViewCreated so the overlay reference exists before the base class
		// finishes setting up the view.
		mFullscreenImage = (ImageView) view.findViewById(R.id.image_fullscreen);

		super.onViewCreated(view, savedInstanceState);

		getListView().setOnScrollListener(mScrollListener);
		Stylar.get().style(getListView(), R.style.List_Mediastream);

		mFullscreenImage.setVisibility(View.GONE);
		mFullscreenImage.setOnClickListener(this);
	}

	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_mediastream, menu);
		// The helper exists only between onCreateOptionsMenu and onDestroyOptionsMenu; showRefresh
		// checks for null because of this.
		mRefreshMenuItemHelper = RefreshMenuItemHelper.attach(menu);

		MenuUtils.tintIcon(menu, R.id.menu_mediastream_compose, R.style.AppBar);
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		mRefreshMenuItemHelper = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (true == mRefreshMenuItemHelper.isRefreshSelected(item)) {
			getPresenter().onRefresh();
			return true;
		} else if (R.id.menu_mediastream_compose == item.getItemId()) {
			getPresenter().onOpenComposer();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onBackPressed() {
		// closeFullScreen returns true only if the overlay was visible, so the first back just
		// closes the image and the base handling runs only when it was already hidden.
		return closeFullScreen() || super.onBackPressed();
	}

	@Override
	public boolean onBackItemSelected() {
		return closeFullScreen() || super.onBackItemSelected();
	}

	@Override
	public void onClick(View v) {
		// Only the fullscreen image registers this listener, so any click here closes the overlay.
		closeFullScreen();
	}

	// **********************************************************************************************
	//  PRESENTER STUFF CALLED BY PRESENTER
	// **********************************************************************************************

	@Override
	public MediaStreamListPresenter createPresenter() {
		return new MediaStreamListPresenterImpl(DataProviderHolder.getInstance().get(MediaStreamProvider.class), getMenu());
	}

	@Override
	public MediaStreamAdapter createAdapter() {
		return new MediaStreamAdapter(getActivity(), R.layout.cell_mediastream, new ArrayList<MediaRowContent>(), mRowListener);
	}

	protected Menu getMenu() {
		return mMenuFromArgs;
	}

	@Override
	public String getTitle() {
		// Uses the presenter's menu once a presenter exists and falls back to the argument before
		// that.
		return null != getPresenter() ? getPresenter().getMenu().getDisplayTitle() : mMenuFromArgs.getDisplayTitle();
	}

	@Override
	public void showContent() {
		showList(true);
		showRefresh(false);
	}

	@Override
	public void showLoading(boolean refresh) {
		// A refresh shows the spinner on the action bar and keeps the list visible; an initial
		// load shows the full loading view.
		if (refresh)
			showRefresh(true);
		else
			showLoadingView(true);
	}

	/**
	 * Show the refresh indicator on the ActionBar
	 */
	public void showRefresh(boolean show) {
		if (mRefreshMenuItemHelper != null)
			mRefreshMenuItemHelper.showProgress(getActivity(), show);
	}

	@Override
	public void setContent(List<MediaItem> items) {
		final MediaStreamAdapter adapter = getAdapter();

		// Change notification is turned off so that clear and addAll do not each trigger a redraw;
		// the single notifyDataSetChanged refreshes the list once.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		adapter.addAll(convertToContentRows(CollectionUtils.nullSafe(items)));
		adapter.notifyDataSetChanged();
	}

	@NonNull
	protected List<MediaRowContent> convertToContentRows(@NonNull List<MediaItem> items) {
		// Makes one row per item, in the same order, so adapter positions match list positions.
		final ArrayList<MediaRowContent> itemRows = new ArrayList<>();
		for (int i = 0; i < items.size(); ++i)
			itemRows.add(new MediaRowContent(items.get(i)));

		return itemRows;
	}

	@Override
	public void onError(IncrowdException e) {
		// Any error replaces the list with the load-failed empty text and stops the refresh
		// spinner.
		setEmptyText(getString(R.string.error_load_failed));
		showList(false);
		showRefresh(false);
	}

	// **********************************************************************************************
	//  UI STUFF
	// **********************************************************************************************

	MediaStreamAdapter.MediaRowListener mRowListener = new MediaRowListener() {
		@Override
		public void onImageClicked(MediaRowContent content) {
			// Each callback unwraps the row to its MediaItem before passing it on.
			onOpenFullscreen(content.getContent());
		}

		@Override
		public void onHashtagClicked(MediaRowContent content, String hashtag) {
			getPresenter().onOpenHashtag(content.getContent(), hashtag);
		}

		@Override
		public void onLikeButtonClicked(MediaRowContent content) {
			getPresenter().onLikeItem(content.getContent());
		}

		@Override
		public void onLikeCountClicked(MediaRowContent content) {
			getPresenter().onOpenLikers(content.getContent());
		}

		@Override
		public void onDeleteButtonClicked(MediaRowContent content) {
			// Captured as final so the dialog callback deletes the item that was tapped, even
			// after the adapter changes.
			final MediaItem item = content.getContent();

			GenericDialogFragment.newDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE)
						getPresenter().onDeleteItem(item);
				}
			}, getString(R.string.dialog_mediastream_delete_title), getString(R.string.dialog_mediastream_delete_message), R.string.dialog_mediastream_delete_positive, R.string.dialog_mediastream_delete_negative).show(getFragmentManager(), "DeleteMediaDialog");
		}

		@Override
		public void onLoadMoreButtonClicked(MediaRowContent content) {
			// Loads the items missing after this row's item.
			getPresenter().loadGapAfterItem(content.getContent());
		}

	};

	protected void syncLikesVisibleSection() {
		final MediaStreamListPresenter presenter = getPresenter();
		if (null != presenter) {
			// Example: first visible 3, last visible 7 and 6 items in the adapter collect
			// positions 3, 4 and 5; the count check stops at the end of the adapter.
			int firstIndex = getListView().getFirstVisiblePosition();
			final int lastIndex = getListView().getLastVisiblePosition();

			final List<MediaItem> visibleItems = new ArrayList<>();

			final MediaStreamAdapter adapter = getAdapter();
			for (; firstIndex <= lastIndex && firstIndex < adapter.getCount(); ++firstIndex)
				visibleItems.add(getAdapter().getItem(firstIndex).getContent());

			presenter.syncLikesForItems(visibleItems);
		}
	}

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		// The load-more trigger fires when fewer than this many items are left below the visible
		// ones.
		private final static int LOAD_MORE_THRESHOLD = 1;

		// Minimum gap in milliseconds between like syncs.
		private final static long THRESHOLD = (10 * 1000);
		// Starts at creation time, so the first idle state after that syncs at once.
		private Date nextUpdateDate = new Date();

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {

				final Date nowDate = new Date();
				// Example: idle at 0 s syncs and sets the next allowed time to 10 s; idle at 4 s
				// is skipped; idle at 12 s syncs again and moves the limit to 22 s.
				if (nextUpdateDate.before(nowDate)) {
					syncLikesVisibleSection();

					nextUpdateDate = new Date(nowDate.getTime() + THRESHOLD);
				}

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: 20 items, first visible 15 and 5 visible leave 0 below, which is under 1,
			// so more are requested; this check runs on every scroll callback while the end is in
			// view.
			if ((totalItemCount - (firstVisibleItem + visibleItemCount)) < LOAD_MORE_THRESHOLD)
				loadMoreFromScrolling();
		}
	};

	protected void loadMoreFromScrolling() {
		final MediaStreamListPresenter presenter = getPresenter();
		if (null != presenter)
			presenter.loadMoreItems();
	}

	protected void onOpenFullscreen(MediaItem item) {
		// Nothing opens for a missing item or an item without attachments; only the first
		// attachment is shown.
		if (null == item || null == CollectionUtils.first(item.getAttachments()))
			return;

		final String fullscreenUrl = CollectionUtils.first(item.getAttachments()).getLinkUri();

		// The image is shown without scaling and with EXIF orientation applied, on black while it
		// loads.
		final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.NONE)
				.showImageOnLoading(R.color.Color_Black)
				.considerExifParams(true)
				.build();

		ImageLoader.getInstance().displayImage(fullscreenUrl, mFullscreenImage, displayOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// The overlay appears when loading starts, so the black placeholder covers the
				// list until the image arrives.
				mFullscreenImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// getClass here is the anonymous listener class, so the message names that class.
				DLog.e(TAG, getClass().getSimpleName() + ".onLoadingFailed()", failReason.getCause());


				// A failed load hides the overlay again so the list is usable.
				closeFullScreen();
			}

		});
	}

	protected boolean closeFullScreen() {
		// Returns false when the overlay is already hidden, which lets back handling continue to
		// the base class.
		if (mFullscreenImage.getVisibility() == View.GONE)
			return false;

		mFullscreenImage.setVisibility(View.GONE);
		// Cancels any load still running so a late image does not fill the hidden view.
		ImageLoader.getInstance().cancelDisplayTask(mFullscreenImage);
		return true;
	}
}
