/*
 * Builds Lucene queries that select documents whose time lies between a start text and an end
 * text, both written in a DatePattern template. If either matcher reports standard time, the
 * result is an inclusive LongPoint range of milliseconds on the field itself. Otherwise each bound
 * becomes a tree of IntPoint queries on per-unit fields named _<field>_<unit>, built recursively
 * along TIME_MARK_SEQUENCE, and parse joins the two bounds according to how the texts compare.
 */
package com.hihonor.smartsearch.utils;

import static com.hihonor.smartsearch.utils.DatePattern.MARK_DAY;
import static com.hihonor.smartsearch.utils.DatePattern.MARK_HOUR;
import static com.hihonor.smartsearch.utils.DatePattern.MARK_MINUTE;
import static com.hihonor.smartsearch.utils.DatePattern.MARK_MONTH;
import static com.hihonor.smartsearch.utils.DatePattern.MARK_SECOND;
import static com.hihonor.smartsearch.utils.DatePattern.MARK_WEEKDAY;
import static com.hihonor.smartsearch.utils.DatePattern.MARK_YEAR;
import static org.apache.lucene.search.BooleanClause.Occur.MUST;
import static org.apache.lucene.search.BooleanClause.Occur.SHOULD;

import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.Query;

/**
 * A class for query range
 */
public class DateRangeUtil {
    /**
     * Units from the most significant to the least. This order sets the recursion order in
     * buildNextRange and decides which unit counts as the last one present.
     */
    private static final List<String> TIME_MARK_SEQUENCE = Arrays.asList(
            MARK_YEAR, MARK_MONTH, MARK_DAY, MARK_WEEKDAY, MARK_HOUR, MARK_MINUTE, MARK_SECOND);

    /**
     * A lucene query that matches nothing,
     * usually this query is used to indicate that the parsing is invalid.
     */
    public static final Query NO_MATCH = new MatchNoDocsQuery();

