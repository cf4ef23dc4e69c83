package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;

import com.welvodex.android.cdac.utils.DLog;

/**
 * Derive from this class to create Stylar for views
 */
public abstract class Styler {

	/**
	 * Sorted once, lazily, and cached, so getAttributes must always return the same set.
	 */
	private
	@StyleableRes
	int[] sortedAttrs;

	/**
	 * Return true for all {@link View} subclasses this {@link Styler} wants to receive {@link #style(View,
	 * int, Context)} request.
	 *
	 * @param view the view to check
	 * @return whether this styler handles the view
	 */
	protected abstract boolean wantsToStyle(View view);

	/**
	 * Overriding this method you define the {@link android.R.attr} you want to parse through typedArray, so you don't have
	 * to listen to all attributes all the time.
	 * <p/>
	 * Note: the returned array is NOT sorted.
	 *
	 * @return the attributes to parse
	 */
	@StyleableRes
	protected abstract int[] getAttributes();

	/**
	 * Both obtainStyledAttributes and the index-to-attribute mapping depend on this sorted order.
	 */
	@StyleableRes
	final int[] getStyleable() {
		if (sortedAttrs == null) {
			sortedAttrs = StylarUtils.sortAttributes(getAttributes());
		}
		return sortedAttrs;
	}

	/**
	 * Implement this method to handle attribute mapping.
	 *
	 * @param view       the view to style
	 * @param attribute  the attribute id
	 * @param attributes the obtained attributes
	 * @param index      the index of the attribute within attributes
	 * @see #getAttributes()
	 */
	protected abstract void styleAttribute(View view, int attribute, TypedArray attributes, int index, Context context);

	public void style(@NonNull final View view, @StyleRes final int styleId, @NonNull Context context) {
		final int[] sortedAttrs = getStyleable();
		// Only attributes actually present in the style are visited, through getIndexCount and
		// getIndex.
		TypedArray attributes = context.obtainStyledAttributes(styleId, sortedAttrs);
		try {
			int size = attributes.getIndexCount();
			for (int i = 0; i < size; i++) {
				// obtain the real position of this attribute within the given styleable definition
				int index = attributes.getIndex(i);
				// obtain the attribute
				int attribute = sortedAttrs[index];
				styleAttribute(view, attribute, attributes, index, context);
			}
		} catch (Exception e) {
			DLog.e("Stylar", getClass().getSimpleName() + ".style() Failed to apply style(" + styleId + ") on view:" + view, e);
		} finally {
			attributes.recycle();
		}
	}

}
