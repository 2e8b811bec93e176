package com.hihonor.smartsearch.dev.index;

import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

/**
 * 日期字段模板: a time in ms (or s), stored and indexed as a point together with its year,
 * month, day, weekday, hour, minute and second parts.
 */
public class DateIndexForm extends IndexForm {
    /**
     * 16513 = 16384 (date) | 128 (store) | 1 (indexed).
     */
    public static final int TYPE_DATE = 16513;

    /**
     * 构造
     *
     * @param indexFieldName 索引字段名称
     * @param search         是否可搜索
     * @param sort           是否用于排序
     * @param builder        默认查询
     */
    public DateIndexForm(String indexFieldName, Search search, Sort sort,
        Function<FormQueryBuilder, ObjectBuilder<Query>> builder) {
        // Sort adds the 256 sort bit, e.g. 16513 | 256 = 16769. Search only sets the separate
        // flag, the primary-key flag is always false, and no analyzer is given.
        super(indexFieldName, false, search == Search.YES, TYPE_DATE | (sort == Sort.YES ? 256 : 0), null, builder);
    }
}
