/*
 * Describes one index field: its validated name, primary-key and search flags, analyzer, copy
 * target, nested child forms, fetch settings, and an integer mask whose bits the is-methods test
 * one by one. A default query is either supplied or built through a FormQueryBuilder callback in
 * the constructor. When neither is present, getDefaultQuery and getAnalyzer derive one from the
 * tokenized bit of the mask. IndexSupport turns the YES/NO enum choices into mask bits,
 * FetchConfig holds the click-fetch length, and FormQueryBuilder collects per-field queries as
 * should clauses of one bool query.
 */
package com.hihonor.smartsearch.dev.index;

import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.ContainsQuery;
import com.hihonor.smartsearch.dev.querydsl.DateQuery;
import com.hihonor.smartsearch.dev.querydsl.ExistsQuery;
import com.hihonor.smartsearch.dev.querydsl.FuzzyQuery;
import com.hihonor.smartsearch.dev.querydsl.KnnQuery;
import com.hihonor.smartsearch.dev.querydsl.MatchBoolPrefixQuery;
import com.hihonor.smartsearch.dev.querydsl.MatchPhrasePrefixQuery;
import com.hihonor.smartsearch.dev.querydsl.MatchPhraseQuery;
import com.hihonor.smartsearch.dev.querydsl.MatchQuery;
import com.hihonor.smartsearch.dev.querydsl.PrefixQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.RangeQuery;
import com.hihonor.smartsearch.dev.querydsl.TermQuery;
import com.hihonor.smartsearch.dev.querydsl.TermsQuery;
import com.hihonor.smartsearch.dev.querydsl.WildcardQuery;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 索引模版
 *
 */
public class IndexForm {
    private static final String TAG = "IndexForm";
    /**
     * Only stored and returned here; nothing in this class reads it when choosing an analyzer.
     */
    protected boolean onlyStandardAnalyzer = false;
    /**
     * Null means no explicit query, so getDefaultQuery builds a match or term query from the mask
     * on each call.
     */
    protected Query defaultQuery;
    protected boolean isPrimaryKey;
    protected boolean isSearch;
    /**
     * Capability bits: 1 indexed, 2 tokenized, 4 phonetic, 8 homonym, 16 synonym, 64 pretreatment,
     * 128 store, 512 file, 0x2000 phonetic first letter, 0x8000 original, 0x10000
     * case-insensitive, 0x40000 nested, each as tested by the matching is-method.
     */
    protected int indexFiledTypeMask;
    /**
     * Stays null unless set, and getNestedIndexFormMap then returns null rather than an empty map.
     */
    protected List<IndexForm> nestedIndexForms;
    /**
     * May be null or empty; getAnalyzer then falls back on a name chosen by the tokenized bit.
     */
    protected String analyzer;
    protected String joinFieldName;
    protected String copyTo;
    protected String indexFieldName;
    /**
     * Null until setFetch is called; no default FetchConfig is assigned here.
     */
    protected FetchConfig fetch;
    /**
     * Boxed so that null can mean no limit was set.
     */
    protected Integer maxIndexLength;

    /**
     * 获取索引字段名
     *
     * @return String 索引字段名
     */
    public String getIndexFieldName() {
        return indexFieldName;
    }

    /**
     * 索引字段类型mask
     *
     * @return 索引字段类型mask
     */
    public int getIndexFiledTypeMask() {
        return indexFiledTypeMask;
    }

    /**
     * 设置索引类型Mask
     *
     * @param indexFiledTypeMask indexFiledTypeMask
     */
    public void setIndexFiledTypeMask(int indexFiledTypeMask) {
        this.indexFiledTypeMask = indexFiledTypeMask;
    }

    /**
     * 设置默认查询query
     *
     * @param defaultQuery defaultQuery
     * description 设置默认查询query
     */
    public void setDefaultQuery(Query defaultQuery) {
        this.defaultQuery = defaultQuery;
    }

