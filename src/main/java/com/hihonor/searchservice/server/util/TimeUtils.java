/*
 * Turns millisecond timestamps into display strings for mail, message and note results, and into
 * date ranges. setupDisplayTime first sorts the timestamp against the current clock through
 * getTimeMode, then picks a DateUtils format for the item type. Messages go through
 * getNumberFormatTime, which adds relative wording such as minutes ago. Time-only text is built by
 * formatChinaDateRange, which rewrites phrases for Simplified Chinese in 12-hour mode. The mode
 * and the result are held in the static fields timeMode and fieldVal, which setupDisplayTime
 * writes on each call for a known type.
 */
package com.hihonor.searchservice.server.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.hihonor.searchservice.common.util.ConvertDataUtil;
import com.hihonor.searchservice.server.R;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * time setting appear in messaging
 *
 */
public final class TimeUtils {
    /**
     * to email.
     */
    public static final int EMAIL_TYPE = 100;

    /**
     * to note.
     */
    public static final int NOTE_TYPE = 101;

    /**
     * to message.
     */
    public static final int SMS_TYPE = 102;

    /**
     * Constant representation of 1 per hour.
     */
    private static final int MINUTE_IN_ONE_HOUR = 60;

    /**
     * Type, default.
     */
    private static final int FLAG_DEFAULT = 0;

    /**
     * Type, only show date.
     */
    private static final int FLAG_ONLY_DATE = 1;

    /**
     * Type, only show time.
     */
    private static final int FLAG_ONLY_TIME = 2;

    /**
     * Type, in one minute.
     */
    private static final int FLAG_IN_ONE_MINUTE = 3;

    /**
     * Type, in one hour.
     */
    private static final int FLAG_IN_ONE_HOUR = 4;

    /**
     * Type, yesterday.
     */
    private static final int FLAG_YESTERDAY = 5;

    /**
     * Type, in one year.
     */
    private static final int FLAG_IN_ONE_YEAR = 6;

    /**
     * value, order of display.
     */
    private static String fieldVal = "";

    /**
     * Time zone type.
     */
    private static int timeMode = 0;

