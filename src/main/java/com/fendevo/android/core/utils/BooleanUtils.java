/*
 * Lenient string-to-Boolean parsing that looks only at the first character.
 */
package com.fendevo.android.core.utils;

import android.text.TextUtils;

public class BooleanUtils {

    private BooleanUtils() {

    }

    public static Boolean fromString(String booleanString) {
        if (TextUtils.isEmpty(booleanString)) {
            return false;
        }

        // The first character is compared case-insensitively: "Yes", "TRUE" and "1x" give true,
        // while "no" and "0" give false; null or empty input gives false.
        final String lcBoolean = booleanString.toLowerCase();
        char boolChar = lcBoolean.charAt(0);

        return '1' == boolChar ||
                't' == boolChar || // true
                'y' == boolChar; // yes
    }
}
