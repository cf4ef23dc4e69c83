package com.fendevo.android.core.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.presenters.Presenter;
import com.fendevo.android.core.ui.adapters.TypedContentAdapter;
import com.fendevo.android.core.ui.screens.ContentScreen;

import java.util.List;

/**
 * Extension of the ListScreenFragment which works with Screen object which return data. Sets the returned data as
 * content of the adapter
 *
 * @param <M> The type of the data to retrieve from the presenter
 * @param <S> the screen type the presenter works with
 * @param <P> the presenter type
 * @param <A> the list adapter type, which accepts the data as content
 */
public abstract class ListScreenFragment2<M extends List<?>, S extends ContentScreen<M>, P extends Presenter<S>, A extends ListAdapter & TypedContentAdapter<M>>
    extends ListScreenFragment<S, P, A> implements ContentScreen<M> {
    private boolean mRestoredWithState = false;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Must be read before super.onViewCreated, which creates an adapter when none exists and
        // would make this always true.
        mRestoredWithState = (getAdapter() != null);
        super.onViewCreated(view, savedInstanceState);//Will need to set list adapter first
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A freshly created fragment loads its data, while a kept adapter already holds content,
        // so the list is shown without reloading.
        if (!mRestoredWithState) {
            loadData(false);
        } else {
            showList(false);
        }
    }

    public abstract void loadData(boolean force);

    @Override
    public void setContent(M content) {
        getAdapter().setContent(content);
    }

    @Override
    public void showLoading(boolean useTransparentLoader) {
        // Only an opaque load switches to the loading view; with a transparent loader the current
        // view stays as it is.
        if (!useTransparentLoader) showLoadingView(true);
    }

    @Override
    public void showContent() {
        showList(true);
    }

    @Override
    public void onError(IncrowdException error) {
        super.onError(error);
        // The list is shown after an error so the screen does not stay on the loading view.
        showList(false);
    }
}
