package com.fendevo.android.core.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.presenters.Presenter;
import com.fendevo.android.core.ui.screens.Screen;

/**
 * Base class for fragments which have presenters and use them to attachScreen to screen
 *
 * @param <S> the screen type the presenter works with
 * @param <P> the presenter type
 */
public abstract class ScreenFragment<S extends Screen, P extends Presenter<S>> extends ContentFragment implements Screen {
    private P mPresenter;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Create the presenter if there wasn't one restored
        if (mPresenter == null) mPresenter = createPresenter();

        // Reuses a presenter set through setPresenter or kept across a view rebuild, and only
        // creates one when none exists.
        mPresenter.attachScreen(getScreen());
    }

    @Override
    public void onDestroyView() {
        // Paired with the attach in onViewCreated so the presenter never holds a screen without a
        // view.
        mPresenter.detachScreen();
        super.onDestroyView();
    }

    public P getPresenter() {
        return mPresenter;
    }

    public void setPresenter(@NonNull P presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void onError(IncrowdException e) {
        getHostActivity().onError(e);
    }

    public abstract P createPresenter();

    @NonNull
    public S getScreen() {
        // Unchecked cast; subclasses must implement S or this fails at the first use of the
        // screen.
        return (S) this;
    }
}
