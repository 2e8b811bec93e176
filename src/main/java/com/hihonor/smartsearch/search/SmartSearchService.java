/*
 * Builds the per-request SearchContext that the search layer runs: it copies paging, timeout,
 * highlight and fetch settings from the SearchRequest, then attaches the query, post filter, sort,
 * aggregations and rescorers. Query DSL, plain query strings, appended queries and post filters
 * are each turned into one Lucene Query per index that holds data, keyed by index name. Each
 * per-index query is pinned to its index by a constant-score term on _index_name. Per-index work
 * fans out through TaskUtil.invokeAll on the shared executor, so results are gathered in
 * ConcurrentHashMaps. Fetch fields are resolved from the IndexForm metadata of every target index,
 * descending into nested forms.
 */
package com.hihonor.smartsearch.search;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.Operator;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.querydsl.rescore.RescoreOptions;
import com.hihonor.smartsearch.dev.querydsl.sort.FieldSort;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOrder;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.lucene.RescoreFactory;
import com.hihonor.smartsearch.mapping.IndexFormMetadata;
import com.hihonor.smartsearch.mapping.IndexFormService;
import com.hihonor.smartsearch.search.aggreate.AggregationContext;
import com.hihonor.smartsearch.search.aggreate.AggregatorFactories;
import com.hihonor.smartsearch.search.aggreate.SearchContextAggregations;
import com.hihonor.smartsearch.search.fetch.FetchFieldContext;
import com.hihonor.smartsearch.search.fetch.FieldAndFormat;
import com.hihonor.smartsearch.search.fetch.HighlightContext;
import com.hihonor.smartsearch.search.query.QueryParseContext;
import com.hihonor.smartsearch.search.query.builder.QueryDslParser;
import com.hihonor.smartsearch.search.rescore.RescoreContext;
import com.hihonor.smartsearch.search.rescore.Rescorer;
import com.hihonor.smartsearch.utils.CachedSupplier;
import com.hihonor.smartsearch.utils.CancelToken;
import com.hihonor.smartsearch.utils.SmartsearchException;
import com.hihonor.smartsearch.utils.TaskUtil;
import com.hihonor.smartsearch.utils.TimeExceededException;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.lucene.index.ExitableDirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.join.JoinUtil;
import org.apache.lucene.search.join.ScoreMode;

/**
 * 查询服务，解析query，构建SearchContext
 */
public abstract class SmartSearchService {

    /**
     * Log tag passed to every DSLog call in this class.
     */
    private static final String TAG = "Smartsearch";

    /**
     * Pairs an index and analyzer with a DSL query; equality compares the analyzer and the query's
     * hash code, and the index takes no part in equals or hashCode.
     */
    static class OptimizeQuery {
        String index;

        String analyzer;

        com.hihonor.smartsearch.dev.querydsl.Query query;

        public OptimizeQuery(String index, String analyzer, com.hihonor.smartsearch.dev.querydsl.Query query) {
            this.index = index;
            this.analyzer = analyzer;
            this.query = query;
        }

        /**
         * The instanceof check already yields false for null, so the explicit null test only
         * short-circuits earlier.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || !(o instanceof OptimizeQuery)) {
                return false;
            }
            OptimizeQuery that = (OptimizeQuery) o;
            return Objects.equals(analyzer, that.analyzer)
                    && Objects.equals(query.hashCode(), that.query.hashCode());
        }

        /**
         * Hashes analyzer and query together, so two instances that are equal under equals also
         * share a hash when their queries hash the same.
         */
        @Override
        public int hashCode() {
            return Objects.hash(analyzer, query);
        }
    }

