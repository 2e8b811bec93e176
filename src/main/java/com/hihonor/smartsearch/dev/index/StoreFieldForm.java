package com.hihonor.smartsearch.dev.index;

/**
 * 仅存储字段模板: the value is stored and returned with hits, never indexed or searched.
 */
public class StoreFieldForm extends IndexForm {
    /**
     * 128 = store only.
     */
    public static final int TYPE_STORED = 128;

    /**
     * 构造
     *
     * @param indexFieldName 索引字段名称
     */
    public StoreFieldForm(String indexFieldName) {
        // Search is false and the 128 mask has no indexed bit, so the value is never searched.
        super(indexFieldName, false, false, TYPE_STORED, "emptyAnalyzer");
    }
}
