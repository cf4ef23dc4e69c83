/*
 * Formats dates and times with Android's DateFormat, which follows the device's locale and its 12
 * or 24 hour setting, and reads single Calendar fields of a date. Each method builds its own
 * formatter or Calendar per call, so none of them touches the shared static calendar.
 */
package com.welvodex.incrowd.android.framework.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time text in the user's locale and settings, and calendar fields of a date.
 */
public class DateTimeUtils {

    public enum DateFormatOption {
        FORMAT_OPTION_LONG
    }

    /**
     * A shared calendar for callers on one thread; the methods here use their own.
     */
    public static final Calendar calendar = Calendar.getInstance();

    /**
     * The date without time in the user's locale; FORMAT_OPTION_LONG (the only option) spells out
     * the month, e.g. "January 5, 2020" in en_US.
     */
    public static String stringFromDate(final Context context, final Date date, final DateFormatOption option) {
        return DateFormat.getLongDateFormat(context).format(date);
    }

    /**
     * The time of day, in 12 or 24 hour form as the device is set.
     */
    public static String timeStringFromDate(final Context context, final Date date) {
        return DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * The value of a Calendar field (e.g. Calendar.MONTH) of the date, in the default time zone.
     */
    public static int getFieldFromDate(final int calendarField, final Date date) {
        // A new Calendar per call keeps the method free of shared state. The Date's instant is
        // read in the default time zone, so the same Date can give a different day in another
        // zone.
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        return dateCalendar.get(calendarField);
    }

    /**
     * The day number of the date in the given field, e.g. Calendar.DAY_OF_MONTH gives 1 to 31.
     */
    public static int getDaysFromDate(final Date date, final int calendarField) {
        // Passes the arguments to getFieldFromDate in that method's order; any Calendar field
        // works, not only day fields.
        return getFieldFromDate(calendarField, date);
    }
}
