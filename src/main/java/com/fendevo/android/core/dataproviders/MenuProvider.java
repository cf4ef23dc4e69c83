/*
 * Contract for the menu tree: one load call that returns a String, and Callback lookups by id, by
 * named id, by parent, by ancestry or for all menus at once.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Menu;

import java.util.List;

public interface MenuProvider extends DataProvider {
	interface MenuContentUpdateArgs extends UpdateArgs {
		Menu getMenu();
	}
	interface MenuNukeArgs extends UpdateArgs {
		Menu getMenu();
	}

	String loadMenus();

    /**
     * Overloaded with getMenu(Integer, ...); a bare null first argument matches both overloads and
     * will not compile without a cast.
     */
    void getMenu(String namedId, Callback<Menu> callback);
    void getMenu(Integer id, Callback<Menu> callback);
    void getRootMenus(Callback<List<Menu>> callback);
    void getSubMenus(Integer parentId, Callback<List<Menu>> callback);
    void getParentMenuStructure(int menuId, Callback<List<Menu>> callback);
    void getAllMenus(Callback<List<Menu>> callback);
}
