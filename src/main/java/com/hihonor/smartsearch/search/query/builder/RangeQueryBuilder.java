/*
 * Turns a DSL range query into a Lucene BooleanQuery that ORs up to three independent parts: an
 * exact date match on split year, month and day integer fields, a from/to date range built by
 * DateRangeUtil, and a numeric or string range from gt, gte, lt and lte. For the last part, a
 * Boundary collects the four bounds and keeps the tightest lower and upper. It also fixes one
 * value kind, which selects a long, double or term range. Errors in that part are logged and
 * replaced with NO_MATCH_QUERY. If no part applies, the BooleanQuery has no clauses and so matches
 * nothing.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.RangeQuery;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.search.query.QueryParseContext;
import com.hihonor.smartsearch.utils.DateParseUtil;
import com.hihonor.smartsearch.utils.DateRangeUtil;

import java.nio.charset.StandardCharsets;

import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.util.BytesRef;

/**
 * Range can be defined normally (from, to, gt, gte, lt, lte) or
 * defined by dates if field's type is date.
 */
public class RangeQueryBuilder extends FieldQueryBuilder<RangeQuery> {
    private static final String TAG = "RangeQueryBuilder";

    /**
     * The date match reads derived integer fields named "_" + field + suffix. For example, field
     * "birth" is read as "_birth_year", "_birth_month" and "_birth_day".
     */
    private static final String GLIDE_LINE = "_";

    private static final String YEAR = "_year";

    private static final String MONTH = "_month";

    private static final String DAY = "_day";

