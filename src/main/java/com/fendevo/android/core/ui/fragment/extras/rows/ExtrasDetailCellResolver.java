/*
 * Maps row type strings to cell classes and builds the cell for an extras definition by
 * reflection, falling back to a plain text cell. The constructor registers the fallback type, and
 * register can add or replace mappings.
 */
package com.fendevo.android.core.ui.fragment.extras.rows;

import com.welvodex.android.cdac.utils.DLog;
import com.fendevo.android.core.model.ExtrasDefinition;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class ExtrasDetailCellResolver {
    protected static final String TAG = "ExtrasDetailCellResolver";
    private Map<String, Class<? extends ExtrasDetailCell>> mRowTypes = new HashMap<>();

    public ExtrasDetailCellResolver() {
        register("type_unknown", TextExtrasDetailCell.class);
    }

    public void register(String rowType, Class<? extends ExtrasDetailCell> rowClass) {
        mRowTypes.put(rowType, rowClass);
    }

    public ExtrasDetailCell resolve(ExtrasDefinition rowDefinition) {
        try {
            Class<? extends ExtrasDetailCell> rowClass = mRowTypes.get(rowDefinition.getType());
            // Both an unregistered type and a null type end up here.
            if (rowClass == null)
                rowClass = mRowTypes.get("type_unknown");

            // Each registered class needs a constructor taking only an ExtrasDefinition. If that
            // constructor is missing, inaccessible or throws, the error is logged and a text cell
            // is returned instead.
            Constructor<? extends ExtrasDetailCell> constructor = rowClass.getDeclaredConstructor(ExtrasDefinition.class);
            return constructor.newInstance(rowDefinition);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | InstantiationException e) {
            DLog.e(TAG, getClass().getSimpleName() + ".resolve()", e);
        }
        return new TextExtrasDetailCell(rowDefinition);
    }
}