    /**
     * 设置分词器
     *
     * @param analyzer 分词器
     */
    public void setAnalyzer(String analyzer) {
        this.analyzer = analyzer;
    }

    /**
     * 获取Join父子文档关联字段
     *
     * @return Join父子文档关联字段
     */
    public String getJoinFieldName() {
        return joinFieldName;
    }

    /**
     * 设置Join父子文档关联字段
     *
     * @param joinFieldName joinFieldName
     */
    public void setJoinFieldName(String joinFieldName) {
        this.joinFieldName = joinFieldName;
    }

    /**
     * 获取calledtail字段点击抓取配置
     *
     * @return calledtail字段点击抓取配置
     */
    public FetchConfig getFetch() {
        return fetch;
    }

    /**
     * 设置calledtail字段点击抓取配置
     *
     * @param fetch calledtail字段点击抓取配置
     */
    public void setFetch(FetchConfig fetch) {
        this.fetch = fetch;
    }

    /**
     * 获取copyTo
     *
     * @return String
     */
    public String getCopyTo() {
        return copyTo;
    }

    /**
     * 设置copyTo
     *
     * @param copyTo copyTo
     */
    public void setCopyTo(String copyTo) {
        this.copyTo = copyTo;
    }

    /**
     * 设置copyTo
     *
     * @param copyTo copyTo
     * @return this
     */
    public IndexForm copyTo(String copyTo) {
        // Same effect as setCopyTo but returns this, so it can be chained right after a
        // constructor.
        this.copyTo = copyTo;
        return this;
    }

    /**
     * 获取nestedIndexForms
     *
     * @return List
     */
    public List<IndexForm> getNestedIndexForms() {
        return nestedIndexForms;
    }

    /**
     * 设置nestedIndexForms
     *
     * @param nestedIndexForms nestedIndexForms
     */
    public void setNestedIndexForms(List<IndexForm> nestedIndexForms) {
        this.nestedIndexForms = nestedIndexForms;
    }

    /**
     * 构造器，指定了字段名称，是否检索默认查询类型不分词
     *
     * @param indexFieldName indexFieldName
     * @param isPrimaryKey   isPrimaryKey
     * @param isSearch       isSearch
     * @param indexTypeMask  默认查询类型
     * @param analyzer       分词器
     * @param builder        FormQueryBuilder
     */
    protected IndexForm(String indexFieldName, boolean isPrimaryKey, boolean isSearch, int indexTypeMask,
        String analyzer, Function<FormQueryBuilder, ObjectBuilder<Query>> builder) {
        // The name goes through ValidHelper.validField before it is stored, so the stored value is
        // whatever that check returns.
        this.indexFieldName = ValidHelper.validField(indexFieldName);
        this.isPrimaryKey = isPrimaryKey;
        this.isSearch = isSearch;
        this.analyzer = analyzer;
        if (null != builder) {
            // The callback gets a fresh builder bound to this field, and build() wraps every
            // clause it added as should clauses of a single bool query; with a null builder
            // defaultQuery stays null.
            this.defaultQuery = builder.apply(new FormQueryBuilder(indexFieldName)).build();
        }
        this.indexFiledTypeMask = indexTypeMask;
    }

    /**
     * 设置是否仅仅使用standarAnalyzer
     *
     * @param onlyStandardAnalyzer onlyStandardAnalyzer
     */
    public void setOnlyStandardAnalyzer(boolean onlyStandardAnalyzer) {
        this.onlyStandardAnalyzer = onlyStandardAnalyzer;
    }

    /**
     * 是否仅使用standardAnalyzer
     *
     * @return boolean
     */
    public boolean isOnlyStandardAnalyzer() {
        return onlyStandardAnalyzer;
    }

    /**
     * 设置面向前端字段最大索引长度
     *
     * @param maxIndexLength maxIndexLength
     */
    public void setMaxIndexLength(Integer maxIndexLength) {
        this.maxIndexLength = maxIndexLength;
    }

