/*
 * Pulls a year, month and day out of one short date phrase, written in Arabic digits, Chinese
 * numerals or a mix, and stores them in a map that the getters read. The constructor tries
 * anchored patterns from the most specific to the least: an eight-digit yyyyMMdd string, then a
 * year with a separator, then a month with a separator, then a day ending in 日 or 号, and last a
 * bare number sorted by its range. Each step that fails passes the text to the next one. A later
 * put replaces an earlier value for the same key.
 */
package com.hihonor.smartsearch.utils;

import com.hihonor.searchservice.logger.DSLog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class for parse text to date
 */
public class DateParseUtil {

    private static final String TAG = "DateParseUtil";

    /**
     * Matches exactly eight digits, as in 20230515. Group 1 is the year, groups 2 and 3 are its
     * two halves, group 4 is the month and group 5 is the day.
     */
    private static final Pattern DATE_ONLY_NUMBER = Pattern.compile("^((19|20)([0-9][0-9]))(1[0-2]|0[1-9])([1-2][0-9]|3[0-1]|0[1-9])$");

    /**
     * Group 2 is the four-character year, in digits or Chinese numerals, and it must be followed
     * by . - / or 年. The month and day after it are both optional, so 2023年 alone matches.
     */
    private static final Pattern DATE_PATTERN_WITH_YEAR = Pattern.compile("^(((19|20|一九|二零|二〇|二○)([0-9]|[一,二,三,四,五,六,七,八,九,零,〇,○])([0-9]|[一,二,三,四,五,六,七,八,九,零,〇,○]))[\\.\\-\\//年])((1[0-2]|0?[1-9]|[一,二,三,四,五,六,七,八,九,十]|十[一,二])[\\.\\-\\//月]?)?(([1-2][0-9]|3[0-1]|0?[1-9]|[一,二,三,四,五,六,七,八,九,十]|十[一,二,三,四,五,六,七,八,九]|(二十)|(二十)[一,二,三,四,五,六,七,八,九]|(三十)|(三十一))(日|号)?)?$");
    private static final Pattern DATE_PATTERN_WITHOUT_YEAR = Pattern.compile("^(((1[0-2])|(0?[1-9])|[一,二,三,四,五,六,七,八,九,十]|十[一,二])[\\.\\-\\//月])(([1-2][0-9]|3[0-1]|0?[1-9]|[一,二,三,四,五,六,七,八,九,十]|十[一,二,三,四,五,六,七,八,九]|(二十)|(二十)[一,二,三,四,五,六,七,八,九]|(三十)|(三十一))(日|号)?)?$");
    private static final Pattern SINGLE_DIGITS_PATTERN = Pattern.compile("^(([1-2][0-9]|3[0-1]|0?[1-9]|[一,二,三,四,五,六,七,八,九,十]|十[一,二,三,四,五,六,七,八,九]|(二十)|(二十)[一,二,三,四,五,六,七,八,九]|(三十)|(三十一))(日|号))?$");

    /**
     * Group numbers in DATE_PATTERN_WITHOUT_YEAR: group 1 wraps month plus separator, group 2 is
     * the bare month (its alternatives open groups 3 and 4), group 5 wraps day plus suffix and
     * group 6 is the bare day. Adding or removing parentheses in that pattern shifts these
     * numbers.
     */
    private static final int MONTH_GROUP_WITHOUT_YEAR = 2;
    private static final int DAY_GROUP_WITHOUT_YEAR = 6;
    /**
     * Group 1 of DATE_PATTERN_WITH_YEAR also holds the separator, so the year alone is group 2.
     */
    private static final int YEAR_GROUP = 2;

    /**
     * Results of this instance, filled by the constructor.
     */
    private Map<String, Integer> date;

    /**
     * Chinese numerals 一 to 三十一 mapped to 1 to 31, used when Integer.parseInt rejects a month or
     * day such as 十二.
     */
    private static final HashMap<String, Integer> NUM_MAP_LIST = new HashMap<String, Integer>() {
        {
            put("一", 1);
            put("二", 2);
            put("三", 3);
            put("四", 4);
            put("五", 5);
            put("六", 6);
            put("七", 7);
            put("八", 8);
            put("九", 9);
            put("十", 10);
            put("十一", 11);
            put("十二", 12);
            put("十三", 13);
            put("十四", 14);
            put("十五", 15);
            put("十六", 16);
            put("十七", 17);
            put("十八", 18);
            put("十九", 19);
            put("二十", 20);
            put("二十一", 21);
            put("二十二", 22);
            put("二十三", 23);
            put("二十四", 24);
            put("二十五", 25);
            put("二十六", 26);
            put("二十七", 27);
            put("二十八", 28);
            put("二十九", 29);
            put("三十", 30);
            put("三十一", 31);
        }
    };

    /**
     * Construct a DateParseUtil.
     *
     * @param text text to parse
     */
    public DateParseUtil(String text) {
        date = new HashMap<>();
        getDate(text);
    }

    /**
     * Returns the parsed year.
     *
     * @return the year, or null if none was parsed
     */
    public Integer getYear() {
        return date.getOrDefault("year", null);
    }

    /**
     * Returns the parsed month.
     *
     * @return the month, or null if none was parsed
     */
    public Integer getMonth() {
        return date.getOrDefault("month", null);
    }

    /**
     * Returns the parsed day.
     *
     * @return the day, or null if none was parsed
     */
    public Integer getDay() {
        return date.getOrDefault("day", null);
    }