    /**
     * 创建SearchContext全流程，主要构建：搜索、聚合等参数值。解析DSL构建Query
     */
    public static SearchContext createSearchContext(ReaderContext readerContext, String[] indices,
            SearchRequest request, CancelToken cancelToken) throws SmartsearchException {
        // Everything below runs inside one try so that any failure while building the context is
        // rethrown as a SmartsearchException or a TimeExceededException.
        try {
            // The start time is taken here and the timeout falls back to the configured default
            // when the request sets none, e.g. a timeout of 500 becomes Duration.ofMillis(500).
            SearchContext searchContext = new SearchContext(
                    readerContext,
                    indices,
                    request,
                    System.currentTimeMillis(),
                    request.timeout() != null ? Duration.ofMillis(request.timeout()) :
                            ConfigSetup.getDefaultSearchTimeOut(),
                    cancelToken);
            // Request values override configured defaults field by field; trackScores starts true
            // and is recomputed further down only when a sort is given.
            searchContext
                    .from(request.from() != null ? request.from() : ConfigSetup.getDefaultFrom())
                    .size(request.size() != null ? request.size() : ConfigSetup.getDefaultSize())
                    .minimumScore(request.minScore())
                    .timeout(request.timeout() != null ? Duration.ofMillis(request.timeout()) :
                            ConfigSetup.getDefaultSearchTimeOut())
                    .trackTotalHits(request.trackTotalHits())
                    .explain(request.explain())
                    .trackScores(true)
                    .highlight(request.highlight() != null ? new HighlightContext(
                            request.highlight().flag(), request.highlight().highlightFields(),
                            request.queryString() ,request.highlight().summaryConfig()) : null)
                    .fetchFieldContext(getFetchFieldContext(request, readerContext.shardId()))
                    .cacheSize(ConfigSetup.getDefaultCacheSize())
                    .requestCache(request.requestCache());

            // Taken once so both deferred query lambdas below share the same execution context.
            SearchExecutionContext searchExecutionContext = searchContext.searchExecutionContext();

            // 查询后过滤条件
            searchContext.postFilter(new CachedSupplier<>(() ->
                    getPostFilter(request, searchExecutionContext)));

            // 查询条件
            searchContext.query(new CachedSupplier<>(() ->
                    getParsedQuery(request, searchExecutionContext)));

            // 下发了排序条件（包括评分排序score）
            if (request.sort() != null && !request.sort().isEmpty()) {
                // One SortOptions may add several SortFields: a non-field sort adds one score
                // entry per target index.
                List<SortField> sortFieldList = new ArrayList<>();
                for (SortOptions sortOptions : request.sort()) {
                    createSortFieldList(sortFieldList, sortOptions,
                            request.index(), readerContext.shardId());
                }

                // Scores are tracked only if the resulting Sort needs them, replacing the earlier
                // trackScores(true).
                SortField[] sortFields = sortFieldList.toArray(new SortField[0]);
                searchContext.sort(new Sort(sortFields));
                searchContext.trackScores(searchContext.sort().needsScores());
            }

            // 聚合  aggregations  aggs
            searchContext.aggregations(createSearchContextAggregations(searchContext, request));

            // rescore参数，窗口基于from + size计算
            List<RescoreContext> rescoreList =
                    createRescoreContext(searchContext, searchContext.from() + searchContext.size(),
                            request.rescore());

            // The rescore list is attached only when at least one rescorer was resolved.
            if (rescoreList != null && !rescoreList.isEmpty()) {
                searchContext.rescoreContexts(rescoreList);
            }
            return searchContext;
        } catch (ExitableDirectoryReader.ExitingReaderException e) {
            // ExitableDirectoryReader throws this when reading is cut off by its timeout or cancel
            // check; it must be caught before the generic Exception clause or it would be wrapped
            // as an ordinary failure.
            throw new TimeExceededException("Create Context Failed", e);
        } catch (Exception e) {
            throw new SmartsearchException("Create Context Failed", e);
        }
    }

