/*
 * Styler for ImageViews that takes scaleType and tint from a style; tint uses a tint list from API
 * 21 and a color filter below that.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

/**
 * This {@link Styler} applies the defined scale type and tint on an {@link ImageView}.
 */
public class ImageStyler extends Styler {

	@Override
	protected boolean wantsToStyle(View view) {
		return view instanceof ImageView;
	}

	@Override
	protected int[] getAttributes() {
		return new int[]{
				android.R.attr.scaleType,
				android.R.attr.tint,
		};
	}

	@Override
	protected void styleAttribute(View view, int attribute, TypedArray attributes, int index, Context context) {
		ImageView imageView = (ImageView) view;
		if (attribute == android.R.attr.scaleType) {
			// The stored enum value is used as an index into ScaleType.values(), so it must line
			// up with the enum order; FIT_CENTER's ordinal is the fallback.
			int scaleTypeId = attributes.getInt(index, ImageView.ScaleType.FIT_CENTER.ordinal());
			ImageView.ScaleType scaleType = ImageView.ScaleType.values()[scaleTypeId];
			imageView.setScaleType(scaleType);
		} else if (attribute == android.R.attr.tint) {
			if (Build.VERSION.SDK_INT >= 21) {
				imageView.setImageTintList(attributes.getColorStateList(index));
			} else {
				imageView.setColorFilter(attributes.getInt(index, 0));
			}
		}
	}
}
