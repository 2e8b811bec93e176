package com.hihonor.smartsearch.dev.index;

/**
 * 排序字段模板: an exact term, stored, indexed and kept as sorted doc values, so it can be used
 * to sort and to group by (terms aggregation).
 */
public class SortedFieldForm extends IndexForm {
    /**
     * 385 = 256 (sort) | 128 (store) | 1 (indexed).
     */
    public static final int TYPE_SORTED = 385;

    /**
     * 构造
     *
     * @param indexFieldName 索引字段名称
     */
    public SortedFieldForm(String indexFieldName) {
        // emptyAnalyzer keeps each value as one whole term, so sorting and grouping work on
        // complete values.
        super(indexFieldName, false, false, TYPE_SORTED, "emptyAnalyzer");
    }
}