    /**
     * 获取面向前端字段最大索引长度
     *
     * @return 面向前端字段最大索引长度
     */
    public Integer getMaxIndexLength() {
        return maxIndexLength;
    }

    /**
     * 构造器，指定了字段名称，是否检索默认查询类型不分词
     *
     * @param indexFieldName indexFieldName
     * @param isPrimaryKey   isPrimaryKey
     * @param isSearch       isSearch
     * @param indexTypeMask  默认查询类型
     */
    public IndexForm(String indexFieldName, boolean isPrimaryKey, boolean isSearch, int indexTypeMask) {
        // Passes a null analyzer and a null builder, so both getAnalyzer and getDefaultQuery fall
        // back on the tokenized bit of indexTypeMask.
        this(indexFieldName, isPrimaryKey, isSearch, indexTypeMask, null);
    }

    /**
     * 构造器，指定了字段名称，是否检索默认查询类型不分词
     *
     * @param indexFieldName indexFieldName
     * @param isPrimaryKey   isPrimaryKey
     * @param isSearch       isSearch
     * @param indexTypeMask  默认查询类型
     * @param analyzer       分词器
     */
    protected IndexForm(String indexFieldName, boolean isPrimaryKey, boolean isSearch, int indexTypeMask,
        String analyzer) {
        // Leaves defaultQuery null, so the default query is derived from the mask unless a
        // subclass or setter assigns one.
        this(indexFieldName, isPrimaryKey, isSearch, indexTypeMask, analyzer, null);
    }

    /**
     * 获取nested字段IndexForm
     *
     * @return nested字段IndexForm
     */
    public Map<String, IndexForm> getNestedIndexFormMap() {
        // Returns null, not an empty map, when no nested forms were set.
        if (nestedIndexForms == null) {
            return null;
        }
        // Keys by field name; two nested forms with the same name make Collectors.toMap throw
        // IllegalStateException, and the map is rebuilt on every call.
        return nestedIndexForms.stream().collect(Collectors.toMap(IndexForm::getIndexFieldName, form -> form));
    }

    /**
     * 获取分词器
     *
     * @return 分词器
     */
    public String getAnalyzer() {
        if (TextUtils.isEmpty(analyzer)) {
            // For example, a mask of 3 (indexed and tokenized) with no analyzer gives
            // "normalAnalyzer", while a mask of 1 gives "emptyAnalyzer".
            return isTokenized() ? "normalAnalyzer" : "emptyAnalyzer";
        }
        return analyzer;
    }

    /**
     * 获取默认查询queryDsl
     *
     * @return Query
     */
    public Query getDefaultQuery() {
        // Without an explicit query, a tokenized field (bit 2 set) gets a match query and any
        // other field gets a term query, each naming only the field. A new Query is built on each
        // call and is never written back to defaultQuery.
        return defaultQuery == null ? Query.of(builder -> isTokenized() ? builder.match(matchBuilder -> {
            matchBuilder.field(indexFieldName);
            return matchBuilder;
        }) : builder.term(termQueryBuilder -> {
            termQueryBuilder.field(indexFieldName);
            return termQueryBuilder;
        })) : defaultQuery;
    }

    /**
     * 是否主键
     *
     * @return boolean
     */
    public boolean isPrimaryKey() {
        return this.isPrimaryKey;
    }

    /**
     * 是否有搜索功能
     *
     * @return boolean
     */
    public boolean isSearch() {
        return this.isSearch;
    }

    /**
     * 是否有拼音检索功能
     *
     * @return boolean
     */
    public boolean isPhonetic() {
        // Like the other is-methods below, this tests a single bit of the mask: here 4, which
        // IndexSupport sets for Phonetic.YES.
        return (indexFiledTypeMask & 4) == 4;
    }

    /**
     * 是否有拼音首字母检索功能
     *
     * @return boolean
     */
    public boolean isPhoneticFirstLetter() {
        // Bit 0x2000 (8192), set by IndexSupport for PhoneticFirstLetter.YES.
        return (indexFiledTypeMask & 0x2000) == 8192;
    }

