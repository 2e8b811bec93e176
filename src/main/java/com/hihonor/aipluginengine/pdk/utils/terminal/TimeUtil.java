package com.hihonor.aipluginengine.pdk.utils.terminal;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * time util
 *
 */
public class TimeUtil {
    private TimeUtil() {
    }

    /**
     * format a time in milliseconds as a full date with milliseconds
     *
     * @param utcTime time in milliseconds since the epoch
     * @return full date with milliseconds
     */
    public static String getFullDateWithMill(long utcTime) {
        // Uses the default time zone, so the same instant formats differently on
        // devices set to different zones. Example: 17 digits, yyyyMMddHHmmss followed by 3
        // millisecond digits.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT).format(utcTime);
    }
}