    @Override
    public Query.Kind kind() {
        return Query.Kind.Range;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(String name, RangeQuery query, QueryParseContext ctx) {
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        String queryName = getQueryName(query, ctx);
        // The date part is added only when the query is flagged as a date and a date string comes
        // from the query or the context default.
        if (query.isDate()) {
            String dateString = getStringValue(query.getDateString(), ctx.getDefaultValue());
            if (dateString != null) {
                builder.add(getDateQuery(name, dateString, queryName), BooleanClause.Occur.SHOULD);
            }
        }
        if (!TextUtils.isEmpty(query.getFrom()) || !TextUtils.isEmpty(query.getTo())) {
            // Without an explicit format, from/to are parsed as "yyyy-MM-dd HH:mm:ss". The query
            // name is set on the result again after DateRangeUtil builds it.
            builder.add(DateRangeUtil.parse(name,
                    TextUtils.isEmpty(query.getFormat()) ? "yyyy-MM-dd HH:mm:ss" : query.getFormat(),
                    query.getFrom(), query.getTo(), queryName).queryName(queryName), BooleanClause.Occur.SHOULD);
        }
        // Any one of the four bounds is enough. Bounds missing on one side are filled with
        // open-ended values further down.
        if (query.getGt() != null || query.getGte() != null || query.getLt() != null || query.getLte() != null) {
            builder.add(getNormalRangeQuery(query, name, queryName), BooleanClause.Occur.SHOULD);
        }
        return builder.build();
    }

    /**
     * Each date component the parser yields becomes an exact one-value IntPoint range, and all of
     * them are required (MUST). If the parser yields only year 2021 and month 5, documents of any
     * day in May 2021 match. If it yields nothing, the empty BooleanQuery matches no documents.
     */
    private org.apache.lucene.search.Query getDateQuery(String name, String dateString, String queryName) {
        BooleanQuery.Builder dateQueryBuilder = new BooleanQuery.Builder();
        DateParseUtil util = new DateParseUtil(dateString);
        if (util.getYear() != null) {
            int year = util.getYear();
            String fieldName = GLIDE_LINE + name + YEAR;
            org.apache.lucene.search.Query query = IntPoint.newRangeQuery(fieldName, year, year).queryName(queryName);
            dateQueryBuilder.add(query, BooleanClause.Occur.MUST);
        }
        if (util.getMonth() != null) {
            int month = util.getMonth();
            String fieldName = GLIDE_LINE + name + MONTH;
            org.apache.lucene.search.Query query = IntPoint.newRangeQuery(fieldName, month, month).queryName(queryName);
            dateQueryBuilder.add(query, BooleanClause.Occur.MUST);
        }
        if (util.getDay() != null) {
            int day = util.getDay();
            String fieldName = GLIDE_LINE + name + DAY;
            org.apache.lucene.search.Query query = IntPoint.newRangeQuery(fieldName, day, day).queryName(queryName);
            dateQueryBuilder.add(query, BooleanClause.Occur.MUST);
        }
        return dateQueryBuilder.build().queryName(queryName);
    }

    private org.apache.lucene.search.Query getNormalRangeQuery(RangeQuery query, String name, String queryName) {
        try {
            // Order matters for ties. Replacement needs a strictly tighter value, so with gt 5 and
            // gte 5 the first call wins and the lower bound stays exclusive. With gt 3 and gte 5,
            // the lower bound becomes 5 inclusive.
            Boundary boundary = new Boundary();
            boundary.addLower(query.getGt(), false);
            boundary.addLower(query.getGte(), true);
            boundary.addUpper(query.getLt(), false);
            boundary.addUpper(query.getLte(), true);
            if (boundary.kind.equals(FieldValue.Kind.Long)) {
                return getLongRangeQuery(boundary, name, queryName);
            } else if (boundary.kind.equals(FieldValue.Kind.Double)) {
                return getDoubleRangeQuery(boundary, name, queryName);
            } else if (boundary.kind.equals(FieldValue.Kind.String)) {
                return getStringRangeQuery(boundary, name, queryName);
            } else {
                // Thrown here and from checkRangeKind on mixed kinds. The catch below turns both
                // into NO_MATCH_QUERY.
                throw new RuntimeException("not support range kind:" + boundary.kind);
            }
        } catch (Exception e) {
            DSLog.et(TAG, "build range query error:" + e.getMessage());
            return NO_MATCH_QUERY;
        }
    }

    /**
     * LongPoint ranges are inclusive, so exclusive bounds are shifted by one. For example, gt 5
     * and lt 10 become [6, 9]. A missing bound leaves its include flag false, so the open end
     * becomes Long.MIN_VALUE + 1 or Long.MAX_VALUE - 1. gt Long.MAX_VALUE overflows addExact, and
     * the ArithmeticException ends in NO_MATCH_QUERY.
     */
    private org.apache.lucene.search.Query getLongRangeQuery(Boundary boundary, String name, String queryName) {
        long from = boundary.lower != null ? boundary.lower.longValue() : Long.MIN_VALUE;
        long to = boundary.upper != null ? boundary.upper.longValue() : Long.MAX_VALUE;
        return LongPoint.newRangeQuery(name, boundary.isIncludeLower ? from : Math.addExact(from, 1L),
                boundary.isIncludeUpper ? to : Math.addExact(to, -1L)).queryName(queryName);
    }

    /**
     * Doubles cannot be shifted by one, so the inclusive range is kept and each exclusive end is
     * removed with a MUST_NOT exact match. For example, gt 1.5 and lte 3 give [1.5, 3] without
     * 1.5. A missing lower bound is exclusive, so -Double.MAX_VALUE itself is excluded.
     */
    private org.apache.lucene.search.Query getDoubleRangeQuery(Boundary boundary, String name, String queryName) {
        double from = boundary.lower != null ? boundary.lower.doubleValue() : -Double.MAX_VALUE;
        double to = boundary.upper != null ? boundary.upper.doubleValue() : Double.MAX_VALUE;
        BooleanQuery.Builder doubleBuilder = new BooleanQuery.Builder();
        doubleBuilder.add(DoublePoint.newRangeQuery(name, from, to).queryName(queryName), BooleanClause.Occur.MUST);
        if (!boundary.isIncludeLower) {
            doubleBuilder.add(DoublePoint.newExactQuery(name, from).queryName(queryName),
                    BooleanClause.Occur.MUST_NOT);
        }
        if (!boundary.isIncludeUpper) {
            doubleBuilder.add(DoublePoint.newExactQuery(name, to).queryName(queryName),
                    BooleanClause.Occur.MUST_NOT);
        }
        return doubleBuilder.build().queryName(queryName);
    }

    /**
     * A term range needs both ends. The strings are compared as UTF-8 bytes, and the include flags
     * pass straight to TermRangeQuery.
     */
    private org.apache.lucene.search.Query getStringRangeQuery(Boundary boundary, String name, String queryName) {
        if (boundary.lower == null || boundary.upper == null) {
            throw new RuntimeException("string range must has lower and upper");
        }
        BytesRef lower = new BytesRef(boundary.lower.stringValue().getBytes(StandardCharsets.UTF_8));
        BytesRef upper = new BytesRef(boundary.upper.stringValue().getBytes(StandardCharsets.UTF_8));
        return new TermRangeQuery(name, lower, upper, boundary.isIncludeLower, boundary.isIncludeUpper)
                .queryName(queryName);
    }

    /**
     * range field boundary
     */
    static class Boundary {
        /**
         * Set by the first non-null bound. Every later bound must have the same kind.
         */
        FieldValue.Kind kind;

        FieldValue lower;

        FieldValue upper;

        boolean isIncludeLower;

        boolean isIncludeUpper;

        /**
         * Keeps the larger of the lower bounds seen so far, which is the tighter one. If either
         * value is not Comparable, the earlier bound stays.
         */
        void addLower(FieldValue value, boolean include) {
            if (value == null) {
                return;
            }
            checkRangeKind(value);
            if (lower == null) {
                lower = value;
                isIncludeLower = include;
                return;
            }
            if (!(lower.get() instanceof Comparable) || !(value.get() instanceof Comparable)) {
                return;
            }
            Comparable val1 = (Comparable) lower.get();
            Comparable val2 = (Comparable) value.get();
            if (val1.compareTo(val2) < 0) {
                lower = value;
                isIncludeLower = include;
            }
        }

        /**
         * Keeps the smaller of the upper bounds, mirroring addLower. For example, lt 10 and then
         * lte 8 leave 8 inclusive.
         */
        void addUpper(FieldValue value, boolean include) {
            if (value == null) {
                return;
            }
            checkRangeKind(value);
            if (upper == null) {
                upper = value;
                isIncludeUpper = include;
                return;
            }
            if (!(upper.get() instanceof Comparable) || !(value.get() instanceof Comparable)) {
                return;
            }
            Comparable val1 = (Comparable) upper.get();
            Comparable val2 = (Comparable) value.get();
            if (val1.compareTo(val2) > 0) {
                upper = value;
                isIncludeUpper = include;
            }
        }

        /**
         * For example, a long gt with a string lt throws here. That exception ends in
         * NO_MATCH_QUERY in getNormalRangeQuery.
         */
        private void checkRangeKind(FieldValue value) {
            if (kind != null && kind != value.kind()) {
                throw new RuntimeException("range kind not same!");
            }
            kind = value.kind();
        }
    }
}