    /**
     * 是否索引
     *
     * @return boolean
     */
    public boolean isIndexed() {
        // Bit 1; IndexSupport never sets it, so it only comes from the mask passed to a
        // constructor or setIndexFiledTypeMask.
        return (indexFiledTypeMask & 1) == 1;
    }

    /**
     * 是否需要分词
     *
     * @return boolean
     */
    public boolean isTokenized() {
        // Bit 2, which IndexSupport adds whenever any semantic feature is on, and which
        // getAnalyzer and getDefaultQuery use to choose their fallbacks.
        return (indexFiledTypeMask & 2) == 2;
    }

    /**
     * 是否有同音词检索功能
     *
     * @return boolean
     */
    public boolean isHomonym() {
        return (indexFiledTypeMask & 8) == 8;
    }

    /**
     * 是否有同义词检索功能
     *
     * @return boolean
     */
    public boolean isSynonym() {
        return (indexFiledTypeMask & 0x10) == 16;
    }

    /**
     * 输入预处理
     *
     * @return boolean
     */
    public boolean isPretreatment() {
        return (indexFiledTypeMask & 0x40) == 64;
    }

    /**
     * 文件类型
     *
     * @return boolean
     */
    public boolean isFile() {
        return (indexFiledTypeMask & 0x200) == 512;
    }

    /**
     * 是否存储
     *
     * @return boolean
     */
    public boolean isStore() {
        return (indexFiledTypeMask & 0x80) == 128;
    }

    /**
     * 是否保存原文
     *
     * @return boolean
     */
    public boolean isOriginal() {
        // True for either bit 0x8000 or the case-insensitive bit 0x10000, so a mask of 0x10000
        // alone makes both isOriginal and isCaseInsensitive true.
        return (indexFiledTypeMask & 0x8000) == 32768
            || isCaseInsensitive();
    }

    /**
     * 是否大小写不敏感
     *
     * @return boolean
     */
    public boolean isCaseInsensitive() {
        return (indexFiledTypeMask & 0x10000) == 65536;
    }

    /**
     * isNested
     *
     * @return boolean
     */
    public boolean isNested() {
        return (indexFiledTypeMask & 0x40000) == 262144;
    }

    /**
     * 设置是否存储原文
     *
     * @param isOriginal isOriginal
     */
    public void setOriginal(CaseInsensitive isOriginal) {
        // Only sets bits and never clears them: YES adds 0x10000, which also makes isOriginal
        // true, and NO adds 0x8000. Calling YES and then NO leaves both bits set.
        if (isOriginal == CaseInsensitive.YES) {
            indexFiledTypeMask |= 0x10000;
        } else {
            indexFiledTypeMask |= 0x8000;
        }
    }

    /**
     * 设置是否可以搜索
     *
     * @param isSearch true为可以搜索，false为不可以搜索
     */
    public void setSearch(boolean isSearch) {
        // Changes only the flag; the mask and any default query already built are left as they
        // are.
        this.isSearch = isSearch;
    }

    /**
     * 字段索引类型化工具类
     *
     */
    public static class IndexSupport {
        /**
         * Package-private, so form classes in this package read these choices directly when
         * building their default queries.
         */
        Homonym homonym;
        Synonym synonym;
        Phonetic phonetic;
        PhoneticFirstLetter phoneticFirstLetter;
        Pretreatment pretreatment;

        /**
         * 新建检索mask
         *
         * @param homonym              homonym
         * @param synonym              synonym
         * @param phonetic             phonetic
         * @param phoneticFirstLetter  phoneticFirstLetter
         * @param pretreatment         Pretreatment
         */
        public IndexSupport(Homonym homonym, Synonym synonym, Phonetic phonetic,
            PhoneticFirstLetter phoneticFirstLetter, Pretreatment pretreatment) {
            this.homonym = homonym;
            this.synonym = synonym;
            this.phonetic = phonetic;
            this.phoneticFirstLetter = phoneticFirstLetter;
            this.pretreatment = pretreatment;
        }

