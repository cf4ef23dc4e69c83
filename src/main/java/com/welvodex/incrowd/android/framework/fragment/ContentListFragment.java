package com.welvodex.incrowd.android.framework.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.utils.LoadingUiHelper;
import com.fendevo.android.core.R;

/**
 * This class is the base class of all list fragments shown in this application.
 * It defines the layout of all the list fragments.
 */
public abstract class ContentListFragment extends ContentFragment
{
    private static final String SAVED_LIST_STATE = "saved-list-state";

    private ListView mListView;
    private LoadingUiHelper mLoadingHelper;
    private TextView mEmptyText;
    private Boolean mListVisible = null;
    private Parcelable mListState = null;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // We have a saved state, restore the list view state.
            mListState = savedInstanceState.getParcelable(SAVED_LIST_STATE);
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout
        return inflater.inflate(R.layout.fragment_content_list, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mListView = view.findViewById(R.id.list);
        if (mListView == null)
        {
            throw new RuntimeException("Your content must have a ListView whose id attribute is 'R.id.list'");
        }

        mListView.setOnItemClickListener(mOnClickListener);

        mEmptyText = view.findViewById(R.id.empty_view);
        mLoadingHelper = new LoadingUiHelper(view);

        // Make sure we're in the right state.
        showList(false, false);
    }


    @Override
    public void onPause()
    {
        // Before we do anything else, save off the current state of the list view.
        mListState = mListView.onSaveInstanceState();

        super.onPause();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Writes the state captured in onPause; it may be null if no pause happened.
        outState.putParcelable(SAVED_LIST_STATE, mListState);
    }


    @Override
    public void onDestroyView()
    {
        // null rather than false, so the first showList(...) after view recreation always
        // applies its state to the new views.
        mListVisible = null;
        mListView = null;
        mEmptyText = null;
        mLoadingHelper = null;
        super.onDestroyView();
    }


    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            onListItemClick((ListView) parent, v, position, id);
        }
    };


    /**
     * This method will be called when an item in the list is selected.
     * Subclasses should override. Subclasses can call
     * getListView().getItemAtPosition(position) if they need to access the
     * data associated with the selected item.
     *
     * @param l        The ListView where the click happened
     * @param v        The view that was clicked within the ListView
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     */
    public void onListItemClick(ListView l, View v, int position, long id)
    {
    }


    /**
     * Get the adapter of the list view, or null when there is no list view.
     */
    public ListAdapter getListAdapter()
    {
        return this.getListView() != null ? this.getListView().getAdapter() : null;
    }


    /**
     * Set the adapter of the list view, restoring the saved list state if there is one.
     */
    public void setListAdapter(ListAdapter adapter)
    {
        // When no saved state is pending, the current scroll state is captured so swapping
        // adapters keeps the position; a pending saved state is used once and then cleared.
        Parcelable listState;
        if (this.mListState == null)
        {
            listState = this.getListView().onSaveInstanceState();
        }
        else
        {
            listState = this.mListState;
            this.mListState = null;
        }

        this.getListView().setAdapter(adapter);
        // Needs a view; calling before onViewCreated or after onDestroyView throws a
        // NullPointerException.
        this.mListView.onRestoreInstanceState(listState);
    }


    /**
     * Set the empty view for the list.
     */
    public void setEmptyView(TextView emptyView)
    {
        this.mEmptyText = emptyView;
        // Replaces the default empty view from the layout for later showList calls.
        this.mListView.setEmptyView(mEmptyText);
    }


    /**
     * Set the loading view for the list.
     */
    public void setLoadingView(View view)
    {
        this.mLoadingHelper = new LoadingUiHelper(view);
    }


    public void setLoadingText(String text)
    {
        this.mLoadingHelper.setLoadingText(text);
    }


    /**
     * A default method for setting the 'empty' text within the fragment.
     *
     * @param text Text to show in the empty view parameter, if it exists. Throws an IllegalStateException if it does not.
     */
    public void setEmptyText(String text)
    {
        // Needs a view; both the layout empty view and setEmptyView set this field.
        if (this.mEmptyText == null) throw new IllegalStateException("No empty view set.");
        this.mEmptyText.setText(text);
    }


    public ListView getListView()
    {
        return this.mListView;
    }


    /**
     * Hide the list and show the loading view instead.
     *
     * @param animate If true, an animation will be used to show that the list state has changed.
     */
    public void showLoadingView(boolean animate)
    {
        showList(false, animate);
    }


    public void showList(boolean animate)
    {
        showList(true, animate);
    }


    private void showList(boolean shown, boolean animate)
    {
        if (this.mListVisible != null && shown == this.mListVisible)
        {
            return;
        }

        // The list and empty text both fade, and the loading helper gets the opposite visibility.
        this.mListVisible = shown;
        this.mLoadingHelper.show(!shown, animate);

        if (true == animate)
        {
            Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            Animation out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

            if (true == shown)
            {
                this.mListView.startAnimation(in);
                this.mEmptyText.startAnimation(in);
            }
            else
            {
                this.mListView.startAnimation(out);
                this.mEmptyText.startAnimation(out);
            }
        }
        else
        {
            this.mEmptyText.clearAnimation();
            this.mListView.clearAnimation();
        }

        if (true == shown)
        {
            this.mListView.setVisibility(View.VISIBLE);
            // Visibility of the empty text is left to the ListView, which shows it only when the
            // adapter is empty.
            this.mListView.setEmptyView(mEmptyText);
        }
        else
        {
            this.mListView.setVisibility(View.GONE);
            // The empty text is hidden explicitly because the ListView no longer manages it while
            // hidden.
            this.mEmptyText.setVisibility(View.GONE);
        }
    }
}
