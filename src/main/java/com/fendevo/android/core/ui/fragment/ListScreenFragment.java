package com.fendevo.android.core.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.fragment.ContentListFragment;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.presenters.Presenter;
import com.fendevo.android.core.ui.screens.Screen;

/**
 * Base class for fragments that display a list of items and have a presenter attached to them. In general, items are
 * loaded from the presenter calling methods on the screen ({@link Screen}), and those items are set as the data of the
 * adapter.
 *
 * @param <S> the screen type the presenter works with
 * @param <P> the presenter type
 * @param <A> the list adapter type
 */
public abstract class ListScreenFragment<S extends Screen, P extends Presenter<S>, A extends ListAdapter> extends ContentListFragment implements Screen{
	private A mAdapter;
    private P mPresenter;
	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A non-null adapter here means the fragment instance kept its fields across a view
		// rebuild, so the existing adapter and its data are reused.
		A adapter = getAdapter(); // Try to get the adapter for the the list view

		if (adapter == null) // checks if recreating the state
			adapter = createAdapter(); // Create adapter if there wasn't one restored

		setAdapter(adapter);

        // Create the presenter if there wasn't one restored
        if (mPresenter == null) mPresenter = createPresenter();

        // Attached on every view creation and detached in onDestroyView, so the presenter only
        // talks to the screen while a view exists.
        mPresenter.attachScreen(getScreen());
	}

    @Override
    public void onDestroyView() {
        // Detaches before the view is torn down so the presenter stops calling into views that are
        // about to go away.
        mPresenter.detachScreen();
        super.onDestroyView();
    }

    public P getPresenter() {
        return mPresenter;
    }

    public void setPresenter(@NonNull P presenter) {
        this.mPresenter = presenter;
    }

	public A getAdapter() {
		return mAdapter;
	}

	public void setAdapter(A mAdapter) {
		this.mAdapter = mAdapter;
		setListAdapter(this.mAdapter);
	}

	public abstract A createAdapter();
    public abstract P createPresenter();

	/**
	 * Default implementation tries to return the class that implements the Screen
	 * interface. It is the responsibility of classes extending this method to make sure
     * that the cast will succeed.
	 *
	 * @return this fragment as its screen type
	 */
	@NonNull
	public S getScreen() {
		// Unchecked cast: subclasses must implement S themselves, or callers of the screen fail
		// with a ClassCastException.
		return (S) this;
	}

    @Override
	public void onError(IncrowdException e) {
		getHostActivity().onError(e);
	}
}
