/*
 * Holds one ObjectMapper, built once when the class loads, and hands that same instance to every
 * caller. It writes and reads dates in UTC ISO 8601 form and ignores extra fields.
 */
package com.welvodex.incrowd.android.framework.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The one ObjectMapper the app shares (it is thread-safe once configured). Dates are read and
 * written in the ISO 8601 form of DateUtils ("yyyy-MM-dd'T'HH:mm:ssZ", UTC); unknown properties
 * are skipped.
 */
public class JsonParseUtils {

    private static final ObjectMapper sObjectMapper = createObjectMapper();

    public static ObjectMapper getSharedObjectMapper() {
        return sObjectMapper;
    }

    private static ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Same pattern as DateUtils.FORMAT_ISO8601; Jackson copies the format per use.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        // With UTC set, a Date at epoch 0 is written as 1970-01-01T00:00:00+0000 whatever the
        // device's time zone is.
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Also turns off writing dates as timestamps.
        mapper.setDateFormat(isoFormat);
        // JSON fields with no matching property are dropped, instead of making the whole read
        // fail.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }
}
