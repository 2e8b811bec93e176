package com.hihonor.searchservice.server.controller.tasker.util;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.searchservice.common.transport.EventItem;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.common.util.ConvertDataUtil;
import com.hihonor.smartsearch.dev.index.IndexData;

/**
 * Helpers for building calendar and holiday index data.
 *
 */
public class CalendarSupportUtils {
    public static final String CALENDAR = "calendar";
    public static final String HOLIDAY = "holiday";
    /**
     * Millisecond units used by computeEndDay to scale a duration by its trailing unit letter.
     */
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final String KEY_HOLIDAY_NAME = "key_holiday_name";
    private static final String KEY_HOLIDAY_MILLIS = "key_holiday_millis";
    private static final char CASE_SECOND = 'S';
    private static final char CASE_MINUTE = 'M';
    private static final char CASE_HOUR = 'H';
    private static final char CASE_DAY = 'D';
    private static final String ID = "_id";
    private static final String DT_START = "dtstart";
    private static final String DT_END = "dtend";
    private static final String TITLE = "title";
    private static final String EVENT_LOCATION = "eventLocation";
    private static final String DESCRIPTION = "description";
    /**
     * Fixed column positions read by getEndTime; the cursor's projection must put dtstart at 5,
     * dtend at 6 and duration at 8 for the end time to be right.
     */
    private static final int TEND_COL_ID = 6;
    private static final int DURATION_COL_ID = 8;
    private static final int T_START_COL_ID = 5;
    private static final String INTENT_ACTION = "com.android.calendar.CalendarRecentSuggestionsProvider";

    private static final long ONE_MILL = 1L;
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long ONE_DAY_MILLS = 24 * 60 * 60 * 1000L;

    private static final String URI_STRING_FOR_CALC = "content://com.android.calendar/";
    private static final String EVENTS = "Events";
    /**
     * Holds "0", which becomes the row id in every holiday URL.
     */
    private static final String STRING_ONE = "0";
    private static final String UNDERLINE = "_";
    private static final String END_SLASH = "/0/0";
    private static final String SLASH = "/";
    private static final String TAG = "CalendarSupportUtils";

    private CalendarSupportUtils() {}

    /**
     * The identifier is "calendar_" plus the row's _id; getColumnIndexOrThrow makes a missing
     * named column throw IllegalArgumentException instead of producing a record.
     */
    public static IndexData createIndexData(Cursor cursor, int userId) {
        String id = cursor.getString(cursor.getColumnIndexOrThrow(ID));
        String dtStart = cursor.getString(cursor.getColumnIndexOrThrow(DT_START));
        String dtEnd = getEndTime(cursor);
        return new EventItem()
        .setDomain("com.hihonor.calendar")
        .setDomainName("com.hihonor.calendar")
        .setContentType(IndexSchemaType.EVENT.getSchemaType())
        .setIdentifier(CALENDAR + UNDERLINE + id)
        .setIdentifierType(CALENDAR)
        .setEndDate(ConvertDataUtil.convertToLong(dtEnd, ConvertDataUtil.DEFAULT_LONG))
        .setStartDate(ConvertDataUtil.convertToLong(dtStart, ConvertDataUtil.DEFAULT_LONG))
        .setLocation(cursor.getString(cursor.getColumnIndexOrThrow(EVENT_LOCATION)))
        .setContent(cursor.getString(cursor.getColumnIndexOrThrow(DESCRIPTION)))
        .setUrl(buildUrl(id, dtStart, dtEnd))
        .setUserId(String.valueOf(userId))
        .setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
    }