        /**
         * 获取带语义标定功能的检索Mask
         *
         * @param homonym             homonym
         * @param synonym             synonym
         * @param phonetic            phonetic
         * @param phoneticFirstLetter phoneticFirstLetter
         * @param pretreatment         Pretreatment
         * @return 带语义标定功能的检索Mask
         */
        public static IndexSupport support(Homonym homonym, Synonym synonym, Phonetic phonetic,
            PhoneticFirstLetter phoneticFirstLetter, Pretreatment pretreatment) {
            return new IndexSupport(homonym, synonym, phonetic, phoneticFirstLetter, pretreatment);
        }

        /**
         * 获取不支持语义检索mask
         *
         * @return IndexSupport
         */
        public static IndexSupport supportNone() {
            // All five features off, so getIndexFieldTypeMask returns 0, with neither the
            // tokenized nor the indexed bit set.
            return new IndexSupport(Homonym.NO, Synonym.NO, Phonetic.NO, PhoneticFirstLetter.NO, Pretreatment.NO);
        }

        /**
         * 获取全部支持的IndexMask，任一功能开启时附加分词标识
         *
         * @return IndexMask
         */
        public int getIndexFieldTypeMask() {
            // Each YES feature ORs in its bit, and any YES also adds the tokenized bit 2. For
            // example, homonym and synonym on give 8 | 16 = 24, then | 2 = 26. Storage and index
            // bits are not added here.
            int indexFieldTypeMask = 0;
            boolean supportSearch = false;
            if (homonym == Homonym.YES) {
                indexFieldTypeMask |= 8;
                supportSearch = true;
            }
            if (synonym == Synonym.YES) {
                indexFieldTypeMask |= 16;
                supportSearch = true;
            }
            if (phonetic == Phonetic.YES) {
                indexFieldTypeMask |= 4;
                supportSearch = true;
            }
            if (phoneticFirstLetter == PhoneticFirstLetter.YES) {
                indexFieldTypeMask |= 8192;
                supportSearch = true;
            }
            if (pretreatment == Pretreatment.YES) {
                indexFieldTypeMask |= 64;
                supportSearch = true;
            }
            if (supportSearch) {
                indexFieldTypeMask |= 2;
            }
            return indexFieldTypeMask;
        }
    }

    /**
     * Calledtail字段点击抓取配置
     *
     */
    public static class FetchConfig {
        /**
         * Whether the field is fetched on click; len is how much of it, with 0 for none and
         * Integer.MAX_VALUE for all.
         */
        private final boolean fetch;
        private final int len;

        public boolean isFetch() {
            return fetch;
        }

        public int getLen() {
            return len;
        }

        /**
         * Private, so instances come only from the three factory methods below.
         */
        private FetchConfig(boolean fetch, int len) {
            this.fetch = fetch;
            this.len = len;
        }

        /**
         * 不抓取
         *
         * @return FetchConfig
         */
        public static FetchConfig noFetch() {
            return new FetchConfig(false, 0);
        }

        /**
         * 全量抓取
         *
         * @return FetchConfig
         */
        public static FetchConfig fullFetch() {
            // Integer.MAX_VALUE serves as the full-length case, so callers can compare against len
            // without a separate flag.
            return new FetchConfig(true, Integer.MAX_VALUE);
        }

        /**
         * 部分抓取
         *
         * @param len len
         * @return FetchConfig
         */
        public static FetchConfig partFetch(int len) {
            // len is stored as given, with no check for zero or negative values.
            return new FetchConfig(true, len);
        }
    }

    /**
     * FormQueryBuilder
     *
     */
    public static class FormQueryBuilder implements ObjectBuilder<Query> {
        private final String field;
        /**
         * Collects one should clause per query method call; build() wraps them all in a single
         * bool query.
         */
        private final BoolQuery.Builder boolQuery;

