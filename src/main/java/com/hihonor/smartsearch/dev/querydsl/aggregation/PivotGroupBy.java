package com.hihonor.smartsearch.dev.querydsl.aggregation;

/**
 * Kinds of pivot group-by.
 */
public final class PivotGroupBy {
    private PivotGroupBy() {
    }

    /**
     * Group-by kinds; jsonValue is the JSON key.
     */
    public enum Kind {
        Terms("terms");

        private final String jsonValue;

        Kind(String jsonValue) {
            this.jsonValue = jsonValue;
        }

        public String jsonValue() {
            return this.jsonValue;
        }
    }
}
