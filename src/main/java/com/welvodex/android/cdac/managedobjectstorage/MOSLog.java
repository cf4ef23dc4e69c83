/*
 * Writes storage log lines through Log.println, tagged with the simple class name.
 */
package com.welvodex.android.cdac.managedobjectstorage;

import android.util.Log;

/**
 * Logging of the storage classes, tagged with the calling class and method.
 */
public final class MOSLog {

    private MOSLog() {
    }

    public static void log(int priority, Class<?> klass, String method, String message) {
        // Example: log(Log.WARN, Foo.class, "save", "failed") logs "save failed" under the tag
        // "Foo".
        Log.println(priority, klass.getSimpleName(), method + " " + message);
    }

    public static void log(int priority, Class<?> klass, String method, String message, Throwable cause) {
        // The stack trace goes on the lines after the message.
        log(priority, klass, method, message + "\n" + Log.getStackTraceString(cause));
    }
}
