package com.hihonor.smartsearch.dev.index;

/**
 * 长整型字段模板: a long value, stored and indexed as a point for exact and range queries.
 */
public class LongFieldForm extends IndexForm {
    /**
     * 1153 = 1024 (long) | 128 (store) | 1 (indexed).
     */
    public static final int TYPE_LONG = 1153;

    /**
     * 构造
     *
     * @param indexFieldName 索引字段名称
     * @param search         是否可搜索
     */
    public LongFieldForm(String indexFieldName, Search search) {
        // Only the search flag varies. There is no sort bit and no analyzer, so the mask is always
        // 1153.
        super(indexFieldName, false, search == Search.YES, TYPE_LONG);
    }
}
