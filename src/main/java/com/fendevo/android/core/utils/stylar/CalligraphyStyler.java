/*
 * Styler that applies the font file named by a style's fontPath attribute to any TextView, through
 * the Calligraphy font utilities.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.TextView;

import com.fendevo.android.core.R;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class CalligraphyStyler extends Styler {

	@Override
	protected boolean wantsToStyle(View view) {
		return view instanceof TextView;
	}

	@Override
	protected int[] getAttributes() {
		return new int[]{
				R.attr.fontPath,
		};
	}

	@Override
	protected void styleAttribute(View view, int attribute, TypedArray attributes, int index, Context context) {
		TextView textView = (TextView) view;

		// Limits the method to fontPath, the only attribute getAttributes() asks for.
		if (attribute == R.attr.fontPath) {
			CalligraphyUtils.applyFontToTextView(textView.getContext(), textView, attributes.getString(index));
		}
	}
}
