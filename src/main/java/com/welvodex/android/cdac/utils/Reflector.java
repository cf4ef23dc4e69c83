package com.welvodex.android.cdac.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * utility class for various reflection commands
 */
public class Reflector {

    private Reflector() {
    }

    /**
     * Retrieves the class of the first type argument of the generic superclass of <b>clazz</b>.
     * @param clazz class whose superclass is a parameterized type
     * @param <T> the type of the returned class
     * @return the first type argument of the <b>clazz</b> superclass, otherwise null
     *
     * @see Type
     * @see ParameterizedType
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getGenericType(Class clazz) {
        // Example: for class Foo extends Bar<String, Integer>, this returns String.class.
        return getGenericType(clazz, 0);
    }

    /**
     * Retrieves the class of a type argument of the generic superclass of <b>clazz</b>.
     * @param clazz class whose superclass is a parameterized type
     * @param argIndex index of the wanted type argument
     * @param <T> the type of the returned class
     * @return the type argument at <b>argIndex</b>, or null if there is no such argument
     *
     * @see Type
     * @see ParameterizedType
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getGenericType(Class clazz, int argIndex) {
        // Throws ClassCastException when the direct superclass is not parameterized. Only the
        // direct superclass is inspected.
        ParameterizedType parameterizedType = (ParameterizedType) clazz.getGenericSuperclass();
        Type[] genericTypes = parameterizedType.getActualTypeArguments();
        // An index past the end yields null. For Foo extends Bar<String, Integer>, index 1 gives
        // Integer.class and index 2 gives null.
        if ((null == genericTypes) || (argIndex >= genericTypes.length)) {
            return null;
        }

        // A type argument that is itself generic, such as List<String>, is not a Class, so this
        // cast throws ClassCastException.
        return (Class<T>)genericTypes[argIndex];
    }

    public static <T> T as(Object instance, Class<T> tClass) {
        // Returns null for a null instance or a type mismatch instead of throwing.
        return tClass.isInstance(instance) ? tClass.cast(instance) : null;
    }
}
