/*
 * Styler that sets a ListView's divider drawable and divider height from a style.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ListView;

public class ListStyler extends Styler {

	@Override
	protected boolean wantsToStyle(View view) {
		return view instanceof ListView;
	}

	@Override
	protected int[] getAttributes() {
		return new int[]{
				android.R.attr.divider,
				android.R.attr.dividerHeight,
		};
	}

	@Override
	protected void styleAttribute(View view, int attribute, TypedArray attributes, int index, Context context) {
		ListView listView = (ListView) view;
		// Height is converted to whole pixels, with 0 as the fallback.
		if (attribute == android.R.attr.dividerHeight) {
			listView.setDividerHeight(attributes.getDimensionPixelSize(index, 0));
		} else if (attribute == android.R.attr.divider) {
			listView.setDivider(attributes.getDrawable(index));
		}
	}
}
