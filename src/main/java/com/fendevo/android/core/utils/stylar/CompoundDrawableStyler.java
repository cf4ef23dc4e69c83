/*
 * Styler that reads a style's compound drawables and drawable padding and sets them on a TextView
 * in one call. It overrides style() itself instead of using the per-attribute hook, because the
 * four drawables must be gathered first and then applied together, so styleAttribute() has nothing
 * to do.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.welvodex.android.cdac.utils.DLog;

/**
 * This {@link Styler} sets the defined drawables on a {@link TextView}.
 * <p/>
 * android:drawableLeft is applied as start and android:drawableRight as end.
 */
public class CompoundDrawableStyler extends Styler {

	/**
	 * Slots in the drawables array, in the order setCompoundDrawablesRelativeWithIntrinsicBounds
	 * takes them: start, top, end, bottom.
	 */
	private static final int START = 0;
	private static final int TOP = 1;
	private static final int END = 2;
	private static final int BOTTOM = 3;

	@Override
	protected boolean wantsToStyle(View view) {
		return view instanceof TextView;
	}

	@Override
	protected int[] getAttributes() {
		return new int[]{
				android.R.attr.drawableTop,
				android.R.attr.drawableBottom,
				android.R.attr.drawableStart,
				android.R.attr.drawableLeft,
				android.R.attr.drawableRight,
				android.R.attr.drawableEnd,
				android.R.attr.drawablePadding,
		};
	}

	@Override
	protected void styleAttribute(View view, int attribute, TypedArray attributes, int index, Context context) {
	}

	@Override
	public void style(@NonNull final View view, @StyleRes final int styleId, @NonNull Context context) {
		final TextView textView = (TextView) view;

		Drawable[] drawables = new Drawable[]{
				null, null, null, null
		};

		// Values the style does not set keep these defaults, so a style without drawablePadding
		// resets the padding to 0 and missing drawables are cleared.
		int drawablePadding = 0;
		final int[] sortedAttrs = getStyleable();
		TypedArray attributes = context.obtainStyledAttributes(styleId, getStyleable());
		try {
			int size = attributes.getIndexCount();
			for (int i = 0; i < size; i++) {
				// obtain the real position of this attribute within the given styleable definition
				int index = attributes.getIndex(i);
				// obtain the attribute key
				int attribute = sortedAttrs[index];

				// obtain the attribute value
				if (attribute == android.R.attr.drawableTop) {
					drawables[TOP] = attributes.getDrawable(index);
				} else if (attribute == android.R.attr.drawableBottom) {
					drawables[BOTTOM] = attributes.getDrawable(index);
				} else if (attribute == android.R.attr.drawableLeft || attribute == android.R.attr.drawableStart) {
					drawables[START] = attributes.getDrawable(index);
				} else if (attribute == android.R.attr.drawableRight || attribute == android.R.attr.drawableEnd) {
					drawables[END] = attributes.getDrawable(index);
				} else if (attribute == android.R.attr.drawablePadding) {
					drawablePadding = attributes.getDimensionPixelSize(index, 0);
				}
			}

		} catch (Exception e) {
			DLog.e("Stylar", getClass().getSimpleName() + ".style() Failed to apply style(" + styleId + ") on view:" + view, e);
		} finally {
			attributes.recycle();
		}

		// Applied after the try block, so even when reading fails, the view receives whatever was
		// collected before the failure.
		textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
		textView.setCompoundDrawablePadding(drawablePadding);
	}
}