    private void getDate(String text) {
        Matcher dateMatcher = DATE_ONLY_NUMBER.matcher(text);
        // For 20230515 the groups give year 2023, month 5 and day 15, because parseInt drops the
        // leading zero of 05.
        if (dateMatcher.find()) {
            String year = dateMatcher.group(1);
            try {
                date.put("year", Integer.parseInt(year));
            } catch (NumberFormatException e) {
                DSLog.et(TAG, "parse date error: year unknown.");
            }

            String month = dateMatcher.group(4);
            try {
                date.put("month", Integer.parseInt(month));
            } catch (NumberFormatException e) {
                DSLog.et(TAG, "parse date error: month unknown.");
            }

            String day = dateMatcher.group(5);
            try {
                date.put("day", Integer.parseInt(day));
            } catch (NumberFormatException e) {
                DSLog.et(TAG, "parse date error: day unknown.");
            }
        } else {
            getDateNotOnlyNumber(text);
        }
    }

    private void getDateNotOnlyNumber(String text) {
        Matcher dateMatcher = DATE_PATTERN_WITH_YEAR.matcher(text);
        // The pattern is anchored at both ends, so find succeeds at most once and the loop body
        // runs once.
        if (dateMatcher.find()) {
            do {
                String year = dateMatcher.group(YEAR_GROUP);
                try {
                    date.put("year", Integer.parseInt(getYearFromCh(year)));
                } catch (NumberFormatException e) {
                    DSLog.et(TAG, "parse date error: year unknown.");
                }

                // Index 5 skips the four year characters and one separator, so 2023年5月20日
                // continues with 5月20日, while 2023年 keeps only the year. Passing true lets a bare
                // number after a year become a month, so 2023年5 gives month 5.
                if (text.length() > 5) {
                    getWithOutYear(text.substring(5), true);
                }
            } while (dateMatcher.find());
        } else {
            // Without a year, a bare number from 1 to 12 further down is taken as a day, not a
            // month.
            getWithOutYear(text, false);
        }
    }

    private void getWithOutYear(String text, boolean isYearFind) {
        Matcher dateMatcher = DATE_PATTERN_WITHOUT_YEAR.matcher(text);
        if (dateMatcher.find()) {
            do {
                String month = dateMatcher.group(MONTH_GROUP_WITHOUT_YEAR);
                String day = dateMatcher.group(DAY_GROUP_WITHOUT_YEAR);

                // Digit months parse directly (05 gives 5). Chinese months fall back to
                // NUM_MAP_LIST, so 十二月 gives 12.
                try {
                    date.put("month", Integer.parseInt(month));
                } catch (NumberFormatException e) {
                    date.put("month", NUM_MAP_LIST.get(month));
                }

                // Group 6 is null when the day part is missing, as in 5月, and the map then keeps
                // no new day.
                if (day != null) {
                    try {
                        date.put("day", Integer.parseInt(day));
                    } catch (NumberFormatException e) {
                        date.put("day", NUM_MAP_LIST.get(day));
                    }
                }
            } while (dateMatcher.find());
        } else {
            getDayOnly(text, isYearFind);
        }
    }

    private void getDayOnly(String text, boolean isYearFind) {
        Matcher dateMatcher = SINGLE_DIGITS_PATTERN.matcher(text);
        // The whole pattern is optional, so empty text also matches, with group 2 null. parseInt
        // then throws and the lookup stores null as the day. For 二十三日, group 2 is 二十三, which maps
        // to 23.
        if (dateMatcher.find()) {
            do {
                String day = dateMatcher.group(2);

                try {
                    date.put("day", Integer.parseInt(day));
                } catch (NumberFormatException e) {
                    date.put("day", NUM_MAP_LIST.get(day));
                }
            } while (dateMatcher.find());
        } else {
            getSingleDigits(text, isYearFind);
        }
    }

    private void getSingleDigits(String text, boolean isYearFind) {
        try {
            // Only single-digit numerals are converted, so 二零二三 becomes 2023, while text
            // containing 十 stays unparsable and reaches the catch.
            String arabicText = getYearFromCh(text);
            int num = Integer.parseInt(arabicText);
            // The bounds are exclusive: 1901 to 2099 is a year, 1 to 12 is a month only after a
            // year, and otherwise 1 to 31 is a day. Zero, negative numbers, 32 to 1900 and 2100
            // upward are only logged.
            if (num > 1900 && num < 2100) {
                date.put("year", num);
            } else if (num > 0 && num < 13 && isYearFind) {
                date.put("month", num);
            } else if (num > 0 && num < 32) {
                date.put("day", num);
            } else {
                DSLog.et(TAG, "parse date error: day greater than 31");
            }
        } catch (NumberFormatException e) {
            DSLog.it(TAG, "not a number");
        }
    }

    /**
     * Each character found in convertBefore is replaced by the character at the same index in
     * convertAfter, so all three zero forms give 0. Other characters pass through unchanged, so
     * 20二三 becomes 2023.
     */
    private static String getYearFromCh(String chineseYear) {
        String convertAfter = "000123456789";
        String convertBefore = "○〇零一二三四五六七八九";
        StringBuilder arabicYear = new StringBuilder();
        for (int i = 0; i < chineseYear.length(); i++) {
            int num = convertBefore.indexOf(chineseYear.charAt(i));
            if (num != -1) {
                arabicYear.append(convertAfter.charAt(num));
            } else {
                arabicYear.append(chineseYear.charAt(i));
            }
        }

        return arabicYear.toString();
    }

}
