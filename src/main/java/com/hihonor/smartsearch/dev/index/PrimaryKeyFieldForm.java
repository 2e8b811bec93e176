package com.hihonor.smartsearch.dev.index;

/**
 * 主键字段模板: one exact term per document, stored and indexed; documents are inserted,
 * updated and deleted by it.
 */
public class PrimaryKeyFieldForm extends IndexForm {
    /**
     * 129 = 128 (store) | 1 (indexed), the mask a primary key must have.
     */
    public static final int TYPE_PRIMARY_KEY = 129;

    /**
     * 构造
     *
     * @param indexFieldName 索引字段名称
     */
    public PrimaryKeyFieldForm(String indexFieldName) {
        // The true flag marks this field as the primary key. emptyAnalyzer keeps the whole value
        // as one exact term.
        super(indexFieldName, true, false, TYPE_PRIMARY_KEY, "emptyAnalyzer");
    }
}
