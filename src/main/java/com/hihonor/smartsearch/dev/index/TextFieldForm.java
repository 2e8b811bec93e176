package com.hihonor.smartsearch.dev.index;

import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

/**
 * 模糊检索字段模板, 支持字段检索, 字段自存储, 分词检索
 */
public class TextFieldForm extends IndexForm {
    /**
     * 3 = 2 (tokenized) | 1 (indexed).
     */
    public static final int TYPE_NOT_STORED = 3;

    /**
     * 131 = 128 (store) | 2 | 1.
     */
    public static final int TYPE_STORED = 131;

    /**
     * 构造
     *
     * @param indexFieldName 索引字段名称
     * @param store          是否存储原文
     * @param search         是否可搜索
     */
    public TextFieldForm(String indexFieldName, Store store, Search search) {
        this(indexFieldName, store, search, Sort.NO, "normalAnalyzer");
    }

    /**
     * 构造
     *
     * @param indexFieldName 索引字段名称
     * @param store          是否存储原文
     * @param search         是否可搜索
     * @param sort           是否用于排序
     * @param analyzer       检索使用分词器
     */
    public TextFieldForm(String indexFieldName, Store store, Search search, Sort sort, String analyzer) {
        this(indexFieldName, store, search, sort, analyzer, IndexSupport.supportNone());
    }

    /**
     * 构造
     *
     * @param indexFieldName 索引字段名称
     * @param store          是否存储原文
     * @param search         是否可搜索
     * @param sort           是否用于排序
     * @param analyzer       检索使用分词器
     * @param indexSupport   检索类型标识
     */
    public TextFieldForm(String indexFieldName, Store store, Search search, Sort sort, String analyzer,
        IndexSupport indexSupport) {
        this(indexFieldName, store, search, sort, analyzer, indexSupport, null);

        // Replaces the null default query from the delegating constructor with a match query that
        // carries the flags from indexSupport.
        this.defaultQuery = getDefaultQuery(indexSupport);
    }

    /**
     * 构造
     *
     * @param indexFieldName 索引字段名称
     * @param store          是否存储原文
     * @param search         是否可搜索
     * @param sort           是否用于排序
     * @param analyzer       检索使用分词器
     * @param indexSupport   检索类型标识
     * @param builder        builder
     */
    public TextFieldForm(String indexFieldName, Store store, Search search, Sort sort, String analyzer,
        IndexSupport indexSupport, Function<FormQueryBuilder, ObjectBuilder<Query>> builder) {
        // Example: store NO, sort NO and synonym only give (16|2) | 3 = 19.
        super(indexFieldName, false, search == Search.YES,
            indexSupport.getIndexFieldTypeMask() | (store == Store.YES ? TYPE_STORED : TYPE_NOT_STORED) | (sort
                == Sort.YES ? 256 : 0), analyzer, builder);
    }

    /**
     * 根据检索类型封装默认查询
     *
     * @param indexSupport indexSupport
     * @return Query
     */
    private Query getDefaultQuery(IndexSupport indexSupport) {
        // A single match clause wrapped in a bool query.
        return new FormQueryBuilder(indexFieldName).match(builder -> {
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