    /**
     * 获取解析后的Query，将下发的查询条件进行分类，分为：dsl条件（query）、拼接条件（append）、queryString条件
     */
    private static Map<String, Query> getParsedQuery(SearchRequest request,
            SearchExecutionContext searchExecutionContext) {

        // Stays empty when neither branch applies, so no indices get a query and no appends are
        // merged.
        Map<String, Query> parsedQueries = new HashMap<>();
        // 有条件格式查询
        if (request.query() != null && !searchExecutionContext.existsValueIndices().isEmpty()) {
            // 构建查询对象， query参数和indices_boost参数
            parsedQueries = getQuery(
                    request.query(), request.indicesBoost(), searchExecutionContext);
        } else if (request.queryString() != null) {// 无条件格式查询
            // Lowercased with Locale.ROOT and trimmed before splitting, e.g. "  Foo   Bar " yields
            // the terms "foo" and "bar"; a blank string yields one empty term.
            String queryString =
                    request.queryString().toLowerCase(Locale.ROOT).trim();
            String[] searchTerms = queryString.split("\\s+");
            parsedQueries = getQueryStringParse(searchTerms, request.defaultOperator(),
                    searchExecutionContext, request.indicesBoost());
        } else {
            // Reached when there is no DSL query usable against existing indices and no query
            // string.
            DSLog.wt(TAG, "not use branch in getParsedQuery");
        }

        // 拼接查询
        if (request.postAppend() != null) {
            // postAppend为索引名到查询条件的Map，构建查询对象
            Map<String, Query> appendQueriesMap = getAppendQuery(
                    request.postAppend(), request.indicesBoost(), searchExecutionContext);
            // 遍历已解析的查询，得到索引名集合
            for (String indexName : parsedQueries.keySet()) {
                // 根据indexName读取value值
                Query appendQuery = appendQueriesMap.get(indexName);
                if (appendQuery != null) {
                    // Both clauses are SHOULD, so a document matches if either the original query
                    // or the appended query matches, and scores add when both match.
                    parsedQueries.computeIfPresent(indexName, (key, value) ->
                            new BooleanQuery.Builder()
                                    .add(value, BooleanClause.Occur.SHOULD)
                                    .add(appendQuery, BooleanClause.Occur.SHOULD)
                                    .build());
                }
            }
        }

        return parsedQueries;
    }

    /**
     * 获取查询结束后的过滤条件
     */
    private static Map<String, Query> getPostFilter(SearchRequest request,
            SearchExecutionContext searchExecutionContext) {
        // Returns null rather than an empty map when the request has no post filter.
        if (request.postFilter() != null) {
            // A concurrent map because invokeAll runs the per-index lambdas in parallel and they
            // all write here.
            Map<String, Query> postFilter = new ConcurrentHashMap<>();
            TaskUtil.invokeAll(ConfigSetup.getExecutor(),
                    searchExecutionContext.existsValueIndices(), (name) -> {
                        Query postFilterQuery = getQuery(
                                name, request.postFilter(), searchExecutionContext, null);
                        // Indices whose filter parses to null are left out, since
                        // ConcurrentHashMap rejects null values.
                        if (postFilterQuery != null) {
                            postFilter.put(name, postFilterQuery);
                        }
                    });
            return postFilter;
        } else {
            DSLog.dt(TAG, "getPostFilter not acquired query, return null");
            return null;
        }
    }

    /**
     * 将keywords查询条件，按每一项keyword进行拆分后构建lucene的query，即queryString转query
     * 每个索引分别构建，拆分出的各项之间按operator取"与"或"或"
     */
    private static Map<String, Query> getQueryStringParse(
            String[] searchTerms, Operator operator,
            SearchExecutionContext searchExecutionContext, Map<String, Float> indicesBoost) {
        // Filled in parallel, one entry per index in the existing-value IndexForm map.
        Map<String, Query> subQueryMap = new ConcurrentHashMap<>();
        TaskUtil.invokeAll(ConfigSetup.getExecutor(),
                searchExecutionContext.getExistValueIndexFormMap().entrySet(), (entry) -> {
                    String indexName = entry.getKey();
                    // The per-index builder never returns null, so the put cannot fail on a null
                    // value.
                    subQueryMap.put(indexName, getQueryStringParse(
                            indexName, searchTerms, operator, searchExecutionContext,
                            entry.getValue(), indicesBoost.get(indexName)));
                });
        return subQueryMap;
    }

