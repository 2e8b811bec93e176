package com.hihonor.smartsearch.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

/**
 * Time formatting used by date fields and time queries. All times are in the default time zone.
 */
public final class TimesUtil {
    private static final String FULL_TIME_WITH_BAR = "yyyy-MM-dd HH:mm:ss";

    private TimesUtil() {
    }

    /**
     * Formats milliseconds as "yyyy-MM-dd HH:mm:ss".
     *
     * @param timeMillis time in ms
     * @return formatted time
     */
    public static String getFullTimeWithBar(long timeMillis) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. Locale.ROOT keeps
        // ASCII digits whatever the default locale is.
        return new SimpleDateFormat(FULL_TIME_WITH_BAR, Locale.ROOT).format(new Date(timeMillis));
    }

    /**
     * Day of week, Monday 1 to Sunday 7.
     *
     * @param timeMillis time in ms
     * @return day of week
     */
    public static int getWeekNumber(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK counts Sunday 1 to Saturday 7, so Monday 2 becomes 1 and Sunday 1 becomes 7.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /**
     * Parses a time with the given pattern.
     *
     * @param time text
     * @param pattern SimpleDateFormat pattern
     * @return the date, empty when it does not parse
     */
    public static Optional<Date> parseTime(String time, String pattern) {
        if (time == null || pattern == null) {
            return Optional.empty();
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        // Strict parsing rejects a 30 February instead of rolling it into March.
        format.setLenient(false);
        try {
            // Surrounding blanks are trimmed. parse matches from the start and ignores any text
            // left after a full match.
            return Optional.of(format.parse(time.trim()));
        } catch (ParseException e) {
            return Optional.empty();
        }
    }

    /**
     * The date pattern that keeps the units a time slot names: Y year, M month, D day, S season
     * (kept as month), T time, P point in time (kept as hour). E.g. "YMD" gives "yyyy-MM-dd" and
     * "YMDT" gives "yyyy-MM-dd HH:mm:ss".
     *
     * @param slot time slot, see DateTimeSlotConstant
     * @return pattern
     */
    public static String slot2Format(String slot) {
        if (slot == null || slot.isEmpty()) {
            return FULL_TIME_WITH_BAR;
        }
        StringBuilder date = new StringBuilder();
        if (slot.contains("Y")) {
            date.append("yyyy");
        }
        if (slot.contains("M") || slot.contains("S")) {
            date.append(date.length() > 0 ? "-" : "").append("MM");
        }
        if (slot.contains("D")) {
            date.append(date.length() > 0 ? "-" : "").append("dd");
        }
        // T wins over P, so "YMDP" gives "yyyy-MM-dd HH" and "YMDTP" gives "yyyy-MM-dd HH:mm:ss".
        String time = slot.contains("T") ? "HH:mm:ss" : (slot.contains("P") ? "HH" : "");
        if (time.isEmpty()) {
            // A slot with none of the letters yields "", and an empty pattern formats every date
            // as "".
            return date.toString();
        }
        return date.length() > 0 ? date + " " + time : time;
    }

    /**
     * Re-formats a "yyyy-MM-dd HH:mm:ss" time to the pattern of the slot.
     *
     * @param time time text
     * @param slot time slot
     * @return formatted time, "" when the time does not parse
     */
    public static String timeWithSlot(String time, String slot) {
        Optional<Date> date = parseTime(time, FULL_TIME_WITH_BAR);
        // The slot is only used when the time parses.
        return date.map(value -> new SimpleDateFormat(slot2Format(slot), Locale.ROOT).format(value)).orElse("");
    }
}
