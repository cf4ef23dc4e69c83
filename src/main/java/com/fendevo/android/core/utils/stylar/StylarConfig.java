package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stylar configuration
 * Register stylers with the {@link Builder}
 */
public final class StylarConfig {

	private final List<Styler> stylers;
	private final Context defaultAppContext;

	private StylarConfig(Builder builder) {
		// Order follows the iteration order of the HashMap, not registration order, so styler
		// application order is unspecified.
		this.stylers = Collections.unmodifiableList(new ArrayList<>(builder.stylers.values()));
		this.defaultAppContext = builder.appContext;
	}

	Context getDefaultContext() {
		return defaultAppContext;
	}

	List<Styler> getStylers() {
		return stylers;
	}

	Resources getResources() {
		return defaultAppContext.getResources();
	}

	/**
	 * Config builder for StylarConfig values
	 */
	public static class Builder {

		private Context appContext;
		/**
		 * Keyed by class, so there is at most one styler per class.
		 */
		private final Map<Class, Styler> stylers = new HashMap<>();

		public Builder(Context context) {
			// use the application context for the default one
			appContext = context.getApplicationContext();
		}

		/**
		 * Returns a {@link Builder} instance with default {@link Styler}s registered
		 *
		 * @return default builder instance
		 */
		public static Builder defaultBuilder(Context context) {
			return new Builder(context)
					.addStyler(new BackgroundStyler())
					.addStyler(new CalligraphyStyler())
					.addStyler(new CompoundDrawableStyler())
					.addStyler(new ImageStyler())
					.addStyler(new ListStyler())
					.addStyler(new SearchViewStyler())
					.addStyler(new TextStyler());
		}

		/**
		 * Register a {@link Styler}. A styler replaces any earlier one of the same class.
		 *
		 * @param styler the styler to register
		 * @return this builder
		 */
		public Builder addStyler(Styler styler) {
			// Replacing an entry keeps its old map position, but the order is unspecified anyway.
			stylers.put(styler.getClass(), styler);
			return this;
		}

		/**
		 * Remove a styler by providing any instance of the class.
		 *
		 * @param styler an instance of the styler class to remove
		 * @return this builder
		 */
		public Builder removeStyler(Styler styler) {
			// Removal goes by exact runtime class; subclasses are not matched.
			stylers.remove(styler.getClass());
			return this;
		}

		public StylarConfig build() {
			return new StylarConfig(this);
		}
	}
}
