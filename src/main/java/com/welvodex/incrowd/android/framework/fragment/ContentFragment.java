package com.welvodex.incrowd.android.framework.fragment;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectStorage;

import java.util.List;

/**
 * The abstract super class for all InCrowd content fragment.
 *
 * Extend this class to create your custom {@link Fragment}. Must be hosted by a {@link ContentFragmentHost}
 */
public abstract class ContentFragment extends Fragment
{

    private ContentFragmentHost mContentHost = null;



    /**
     * Get the host of this {@link Fragment}
     *
     * @return The attached {@link ContentFragmentHost}, or null when not attached
     */
    public ContentFragmentHost getHostActivity()
    {
        return mContentHost;
    }


    /**
     * The title of this {@link Fragment}
     *
     * @return The title
     */
    public abstract String getTitle();


    protected String getLayoutExtra()
    {
        // Throws if the fragment was created without arguments; falls back to "default" when the
        // key is absent.
        return getArguments().getString("incrowd.defines.LAYOUT", "default");
    }


    protected String getTypeExtra()
    {
        // Falls back to an empty string when no type was given; also needs arguments to be set.
        return getArguments().getString("incrowd.defines.TYPE", "");
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        FragmentActivity activity = getActivity();

        // getActivity() is used rather than the context argument, so the host check runs on the
        // hosting FragmentActivity; any other host fails fast here instead of on first use.
        if (!(activity instanceof ContentFragmentHost))
        {
            throw new IllegalStateException(getClass().getSimpleName() + " must be attached to an activity that implements ContentFragmentHost!");
        }

        mContentHost = (ContentFragmentHost) activity;
    }


    public void startFragment(Intent intent)
    {
        ensureHost();
        mContentHost.startFragment(intent);
    }


    public void startFragments(List<Intent> intents)
    {
        ensureHost();
        mContentHost.startFragments(intents);
    }


    public void startFragment(Fragment fragment)
    {
        ensureHost();
        mContentHost.startFragment(fragment);
    }


    public void setFragmentTitle(String title)
    {
        ensureHost();
        mContentHost.setFragmentTitle(ContentFragment.this, title);
    }


    public ManagedObjectStorage getMOS()
    {
        ensureHost();
        return mContentHost.getMOS();
    }


    /**
     * Called when the user presses the options, back item.
     *
     * @return Boolean
     */
    public boolean onBackItemSelected()
    {
        return false;
    }


    /**
     * Called when the user presses the hardware back button.
     *
     * @return Boolean
     */
    public boolean onBackPressed()
    {
        return false;
    }


    /**
     * Guards every call that goes through the host, so use before onAttach gives a clear
     * IllegalStateException instead of a NullPointerException.
     */
    private void ensureHost()
    {
        if (mContentHost == null)
        {
            throw new IllegalStateException(getClass().getSimpleName() + " not attached to an ContentFragmentHost");
        }
    }
}
