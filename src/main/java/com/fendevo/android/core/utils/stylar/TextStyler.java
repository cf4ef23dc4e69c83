/*
 * Styler that sets a TextView's gravity, text color, link color and text size from a style.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/** This {@link Styler} applies defined properties to a {@link TextView}. */
public class TextStyler extends Styler {

	@Override
	protected boolean wantsToStyle(View view) {
		return view instanceof TextView;
	}

	@Override
	protected int[] getAttributes() {
		return new int[]{
			// gravity
			android.R.attr.gravity,
			android.R.attr.textColor,
			android.R.attr.textColorLink,
			android.R.attr.textSize,
		};
	}

	@Override
	protected void styleAttribute(final View view, int attribute, TypedArray attributes, int index, Context context) {
		TextView textView = (TextView) view;
		if (attribute == android.R.attr.gravity) {
			textView.setGravity(attributes.getInt(index, -1));
		} else if (attribute == android.R.attr.textColor) {
			textView.setTextColor(attributes.getColorStateList(index));
		} else if (attribute == android.R.attr.textColorLink) {
			textView.setLinkTextColor(attributes.getColorStateList(index));
		} else if (attribute == android.R.attr.textSize) {
			// getDimensionPixelSize has already converted the size from its declared unit, such as
			// sp, into pixels, so it is set as raw pixels to avoid scaling twice; for example,
			// 14sp at a scaled density of 2 arrives as 28 and stays 28 pixels.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, attributes.getDimensionPixelSize(index, -1));
		}
	}

}
