/*
 * Generic contract for providers of extras objects and their definitions, typed by the object
 * class and the definition class. Load calls return a String, while the get and search calls
 * deliver a list or a single object through a Callback.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;

import java.util.List;

public interface ExtrasProvider<Type extends Extras, Definitions extends ExtrasDefinition> extends DataProvider {
    /**
     * Empty marker type that extends UpdateArgs.
     */
    interface ExtrasDefinitionGetArgs extends UpdateArgs {}

    String loadExtrasDefinitions();
    String loadForMenu(Integer menuId);
    String loadExtrasObject(Integer id, Integer menuId);

    void getExtrasDefinitions(Callback<List<Definitions>> callback);
    void get(Integer objectId, Callback<Type> callback);
    void getForMenu(Integer menuId, Callback<List<Type>> callback);
    void searchInMenu(Integer menuId, String query, Callback<List<Type>> callback);
}
