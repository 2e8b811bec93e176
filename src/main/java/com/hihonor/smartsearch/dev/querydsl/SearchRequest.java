/*
 * Holds every parameter of one search request, from the query and post filter to aggregations,
 * paging, sorting, rescoring, highlighting and per-index boosts, and exposes them through accessor
 * methods. Callers create it with SearchRequest.of, which hands a fresh Builder to a function and
 * calls build() on what that function returns; the private constructor then copies the builder's
 * fields. Query, query string, post filter, highlight, aggregations, index list, rescore list,
 * refresh flag and postAppend stay writable through setters, so later stages can rewrite a request
 * after it is built. Unset Boolean options are resolved to defaults in the getters, and two
 * hashes, hashCode and getCacheKey, summarize the request.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.querydsl.aggregation.Aggregation;
import com.hihonor.smartsearch.dev.querydsl.config.ExplainOptions;
import com.hihonor.smartsearch.dev.querydsl.rescore.RescoreOptions;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ShortUidUtil;
import com.hihonor.smartsearch.dev.util.TimeRecorder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Representation of SearchRequest
 */
public class SearchRequest implements JsonSerializable {

    /**
     * Aggregations keyed by name; when topHits was not set, topHits() answers from whether this
     * map is empty.
     */
    private Map<String, Aggregation> aggs;

    private Operator defaultOperator;

    /**
     * Nullable; explain() reads null as false.
     */
    private final Boolean explain;

    private final Integer from;

    /**
     * A mutable ArrayList that may hold duplicate names; index() returns a deduplicated copy,
     * while both hashes use this raw list.
     */
    private List<String> index;

    private final Map<String, Float> indicesBoost;

    private final Float minScore;

    private Query postFilter;

    private String queryString;

    private Query query;

    /**
     * Nullable; requestCache() reads null as true.
     */
    private final Boolean requestCache;

    private final Integer size;

    private final List<SortOptions> sort;

    /**
     * Filled by the builder's storedFields methods and returned by storedFields().
     */
    private final List<String> source;

    private final Integer timeout;

    /**
     * Nullable; trackTotalHits() reads null as true.
     */
    private final Boolean trackTotalHits;

    private Highlight highLight;

    private final String name;

    private List<RescoreOptions> rescore;

    /**
     * Nullable; when unset, topHits() derives its answer from the aggregations.
     */
    private final Boolean topHits;

    /**
     * Copied from the builder, which generates a short id unless requestId(...) overrides it.
     */
    private final String requestId;

    private final String indexVersion;

    private ExplainOptions explainOptions;

    /**
     * Starts as true; the constructor sets false only when the builder was given an explicit
     * false.
     */
    private boolean refreshIndex = true;

    /**
     * Created fresh for each instance and never taken from the builder, so clone() yields a
     * request with its own recorder.
     */
    private final TimeRecorder recorder;

    public void setAggs(Map<String, Aggregation> aggs) {
        this.aggs = aggs;
    }

    public void setDefaultOperator(Operator defaultOperator) {
        this.defaultOperator = defaultOperator;
    }

    public void setIndex(List<String> index) {
        this.index = index;
    }

    public void setRescore(List<RescoreOptions> rescore) {
        this.rescore = rescore;
    }