    /**
     * 将queryString转换为Query
     */
    private static Query getQueryStringParse(String indexName, String[] searchTerms,
            Operator operator, SearchExecutionContext searchExecutionContext,
            List<IndexForm> searchIndexForms, Float boost) {
        // Collects one clause per search term, combined by the requested operator.
        BooleanQuery.Builder lastLevelQueryBuilder = new BooleanQuery.Builder();
        for (String searchTerm : searchTerms) {
            // Per-term builder: the term's direct match and any join matches are all SHOULD, so
            // any one of them satisfies the term.
            BooleanQuery.Builder builder = new BooleanQuery.Builder();
            // Restricted to this index and to its searchable fields; empty when no form is
            // searchable.
            Query defaultQuery = getQueryStringParse(
                    searchIndexForms, indexName, searchTerm, searchExecutionContext);

            // The direct match is MUST, with MUST_NOT exclusions added below for each join form.
            BooleanQuery.Builder defaultTermQueryBuilder = new BooleanQuery.Builder();
            defaultTermQueryBuilder.add(defaultQuery, BooleanClause.Occur.MUST);

            // Only forms with a join field name add a join query and an exclusion; others
            // contribute only through the default query.
            for (IndexForm searchIndexForm : searchIndexForms) {
                String nestedPath = searchIndexForm.getJoinFieldName();
                if (nestedPath == null) {
                    /**
                     * 只有joinField字段才需要构建join查询
                     */
                    continue;
                }
                /**
                 * 不希望多索引字段匹配出来的记录在嵌套字段中命中
                 * 比如：多索引f1有字段a、b；f2有字段a。如果f2:a没有命中，但由于f1与f2使用_uid联系起来的，f1:a命中了，f1:b也会跟着命中。
                 * 希望f1的b字段不要跟着f1命中
                 */
                defaultTermQueryBuilder.add(new ConstantScoreQuery(
                                new TermQuery(new Term("_field_names",
                                        searchIndexForm.getIndexFieldName()))),
                        BooleanClause.Occur.MUST_NOT);
                try {
                    // Collects values of the form's field from documents matching the term, then
                    // matches documents whose join field holds one of those values, without join
                    // scoring.
                    Query join = JoinUtil.createJoinQuery(
                            searchIndexForm.getIndexFieldName(), false, nestedPath,
                            defaultQuery, searchExecutionContext.getSearcher(),
                            ScoreMode.None);

                    builder.add(join, BooleanClause.Occur.SHOULD);
                } catch (IOException e) {
                    // A failed join is logged and skipped; the term can still match through the
                    // direct clause.
                    DSLog.et(TAG, "create join query occur error: %s", e.getMessage());
                }
            }

            // Added after all joins, so the direct match is the last SHOULD clause of the term.
            builder.add(defaultTermQueryBuilder.build(), BooleanClause.Occur.SHOULD);
            // Only Operator.Or makes terms optional; any other value, null included, requires
            // every term, e.g. "foo bar" with And needs both.
            BooleanClause.Occur occur = (operator == Operator.Or)
                    ? BooleanClause.Occur.SHOULD : BooleanClause.Occur.MUST;
            lastLevelQueryBuilder.add(builder.build(), occur);
        }

        // The boost wraps the whole combined query for this index, not each term.
        if (boost != null) {
            return new BoostQuery(lastLevelQueryBuilder.build(), boost);
        } else {
            return lastLevelQueryBuilder.build();
        }
    }

    /**
     * Builds the index-restricted default query for one term across every searchable field of the
     * index.
     */
    private static Query getQueryStringParse(List<IndexForm> searchIndexForms, String indexName,
            String searchTerm, SearchExecutionContext searchExecutionContext) {
        // 创建Lucene中的Query对象
        BooleanQuery.Builder booleanQueryBuilder = new BooleanQuery.Builder();
        // An empty BooleanQuery matches no documents, so an index without forms contributes no
        // hits.
        if (searchIndexForms == null || searchIndexForms.isEmpty()) {
            return booleanQueryBuilder.build();
        }

        // Only forms marked searchable are queried; if none are, the empty query is returned.
        List<String> searchFields = new ArrayList<>();
        for (IndexForm form : searchIndexForms) {
            if (form.isSearch()) {
                searchFields.add(form.getIndexFieldName());
            }
        }
        if (!searchFields.isEmpty()) {
            // The term goes through the DSL parser as a defaults query named "default", with the
            // term also given to the parse context.
            Query defaultsQuery = QueryDslParser.parseQuery(
                    com.hihonor.smartsearch.dev.querydsl.Query.of(queryBuilder -> queryBuilder.defaults(
                            defaultsBuilder -> defaultsBuilder.query(searchTerm).fields(searchFields)
                                    .queryName("default"))),
                    new QueryParseContext(indexName, searchExecutionContext, searchTerm));

            // The constant-score term pins matches to this index without letting term statistics
            // affect the score.
            booleanQueryBuilder.add(
                    new ConstantScoreQuery(new TermQuery(new Term("_index_name", indexName))),
                    BooleanClause.Occur.MUST);
            booleanQueryBuilder.add(defaultsQuery, BooleanClause.Occur.MUST);
        }

        return booleanQueryBuilder.build();
    }

