package com.hihonor.smartsearch.dev.index;

/**
 * 文件字段模板: marks a field that carries a file to parse; the field itself is neither stored
 * nor indexed.
 */
public class FileFieldForm extends IndexForm {
    /**
     * 512 = file.
     */
    public static final int TYPE_FILE = 512;

    /**
     * 构造
     *
     * @param indexFieldName 索引字段名称
     */
    public FileFieldForm(String indexFieldName) {
        // The 512 mask has neither the store bit nor the indexed bit, and search is always off.
        super(indexFieldName, false, false, TYPE_FILE);
    }
}