        /**
         * 构造
         *
         * @param field 字段
         */
        public FormQueryBuilder(String field) {
            this.field = field;
            boolQuery = new BoolQuery.Builder();
        }

        /**
         * exists
         *
         * @param consumer 构造回调
         * @return this
         */
        public FormQueryBuilder exists(Function<ExistsQuery.Builder, ObjectBuilder<ExistsQuery>> consumer) {
            // Every query method follows this pattern: a builder preset with this field is passed
            // to the callback, which may add settings, and the built query is appended as one more
            // should clause. Calling a method twice adds two clauses.
            boolQuery.should(Query.of(query -> query.exists(consumer.apply(new ExistsQuery.Builder().field(field))
                .build())));
            return this;
        }

        /**
         * fuzzy
         *
         * @param consumer 构造回调
         * @return this
         */
        public FormQueryBuilder fuzzy(Function<FuzzyQuery.Builder, ObjectBuilder<FuzzyQuery>> consumer) {
            boolQuery.should(Query.of(query -> query.fuzzy(consumer.apply(new FuzzyQuery.Builder().field(field))
                .build())));
            return this;
        }

        /**
         * knn
         *
         * @param consumer 构造回调
         * @return this
         */
        public FormQueryBuilder knn(Function<KnnQuery.Builder, ObjectBuilder<KnnQuery>> consumer) {
            boolQuery.should(Query.of(query -> query.knn(consumer.apply(new KnnQuery.Builder().field(field))
                .build())));
            return this;
        }

        /**
         * match
         *
         * @param consumer 构造回调
         * @return this
         */
        public FormQueryBuilder match(Function<MatchQuery.Builder, ObjectBuilder<MatchQuery>> consumer) {
            boolQuery.should(Query.of(query -> query.match(consumer.apply(new MatchQuery.Builder().field(field))
                .build())));
            return this;
        }

        /**
         * matchBoolPrefix
         *
         * @param consumer 构造回调
         * @return this
         */
        public FormQueryBuilder matchBoolPrefix(
            Function<MatchBoolPrefixQuery.Builder, ObjectBuilder<MatchBoolPrefixQuery>> consumer) {
            // The callback's return value is what gets built, so it must return the builder it was
            // given, or one bound to the same field.
            boolQuery.should(Query.of(query -> query.matchBoolPrefix(consumer
                .apply(new MatchBoolPrefixQuery.Builder().field(field))
                .build())));
            return this;
        }

        /**
         * matchPhrase
         *
         * @param consumer 构造回调
         * @return this
         */
        public FormQueryBuilder matchPhrase(
            Function<MatchPhraseQuery.Builder, ObjectBuilder<MatchPhraseQuery>> consumer) {
            boolQuery.should(Query.of(query -> query.matchPhrase(consumer
                .apply(new MatchPhraseQuery.Builder().field(field))
                .build())));
            return this;
        }

        /**
         * matchPhrasePrefix
         *
         * @param consumer 构造回调
         * @return this
         */
        public FormQueryBuilder matchPhrasePrefix(
            Function<MatchPhrasePrefixQuery.Builder, ObjectBuilder<MatchPhrasePrefixQuery>> consumer) {
            boolQuery.should(Query.of(query -> query.matchPhrasePrefix(consumer
                .apply(new MatchPhrasePrefixQuery.Builder().field(field))
                .build())));
            return this;
        }

        /**
         * prefix
         *
         * @param consumer 构造回调
         * @return this
         */
        public FormQueryBuilder prefix(Function<PrefixQuery.Builder, ObjectBuilder<PrefixQuery>> consumer) {
            boolQuery.should(Query.of(query -> query.prefix(consumer.apply(new PrefixQuery.Builder().field(field))
                .build())));
            return this;
        }