    /**
     * 获取拼接条件的查询对象
     */
    private static Map<String, Query> getAppendQuery(
            Map<String, com.hihonor.smartsearch.dev.querydsl.Query> postAppend,
            Map<String, Float> indicesBoost, SearchExecutionContext searchExecutionContext) {
        // Written from parallel tasks, hence the concurrent map.
        Map<String, Query> subQueryMap = new ConcurrentHashMap<>();
        // 遍历postAppend，为存在数据的索引构建查询
        TaskUtil.invokeAll(ConfigSetup.getExecutor(), postAppend.entrySet(), (entry) -> {
            String indexName = entry.getKey();
            // Appends for indices without data are skipped before any parsing.
            if (!searchExecutionContext.existsValueIndices().contains(indexName)) {
                return;
            }
            // Each index's own boost from indicesBoost is applied, or none when absent.
            Query subQuery = getQuery(entry.getKey(), entry.getValue(),
                    searchExecutionContext, indicesBoost.get(indexName));
            if (subQuery != null) {
                subQueryMap.put(indexName, subQuery);
            }
        });
        return subQueryMap;
    }

    /**
     * 根据query条件得到对应的Lucene中的查询条件对象
     */
    private static Map<String, Query> getQuery(com.hihonor.smartsearch.dev.querydsl.Query query,
            Map<String, Float> indicesBoost, SearchExecutionContext searchExecutionContext) {
        // One entry per data-holding index, filled concurrently; indices whose query parses to
        // null are absent.
        Map<String, Query> subQueryMap = new ConcurrentHashMap<>();
        // 遍历存在索引集合，构建对应的查询
        TaskUtil.invokeAll(ConfigSetup.getExecutor(),
                searchExecutionContext.existsValueIndices(), (name) -> {
                    // The same DSL query is parsed separately for each index so field resolution
                    // follows that index's mapping.
                    Query subQuery = getQuery(name, query, searchExecutionContext,
                            indicesBoost.get(name));
                    if (subQuery != null) {
                        subQueryMap.put(name, subQuery);
                    }
                });
        return subQueryMap;
    }

    /**
     * 根据query条件得到对应的Lucene中的查询条件对象
     */
    private static Query getQuery(String indexName, com.hihonor.smartsearch.dev.querydsl.Query query,
            SearchExecutionContext searchExecutionContext, Float boost) {
        // Parsing is tied to the index through QueryParseContext.
        Query parsedQuery = QueryDslParser.parseQuery(query,
                new QueryParseContext(indexName, searchExecutionContext));
        // A null parse result passes through as null so callers can leave the index out.
        if (parsedQuery != null) {
            BooleanQuery.Builder builder = new BooleanQuery.Builder();
            // Both clauses are MUST: the document must belong to this index and match the parsed
            // query.
            builder.add(
                    new ConstantScoreQuery(new TermQuery(new Term("_index_name", indexName))),
                    BooleanClause.Occur.MUST);
            // 有boost时用BoostQuery包裹解析后的查询
            if (boost != null) {
                // Only the parsed query is boosted, so the index clause keeps a constant score.
                builder.add(new BoostQuery(parsedQuery, boost.floatValue()), BooleanClause.Occur.MUST);
            } else {
                builder.add(parsedQuery, BooleanClause.Occur.MUST);
            }
            return builder.build();
        }
        return null;
    }


