/*
 * Styler that sets a view's background from the android:background attribute of a style, and
 * accepts every view type.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * This {@link Styler} sets the defined background on a {@link View}.
 */
public class BackgroundStyler extends Styler {

	@Override
	protected int[] getAttributes() {
		return new int[]{
				android.R.attr.background,
		};
	}

	@Override
	protected boolean wantsToStyle(View view) {
		// background is a View property
		return true;
	}

	@Override
	protected void styleAttribute(View view, int attribute, TypedArray attributes, int index, Context context) {
		int resourceId = attributes.getResourceId(index, 0);
		Drawable background = null;
		// A missing or non-resource value yields id 0, so the background is set to null and any
		// existing background is cleared.
		if (resourceId != 0) {
			background = AppCompatResources.getDrawable(context, resourceId);
		}
		view.setBackground(background);
	}
}
