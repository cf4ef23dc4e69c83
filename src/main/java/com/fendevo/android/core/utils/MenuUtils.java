/*
 * Static helpers that tint menu item icons or enable and disable items, skipping icon work when an
 * item has no icon.
 */
package com.fendevo.android.core.utils;

import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.fendevo.android.core.utils.stylar.Stylar;

public class MenuUtils {

	private MenuUtils() {

	}

	public static void tintIcon(@NonNull MenuItem item, @StyleRes int style) {
		if (item.getIcon() != null) {
			Stylar.get().tint(item.getIcon(), style);
		}
	}

	/**
	 * An item ID missing from the menu is ignored.
	 */
	public static void tintIcon(@NonNull Menu menu, @IdRes int menuItemId, @StyleRes int style) {
		MenuItem item = menu.findItem(menuItemId);
		if (item != null) {
			tintIcon(item, style);
		}
	}

	public static void enableItem (@NonNull MenuItem item, boolean enable) {
		item.setEnabled(enable);
		if (item.getIcon() != null) {
			// Disabled icons are drawn at half opacity (128 of 255), so the disabled state is
			// visible.
			item.getIcon().setAlpha(enable ? 255 : 128);
		}
	}
}