    /**
     * Builds a range query on a time field from a start and an end value written in the given pattern.
     * Standard times are queried as a long range on the field itself; otherwise nested range queries
     * are built on the per-unit fields, from the largest time unit to the smallest.
     * Returns {@link #NO_MATCH} if both values are empty, do not match the pattern, or the pattern is invalid.
     */
    public static Query parse(String field, String pattern, String start, String end, String filedValue) {
        try {
            if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
                return NO_MATCH;
            }
            DatePattern datePattern = DatePattern.compile(pattern);
            DateMatcher startMatcher = datePattern.matcher(start);
            DateMatcher endMatcher = datePattern.matcher(end);

            // Each bound must either match the template or be empty. A non-empty bound that fails,
            // such as 2023/5 against yyyy-MM, makes the whole result NO_MATCH.
            if ((startMatcher.matches() && endMatcher.matches()) ||
                    (startMatcher.matches() && TextUtils.isEmpty(end)) ||
                    (endMatcher.matches() && TextUtils.isEmpty(start))) {
                if (startMatcher.isStandardTime() || endMatcher.isStandardTime()) {
                    return DateRangeUtil.buildStandardTime(field, startMatcher, endMatcher, filedValue);
                } else {
                    // Each bound gets its own new list, because buildNextRange appends equality
                    // queries to the list it receives.
                    Query smallQuery = DateRangeUtil.buildNextRange(field, 0, new ArrayList<>(), startMatcher,
                            true, filedValue);
                    Query bigQuery = DateRangeUtil.buildNextRange(field, 0, new ArrayList<>(), endMatcher,
                            false, filedValue);
                    BooleanQuery.Builder builder = new BooleanQuery.Builder();
                    if (smallQuery != null && bigQuery != null) {
                        // If start is not after end both bounds must hold, otherwise either bound is enough
                        BooleanClause.Occur occur;
                        // The texts are compared as strings. With pattern HH, start 22 and end 06
                        // give SHOULD, so hour >= 22 or hour <= 6 covers a range that wraps past
                        // midnight.
                        if (start.compareTo(end) <= 0) {
                            occur = MUST;
                        } else {
                            occur = SHOULD;
                        }
                        builder.add(smallQuery, occur);
                        builder.add(bigQuery, occur);
                    } else if (smallQuery != null) {
                        builder.add(smallQuery, SHOULD);
                    } else if (bigQuery != null) {
                        builder.add(bigQuery, SHOULD);
                    }
                    return builder.build();
                }
            }
        } catch (PatternSyntaxException e) {
            // an invalid pattern yields no match
        }
        return DateRangeUtil.NO_MATCH;
    }

    private static Query buildStandardTime(String field, DateMatcher startMatcher, DateMatcher endMatcher, String filedValue) {
        Calendar startTime = startMatcher.convertToDatetime();
        Calendar endTime = endMatcher.convertToDatetime();
        // Open ends use Long.MIN_VALUE or Long.MAX_VALUE. If neither text converts, the result is
        // NO_MATCH.
        if (startTime != null && endTime != null) {
            return LongPoint.newRangeQuery(field, startTime.getTimeInMillis(), endTime.getTimeInMillis())
                    .queryName(filedValue);
        } else if (startTime != null) {
            return LongPoint.newRangeQuery(field, startTime.getTimeInMillis(), Long.MAX_VALUE).queryName(filedValue);
        } else if (endTime != null) {
            return LongPoint.newRangeQuery(field, Long.MIN_VALUE, endTime.getTimeInMillis()).queryName(filedValue);
        }
        return NO_MATCH;
    }

    /**
     * Joins the present unit values in TIME_MARK_SEQUENCE order as unpadded decimal text, so year
     * 2023, month 5 and day 20 give 2023520. A matcher that does not match gives 0. With no unit
     * values the text is empty and parseInt throws NumberFormatException.
     */
    private static int getCompareNum(DateMatcher matcher) {
        if (!matcher.matches()) {
            return 0;
        }
        StringBuilder sb = new StringBuilder();
        for (String mark : TIME_MARK_SEQUENCE) {
            Integer num = matcher.getTimeValue(mark);
            if (num != null) {
                sb.append(num);
            }
        }
        return Integer.parseInt(sb.toString());
    }

    /**
     * Returns an OR of clauses, one per present unit. Each clause needs every earlier present unit
     * to be equal and this unit to be strictly past the bound, or at least equal to it if it is
     * the last unit present. Start 2023-05 under yyyy-MM gives year >= 2024, or year = 2023 and
     * month >= 5. The end bound mirrors this with <= and a minus one.
     */
    private static Query buildNextRange(
            String field, int index, List<Query> queries, DateMatcher matcher, boolean isStartDate, String filedValue) {
        if (!matcher.matches()) {
            return null;
        }
        if (index >= TIME_MARK_SEQUENCE.size()) {
            return null;
        }
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        String markTag = TIME_MARK_SEQUENCE.get(index);
        Integer timeValue = matcher.getTimeValue(markTag);
        String timeField = getTimeField(field, markTag);
        if (timeValue != null) {
            Query rangeQuery = null;
            // queries holds exact matches for the present units before index; the outer calls add
            // them and share the list through the recursion.
            BooleanQuery.Builder booleanBuilder = new BooleanQuery.Builder();
            for (Query q : queries) {
                booleanBuilder.add(q, MUST);
            }
            // The comparison is strict for every present unit except the last, because the deeper
            // clauses already cover the case where this unit is equal.
            int changedNum = 0;
            if (!isLastMark(index, matcher)) {
                changedNum = 1;
            }
            if (isStartDate) {
                rangeQuery = IntPoint.newRangeQuery(timeField, timeValue + changedNum, Integer.MAX_VALUE)
                        .queryName(filedValue);
            } else {
                rangeQuery = IntPoint.newRangeQuery(timeField, Integer.MIN_VALUE, timeValue - changedNum).
                        queryName(filedValue);
            }
            booleanBuilder.add(rangeQuery, MUST);
            // This equality is added after the current clause is built, so it only constrains
            // deeper units.
            queries.add(IntPoint.newExactQuery(timeField, timeValue).queryName(filedValue));
            builder.add(booleanBuilder.build(), SHOULD);
        }
        Query query = buildNextRange(field, index + 1, queries, matcher, isStartDate, filedValue);
        if (query != null) {
            // An empty BooleanQuery, returned once the recursion passes the last unit without a
            // value, is dropped; any other result is kept.
            if (((query instanceof BooleanQuery) && !((BooleanQuery) query).clauses().isEmpty()) || !(query instanceof BooleanQuery)) {
                builder.add(query, SHOULD);
            }
        }
        return builder.build();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * True when no unit after index has a value, which makes the unit at index the finest one
     * present.
     */
    private static boolean isLastMark(int index, DateMatcher matcher) {
        for (int i = index + 1; i < TIME_MARK_SEQUENCE.size(); i++) {
            Integer num = matcher.getTimeValue(TIME_MARK_SEQUENCE.get(i));
            if (num != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * For field created, the year goes to _created_year and so on. A mark not listed returns field
     * unchanged.
     */
    private static String getTimeField(String field, String markTag) {
        switch (markTag) {
            case MARK_HOUR:
                return "_" + field + "_hour";
            case MARK_DAY:
                return "_" + field + "_day";
            case MARK_YEAR:
                return "_" + field + "_year";
            case MARK_WEEKDAY:
                return "_" + field + "_weekday";
            case MARK_MINUTE:
                return "_" + field + "_minute";
            case MARK_MONTH:
                return "_" + field + "_month";
            case MARK_SECOND:
                return "_" + field + "_second";
        }
        return field;
    }
}
