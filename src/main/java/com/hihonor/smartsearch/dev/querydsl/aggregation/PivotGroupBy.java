package com.hihonor.smartsearch.dev.querydsl.aggregation;

/**
 * Kinds of pivot group-by.
 */
public final class PivotGroupBy {
    private PivotGroupBy() {
    }

    /**
     * Group-by kinds.
     */
    public enum Kind {
        /**
         * Terms is the only kind, so every pivot group-by is a terms aggregation.
         */
        Terms
    }
}
