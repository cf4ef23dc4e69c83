/*
 * Shows a fallback screen for content that no other fragment handles: a single centred text view
 * with a fixed message, built in code rather than from a layout. The menu passed in the arguments,
 * when there is one, supplies only the title.
 */
package com.fendevo.android.core.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.model.Menu;

import java.io.Serializable;

/**
 * Fragment displays when any type of content does not have correct fragment itself, or does not know
 * how to handle it.
 */
public class NotAvailableFragment extends ContentFragment {
    Menu mCurrentMenu;
    TextView mTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read here, before super.onCreate, so this method depends on the
        // fragment having been given an arguments bundle.
        String mContentDebugString = getArguments().toString();
        DLog.d("FragmentResolver", this.getClass().getSimpleName() + ".onCreateView() mContent:" + mContentDebugString);
        Serializable menuObject = getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
        // Any other object stored under the menu key is ignored, and mCurrentMenu stays null.
        if ((menuObject != null) && (menuObject instanceof Menu)){
            mCurrentMenu = (Menu)menuObject;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout theReturn = new RelativeLayout(getActivity());
        mTextView = new TextView(getActivity());
        mTextView.setTextAppearance(getActivity(), R.style.Text);
        mTextView.setText(R.string.fragment_not_available);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT keeps the text at its natural size, so CENTER_IN_PARENT places it in the
        // middle of the RelativeLayout.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTextView.setLayoutParams(layoutParams);
        theReturn.addView(mTextView);
        return theReturn;
    }

    @Override
    public String getTitle() {
        // Returns null when no menu was found. Otherwise it returns the long title, or the short
        // one when the long title is null.
        if (mCurrentMenu == null) {
            return null;
        } else {
            return (mCurrentMenu.getTitleLong() != null) ? mCurrentMenu.getTitleLong() : mCurrentMenu.getTitle();
        }
    }
}
