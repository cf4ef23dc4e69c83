/*
 * Contract an activity must implement to host ContentFragment instances. ContentFragment checks
 * for it in onAttach and forwards its navigation, title and storage requests to these methods.
 */
package com.welvodex.incrowd.android.framework.fragment;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectStorage;
import com.fendevo.android.core.app.IncrowdException;

import java.util.List;

public interface ContentFragmentHost
{

    void setFragmentTitle(ContentFragment caller, String title);

    void startFragments(List<Intent> intents);
    void startFragment(Fragment fragment);
    void startFragment(Intent intent);

    void onError(IncrowdException incrowdException);

    ManagedObjectStorage getMOS();

    /**
     * Shared key strings for passing navigation options; nothing in this interface reads them.
     */
    String FLAG_ANIMATE     = "flag.animate";
    String FLAG_ALLOW_STATE_LOSS     = "flag.allow.state.loss";
    String FLAG_CLEAR_BACKSTACK     = "flag.clear.backstack";

}
