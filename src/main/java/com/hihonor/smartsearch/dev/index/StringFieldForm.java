package com.hihonor.smartsearch.dev.index;

import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

/**
 * 精确检索字段模板
 * 支持字段检索, 字段自存储, 字段排序，不支持分词及分词后检索，按Term精确检索。
 */
public class StringFieldForm extends IndexForm {
    /**
     * 129 = 128 (store) | 1 (indexed).
     */
    public static final int TYPE_STORED = 129;

    /**
     * Only the indexed bit; the tokenized bit (2) is never set here, so by default the value is
     * matched as a whole term.
     */
    public static final int TYPE_NOT_STORED = 1;

    /**
     * 构造
     *
     * @param indexFieldName 索引字段名称
     * @param store          是否存储原文
     * @param search         是否可搜索
     */
    public StringFieldForm(String indexFieldName, Store store, Search search) {
        this(indexFieldName, store, search, IndexSupport.supportNone(), Sort.NO, null);
    }

    /**
     * 构造
     *
     * @param indexFieldName 索引字段名称
     * @param store          是否存储原文
     * @param search         是否可搜索
     * @param indexSupport   检索类型标识
     * @param sort           是否用于排序
     */
    public StringFieldForm(String indexFieldName, Store store, Search search, IndexSupport indexSupport, Sort sort) {
        this(indexFieldName, store, search, indexSupport, sort, null);
        // Replaces the null default query left by the delegating constructor with a term query
        // that carries the semantic flags.
        this.defaultQuery = getDefaultQuery(indexSupport);
    }

    /**
     * 构造
     *
     * @param indexFieldName indexFieldName
     * @param store          store
     * @param search         search
     * @param indexSupport   indexSupport
     * @param sort           sort
     * @param builder        FormQueryBuilder
     */
    public StringFieldForm(String indexFieldName, Store store, Search search, IndexSupport indexSupport, Sort sort,
        Function<FormQueryBuilder, ObjectBuilder<Query>> builder) {
        // Example: store YES, sort YES and supportNone give 0 | 129 | 256 = 385. The analyzer is
        // always "emptyAnalyzer", whatever the mask says.
        super(indexFieldName, false, search == Search.YES,
            indexSupport.getIndexFieldTypeMask() | (store == Store.YES ? TYPE_STORED : TYPE_NOT_STORED) | (sort
                == Sort.YES ? 256 : 0), "emptyAnalyzer",
            builder);
    }

    /**
     * 根据检索类型封装默认查询
     *
     * @param indexSupport indexSupport
     * @return Query
     */
    private Query getDefaultQuery(IndexSupport indexSupport) {
        // A single term clause wrapped in a bool query; one flag is set for each switch that is
        // YES.
        return new FormQueryBuilder(indexFieldName).term(builder -> {
            if (indexSupport.homonym == Homonym.YES) {
                builder.homonym(true);
            }
            if (indexSupport.phoneticFirstLetter == PhoneticFirstLetter.YES) {
                builder.phoneticFirstLetter(true);
            }
            if (indexSupport.phonetic == Phonetic.YES) {
                builder.phonetic(true);
            }
            if (indexSupport.synonym == Synonym.YES) {
                builder.synonym(true);
            }
            if (indexSupport.pretreatment == Pretreatment.YES) {
                builder.pretreatment(true);
            }
            return builder;
        }).build();
    }
}
