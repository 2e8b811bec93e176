package com.hihonor.searchservice.basic.server.engine.utils;

import com.hihonor.smartsearch.utils.TimesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts between time strings and epoch milliseconds in the default time zone.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    /**
     * Parses time with the given pattern.
     *
     * @param time time text, e.g. "2023-05-01 00:00:00"
     * @param format SimpleDateFormat pattern
     * @param defaultValue value given when time is null or does not parse
     * @return epoch milliseconds
     */
    public static long getStringToDate(String time, String format, long defaultValue) {
        if (time == null || format == null) {
            return defaultValue;
        }
        try {
            // A new SimpleDateFormat on each call, because one instance may not be shared between
            // threads. It parses in the default time zone.
            Date date = new SimpleDateFormat(format).parse(time);
            return date == null ? defaultValue : date.getTime();
        } catch (ParseException | IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * Formats epoch milliseconds with the given pattern.
     */
    public static String getFormatDate(long millis, String format) {
        // Unlike getStringToDate, a null or invalid format throws here instead of giving a
        // default.
        return new SimpleDateFormat(format).format(new Date(millis));
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getFullDate(long millis) {
        return TimesUtil.getFullTimeWithBar(millis);
    }

    /**
     * Date patterns.
     */
    public enum Format {
        /**
         * Four-digit year, two-digit month and day, with no separators.
         */
        DATE_NUM("yyyyMMdd");

        private final String value;

        Format(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