    /**
     * count becomes the identifier suffix, so "holiday_<count>" identifiers stay distinct only if
     * callers pass a different count for each holiday.
     */
    public static IndexData createHolidayIndexData(long startDate, String hoName, int userId, int count) {
        String id = String.valueOf(count);
        String dtStart = String.valueOf(startDate);
        // The end is the last millisecond of the day: a start of 0 gives an end of 86,399,999.
        String dtEnd = String.valueOf(startDate + ONE_DAY_MILLS - ONE_MILL);
        return new EventItem()
        .setDomain("com.hihonor.calendar")
        .setDomainName("com.hihonor.calendar")
        .setContentType(IndexSchemaType.EVENT.getSchemaType())
        .setIdentifier(HOLIDAY + UNDERLINE + id)
        .setIdentifierType(HOLIDAY)
        .setEndDate(ConvertDataUtil.convertToLong(dtEnd, ConvertDataUtil.DEFAULT_LONG))
        .setStartDate(ConvertDataUtil.convertToLong(dtStart, ConvertDataUtil.DEFAULT_LONG))
        .setUrl(buildHolidayUrl(STRING_ONE, dtStart, dtEnd, hoName))
        .setUserId(String.valueOf(userId))
        .setTitle(hoName);
    }

    /**
     * Called with STRING_ONE as rowId, so every holiday URL points to Events/0; the holiday name
     * and start millis travel as extras, and an unparsable start falls back to DEFAULT_LONG.
     */
    public static String buildHolidayUrl(String rowId, String startDate, String endDate, String hoName) {
        Uri detailUri = buildGlobalSearchDetailUri(rowId);
        // For example, start 1000 and end 2000 give "1000/2000/0/0".
        String calcExtraData = startDate + SLASH + endDate + END_SLASH;
        Intent intent = new Intent(INTENT_ACTION, detailUri);
        intent.putExtra("intent_extra_data_key", calcExtraData);
        intent.putExtra(KEY_HOLIDAY_NAME, hoName);
        intent.putExtra(KEY_HOLIDAY_MILLIS,
                ConvertDataUtil.convertToLong(startDate, ConvertDataUtil.DEFAULT_LONG.longValue()));
        // URI_INTENT_SCHEME packs action, data and extras into one "intent:" string that can be
        // parsed back into an Intent.
        return intent.toUri(Intent.URI_INTENT_SCHEME);
    }

    public static String buildUrl(String rowId, String startDate, String endDate) {
        Uri detailUri = buildGlobalSearchDetailUri(rowId);
        String calcExtraData = startDate + SLASH + endDate + END_SLASH;
        Intent intent = new Intent(INTENT_ACTION, detailUri);
        intent.putExtra("intent_extra_data_key", calcExtraData);
        return intent.toUri(Intent.URI_INTENT_SCHEME);
    }

    private static Uri buildGlobalSearchDetailUri(String rowId) {
        Uri uri = Uri.parse(URI_STRING_FOR_CALC);
        Uri.Builder builder = uri.buildUpon().appendPath(EVENTS);
        return builder.appendPath(rowId).build();
    }

    /**
     * A stored dtend at column 6 is returned as is; only a null dtend makes computeEndDay derive
     * it from the duration at column 8 and the start at column 5.
     */
    private static String getEndTime(Cursor cursor) {
        // Only when the dtend column is null will it be calculated
        return cursor.getString(TEND_COL_ID) == null
                ? computeEndDay(cursor.getString(DURATION_COL_ID), cursor.getLong(T_START_COL_ID))
                : cursor.getString(TEND_COL_ID);
    }

    /**
     * Expects one leading character, a number and a trailing unit letter, and needs a non-null
     * duration of at least two characters because charAt and substring run unchecked. For "P2H"
     * the number 2 times HOUR adds 7,200,000 ms to dtstart.
     */
    private static String computeEndDay(String duration, long dtstart) {
        int length = duration.length();
        char c = duration.charAt(length - 1);
        // A middle part that is not a number falls back to ConvertDataUtil.DEFAULT_LONG.
        long time = ConvertDataUtil.convertToLong(duration.substring(1, length - 1), ConvertDataUtil.DEFAULT_LONG);
        long millis = dtstart;
        switch (c) {
            case CASE_DAY:
                millis = dtstart + time * DAY;
                break;
            case CASE_HOUR:
                millis = dtstart + time * HOUR;
                break;
            case CASE_MINUTE:
                millis = dtstart + time * MINUTE;
                break;
            case CASE_SECOND:
                millis = dtstart + time * SECOND;
                break;
            // An unknown unit letter, such as W, leaves the end equal to dtstart.
            default:
                break;
        }
        return String.valueOf(millis);
    }
}
