/*
 * Holds shared-preference key constants; PREFERENCES_NUKE_KEY is namespaced by PREFIX, and
 * PREFERENCES_DB_KEY_FORMAT is a String.format pattern with one %s slot.
 */
package com.welvodex.incrowd.android.framework;

public interface PreferenceDefines {
	
	/** Defines for shared preferences */
	String PREFIX = "incrowd.framework.PreferenceDefines";

	String PREFERENCES_MEDIA_NUKE_BASE = "menu_nuke_";
	
	String PREFERENCES_NUKE_KEY = PREFIX + "__store_nuke__";
	String PREFERENCES_DB_KEY_FORMAT = "__db_key_%s__";

}
