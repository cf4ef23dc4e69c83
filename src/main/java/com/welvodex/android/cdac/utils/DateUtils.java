/*
 * Converts between Date and text for the single supported format code, FORMAT_ISO8601. It uses the
 * pattern yyyy-MM-dd'T'HH:mm:ssZ, fixed to UTC and US locale. Any other format code makes both
 * methods return null. A new SimpleDateFormat is built on every call, so no formatter is shared
 * between threads.
 */
package com.welvodex.android.cdac.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static final int FORMAT_ISO8601 = 0x00008601;

    public static String stringFromDate(Date date, int format) {
        final TimeZone utc;
        SimpleDateFormat formatter;

        formatter = null;
        utc = TimeZone.getTimeZone("UTC");
        switch (format) {
            case FORMAT_ISO8601:
                formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                break;
            default:
                break;
        }

        if (null == formatter) {
            return null;
        }

        // In UTC the Z field prints +0000, so every string produced here ends with that offset.
        formatter.setTimeZone(utc);
        return formatter.format(date);
    }

    public static Date dateFromString(String date, int format) {
        final TimeZone utc;
        SimpleDateFormat formatter;

        formatter = null;
        utc = TimeZone.getTimeZone("UTC");
        switch (format) {
            case FORMAT_ISO8601:
                formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                break;
            default:
                break;
        }

        if (null == formatter) {
            return null;
        }

        // Only fills the zone when the text has none. A numeric offset in the text still decides
        // the parsed instant.
        formatter.setTimeZone(utc);

        Date result = null;
        try {
            result = formatter.parse(date);
        } catch (ParseException e) {
            DLog.e("CDAC-Utils", "DateUtils.dateFromString()", e);
        }

        return result;
    }
}