        /**
         * range
         *
         * @param consumer 构造回调
         * @return this
         */
        public FormQueryBuilder range(Function<RangeQuery.Builder, ObjectBuilder<RangeQuery>> consumer) {
            boolQuery.should(Query.of(query -> query.range(consumer.apply(new RangeQuery.Builder().field(field))
                .build())));
            return this;
        }

        /**
         * term
         *
         * @param consumer 构造回调
         * @return this
         */
        public FormQueryBuilder term(Function<TermQuery.Builder, ObjectBuilder<TermQuery>> consumer) {
            boolQuery.should(Query.of(query -> query.term(consumer.apply(new TermQuery.Builder().field(field))
                .build())));
            return this;
        }

        /**
         * terms
         *
         * @param consumer 构造回调
         * @return this
         */
        public FormQueryBuilder terms(Function<TermsQuery.Builder, ObjectBuilder<TermsQuery>> consumer) {
            boolQuery.should(Query.of(query -> query.terms(consumer.apply(new TermsQuery.Builder().field(field))
                .build())));
            return this;
        }

        /**
         * wildcard
         *
         * @param consumer 构造回调
         * @return this
         */
        public FormQueryBuilder wildcard(Function<WildcardQuery.Builder, ObjectBuilder<WildcardQuery>> consumer) {
            boolQuery.should(Query.of(query -> query.wildcard(consumer
                .apply(new WildcardQuery.Builder().field(field))
                .build())));
            return this;
        }

        /**
         * contains
         *
         * @param consumer 构造回调
         * @return this
         */
        public FormQueryBuilder contains(Function<ContainsQuery.Builder, ObjectBuilder<ContainsQuery>> consumer) {
            boolQuery.should(Query.of(query -> query.contains(consumer
                .apply(new ContainsQuery.Builder().field(field))
                .build())));
            return this;
        }

        /**
         * date
         *
         * @param consumer 构造回调
         * @return this
         */
        public FormQueryBuilder date(Function<DateQuery.Builder, ObjectBuilder<DateQuery>> consumer) {
            boolQuery.should(Query.of(query -> query.date(consumer
                .apply(new DateQuery.Builder().field(field))
                .build())));
            return this;
        }

        /**
         * 构造
         *
         * @return Query
         */
        @Override
        public Query build() {
            // Wraps whatever should clauses were added; if no query method was called, the result
            // is a bool query with no should clauses.
            return Query.of(query -> query.bool(boolQuery.build()));
        }
    }

    /**
     * Index
     *
     */
    public enum Index {
        /**
         * YES
         */
        YES,
        /**
         * NO
         */
        NO
    }

    /**
     * Search
     *
     */
    public enum Search {
        /**
         * YES
         */
        YES,
        /**
         * NO
         */
        NO
    }

    /**
     * Sort
     *
     */
    public enum Sort {
        /**
         * YES
         */
        YES,
        /**
         * NO
         */
        NO
    }

    /**
     * Homonym
     *
     */
    public enum Homonym {
        /**
         * YES
         */
        YES,
        /**
         * NO
         */
        NO
    }

    /**
     * Synonym
     *
     */
    public enum Synonym {
        /**
         * YES
         */
        YES,
        /**
         * NO
         */
        NO
    }

    /**
     * Phonetic
     *
     */
    public enum Phonetic {
        /**
         * YES
         */
        YES,
        /**
         * NO
         */
        NO
    }

    /**
     * PhoneticFirstLetter
     *
     */
    public enum PhoneticFirstLetter {
        /**
         * YES
         */
        YES,
        /**
         * NO
         */
        NO
    }

    /**
     * Pretreatment
     *
     */
    public enum Pretreatment {
        /**
         * YES
         */
        YES,
        /**
         * NO
         */
        NO
    }

    /**
     * CaseInsensitive
     *
     */
    public enum CaseInsensitive {
        /**
         * YES
         */
        YES,
        /**
         * NO
         */
        NO
    }

    /**
     * store
     *
     */
    public enum Store {
        /**
         * YES
         */
        YES,
        /**
         * NO
         */
        NO
    }
}