    /**
     * 解析aggs中复杂场景聚合创建
     */
    private static SearchContextAggregations createSearchContextAggregations(SearchContext context,
            SearchRequest request) throws SmartsearchException {
        // Returns null instead of an empty aggregation holder when no aggregations are requested.
        if (request.aggregations().isEmpty()) {
            return null;
        }

        // Built on the full search context so aggregators see its settings.
        AggregationContext aggregationContext = new AggregationContext(context);

        return new SearchContextAggregations(AggregatorFactories.build(b ->
                b.aggregators(request.aggregations()), aggregationContext, null));
    }

    /**
     * 创建rescore参数
     */
    public static List<RescoreContext> createRescoreContext(SearchContext context,
            int from, List<RescoreOptions> rescoreArr) {
        // Always returns a list, never null; the caller attaches it only when non-empty.
        List<RescoreContext> rescores = new ArrayList<>();
        // 获取Rescore工厂
        RescoreFactory rescoreFactory = ConfigSetup.getRescoreFactory();
        // Rescore工厂空则直接返回
        if (rescoreFactory == null) {
            DSLog.dt(TAG, "RescoreFactory is null!");
            // Without a factory no rescore type can be resolved, so every option is ignored.
            return rescores;
        }
        // Rescore参数为空则直接返回
        if (rescoreArr == null) {
            DSLog.dt(TAG, "The rescore parameter is not set in the search request");
            return rescores;
        }
        // 遍历所有的Rescore参数进行解析
        for (RescoreOptions rescoreOptions : rescoreArr) {
            // Entries missing a window size, type or position flag are skipped, not rejected.
            if (rescoreOptions == null || rescoreOptions.getWindowSize() == null
                    || rescoreOptions.getRescoreType() == null
                    || rescoreOptions.getAbsolutePosition() == null) {
                DSLog.it(TAG, "Invalid rescoreOptions configuration");
                continue;
            }
            int window_size;
            // 是否是相对位置窗口，如果是则加from得到绝对位置窗口
            if (!rescoreOptions.getAbsolutePosition()) {
                // Relative window: with from + size of 30 and a window size of 50, rescoring
                // covers the first 80 hits; an absolute window of 50 stays 50.
                window_size = from + rescoreOptions.getWindowSize();
            } else {
                window_size = rescoreOptions.getWindowSize();
            }

            // 通过Rescore名称查询工厂中对应的Rescore对象
            Rescorer rescorer = rescoreFactory.getRescore(rescoreOptions.getRescoreType());
            // Types unknown to the factory are dropped silently; the order of the remaining
            // options is kept.
            if (rescorer != null) {
                rescores.add(new RescoreContext(window_size, rescorer, context,
                        rescoreOptions.getRescoreType(), rescoreOptions.getRescoreArg()));
            }
        }
        return rescores;
    }


