/*
 * Static front for android.util.Log that forwards calls only while a global flag is on. The flag
 * starts off and is switched by enable and disable. Every forwarded tag gets sLogTagPrefix put in
 * front of it. While the flag is off, the int methods return -1 instead of Log's byte count,
 * isLoggable returns false and getStackTraceString returns an empty string.
 */
package com.welvodex.android.cdac.utils;

import android.util.Log;

/**
 * Thin wrapper class for decorating the documented methods in {@link Log}.
 * It will wrap all logging with a condition that it is disabled or enabled
 * to save CPU resources.
 * Don't forget to disable logging in the release of the product!!!!
 */
public final class DLog {
    /**
     * Starts false, so nothing reaches Log until enable() is called.
     */
    private static boolean sLoggingEnabled = false;
    /**
     * Put in front of every tag before it reaches Log. For example, tag "UUID" is written as "#:
     * UUID".
     */
    private static String sLogTagPrefix = "#: ";

    private DLog() {
    }

    public static void enable() {
        sLoggingEnabled = true;
    }

    public static void disable() {
        sLoggingEnabled = false;
    }

    public static boolean isEnabled() {
        return sLoggingEnabled;
    }

    /**
     * Applies to calls made after it. A null prefix is not rejected and becomes the text "null"
     * when joined to a tag.
     */
    public static void setTagPrefix(final String logTagPrefix) {
        sLogTagPrefix = logTagPrefix;
    }

    public static String getTagPrefix() {
        return sLogTagPrefix;
    }

    /**
     * Returns Log's result when enabled and -1 otherwise. Every level method below follows the
     * same pattern.
     */
    public static int v(String tag, String msg) {
        int result = -1;
        if ((true == isEnabled())) {
            result = Log.v(sLogTagPrefix  + tag, msg);
        }
        return result;
    }

    public static int v(String tag, String msg, Throwable tr) {
        int result = -1;
        if ((true == isEnabled())) {
            result = Log.v(sLogTagPrefix  + tag, msg, tr);
        }
        return result;
    }

    public static int d(String tag, String msg) {
        int result = -1;
        if ((true == isEnabled())) {
            result = Log.d(sLogTagPrefix  + tag, msg);
        }
        return result;
    }

    public static int d(String tag, String msg, Throwable tr) {
        int result = -1;
        if ((true == isEnabled())) {
            result = Log.d(sLogTagPrefix  + tag, msg, tr);
        }
        return result;
    }

    public static int i(String tag, String msg) {
        int result = -1;
        if ((true == isEnabled())) {
            result = Log.i(sLogTagPrefix  + tag, msg);
        }
        return result;
    }

    public static int i(String tag, String msg, Throwable tr) {
        int result = -1;
        if ((true == isEnabled())) {
            result = Log.i(sLogTagPrefix  + tag, msg, tr);
        }
        return result;
    }

    public static int w(String tag, String msg) {
        int result = -1;
        if ((true == isEnabled())) {
            result = Log.w(sLogTagPrefix  + tag, msg);
        }
        return result;
    }

    public static int w(String tag, String msg, Throwable tr) {
        int result = -1;
        if ((true == isEnabled())) {
            result = Log.w(sLogTagPrefix  + tag, msg, tr);
        }
        return result;
    }

    /**
     * Checks the prefixed tag, so any per-tag log level must be set for the prefixed name, not the
     * bare tag.
     */
    public static boolean isLoggable(String tag, int level) {
        boolean result = false;
        if ((true == isEnabled())) {
            result = Log.isLoggable(sLogTagPrefix  + tag, level);
        }
        return result;
    }

    /**
     * Logs only the throwable, with no message text.
     */
    public static int w(String tag, Throwable tr) {
        int result = -1;
        if ((true == isEnabled())) {
            result = Log.w(sLogTagPrefix  + tag, tr);
        }
        return result;
    }

    public static int e(String tag, String msg) {
        int result = -1;
        if ((true == isEnabled())) {
            result = Log.e(sLogTagPrefix  + tag, msg);
        }
        return result;
    }

    public static int e(String tag, String msg, Throwable tr) {
        int result = -1;
        if ((true == isEnabled())) {
            result = Log.e(sLogTagPrefix  + tag, msg, tr);
        }
        return result;
    }

    /**
     * Forwards to Log.wtf. What that does with the report is decided by the platform, not by this
     * wrapper.
     */
    public static int wtf(String tag, String msg) {
        int result = -1;
        if ((true == isEnabled())) {
            result = Log.wtf(sLogTagPrefix  + tag, msg);
        }
        return result;
    }

    public static int wtf(String tag, Throwable tr) {
        int result = -1;
        if ((true == isEnabled())) {
            result = Log.wtf(sLogTagPrefix  + tag, tr);
        }
        return result;
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        int result = -1;
        if ((true == isEnabled())) {
            result = Log.wtf(sLogTagPrefix  + tag, msg, tr);
        }
        return result;
    }

    /**
     * Returns "" rather than null when disabled, so callers can join the result to other strings
     * directly.
     */
    public static String getStackTraceString(Throwable tr) {
        String result = "";
        if ((true == isEnabled())) {
            result = Log.getStackTraceString(tr);
        }
        return result;
    }

    /**
     * priority is one of Log's level constants, such as Log.DEBUG, and is passed through
     * unchanged.
     */
    public static int println(int priority, String tag, String msg) {
        int result = -1;
        if ((true == isEnabled())) {
            result = Log.println(priority, sLogTagPrefix  + tag, msg);
        }
        return result;
    }
}