    /**
     * allows time to be set up for display for future examination.
     *
     * @param context Relevant context
     * @param type Assigned data type
     * @param time Some millisecond time
     * @return Human-readable format of time parameters (12-/24-hour system included)
     */
    public static String setupDisplayTime(Context context, int type, long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(time);
        // The mode is worked out in the default time zone, the same zone getTimeMode reads now in,
        // so day and hour comparisons line up.
        timeMode = getTimeMode(calendar);
        switch (type) {
            case EMAIL_TYPE:
                // Before this year gives a numeric date with year. Earlier this year, including
                // yesterday, gives a numeric date with abbreviated month. Today gives only the
                // time.
                if (timeMode == FLAG_ONLY_DATE) {
                    fieldVal = DateUtils.formatDateTime(context, time,
                            DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
                } else if (timeMode == FLAG_IN_ONE_YEAR || timeMode == FLAG_YESTERDAY) {
                    fieldVal = DateUtils.formatDateTime(context, time,
                            DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                } else if (timeMode == FLAG_ONLY_TIME
                        || timeMode == FLAG_IN_ONE_HOUR
                        || timeMode == FLAG_IN_ONE_MINUTE) {
                    // formatDateRange appends to the formatter it is given, so a fresh one per
                    // call keeps earlier output out of the string. It is closed once the text has
                    // been taken.
                    final Formatter formatter = new Formatter();
                    fieldVal = formatChinaDateRange(context, formatter,
                            time, time,
                            DateUtils.FORMAT_SHOW_TIME,
                            TimeZone.getDefault().getID());
                    formatter.close();
                }
                break;
            case NOTE_TYPE:
                // Notes ignore timeMode and only ask whether the time falls on today; other days
                // show a date without the year.
                if (DateUtils.isToday(time)) {
                    final Formatter formatter = new Formatter();
                    fieldVal = formatChinaDateRange(context, formatter,
                            time, time,
                            DateUtils.FORMAT_SHOW_TIME,
                            TimeZone.getDefault().getID());
                    formatter.close();
                } else {
                    fieldVal = DateUtils.formatDateTime(context, time,
                            DateUtils.FORMAT_NO_YEAR);
                }
                break;
            case SMS_TYPE:
                // Messages get relative wording for recent times, worked out in
                // getNumberFormatTime.
                fieldVal = getNumberFormatTime(context, timeMode, time);
                break;
            default:
                break;
        }
        return fieldVal;
    }

    /**
     * Get time attribute settings.
     *
     * @param calendar the calendar
     * @return the time mode of the given calendar relative to now
     */
    private static int getTimeMode(Calendar calendar) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(System.currentTimeMillis());
        // With now at 10:20, a time today at 10:20 is FLAG_IN_ONE_MINUTE. A time at 10:05 or 09:45
        // is FLAG_IN_ONE_HOUR, the latter because 45 is past 20 in the previous hour, and 09:15 is
        // FLAG_ONLY_TIME. A later time in the current hour also counts as in one hour.
        if (calendar.get(Calendar.YEAR) == rightNow.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == rightNow.get(Calendar.DAY_OF_YEAR)) {
            if (calendar.get(Calendar.HOUR_OF_DAY) == rightNow.get(Calendar.HOUR_OF_DAY)
                    && calendar.get(Calendar.MINUTE) == rightNow.get(Calendar.MINUTE)) {
                return FLAG_IN_ONE_MINUTE;
            } else if (calendar.get(Calendar.HOUR_OF_DAY) == rightNow.get(Calendar.HOUR_OF_DAY)
                    || (calendar.get(Calendar.HOUR_OF_DAY) == rightNow.get(Calendar.HOUR_OF_DAY) - 1
                    && calendar.get(Calendar.MINUTE) > rightNow.get(Calendar.MINUTE))) {
                return FLAG_IN_ONE_HOUR;
            } else {
                return FLAG_ONLY_TIME;
            }
        } else if (calendar.get(Calendar.YEAR) == rightNow.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == rightNow.get(Calendar.DAY_OF_YEAR) - 1) {
            return FLAG_YESTERDAY;
        } else if (calendar.get(Calendar.YEAR) == rightNow.get(Calendar.YEAR)) {
            return FLAG_IN_ONE_YEAR;
        } else {
            return FLAG_ONLY_DATE;
        }
    }

    /**
     * Get readable 24 or 12 hour time.
     *
     * @param context the context
     * @param timeMode Current time attribute
     * @param time Some millisecond time
     * @return 24 or 12 hour time
     */
    private static String getNumberFormatTime(Context context, int timeMode, long time) {
        Calendar calendar;
        String mTimeVal;
        // Each mode getTimeMode returns maps to one string; the default case covers only values
        // getTimeMode never returns.
        switch (timeMode) {
            case FLAG_ONLY_DATE:
                mTimeVal = DateUtils.formatDateTime(context, time,
                        DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
                break;
            case FLAG_ONLY_TIME:
                final Formatter formatter = new Formatter();
                mTimeVal = formatChinaDateRange(context, formatter, time, time,
                        DateUtils.FORMAT_SHOW_TIME, TimeZone.getDefault().getID());
                formatter.close();
                break;
            case FLAG_IN_ONE_MINUTE:
                mTimeVal = context.getResources().getString(R.string.time_format_just_now);
                break;
            case FLAG_IN_ONE_HOUR:
                // A calendar is rebuilt here because only the millisecond value is passed in, and
                // getMinuteAgo compares calendar fields.
                calendar = Calendar.getInstance(TimeZone.getDefault());
                calendar.setTimeInMillis(time);
                mTimeVal = getMinuteAgo(context, calendar);
                break;
            case FLAG_YESTERDAY:
                mTimeVal = context.getResources().getString(R.string.time_format_yesterday);
                break;
            case FLAG_IN_ONE_YEAR:
                mTimeVal = DateUtils.formatDateTime(context, time,
                        DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                break;
            default:
                mTimeVal = "";
                break;
        }

        return mTimeVal;
    }

    /**
     * Counts minutes from the given calendar to now using only hour and minute fields, so seconds
     * are ignored. In the same hour it is now minus then; in the previous hour 60 is added, so
     * 09:45 seen at 10:20 gives 20 - 45 + 60 = 35. A zero or negative count, as for a later time
     * in this hour, yields an empty string.
     */
    private static String getMinuteAgo(Context context, Calendar calendar) {
        Calendar rightNow = Calendar.getInstance(TimeZone.getDefault());
        rightNow.setTimeInMillis(System.currentTimeMillis());
        int time = 0;
        if (calendar.get(Calendar.HOUR_OF_DAY) == rightNow.get(Calendar.HOUR_OF_DAY)) {
            time = rightNow.get(Calendar.MINUTE) - calendar.get(Calendar.MINUTE);
        } else {
            time = rightNow.get(Calendar.MINUTE) - calendar.get(Calendar.MINUTE) + MINUTE_IN_ONE_HOUR;
        }

        if (time <= 0) {
            return "";
        }
        // The count is passed twice: once to choose the plural form and once as the format
        // argument.
        return context.getResources().getQuantityString(R.plurals.time_format_minute_ago, time, time);
    }

    /**
     * get human-readable time frame.
     *
     * @param context Relevant context
     * @param startTime The starting time required to be converted
     * @param endTime (the convert) end time
     * @return readable time
     */
    public static String setupDateTimeRange(Context context, long startTime, long endTime) {
        String startTimeText, endTimeText;
        // Start and end are compared by their formatted numeric date, so this asks whether both
        // fall on the same day. If they do, the end shows only its time after the full start;
        // otherwise both sides carry full date and time.
        if (DateUtils.formatDateTime(context, startTime,
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)
                .equals(DateUtils.formatDateTime(context, endTime,
                        DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR))) {
            startTimeText = DateUtils.formatDateTime(context, startTime,
                    DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
            endTimeText =
                    DateUtils.formatDateTime(context, endTime, DateUtils.FORMAT_SHOW_TIME);
        } else {
            startTimeText = DateUtils.formatDateTime(context, startTime,
                    DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
            endTimeText =
                    DateUtils.formatDateTime(context, endTime,
                            DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
        }
        return startTimeText + " - " + endTimeText;
    }

    /**
     * Chinese is converted to timestamp displayed.
     *
     * @param context Relevant context
     * @param value Input time
     * @return Chinese-friendly time
     */
    public static String changeNoteDateDisplay(Context context, String value) {

        // The string goes through ConvertDataUtil as milliseconds with 0L as the fallback it is
        // given, then shows as numeric date with year and time.
        return DateUtils.formatDateTime(context, ConvertDataUtil.convertToLong(value, 0L),
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * set the millisecond timestamp to the specified format.
     *
     * @param context:          context
     * @param applicationName:  package name of the mail or short message app.
     * @param timestamp:        millisecond value, example 1565300256988
     * @return Specific format time, for example, yesterday.
     */
    public static String changeTimeStampToDateTime(Context context,
                                                   String applicationName, Long timestamp) {
        String displayTime = "";
        // Only these two package names select a format; any other name returns an empty string
        // without calling setupDisplayTime. The Long timestamp is unboxed when passed on.
        if ("com.hihonor.email".equals(applicationName)) {
            displayTime = TimeUtils.setupDisplayTime(context, EMAIL_TYPE, timestamp);
        } else if ("com.hihonor.mms".equals(applicationName)) {
            displayTime = TimeUtils.setupDisplayTime(context, SMS_TYPE, timestamp);
        }
        return displayTime;
    }

    /**
     * Formats one range with the given flags in the named zone. Callers pass the same start and
     * end to get a single time. Text in 24-hour format is returned unchanged, and 12-hour text
     * goes through formatChinaDateTime.
     */
    private static String formatChinaDateRange(Context context, Formatter formatter,
                                               long startMillis, long endMillis, int flags, String timeZone) {
        String time = DateUtils.formatDateRange(context, formatter, startMillis, endMillis,
                flags, timeZone)
                .toString();
        if (DateFormat.is24HourFormat(context)) {
            return time;
        }
        return formatChinaDateTime(context, time);
    }

    /**
     * Only when the default locale equals zh_CN or zh-Hans-CN is the text changed; other locales
     * pass through. The first entry of the first array found in the text is replaced by the entry
     * at the same index of the second array, and the loop stops after that one replacement.
     */
    private static String formatChinaDateTime(Context context, String time) {
        Locale locale = Locale.getDefault();
        Resources resources = context.getResources();
        // vendor framework arrays: source time phrases and their replacements
        String[] language = resources.getStringArray(33816581);
        String[] format = resources.getStringArray(33816582);
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)
                || Locale.forLanguageTag("zh-Hans-CN").equals(locale)) {
            for (int i = 0; i < language.length; i++) {
                if (time.contains(language[i])) {
                    time = time.replace(language[i], format[i]);
                    break;
                }
            }
        }
        return time;
    }
}
