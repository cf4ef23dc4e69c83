package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.welvodex.android.cdac.utils.DLog;

/**
 * Core class for styling views and drawable
 */
public class Stylar {

	/**
	 * Process-wide lazy singleton. Creation is not synchronized, so get() is meant to be called
	 * from a single thread such as the main one.
	 */
	static final String TAG = "Stylar";

	private static Stylar sStylar;

	private StylarConfig config;

	protected Stylar() {
	}

	public static Stylar get() {
		if (sStylar == null) {
			DLog.d(TAG, "Creating new Stylar instance");
			sStylar = new Stylar();
		}
		return sStylar;
	}

	/**
	 * Initialize Stylar with the provided config.
	 *
	 * @param config the {@link StylarConfig} retrieved from {@link StylarConfig.Builder}
	 */
	public void init(@NonNull StylarConfig config) {
		// A second init keeps the first config, so a config cannot be replaced once set.
		if (isInited()) {
			DLog.d(TAG, "Stylar already initialized");
		} else {
			DLog.d(TAG, "Initializing Stylar");
			this.config = config;
		}
	}

	public boolean isInited() {
		return config != null;
	}

	private void checkInit() {
		if (!isInited()) {
			DLog.d(TAG, "Initializing Stylar");
			// Any styling call made before init fails here with IllegalStateException.
			throw new IllegalStateException("Stylar not initialized with a configuration");
		}
	}

	/**
	 * Style the view with the provided styleId in the view's Context.
	 *
	 * @param view     the {@link View} to style
	 * @param styleRes the {@link androidx.annotation.StyleRes} id to apply
	 */
	public void style(@NonNull final View view, @StyleRes final int styleRes) {
		Context viewContext = view.getContext();
		// If the style sets android:theme, its attributes are resolved inside a context wrapped
		// with that theme; otherwise the view's own context is used.
		int themeId = StylarUtils.getThemeId(viewContext, styleRes);
		if (themeId != Resources.ID_NULL) {
			style(view, styleRes, themeId);
		} else {
			style(viewContext, view, styleRes);
		}
	}

	/**
	 * Style the view with the provided styleId in the theme's Context.
	 *
	 * @param view     the {@link View} to style
	 * @param styleRes the {@link androidx.annotation.StyleRes} id to apply
	 * @param themeRes the {@link androidx.annotation.StyleRes} id to use during obtainStyledAttributes()
	 */
	public void style(@NonNull final View view, @StyleRes final int styleRes, @StyleRes final int themeRes) {
		Context viewContext = view.getContext();
		Context themedContext = StylarUtils.themifyContext(viewContext, themeRes);
		style(themedContext, view, styleRes);
	}

	private void style(Context context, @NonNull final View view, @StyleRes final int styleRes) {
		// This runs before the null check, so an uninitialized Stylar throws even when the view is
		// null.
		checkInit();

		if (view == null) {
			DLog.i(TAG, "Skipping style request: view == null");
			return;
		}

		// Every styler that accepts the view is applied, so for a TextView several stylers may set
		// the same property, and the later one in the list wins.
		for (Styler eachStyler : config.getStylers()) {
			if (eachStyler.wantsToStyle(view)) {
				eachStyler.style(view, styleRes, context);
			}
		}
	}

	public void tint(@NonNull final Drawable drawable, @StyleRes final int styleId) {
		// Tinting resolves through the application context from the config, not the view's theme.
		tint(drawable, styleId, config.getDefaultContext());
	}

	private void tint(@NonNull final Drawable drawable, @StyleRes final int styleId, Context context) {
		if (drawable == null) {
			DLog.i(TAG, "Skipping tintIcon request: to invalid argument drawable");
			return;
		}
		int tintColor = StylarUtils.getColorFromStyle(context, styleId, android.R.attr.tint);
		// A color of 0 is treated as not found, so a fully transparent tint can never be applied.
		if (tintColor == 0) {
			DLog.i(TAG, "Cancelling tintIcon request: tintIcon color not found");
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			drawable.setTint(tintColor);
		} else {
			// Before Lollipop, a SRC_ATOP color filter stands in for setTint.
			drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
		}
	}
}
