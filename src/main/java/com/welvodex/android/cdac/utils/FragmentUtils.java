/*
 * Finds the object a fragment should call back: the parent fragment if it implements the requested
 * type, otherwise the hosting activity. The two-argument form returns null when neither does. The
 * three-argument form with e true throws a ClassCastException naming the classes instead.
 */
package com.welvodex.android.cdac.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class FragmentUtils {

    @Nullable
    public static <T> T getParent(@NonNull Fragment fragment, @NonNull Class<T> interfaceType) {
        return getParent(fragment, interfaceType, false);
    }

    @Nullable
    public static <T> T getParent(@NonNull Fragment fragment, @NonNull Class<T> interfaceType, boolean e) {
        final Fragment parentFragment;
        final FragmentActivity activity;

        parentFragment = fragment.getParentFragment();
        activity = fragment.getActivity();

        // The parent fragment wins when both it and the activity implement the type. isInstance is
        // false for null, so a fragment with no parent falls through to the activity.
        if (interfaceType.isInstance(parentFragment)) {
            return  (T) parentFragment;
        } else if (interfaceType.isInstance(activity)) {
            return (T) activity;
        }

        if (true == e) {
            final String className;
            String tmp;
            // With a null activity this line throws a NullPointerException rather than the
            // ClassCastException below.
            className = activity.getClass().getSimpleName();

            tmp = className;
            if (null != parentFragment) {
                tmp += " or " + parentFragment.getClass().getSimpleName();
            }

            // The message names the activity class and, if there is one, the parent fragment
            // class, followed by the wanted type.
            throw new ClassCastException(tmp + " must implement " + interfaceType.getSimpleName() + "!");
        }
        return null;
    }
}
