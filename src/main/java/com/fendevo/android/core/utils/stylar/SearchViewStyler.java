/*
 * Styles the parts inside an AppCompat SearchView. The style's autoCompleteTextViewStyle is itself
 * a style, which is handed to a nested Styler that sets the query text's font, size and color.
 * colorControlNormal tints the close button and colorControlActivated tints the text cursor. The
 * inner views are looked up by their AppCompat ids, and each step is skipped when its view is not
 * found.
 */
package com.fendevo.android.core.utils.stylar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.R;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.DrawableCompat;

import java.lang.reflect.Field;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class SearchViewStyler extends Styler {

	/**
	 * AppCompat ids of the query text field and the close button inside the SearchView layout.
	 */
	@IdRes
	static int INPUT_VIEW = R.id.search_src_text;

	@IdRes
	static int CLOSE_BUTTON = R.id.search_close_btn;

	/**
	 * Not registered in the config; it runs only on the query field, so the TextView cast holds
	 * and its wantsToStyle is never consulted.
	 */
	private Styler internalTextStyler = new Styler() {

		@Override
		protected int[] getAttributes() {
			return new int[]{
					com.fendevo.android.core.R.attr.fontPath,
					android.R.attr.textSize,
					android.R.attr.textColor,
			};
		}

		@Override
		protected void styleAttribute(View view, int attribute, TypedArray attributes, int index, Context context) {
			TextView textView = (TextView) view;
			if (attribute == android.R.attr.textColor) {
				textView.setTextColor(attributes.getColorStateList(index));
			} else if (attribute == android.R.attr.textSize) {
				// Size is set in raw pixels, because getDimensionPixelSize has already converted
				// it from its declared unit.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, attributes.getDimensionPixelSize(index, -1));
			} else if (attribute == com.fendevo.android.core.R.attr.fontPath) {
				CalligraphyUtils.applyFontToTextView(textView.getContext(), textView, attributes.getString(index));
			}
		}

		@Override
		protected boolean wantsToStyle(View view) {
			return true;
		}
	};

	@SuppressLint("PrivateResource")
	@Override
	protected int[] getAttributes() {
		return new int[]{
				R.attr.colorControlNormal,
				R.attr.colorControlActivated,
				R.attr.autoCompleteTextViewStyle,
		};
	}

	@Override
	protected boolean wantsToStyle(View view) {
		return view instanceof SearchView;
	}

	@SuppressLint("PrivateResource")
	@Override
	protected void styleAttribute(View view, int attribute, TypedArray attributes, int index, Context context) {
		SearchView searchView = (SearchView) view;

		if (attribute == R.attr.autoCompleteTextViewStyle) {
			AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) searchView.findViewById(SearchViewStyler.INPUT_VIEW);
			if (autoCompleteTextView != null) {
				// The attribute's value is a style resource id, so the nested styler reads that
				// style's own attributes; the id is 0 if the value is not a reference.
				internalTextStyler.style(autoCompleteTextView, attributes.getResourceId(index, 0), context);
			}
		} else if (attribute == R.attr.colorControlNormal) {
			// style close button
			ColorStateList colorStateList = attributes.getColorStateList(index);
			ImageView closeButton = (ImageView) view.findViewById(CLOSE_BUTTON);
			if (closeButton != null) {
				// Tints the drawable the close button holds at this moment.
				DrawableCompat.setTintList(closeButton.getDrawable(), colorStateList);
			}
		} else if (attribute == R.attr.colorControlActivated) {
			// style cursor
			ColorStateList colorStateList = attributes.getColorStateList(index);
			AutoCompleteTextView editText = (AutoCompleteTextView) searchView.findViewById(SearchViewStyler.INPUT_VIEW);
			if (editText != null) {
				applyCursorTint(editText, colorStateList);
			}
		}
	}

	/**
	 * apply colorControlActivated to the EditText cursor via reflection; failures are ignored
	 *
	 * @param editText the search input view
	 * @param colors   the tint to apply
	 * @see R.attr#colorControlActivated
	 */
	void applyCursorTint(AutoCompleteTextView editText, ColorStateList colors) {
		try {
			// Reaches the TextView's private editor object and its cursor drawable array by field
			// name; if either field is absent or the array has fewer than two entries, the
			// exception is caught and no tint is applied.
			Field editorField = TextView.class.getDeclaredField("mEditor");
			editorField.setAccessible(true);
			Object editor = editorField.get(editText);
			Field cursorDrawableRes = editor.getClass().getDeclaredField("mCursorDrawable");
			cursorDrawableRes.setAccessible(true);
			Drawable[] cursorDrawables = (Drawable[]) cursorDrawableRes.get(editor);

			if (cursorDrawables != null) {
				if (cursorDrawables[0] != null) {
					DrawableCompat.setTintList(cursorDrawables[0], colors);
				}
				if (cursorDrawables[1] != null) {
					DrawableCompat.setTintList(cursorDrawables[1], colors);
				}
			}
		} catch (Exception ignore) {
		}
	}
}
