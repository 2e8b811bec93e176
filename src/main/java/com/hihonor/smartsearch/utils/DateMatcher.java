/*
 * Matches a whole query against a regex with named groups and stores the numeric values of yyyy,
 * MM, dd, wd, HH, mm and ss in dateMap. All work happens in the constructor, in this order: full
 * match, group extraction, then validMatch. validMatch flags whether the fields present form an
 * unbroken run starting at year, and checks a weekday against the date built from them. If that
 * check fails, matches becomes false and the map is cleared, so every getter then returns null.
 * convertToDatetime turns the map into a calendar.
 */
package com.hihonor.smartsearch.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches a pattern to the given string. Refer to {@link Matcher}.
 * <p>
 * Determine whether {@code text} is a fully formatted date or time based on capture group names.
 * Supported capture group names: yyyy, MM, dd, wd, HH, mm, ss.
 *
 */
public class DateMatcher {

    /**
     * Serves both as the order for the prefix check and as the set of fields copied into the
     * calendar; wd is not in it and is checked on its own.
     */
    private static final List<String> STANDARD_TIME_MARK_SEQUENCE = Arrays
        .asList("yyyy", "MM", "dd", "HH", "mm", "ss");

    private boolean matches;

    private final Map<String, Integer> dateMap = new HashMap<>();

    /**
     * True only when the present fields are a gap-free prefix of this order and any weekday agrees
     * with the date.
     */
    private boolean isStandardTime;

    public boolean isStandardTime() {
        return isStandardTime;
    }

    public DateMatcher(Pattern pattern, String query) {
        // A null query becomes an empty string, since Pattern.matcher rejects null.
        if (query == null) {
            query = "";
        }
        Matcher matcher = pattern.matcher(query);
        matches = matcher.matches();
        if (matches) {
            setGroup(matcher, "yyyy");
            setGroup(matcher, "MM");
            setGroup(matcher, "dd");
            setGroup(matcher, "wd");
            setGroup(matcher, "HH");
            setGroup(matcher, "mm");
            setGroup(matcher, "ss");
        }
        validMatch();
        if (!matches) {
            dateMap.clear();
        }
    }

    private void setGroup(Matcher matcher, String groupName) {
        Pattern pattern = matcher.pattern();

        // Only groups that appear by name in the regex source are read. The catch covers both an
        // unknown group name and a value that is not a valid int, because NumberFormatException is
        // an IllegalArgumentException.
        if (pattern.pattern().contains("?<" + groupName + ">")) {
            try {
                String val = matcher.group(groupName);
                if (val != null) {
                    dateMap.put(groupName, Integer.valueOf(val));
                }
            } catch (IllegalArgumentException exc) {
                // group missing or not a number: the value is skipped
            }
        }
    }

    /**
     * Whether the {@link #matches()} is matched.
     *
     * @return true if the {@link #matches()} is matched
     */
    public boolean matches() {
        return matches;
    }

    public Integer getYear() {
        return dateMap.get("yyyy");
    }

    public Integer getMonth() {
        return dateMap.get("MM");
    }

    public Integer getDay() {
        return dateMap.get("dd");
    }

    public Integer getWeekday() {
        return dateMap.get("wd");
    }

    public Integer getHour() {
        return dateMap.get("HH");
    }

    public Integer getMinute() {
        return dateMap.get("mm");
    }

    public Integer getSecond() {
        return dateMap.get("ss");
    }

    public Integer getTimeValue(String mark) {
        return dateMap.get(mark);
    }

    private void validMatch() {
        if (!matches) {
            return;
        }

        isStandardTime = true;
        List<Integer> indices = new ArrayList<>();
        for (int k = 0; k < STANDARD_TIME_MARK_SEQUENCE.size(); k++) {
            if (getTimeValue(STANDARD_TIME_MARK_SEQUENCE.get(k)) != null) {
                indices.add(k);
            }
        }

        // Present indices must run 0,1,2 and so on: yyyy, MM and dd give [0,1,2] and pass, while
        // MM and dd alone give [1,2] and fail at k=0.
        for (int k = 0; k < indices.size(); k++) {
            if (k != indices.get(k)) {
                isStandardTime = false;
                return;
            }
        }

        // Since the fields form a prefix, fewer than three means there is no day, so a weekday
        // cannot be checked.
        if (indices.size() < 3 && getWeekday() != null) {
            isStandardTime = false;
            return;
        }

        if (indices.size() > 2 && getWeekday() != null) {
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so wd is expected as 0 for
            // Sunday through 6 for Saturday.
            int weekday = convertToDatetime().get(Calendar.DAY_OF_WEEK) - 1;
            isStandardTime = weekday == getWeekday();
            // Setting this false makes the constructor clear dateMap.
            matches = weekday == getWeekday();
        }
    }

    /**
     * Convert the {@link #dateMap} to gregorian calendar.<br>
     * <p> Returns null if the {@link #matches()} is false.
     *
     * @return converted gregorian calendar
     */
    public Calendar convertToDatetime() {
        if (!matches) {
            return null;
        }
        // A default GregorianCalendar is lenient, so out-of-range values such as month 13 roll
        // over rather than fail.
        Calendar timeInstance = new GregorianCalendar(Locale.ROOT);
        // Clearing keeps unset fields at their epoch defaults instead of the current time.
        timeInstance.clear();

        for (String mark : STANDARD_TIME_MARK_SEQUENCE) {
            Integer value = getTimeValue(mark);
            if (value != null) {
                switch (mark) {
                    case "yyyy":
                        timeInstance.set(Calendar.YEAR, value);
                        break;
                    case "MM":
                        // Calendar months are zero-based, so MM 1 is stored as 0.
                        timeInstance.set(Calendar.MONTH, value - 1);
                        break;
                    case "dd":
                        timeInstance.set(Calendar.DAY_OF_MONTH, value);
                        break;
                    case "HH":
                        timeInstance.set(Calendar.HOUR_OF_DAY, value);
                        break;
                    case "mm":
                        timeInstance.set(Calendar.MINUTE, value);
                        break;
                    case "ss":
                        timeInstance.set(Calendar.SECOND, value);
                        break;
                    default:
                        break;
                }
            }
        }
        return timeInstance;
    }
}
