/*
 * Shows the media stream limited to one filter string from the fragment arguments, using the
 * filtered provider and presenter, and shows that string as the screen title.
 */
package com.fendevo.android.core.ui.fragment.mediastream;

import android.os.Bundle;

import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.MediaStreamFilteredProvider;
import com.fendevo.android.core.presenters.MediaStreamListPresenter;
import com.fendevo.android.core.presenters.impl.MediaStreamListFilteredPresenterImpl;

public class MediaStreamListFilteredFragment extends MediaStreamListFragment {
    private String mFilterText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the empty default; if the argument is missing, Bundle.getString returns null,
        // and that null is passed to the presenter and returned as the title.
        mFilterText = getArguments().getString("incrowd.defines.FILTER");
    }

    @Override
    public MediaStreamListPresenter createPresenter() {
        return new MediaStreamListFilteredPresenterImpl(DataProviderHolder.getInstance().get(MediaStreamFilteredProvider.class), getMenu(), mFilterText);
    }

    @Override
    public String getTitle() {
        return mFilterText;
    }

}
