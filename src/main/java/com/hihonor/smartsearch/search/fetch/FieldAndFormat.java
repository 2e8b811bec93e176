/*
 * Immutable pair of a field name and a format string; FetchFieldContext gathers the names into its
 * field set.
 */
package com.hihonor.smartsearch.search.fetch;

/**
 * fetch 包含字段名字和格式
 */
public class FieldAndFormat {
    public final String field;

    public final String format;

    public FieldAndFormat(String field, String format) {
        this.field = field;
        this.format = format;
    }
}
