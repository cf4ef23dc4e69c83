package com.welvodex.incrowd.android.framework;

/**
 * 
 * Common defines used in the library.
 */
public interface Defines {
	/** Prefix for intent extra keys */
	String PREFIX= "incrowd.defines.";
	
	/**
	 * Type values starting with an underscore name screens the library builds itself, not ones a
	 * menu from the server carries; this is inferred from their naming only.
	 */
	String TYPE_UNREAD			= "_unread";
	
	/**
	 * Route parts of this type are the ones resolveRouteAsync scans, and the last one found sets
	 * the menu the route opens.
	 */
	String TYPE_ISA_MENU  		= "menu";
	
	String TYPE_LOCATION		= "location";	/** A single location */
		
	String TYPE_EVENT			= "event";	/** A single event */
	
	
	/** Types of submenus */                                                	
	String TYPE_SUBMENU			= "submenu";
		
	String TYPE_CONTACT 		= "contact"; /** A contact **/
		
	String TYPE_LINK			= "link";
	
	String TYPE_MEDIA_STREAM	= "mediastream";
	
	String TYPE_ITEM = "item";

	String TYPE_SOCIAL = "social";

	/**
	 * The deprecated type and layout values stay so older menu data still maps to a known value.
	 */
	@Deprecated
	String TYPE_EVENT_DEPRECATED = "calendar";

	@Deprecated
	String TYPE_CONTACTS_DEPRECATED = "contacts";

	@Deprecated
	String TYPE_LOCATIONS_DEPRECATED = "locations"; /** Messages */

	String TYPE_MESSAGE = "message"; /** Settings */

	String TYPE_SETTINGS = "settings"; /** Global search */

	String TYPE_GLOBAL_SEARCH = "_search";
	
	/**
	 * Each documentation comment in this block describes the constant on the next line, not the
	 * one it sits beside.
	 */
	String LAYOUT_DEFAULT		= "default";	/** The home layout */
	String LAYOUT_HOME			= "home";		/** list with each row containing a separatly styled subtitle */
	String LAYOUT_LIST_SUBTITLE = "list_subt";  /** list with each row containing a icon urls  */
	String LAYOUT_LIST_THUMBNAIL = "list_thumb"; /** list with each row containing a icon url and a separatly styled subtitle */
	String LAYOUT_LIST_THUMBNAIL_SUBTITLE = "list_thumb_subt";
	@Deprecated
	String LAYOUT_LIST_IMG_BG_DEPRECATED	= "list_img_bg";
	@Deprecated
	String LAYOUT_LIST_BG_IMG_DEPRECATED	= "list_bg_img"; /** The generic icongrid layout */
	/**
	 * This holds the same string as MENU_GRAPHIC_GRID, so code comparing values cannot tell a
	 * layout key from a graphic key.
	 */
	String LAYOUT_GRID			= "grid";	/** The detailview of an item */
	String LAYOUT_DETAIL       = "_detail"; /** the generic bar list layout */
	String LAYOUT_LIST_BAR		= "bar";			/** the generic single item layout */
	String LAYOUT_SINGLE_ITEM = "singleitem";	/** The layout for composing a (media)post **/
	String LAYOUT_MEDIA_COMPOSE	= "_mediastream_compose";	/** The layout for filtered mediastream **/
	String LAYOUT_MEDIA_FILTER  = "_mediastream_filtered";   /** The layout for users who like an mediastream item **/
	String LAYOUT_MEDIA_SHOW_LIKERS  = "_mediastream_likers";   /** Html Presenter layout */
	String LAYOUT_HTML_PRESENTER  = "_html_presenter";
	String LAYOUT_LICENSE		= "_license";
	String LAYOUT_EDIT_PROFILE	= "_edit_profile";

	String LAYOUT_SEARCH_DETAIL = "_search_detail";

	String LAYOUT_WEBVIEW      = "webview";
	
	/** Menu graphics */
	String MENU_GRAPHIC_THUMBNAIL 		= "thumbnail";  /** The header of an submenu list */
	String MENU_GRAPHIC_SUBMENU_HEADER	= "submenu_header";	/** for the grid layout **/
	String MENU_GRAPHIC_GRID			= "grid";
	