    /**
     * 生成field和field对应的indexForm映射，储存到FetchFieldContext中，用于fetch过程
     */
    private static FetchFieldContext getFetchFieldContext(
            SearchRequest request, String shardId) {

        // A null or empty index list still yields a context, just with no field metadata.
        List<String> indices = request.index();
        if (indices == null || indices.isEmpty()) {
            DSLog.wt(TAG, "search target index is empty");
            indices = Collections.emptyList();
        }

        // Forms of all target indices are merged; a field name present in several indices keeps
        // the form of the last index listed.
        Map<String, IndexForm> indexFormMap = new HashMap<>();
        // 取出目标索引的indexForm数据
        for (String indexName : indices) {
            IndexFormMetadata indexFormMetadata =
                    IndexFormService.getIndexFormMetadata(indexName, shardId);
            if (indexFormMetadata == null) {
                continue;
            }
            // Indices without metadata for this shard are skipped.
            indexFormMap.putAll(indexFormMetadata.getIndexFormMap());
        }

        // A set, so fields reached by several paths are listed once and in no fixed order.
        Set<String> storedFields = new HashSet<>();
        // storedFields为空，则将所有有fetch设置的字段输出
        if (request.storedFields() == null || request.storedFields().isEmpty()) {
            // No requested fields: every field whose fetch setting is not false is output, nested
            // ones recursively.
            fillIndexFormFetchField(indexFormMap, "", storedFields);
        } else {
            // 所有嵌套字段输出
            fillAllNestedFields(indexFormMap, "", storedFields);

            // Explicit fields are resolved after all nested paths have been added.
            for (String field : request.storedFields()) {
                if (TextUtils.isEmpty(field)) {
                    continue;
                }
                // A dotted name is walked one segment at a time through nested forms, e.g. "a.b"
                // descends into nested field a and then resolves b there.
                String[] nestedFields = field.split("\\.");
                Map<String, IndexForm> nestedIndexFormMap = indexFormMap;
                String prefixNestedField = "";

                for (int i = 0; i < nestedFields.length; i++) {
                    String nestedFieldName = nestedFields[i];
                    // Only the last segment adds fields; earlier segments just move the map and
                    // prefix down.
                    if (i == nestedFields.length - 1) {// 最内部的field
                        fillIndexFormFetchField(
                                nestedIndexFormMap, nestedFieldName, prefixNestedField, storedFields);
                    } else if (nestedIndexFormMap.containsKey(nestedFieldName)
                            && nestedIndexFormMap.get(nestedFieldName).isNested()) {
                        // 处理嵌套field
                        nestedIndexFormMap = nestedIndexFormMap.get(
                                nestedFieldName).getNestedIndexFormMap();
                        // A segment that is missing or not nested leaves map and prefix unchanged,
                        // so the walk continues at the same level.
                        prefixNestedField =
                                IndexFormService.getNestedField(prefixNestedField, nestedFieldName);
                    }
                }
            }
        }
        // 将高亮字段加入storedFields
        if (request.highlight() != null && request.highlight().highlightFields() != null) {
            // Highlight fields are added by name with no mapping check.
            storedFields.addAll(request.highlight().highlightFields());
        }

        // Every field is given a null format.
        List<FieldAndFormat> fetchFields = storedFields.stream().map(
                s -> new FieldAndFormat(s, null)).collect(Collectors.toList());
        return new FetchFieldContext(fetchFields, indexFormMap);
    }

    /**
     * 把所有的nested字段都放入storedFields集合中，nested默认需要输出。
     */
    private static void fillAllNestedFields(
            Map<String, IndexForm> indexFormMap, String prefixNestedField, Set<String> storedFields) {
        // Null inputs are ignored rather than raising an error.
        if (indexFormMap == null || storedFields == null) {
            return;
        }
        // Only nested forms are added; leaf fields are left to the explicit field list.
        for (IndexForm item : indexFormMap.values()) {
            if (item.isNested()) {
                String nestedField = IndexFormService.getNestedField(
                        prefixNestedField, item.getIndexFieldName());
                // The nested path is added before recursing, so parents precede their children in
                // traversal.
                storedFields.add(nestedField);
                fillAllNestedFields(item.getNestedIndexFormMap(), nestedField, storedFields);
            }
        }
    }

    /**
     * 处理有"."指向的内嵌字段
     * 将内嵌字段填入结果集合中
     *
     * @param indexFormMap         父一层Field的映射关系
     * @param nestedFieldName      当前内部Field名称
     * @param prefixNestedField    上一层的嵌套字段路径
     * @param storedFields         结果内嵌字段
     */
    private static void fillIndexFormFetchField(Map<String, IndexForm> indexFormMap,
            String nestedFieldName, String prefixNestedField, Set<String> storedFields) {
        // Nothing is added for null inputs or for a name not found at this level.
        if (indexFormMap == null || nestedFieldName == null || storedFields == null) {
            return;
        }
        // 处理父一层嵌套内部字段
        if (indexFormMap.containsKey(nestedFieldName)) {
            // 获得当前字段的信息
            IndexForm currIndexForm = indexFormMap.get(nestedFieldName);
            // Naming a nested field outputs all fetchable fields beneath it under the extended
            // prefix.
            if (currIndexForm.isNested()) {
                prefixNestedField =
                        IndexFormService.getNestedField(prefixNestedField,
                                currIndexForm.getIndexFieldName());
                fillIndexFormFetchField(currIndexForm.getNestedIndexFormMap(),
                        prefixNestedField, storedFields);
            } else {
                // A plain field is output with the current nested prefix.
                storedFields.add(IndexFormService.getNestedField(
                        prefixNestedField, currIndexForm.getIndexFieldName()));
            }
        }
    }