    public List<RescoreOptions> getRescore() {
        return rescore;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getIndexVersion() {
        return indexVersion;
    }

    public void setPostAppend(
        Map<String, Query> postAppend) {
        this.postAppend = postAppend;
    }

    /**
     * Not set by the constructor, so it stays null until setPostAppend is called; it takes part in
     * neither hash.
     */
    private Map<String, Query> postAppend;

    /**
     * Copies the builder field by field; index and rescore go into new ArrayLists, empty when the
     * builder left them null, so the request never shares those lists with the builder and can
     * rely on them being non-null.
     */
    private SearchRequest(Builder builder) {
        this.aggs = ApiTypeHelper.unmodifiable(builder.aggs);
        this.defaultOperator = builder.defaultOperator;
        this.explain = builder.explain;
        this.from = builder.from;
        this.index = builder.index == null ? new ArrayList<>() : new ArrayList<>(builder.index);
        this.indicesBoost = ApiTypeHelper.unmodifiable(builder.indicesBoost);
        this.minScore = builder.minScore;
        this.postFilter = builder.postFilter;
        this.queryString = builder.queryString;
        this.query = builder.query;
        this.requestCache = builder.requestCache;
        this.size = builder.size;
        this.sort = ApiTypeHelper.unmodifiable(builder.sort);
        this.source = ApiTypeHelper.unmodifiable(builder.source);
        this.timeout = builder.timeout;
        this.trackTotalHits = builder.trackTotalHits;
        this.highLight = builder.highLight;
        this.name = builder.name;
        this.rescore = builder.rescore == null ? new ArrayList<>() : new ArrayList<>(builder.rescore);
        this.topHits = builder.topHits;
        this.requestId = builder.requestId;
        this.indexVersion = builder.indexVersion;
        // Null or true gives true and only Boolean.FALSE gives false; for example
        // refreshIndex(null) still yields true.
        this.refreshIndex = builder.refreshIndex != null && !builder.refreshIndex ? false : true;
        this.explainOptions = builder.explainOptions;
        this.recorder = new TimeRecorder();
    }

    public void setRefreshIndex(boolean refreshIndex) {
        this.refreshIndex = refreshIndex;
    }

    public boolean isRefreshIndex() {
        return refreshIndex;
    }

    public TimeRecorder getRecorder() {
        return this.recorder;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public void setPostFilter(Query postFilter) {
        this.postFilter = postFilter;
    }

    public void setHighLight(Highlight highLight) {
        this.highLight = highLight;
    }

    /**
     * Create a SearchRequest.
     */
    public static SearchRequest of(Function<SearchRequest.Builder, ObjectBuilder<SearchRequest>> fn) {
        return fn.apply(new SearchRequest.Builder()).build();
    }

    public final String name() {
        return this.name;
    }

    public final Map<String, Aggregation> aggregations() {
        return this.aggs;
    }

    public final Operator defaultOperator() {
        return this.defaultOperator;
    }

    public final boolean explain() {
        return this.explain != null && this.explain;
    }

    public final Highlight highlight() {
        return this.highLight;
    }

    public final Integer from() {
        return this.from;
    }

    public final List<String> index() {
        // Builds a new list on each call, keeping the first occurrence of each name in its
        // original order; for example [a, b, a] returns [a, b]. Changing the returned list does
        // not change the request.
        return this.index.stream().distinct().collect(Collectors.toList());
    }

    public final Map<String, Float> indicesBoost() {
        return this.indicesBoost;
    }

    public final Float minScore() {
        return this.minScore;
    }

    public final Query postFilter() {
        return this.postFilter;
    }

    public final String queryString() {
        return this.queryString;
    }

    public final Query query() {
        return this.query;
    }

    public final Map<String, Query> postAppend() {
        return this.postAppend;
    }

    public final boolean requestCache() {
        // Null counts as enabled, so only an explicit false turns the cache off.
        return this.requestCache == null || this.requestCache;
    }

    public final Integer size() {
        return this.size;
    }

    public final List<SortOptions> sort() {
        return this.sort;
    }

    public final List<RescoreOptions> rescore() {
        return this.rescore;
    }

    public final List<String> storedFields() {
        return this.source;
    }

    public final Integer timeout() {
        return this.timeout;
    }

    public final boolean trackTotalHits() {
        // Null counts as true, so only an explicit false turns total-hit tracking off.
        return this.trackTotalHits == null || this.trackTotalHits;
    }

    public boolean topHits() {
        // When topHits was not set, the answer is true exactly when no aggregations are present;
        // an explicit value always wins.
        return this.topHits == null ? this.aggs.isEmpty() : this.topHits;
    }

    public ExplainOptions explainOptions() {
        return this.explainOptions;
    }

    /**
     * Hashes the search parameters with 0 in place of each null field; name, topHits, requestId,
     * explainOptions, postAppend and the recorder do not take part.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
            this.aggs == null ? 0 : this.aggs,
            this.defaultOperator == null ? 0 : this.defaultOperator,
            this.explain == null ? 0 : this.explain,
            this.from == null ? 0 : this.from,
            this.highLight == null ? 0 : this.highLight,
            this.index == null ? 0 : this.index,
            this.indicesBoost == null ? 0 : this.indicesBoost,
            this.minScore == null ? 0 : this.minScore,
            this.postFilter == null ? 0 : this.postFilter,
            this.query == null ? 0 : this.query,
            this.queryString == null ? 0 : this.queryString,
            this.requestCache == null ? 0 : this.requestCache,
            this.size == null ? 0 : this.size,
            this.sort == null ? 0 : this.sort,
            this.source == null ? 0 : this.source,
            this.timeout == null ? 0 : this.timeout,
            this.trackTotalHits == null ? 0 : this.trackTotalHits,
            this.rescore == null ? 0 : this.rescore,
            this.indexVersion == null ? 0 : this.indexVersion);
    }

    /**
     * Uses the same inputs as hashCode minus from, size, highlight, timeout and stored fields, so
     * two requests that differ only in those, for example from 0 versus from 20 with the same
     * query and indices, get the same key.
     */
    public int getCacheKey() {
        return Objects.hash(
            this.aggs == null ? 0 : this.aggs,
            this.defaultOperator == null ? 0 : this.defaultOperator,
            this.explain == null ? 0 : this.explain,
            this.index == null ? 0 : this.index,
            this.indicesBoost == null ? 0 : this.indicesBoost,
            this.minScore == null ? 0 : this.minScore,
            this.postFilter == null ? 0 : this.postFilter,
            this.query == null ? 0 : this.query,
            this.queryString == null ? 0 : this.queryString,
            this.requestCache == null ? 0 : this.requestCache,
            this.sort == null ? 0 : this.sort,
            this.trackTotalHits == null ? 0 : this.trackTotalHits,
            this.rescore == null ? 0 : this.rescore,
            this.indexVersion == null ? 0 : this.indexVersion);
    }

    /**
     * Rebuilds through of() and the Builder instead of copying fields, so the copy gets new index
     * and rescore lists and its own TimeRecorder, while requestId is passed explicitly so the copy
     * keeps the original id instead of a newly generated one.
     */
    @Override
    public SearchRequest clone() {
        return of(builder -> builder
            .aggregations(aggs)
            .defaultOperator(defaultOperator)
            .explain(explain)
            .from(from)
            .highLight(highLight)
            .index(index)
            .indicesBoost(indicesBoost)
            .minScore(minScore)
            .postFilter(postFilter)
            .query(query)
            .queryString(queryString)
            .requestCache(requestCache)
            .size(size)
            .sort(sort)
            .storedFields(source)
            .timeout(timeout)
            .trackTotalHits(trackTotalHits)
            .name(name)
            .rescore(rescore)
            .indexVersion(indexVersion)
            .requestId(requestId)
            .refreshIndex(refreshIndex));
    }

    /**
     * Builder for {@link SearchRequest}.
     */
    public static class Builder extends WithJsonObjectBuilderBase<Builder> implements ObjectBuilder<SearchRequest> {
        /**
         * Generated when the builder is created, so every built request carries an id unless
         * requestId(...) replaces it.
         */
        public String requestId = ShortUidUtil.generateShortUuid();

        private Map<String, Aggregation> aggs;

        private Operator defaultOperator;

        private Boolean explain;

        private Integer from;

        private List<String> index;

        /**
         * Starts as an empty HashMap, so both indicesBoost methods write into it directly; putting
         * an existing key replaces the earlier boost, and passing a null map to indicesBoost(Map)
         * throws NullPointerException from HashMap.putAll.
         */
        private Map<String, Float> indicesBoost = new HashMap<>();

        private Float minScore;

        private Query postFilter;

        private String queryString;

        private Query query;

        private Boolean requestCache;

        private Integer size;

        private List<SortOptions> sort;

        private Boolean refreshIndex;

        private List<String> source;

        private Integer timeout;

        private Boolean trackTotalHits;

        private Highlight highLight;

        private String name;

        private List<RescoreOptions> rescore;

        private Boolean topHits;

        private String indexVersion;

        private ExplainOptions explainOptions;

        public final Builder refreshIndex(Boolean refreshIndex) {
            this.refreshIndex = refreshIndex;
            return this;
        }

        public final Builder indexVersion(String indexVersion) {
            this.indexVersion = indexVersion;
            return this;
        }

        public final Builder requestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public final Builder name(String name) {
            this.name = name;
            return this;
        }

        public final Builder highLight(Highlight highlight) {
            this.highLight = highlight;
            return this;
        }

        /**
         * The map already held is passed to mapPutAll together with the new one, so the result
         * depends on what earlier calls set.
         */
        public final Builder aggregations(Map<String, Aggregation> map) {
            this.aggs = mapPutAll(this.aggs, map);
            return this;
        }

        public final Builder aggregations(String key, Aggregation value) {
            this.aggs = mapPut(this.aggs, key, value);
            return this;
        }

        public final Builder aggregations(String key,
            Function<Aggregation.Builder, ObjectBuilder<Aggregation>> fn) {
            // Builds the aggregation from a fresh Aggregation.Builder and delegates to the key and
            // value overload.
            return aggregations(key, fn.apply(new Aggregation.Builder()).build());
        }

        public final Builder defaultOperator(
            Operator value) {
            this.defaultOperator = value;
            return this;
        }

        /**
         * Unset means false.
         */
        public final Builder explain(
            Boolean value) {
            this.explain = value;
            return this;
        }

        public final Builder from(
            Integer value) {
            this.from = value;
            return this;
        }

        /**
         * The list already held is handed to listAddAll, so calls combine with earlier ones; any
         * duplicate names are dropped only when SearchRequest.index() is read.
         */
        public final Builder index(List<String> list) {
            this.index = listAddAll(this.index, list);
            return this;
        }

        public final Builder index(
            String value, String... values) {
            this.index = listAdd(this.index, value, values);
            return this;
        }

        public final Builder indicesBoost(String key, Float value) {
            this.indicesBoost.put(key, value);
            return this;
        }

        public final Builder indicesBoost(Map<String, Float> map) {
            this.indicesBoost.putAll(map);
            return this;
        }

        public final Builder minScore(Float value) {
            this.minScore = value;
            return this;
        }

        public final Builder postFilter(Query query) {
            this.postFilter = query;
            return this;
        }

        public final Builder postFilter(Function<Query.Builder, ObjectBuilder<Query>> fn) {
            return postFilter(fn.apply(new Query.Builder()).build());
        }

        public final Builder queryString(
            String value) {
            this.queryString = value;
            return this;
        }

        public final Builder query(Query query) {
            this.query = query;
            return this;
        }

        public final Builder query(Function<Query.Builder, ObjectBuilder<Query>> fn) {
            return this.query(fn.apply(new Query.Builder()).build());
        }

        public final Builder requestCache(Boolean value) {
            this.requestCache = value;
            return this;
        }

        public final Builder size(Integer value) {
            this.size = value;
            return this;
        }

        public final Builder sort(List<SortOptions> list) {
            this.sort = listAddAll(this.sort, list);
            return this;
        }

        public final Builder sort(
            SortOptions value, SortOptions... values) {
            this.sort = listAdd(this.sort, value, values);
            return this;
        }

        public final Builder sort(
            Function<SortOptions.Builder, ObjectBuilder<SortOptions>> fn) {
            return sort(fn.apply(new SortOptions.Builder()).build());
        }

        public final Builder rescore(List<RescoreOptions> list) {
            this.rescore = listAddAll(this.rescore, list);
            return this;
        }

        public final Builder rescore(RescoreOptions rescoreOptions,
            RescoreOptions... rescoreOptionsN) {
            this.rescore = listAdd(this.rescore, rescoreOptions, rescoreOptionsN);
            return this;
        }

        public final Builder rescore(
            Function<RescoreOptions.Builder, ObjectBuilder<RescoreOptions>> fn) {
            return rescore(fn.apply(new RescoreOptions.Builder()).build());
        }

        /**
         * Fills the field that SearchRequest.storedFields() returns.
         */
        public final Builder storedFields(List<String> list) {
            this.source = listAddAll(this.source, list);
            return this;
        }

        public final Builder storedFields(
            String value, String... values) {
            this.source = listAdd(this.source, value, values);
            return this;
        }

        public final Builder timeout(Integer value) {
            this.timeout = value;
            return this;
        }

        public final Builder trackTotalHits(
            Boolean value) {
            this.trackTotalHits = value;
            return this;
        }

        public final Builder topHits(Boolean value) {
            this.topHits = value;
            return this;
        }

        public final Builder explainOptions(
            ExplainOptions explainOptions) {
            this.explainOptions = explainOptions;
            return this;
        }

        /**
         * Builds a {@link SearchRequest}.
         */
        @Override
        public SearchRequest build() {
            // Runs the base class's single-use check before passing this builder to the private
            // constructor, which reads its fields directly.
            checkSingleUse();
            return new SearchRequest(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