	/** Bundles/EXTRAS for launching activities */
	String EXTRA_MENU = 			PREFIX + "EXTRA_MENU";
	/**
	 * Intent extra keys carry PREFIX so they cannot clash with extras from other code; the ones
	 * below without it must be read with exactly the literal shown.
	 */
	String EXTRA_MENU_ID = 			PREFIX + "EXTRA_MENU_ID";
	String EXTRA_MENU_IDS = 		PREFIX + "EXTRA_MENU_IDS";
	String EXTRA_TYPE = 			PREFIX + "TYPE";
	String EXTRA_LAYOUT = 			PREFIX + "LAYOUT";
	String EXTRA_ITEM_ID  = 		PREFIX + "EXTRA_ITEM_ID";
	String EXTRA_ITEM = 	 		PREFIX + "EXTRA_ITEM";
	String EXTRA_CONTACT = 	 		PREFIX + "EXTRA_CONTACT";
	/**
	 * This key has no PREFIX, so any reader must use this constant and never rebuild the key from
	 * PREFIX.
	 */
	String EXTRA_ATTACHMENT =       "EXTRA_ATTACHMENT";
	String EXTRA_LOCATION = 		PREFIX + "EXTRA_LOCATION";

	String EXTRA_STATUS = 			"incrowd.intent.extra.in_app_status";

	String EXTRA_HTML_PRESENTER_FRAGMENT_TITLE = PREFIX + "html_presenter_title";

	String EXTRA_HTML_FILE_NAME 			= PREFIX + "html_file_name";

	/**
	 * ContentFragmentActivity takes the Route from this extra once, then removes it from the
	 * intent.
	 */
	String EXTRA_ROUTE = 			"incrowd.intent.extra.ROUTE";

	String EXTRA_USER_ID =          "incrowd.intent.extra.USER_ID";

	String EXTRA_WHITELABEL_ID =          "incrowd.intent.extra.WHITELABEL_ID";

	String EXTRA_STREAM_FILTER        = PREFIX + "FILTER";

	String EXTRA_SEARCH_MODELS = PREFIX + "EXTRA_SEARCH_MODELS";

	/**
	 * Broadcast action names rather than extra keys; SESSION_UNAUTHORIZED_CALLBACK is the filter
	 * the content activity registers on while it is resumed.
	 */
	String EXTRA_CALLBACK	= "api.servicejob.EXTRA_CALLBACK";

	String SESSION_UNAUTHORIZED_CALLBACK = "api.servicejobs.SESSION_UNAUTHORIZED_CALLBACK";
	
	/** Graphic key-names */
	String GRAPHIC_WL_SIDEBAR_HEADER   = "image/sidebar/header";
	/** The backgroundimage (portrait) */
	String GRAPHIC_WL_LOGIN_BACKGROUND = "image/login/background_portrait";
	String GRAPHIC_WL_MENU_HOME		   = "image/menu/home_icon";
	String GRAPHIC_WL_MENU_SETTINGS		   = "image/menu/settings_icon";
	String GRAPHIC_WL_MENU_UNREAD		   = "image/menu/unread_icon";
	String GRAPHIC_WL_EVENT_DAY_ICON		   = "image/calendar/event_cell/day_icon";

	String PREFIX_ICON_SEARCH = "icon_search_";

	/**
	 * Sentinel for an id that is not known; a real id must never be -1.
	 */
	int UNKOWN_ID = -1;

	String PREFS_LAST_LOGGED_IN_USER = "login.last_user";

	/**
	 * A prefix with a trailing dot, so a user key is appended to form the full preference key.
	 */
	String PREFS_USER_LAST_MIGRATE = "user.migration.";

	/**
	 * The doubled semicolon is an empty declaration and has no effect.
	 */
	String PREFS_LAST_MIGRATE = "migration.version";;

	String PREFS_AUTH_PWD_REMEMBER = "login.auth.pwd.remember";

	/**
	 * Also a prefix, ending in a dot, for keys kept per user.
	 */
	String PREFS_USER_STORAGE_PREFIX = "user.";

	String HEADER_X_ICP_CLIENT = "X-ICP-Client";

}