    /**
     * 通过嵌套映射与指向的嵌套字段，筛选指定的字段出来存入结果集合中
     *
     * @param indexFormMap         字段映射关系
     * @param prefixNestedField    上一层嵌套字段路径
     * @param indexFormFetchFields 筛选结果字段集合
     */
    private static void fillIndexFormFetchField(Map<String, IndexForm> indexFormMap,
            String prefixNestedField, Set<String> indexFormFetchFields) {
        // Null inputs end the recursion quietly.
        if (indexFormMap == null || indexFormFetchFields == null) {
            return;
        }
        // 遍历字段映射关系
        for (IndexForm indexForm : indexFormMap.values()) {
            /**
             * 排除fetch为false的字段
             * 其中null和true均需要输出
             */
            if (indexForm.getFetch() != null && !indexForm.getFetch().isFetch()) {
                // A fetch of false drops the field and, through this continue, everything nested
                // under it.
                continue;
            }

            // The field's path is added even when it is nested, then its children follow.
            indexFormFetchFields.add(IndexFormService.getNestedField(
                    prefixNestedField, indexForm.getIndexFieldName()));
            // 嵌套字段，需要再取一层字段填入
            if (indexForm.isNested()) {
                fillIndexFormFetchField(indexForm.getNestedIndexFormMap(),
                        IndexFormService.getNestedField(prefixNestedField,
                                indexForm.getIndexFieldName()), indexFormFetchFields);
            }
        }
    }

    /**
     * 根据索引mapping设置，创建SortField集合
     */
    public static void createSortFieldList(List<SortField> sortFieldList, SortOptions sortOptions,
            List<String> indices, String shardId) {
        // Tried index by index; for a field sort the first index whose mapping holds the field
        // decides the sort type.
        for (String index : indices) {
            // Any kind other than "field" adds a score sort for every index, e.g. two indices add
            // SortField.FIELD_SCORE twice.
            if (!"field".equals(sortOptions.kind().jsonValue())) {
                sortFieldList.add(SortField.FIELD_SCORE);
                continue;
            }

            // Read only for field sorts; the kind check above keeps this off other kinds.
            FieldSort fieldSort = sortOptions.fieldSort();
            String sortField = fieldSort.field();
            IndexFormMetadata indexFormMetadata =
                    IndexFormService.getIndexFormMetadata(index, shardId);
            if (indexFormMetadata == null) {
                continue;
            }

            // Only top-level forms are searched, so a dotted nested path is not found here.
            IndexForm indexForm = indexFormMetadata.getIndexFormMap().
                    getOrDefault(sortField, null);

            // An index lacking the field is skipped; if no index has it, no sort entry is added.
            if (indexForm == null) {
                continue;
            }

            // The type comes from the form's type mask of the first matching index.
            SortField.Type sortType = getSortFieldType(indexForm.getIndexFiledTypeMask());
            // Descending order becomes a reversed Lucene sort; every other order sorts ascending.
            boolean isReverse = fieldSort.order() == SortOrder.DESC;

            sortFieldList.add(new SortField(sortField, sortType, isReverse));
            // Stops after the first match so each field sort adds at most one SortField.
            break;
        }
    }

    /**
     * Bits are tested in a fixed order and the first set bit decides, e.g. a mask with both 0x400
     * and 0x800 set gives LONG; a mask with none of the tested bits gives STRING.
     */
    private static SortField.Type getSortFieldType(int indexFiledTypeMask) {
        // 根据字段类型掩码选择排序类型
        if ((0x400 & indexFiledTypeMask) == 0x400) {
            return SortField.Type.LONG;
        } else if ((0x800 & indexFiledTypeMask) == 0x800) {
            return SortField.Type.FLOAT;
        } else if ((0x1000 & indexFiledTypeMask) == 0x1000) {
            return SortField.Type.DOUBLE;
        } else if ((0x4000 & indexFiledTypeMask) == 0x4000) {
            return SortField.Type.LONG;
        } else {
            return SortField.Type.STRING;
        }
    }
}
