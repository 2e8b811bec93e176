/*
 * Builds SQL selection fragments and converts between comma-joined text and lists. It also closes
 * cursors that may be null and caps string length. The selection builders produce one of three
 * forms: a bare comma list, a quoted and escaped comma list, or a run of ? placeholders for bound
 * arguments. The two list converters pair up, so text split into a list can be joined back. Every
 * method is static and no state is kept.
 */
package com.hihonor.searchservice.server.controller.tasker.util;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ParserUtils {
    private static final String QUESTION_MARK = "?";

    private static final String APOSTROPHE = "'";

    private static final String COMMA = ",";

    private static final String EMPTY = "";

    private static final String SPACE = " ";

    private static final int TRUNCATE_LENGTH = 4096;

    public static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Joins the values with commas and no quoting, so ["3","7"] gives 3,7. An empty list gives one
     * space rather than empty text, and a null list throws.
     */
    public static String buildSelectionArgsNum(List<String> idList) {
        String result;
        if (idList.size() == 1) {
            result = EMPTY + idList.get(0);
        } else if (idList.size() > 1) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < (idList.size() - 1); i++) {
                stringBuilder.append(idList.get(i)).append(COMMA);
            }
            result = stringBuilder.append(idList.get(idList.size() - 1)).toString();
        } else {
            result = SPACE;
        }

        return result;
    }

    /**
     * Wraps each value in apostrophes and doubles any apostrophes inside it, so ["a","b'c"] gives
     * 'a','b''c'. A null element becomes the word null inside quotes. An empty list gives one
     * space.
     */
    public static String buildSelectionArgsString(List<String> idList) {
        String result;
        if (idList.size() == 1) {
            result = APOSTROPHE + escapeApostrophe(idList.get(0)) + APOSTROPHE;
        } else if (idList.size() > 1) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < (idList.size() - 1); i++) {
                stringBuilder.append(APOSTROPHE).append(escapeApostrophe(idList.get(i))).append(APOSTROPHE)
                        .append(COMMA);
            }
            result = stringBuilder.append(APOSTROPHE).append(escapeApostrophe(idList.get(idList.size() - 1)))
                    .append(APOSTROPHE).toString();
        } else {
            result = SPACE;
        }

        return result;
    }

    // Doubles apostrophes so a value cannot end the quoted SQL literal early
    private static String escapeApostrophe(String value) {
        return value == null ? null : value.replace(APOSTROPHE, APOSTROPHE + APOSTROPHE);
    }

    public static List<String> transformStringToList(String str) {
        if (!TextUtils.isEmpty(str)) {
            // split drops trailing empty pieces, so "a,,b" yields a, an empty string and b, while
            // "a,b," yields only a and b.
            String[] strings = str.split(COMMA);
            List<String> arrayList = new ArrayList<>();
            Collections.addAll(arrayList, strings);
            return arrayList;
        } else {
            return new ArrayList<>();
        }
    }

    public static String transformListToString(List<String> list) {
        if ((list == null) || list.isEmpty()) {
            return EMPTY;
        }
        List<String> arrayList = new ArrayList<>();
        // Null and empty items are skipped, so ["a","","b"] joins to a,b with no doubled comma.
        list.forEach(item -> {
            if (!TextUtils.isEmpty(item)) {
                arrayList.add(item);
            }
        });
        return String.join(COMMA, arrayList);
    }

    /**
     * Emits size question marks separated by commas, so 3 gives ?,?,?. A size of zero or less
     * gives empty text.
     */
    public static String buildSelectionPlaceholder(int size) {
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                placeholders.append(COMMA);
            }
            placeholders.append(QUESTION_MARK);
        }
        return placeholders.toString();
    }

    public static String truncateString(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        // Keeps only the first 4096 chars. Null and empty input were already returned unchanged
        // above.
        if (str.length() > TRUNCATE_LENGTH) {
            return str.substring(0, TRUNCATE_LENGTH);
        } else {
            return str;
        }
    }
}
