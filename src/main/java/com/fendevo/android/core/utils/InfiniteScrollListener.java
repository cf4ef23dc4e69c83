package com.fendevo.android.core.utils;

import android.widget.AbsListView;

/**
 * Calls onLoadMore once when the list nears its end, then not again until the total item count
 * changes.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {

	/**
	 * Load starts when fewer than this many items remain below the last visible one.
	 */
	private final static int DEFAULT_THRESHOLD = 3;
	// The total item count at the last call
	private int mPreviousTotalCount = 0;
	// The last visible index at the point the last call was made.
	private int mPreviousLastVisible = 0;
	// True while a load is in progress
	private boolean mLoading = false;
	private int     mThreshold;

	public InfiniteScrollListener(int threshold) {
		this.mThreshold = threshold;
	}

	public InfiniteScrollListener() {
		this(DEFAULT_THRESHOLD);
	}

	public abstract void onLoadMore();

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Not used
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleIndex, int visibleItemCount, int totalCount) {
		// Reset variables if the underlying data has changed
		if (mPreviousTotalCount != totalCount) {
			mPreviousTotalCount = totalCount;
			mLoading = false;
			mPreviousLastVisible = 0;
		}

		// This is one past the last visible index; with first 10, 5 visible and 17 total, 2
		// remain, which is below 3 and triggers a load.
		int lastVisibleIndex = firstVisibleIndex + visibleItemCount;
		// Only forward scrolling past the previous position can trigger a load.
		if (mPreviousLastVisible >= lastVisibleIndex) {
			// We've scrolled back
			return;
		}

		mPreviousLastVisible = lastVisibleIndex;
		if (!mLoading &&
		    (totalCount - lastVisibleIndex) < mThreshold) {
			// We're not currently loading and we're less than a threshold from the end.
			mLoading = true;
			onLoadMore();
		}
	}
}
