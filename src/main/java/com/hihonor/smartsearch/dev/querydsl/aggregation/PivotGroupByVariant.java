package com.hihonor.smartsearch.dev.querydsl.aggregation;

/**
 * An aggregation that can group rows of a pivot.
 */
public interface PivotGroupByVariant {
    /**
     * The group-by kind.
     *
     * @return kind
     */
    PivotGroupBy.Kind pivotGroupByKind();
}
