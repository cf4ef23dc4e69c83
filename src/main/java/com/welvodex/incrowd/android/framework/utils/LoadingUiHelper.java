/*
 * Looks up the three views of a loading block once, from a root view, and switches their
 * visibility on request. The constructor fails when any id is absent, so every later method can
 * use the views directly. show() controls the block as a whole, while showProgress and
 * showLoadingText toggle the spinner and the text inside it.
 */
package com.welvodex.incrowd.android.framework.utils;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.fendevo.android.core.R;

/**
 * Drives the loading block of a layout: a container (R.id.lce_container) holding a spinner
 * (R.id.lce_progress) and a text (R.id.lce_text). The screen shows it instead of its content while
 * loading, and reuses the text for errors.
 */
public class LoadingUiHelper
{
    private final View mContainer;
    private final ProgressBar mProgress;
    private final TextView mText;


    public LoadingUiHelper(View root)
    {
        mContainer = root.findViewById(R.id.lce_container);
        mProgress = root.findViewById(R.id.lce_progress);
        mText = root.findViewById(R.id.lce_text);

        // Fails fast, because the callers use the block without null checks.
        String missingViews = "";
        // Each absent view adds its quoted id and a space. For example, if only the spinner is
        // missing, the message is "Missing view id:'R.id.lce_progress' ".
        missingViews += mContainer == null ? "'R.id.lce_container' " : "";
        missingViews += mProgress == null ? "'R.id.lce_progress' " : "";
        missingViews += mText == null ? "'R.id.lce_text' " : "";
        if (missingViews.length() > 0)
        {
            throw new RuntimeException("Missing view id:" + missingViews);
        }
    }


    /**
     * Show or hide the whole loading block.
     *
     * @param show    If true the block is made visible, otherwise it is gone
     * @param animate If true the block fades in or out, but only when its visibility changes
     */
    public void show(boolean show, boolean animate)
    {
        // A fade only plays when the visibility really changes, so calling show(true, true) on a
        // block that is already shown does not fade it in again.
        final boolean visible = (mContainer.getVisibility() == View.VISIBLE);
        if (animate && visible != show)
        {
            mContainer.startAnimation(AnimationUtils.loadAnimation(mContainer.getContext(),
                    show ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
        else
        {
            // Cancels a fade still running from an earlier call, so a non-animated or unchanged
            // call reaches its final state at once.
            mContainer.clearAnimation();
        }
        mContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    public void setLoadingText(String text)
    {
        mText.setText(text);
    }


    public void setLoadingText(@StringRes int text)
    {
        mText.setText(text);
    }


    public void showLoadingText(boolean show)
    {
        mText.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    public void showProgress(boolean show)
    {
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
