/*
 * Lists the usernames of the people who liked one media item, which is passed in the arguments. A
 * MediaItemLikersPresenterImpl built with the media-stream provider and that item loads the names
 * and calls setContent, which refills the adapter and retitles the screen with the count.
 */
package com.fendevo.android.core.ui.fragment.mediastream;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.Nullable;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.presenters.MediaItemLikersPresenter;
import com.fendevo.android.core.presenters.impl.MediaItemLikersPresenterImpl;
import com.fendevo.android.core.ui.fragment.ListScreenFragment;
import com.fendevo.android.core.ui.screens.MediaItemLikersScreen;
import com.fendevo.android.core.utils.stylar.Stylar;

import java.util.List;

public class MediaItemLikersFragment
        extends ListScreenFragment<MediaItemLikersScreen, MediaItemLikersPresenter, ArrayAdapter<String>>
        implements MediaItemLikersScreen {
    private MediaItem mSavedItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing item aborts creation with an IncrowdException, since the presenter is built
        // from it.
        mSavedItem = (MediaItem) getArguments().getSerializable("incrowd.defines.EXTRA_ITEM");

        if (mSavedItem == null) {
            throw new IncrowdException(ErrorCodes.APP_EXTRA_NOT_AVAILABLE, "Missing Defines.EXTRA_ITEM");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Stylar.get().style(getListView(), R.style.List_Mediastream_Liker);
    }

    @Override
    public MediaItemLikersPresenter createPresenter() {
        return new MediaItemLikersPresenterImpl(DataProviderHolder.getInstance().get(MediaStreamProvider.class), getMediaItem());
    }

    @Override
    public ArrayAdapter<String> createAdapter() {
        // Each string is written into the R.id.username text view of a cell_mediastream_likers
        // row.
        return new ArrayAdapter<>(getActivity(), R.layout.cell_mediastream_likers, R.id.username);
    }

    protected MediaItem getMediaItem() {
        return mSavedItem;
    }

    @Override
    public String getTitle() {
        // Counts adapter rows, so it is 0 before content arrives; with 3 names it formats the
        // plural title with 3.
        int likeCount = getAdapter().getCount();
        return getResources().getQuantityString(R.plurals.mediastream_likers_title, likeCount, likeCount);
    }

    @Override
    public void showContent() {
        showList(true);
    }

    @Override
    public void showLoading(boolean fullscreen) {
        showLoadingView(true);
    }

    @Override
    public void setContent(List<String> content) {
        //noinspection unchecked
        ArrayAdapter<String> adapter = getAdapter();
        // Notifications are off during the clear and adds; ArrayAdapter.notifyDataSetChanged below
        // redraws once and turns them back on.
        adapter.setNotifyOnChange(false);
        adapter.clear();

        for (String like : content) {
            adapter.add(like);
        }

        adapter.notifyDataSetChanged();

        // Retitled after the adapter is filled, since getTitle reads its row count.
        setFragmentTitle(getTitle());
    }

    @Override
    public void onError(IncrowdException cause) {
        // A load failure is shown by replacing the empty text before showList(false).
        setEmptyText(getString(R.string.error_load_failed));
        showList(false);
    }
}
