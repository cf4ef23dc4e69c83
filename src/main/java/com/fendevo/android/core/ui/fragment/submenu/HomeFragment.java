package com.fendevo.android.core.ui.fragment.submenu;

/**
 * The root screen. It is started without a menu, so the presenter lists the root menus; the
 * "home" layout shows them as a plain submenu list.
 */
public class HomeFragment extends SubMenuDefaultFragment {
}
