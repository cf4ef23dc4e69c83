/*
 * Static helpers for Stylar: reading a style's theme and tint color, wrapping a context in a
 * theme, and sorting attribute ids into the order obtainStyledAttributes needs.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import androidx.annotation.AttrRes;
import androidx.annotation.StyleRes;

import java.util.Arrays;

public class StylarUtils {

	private StylarUtils() {
		// don't instantiate
	}

	private static final int[] ATTRS_THEME = new int[]{android.R.attr.theme};
	private static final int[] ATTRS_TEMP = new int[1];

	@StyleRes
	public static int getThemeId(Context context, @StyleRes final int styleId) {
		final TypedArray attributes = context.obtainStyledAttributes(styleId, ATTRS_THEME);
		try {
			// Gives Resources.ID_NULL when the style sets no android:theme; callers test this to
			// decide whether to wrap the context in a theme.
			return attributes.getResourceId(0, Resources.ID_NULL);
		} finally {
			attributes.recycle();
		}
	}

	public static Context themifyContext(Context originalContext, @StyleRes int themeId) {
		return new ContextThemeWrapper(originalContext, themeId);
	}

	public static int getColorFromStyle(Context context, @StyleRes final int styleId, @AttrRes final int attribute) {
		ATTRS_TEMP[0] = attribute;
		final TypedArray attributes = context.obtainStyledAttributes(styleId, ATTRS_TEMP);
		try {
			// A missing color gives 0, which the tint path treats as having no color.
			return attributes.getColor(0, 0);
		} finally {
			attributes.recycle();
		}
	}

	/**
	 * sorts a copy of the original array as TypedArray requires sorted attributes within obtainStyledAttributes
	 *
	 * @param attributes the unsorted attributes
	 * @return a sorted copy
	 */
	public static int[] sortAttributes(int[] attributes) {
		int[] styleAttrs = new int[attributes.length];
		System.arraycopy(attributes, 0, styleAttrs, 0, attributes.length);
		// For example, {30, 10, 20} becomes {10, 20, 30}, while the caller's array keeps its
		// order.
		Arrays.sort(styleAttrs);
		return styleAttrs;
	}
}
