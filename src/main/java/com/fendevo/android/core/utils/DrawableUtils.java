/*
 * Resolves a drawable resource ID at runtime from a prefix and a name.
 */
package com.fendevo.android.core.utils;

import android.content.Context;

public class DrawableUtils {

    public static int loadDrawable(Context context, String prefix, String name) {
        // Resource names cannot contain dots, so prefix "ic_" with name "a.b" looks up "ic_a_b";
        // getIdentifier returns 0 if there is no match.
        String arg = name.replace('.','_');
        name = prefix + arg;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
