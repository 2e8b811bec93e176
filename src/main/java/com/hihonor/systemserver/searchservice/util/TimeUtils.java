package com.hihonor.systemserver.searchservice.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Local-time helpers for the idle schedules.
 */
public class TimeUtils {
    private TimeUtils() {
    }

    /**
     * Whether the current local hour is in [startHour, endHour).
     */
    public static boolean betweenHours(int startHour, int endHour) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The range does not wrap midnight, so betweenHours(22, 6) is never true, and equal bounds
        // never match.
        return hour >= startHour && hour < endHour;
    }

    /**
     * The next time of day at hour:minute:second, today if it is still ahead, otherwise tomorrow.
     */
    public static Date getScheduledTimeInHourMinSec(int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time equal to now also moves to tomorrow. For example, at 08:00 a request for 07:30:00
        // gives 07:30 tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTime();
    }
}
