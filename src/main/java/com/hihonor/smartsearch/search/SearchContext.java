/*
 * Holds the state of one shard-level search request. The constructor acquires a MultiIndexReader
 * through ReaderContext, builds one ContextIndexSearcher over it and one per index that returned a
 * reader, then creates the SearchExecutionContext; acquisition failures become
 * IndexFormNotFoundException or SmartsearchException. Callers then set paging, sort, rescoring,
 * aggregations, highlighting and query suppliers through chained setters, and run preProcess,
 * which ensures a per-index query map exists and evaluates the query and post filter suppliers.
 * Later phases read these settings, share queryResult and the collector and fetch sub-phase maps,
 * get per-index rewritten queries from rewrittenQuery, and poll throwIfTimeout against the
 * deadline fixed at construction.
 */
package com.hihonor.smartsearch.search;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.SearchResponse;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.TimeRecorder;
import com.hihonor.smartsearch.dev.util.TimeTracker;
import com.hihonor.smartsearch.lucene.query.MatchAllMainDocsQuery;
import com.hihonor.smartsearch.lucene.query.TwoPhaseQuery;
import com.hihonor.smartsearch.mapping.MultiIndexReader;
import com.hihonor.smartsearch.search.aggreate.QueryCollector;
import com.hihonor.smartsearch.search.aggreate.SearchContextAggregations;
import com.hihonor.smartsearch.search.fetch.FetchFieldContext;
import com.hihonor.smartsearch.search.fetch.FetchSubPhase;
import com.hihonor.smartsearch.search.fetch.HighlightContext;
import com.hihonor.smartsearch.search.query.ExplainQuery;
import com.hihonor.smartsearch.search.query.QueryPhaseExecutionException;
import com.hihonor.smartsearch.search.rescore.RescoreContext;
import com.hihonor.smartsearch.utils.CachedSupplier;
import com.hihonor.smartsearch.utils.CancelToken;
import com.hihonor.smartsearch.utils.CancelableQueryTimeout;
import com.hihonor.smartsearch.utils.IndexFormNotFoundException;
import com.hihonor.smartsearch.utils.SmartsearchException;
import com.hihonor.smartsearch.utils.TimeExceededException;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.QueryTimeout;
import org.apache.lucene.search.BM25SimilarityWrapper;
import org.apache.lucene.search.ContextIndexSearcher;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;

/**
 * SearchContext
 *
 */
public class SearchContext extends ObjectBuilderBase<SearchContext>
        implements IProcessContext, ITimeoutThrowable {

    /**
     * 追踪所有hit
     */
    public static final int TRACK_TOTAL_HITS_ACCURATE = Integer.MAX_VALUE;

    /**
     * 不追踪命中
     */
    public static final int TRACK_TOTAL_HITS_DISABLED = -1;

    /**
     * 默认追踪到1w命中
     */
    public static final int DEFAULT_TRACK_TOTAL_HITS_UP_TO = 10000;

    private static final String TAG = "SearchContext";

    /**
     * Collects the query-phase results that are not documents; one builder is shared by every
     * phase that reads this context.
     */
    private final SearchResponse.Builder queryResult;

    /**
     * Query-phase collector factories keyed by class. The live map is handed out, so callers
     * register entries in it directly.
     */
    private final Map<Class<?>, Supplier<QueryCollector>> queryCollectors;

    /**
     * One fetch sub-phase instance per class, filled on demand by getFetchSubPhase.
     */
    private final Map<Class<?>, FetchSubPhase> fetchSubPhases;

    /**
     * Source of the refresh flag, explain options, cache key, topHits flag and time recorder.
     */
    private final SearchRequest shardSearchRequest;
    /**
     * Changed only by trackTotalHits, to Integer.MAX_VALUE or -1; until then it is 0.
     */
    private int trackTotalHitsUpTo;
    private Duration timeout;
    private int size;
    private int from;
    private FetchFieldContext fetchFieldContext;
    /**
     * Version of the acquired MultiIndexReader. It feeds cacheKey, so cached results are tied to
     * the reader they came from.
     */
    private long indexVersion = 0;
    private int cacheSize;
    private boolean requestCache;
    private SearchContextAggregations aggregations;
    /**
     * Built once in the constructor from the timeout at that moment and the cancel token. A later
     * call to timeout(Duration) does not move this deadline; it only changes the value reported in
     * the timeout message.
     */
    private final QueryTimeout queryTimeout;
    private Float minimumScore;
    private List<RescoreContext> rescoreContexts;
    private ScoreDoc searchAfter;
    private Sort sort;

    private boolean trackScores;

    /**
     * Holds only indices that returned a reader, so lookups for any other name give null.
     */
    private final Map<String, ContextIndexSearcher> subSearchers;

    private final String[] acquireIndices;

    /**
     * Searches across the combined reader of all acquired indices.
     */
    private final ContextIndexSearcher searcher;

    private final SearchExecutionContext searchExecutionContext;

    /**
     * Per-index main queries. preProcess installs a match-all default when this is absent or
     * yields nothing.
     */
    private CachedSupplier<Map<String, Query>> query;

    private CachedSupplier<Map<String, Query>> postFilter;

    /**
     * Created on first use by rewrittenQuery and filled once per index.
     */
    private Map<String, Query> rewriteQueries;

    private Query rewriteQuery;

    private boolean explain;

    private List<ExplainQuery>[] explanationCache;

    /**
     * The start time passed to the constructor, not measured here.
     */
    private final long relativeTimeInMillis;

    private HighlightContext highlightContext;

    private TwoPhaseQuery twoPhaseQuery;

    /**
     * Per-index read status taken from the MultiIndexReader at construction.
     */
    private final Map<String, String> indexReaderErrorMessage;

    /**
     * 构造函数
     *
     * @param readerContext      读取上下文
     * @param acquireIndices     获取的IndexReader
     * @param shardSearchRequest 查询请求
     * @param startTime          开始时间
     * @param timeout            超时时间
     * @param cancelToken        取消查询的Token
     */
    public SearchContext(ReaderContext readerContext, String[] acquireIndices,
        SearchRequest shardSearchRequest, long startTime, Duration timeout,
        CancelToken cancelToken) throws SmartsearchException {
        this.timeout = timeout;
        this.relativeTimeInMillis = startTime;

        this.queryResult = new SearchResponse.Builder();
        this.queryCollectors = new HashMap<>();
        this.fetchSubPhases = new HashMap<>();
        this.rescoreContexts = new ArrayList<>();

        this.shardSearchRequest = shardSearchRequest;
        // timeout must be non-null here because toMillis is called on it. The resulting
        // QueryTimeout is also handed to the reader acquisition below.
        queryTimeout = new CancelableQueryTimeout(timeout.toMillis(), cancelToken);
        subSearchers = new HashMap<>();
        this.acquireIndices = acquireIndices;
        try {
            long readerGetStartTime = System.currentTimeMillis();
            ReaderContext checkedContext = ApiTypeHelper.requireNonNull(readerContext, this, "reader context");
            // The request's refresh flag decides whether the reader is refreshed on acquisition.
            final IndexReader reader =
                checkedContext
                    .acquireReader(acquireIndices, queryTimeout, shardSearchRequest.isRefreshIndex());
            // The SearcherConfig held by the ReaderContext is changed before the searchers below
            // are built with it. Each construction resets its similarity to a new
            // BM25SimilarityWrapper and copies in the request's explain options. A null config
            // skips this step.
            if (checkedContext.searcherConfig() != null) {
                checkedContext.searcherConfig()
                    .similarity(new BM25SimilarityWrapper())
                    .explainOptions(shardSearchRequest.explainOptions());
            }
            // Any other reader type raises a RuntimeException, which the catch below rethrows as
            // SmartsearchException.
            if (!(reader instanceof MultiIndexReader)) {
                // 能获取到索引目录，MultiIndexReader一定不为空，用于内部出错
                throw new RuntimeException("index reader type not expect, must MultiIndexReader");
            }
            indexVersion = ((MultiIndexReader) reader).getVersion();
            indexReaderErrorMessage = ((MultiIndexReader) reader).getIndexReaderStatus();
            // An index whose reader is null gets no sub-searcher, so subSearcher and
            // rewrittenQuery return null for it.
            for (String index : acquireIndices) {
                IndexReader indexReader = ((MultiIndexReader) reader).getIndexReader(index);
                if (indexReader != null) {
                    subSearchers.put(index, new ContextIndexSearcher(
                        indexReader, ConfigSetup.getExecutor(),
                        checkedContext.searcherConfig()));
                }
            }
            long end = System.currentTimeMillis();
            DSLog.dt(TAG, "acquireReader cost:" + (end - readerGetStartTime));
            searcher =
                new ContextIndexSearcher(
                    reader, ConfigSetup.getExecutor(), checkedContext.searcherConfig());
        } catch (IndexNotFoundException indexNotFoundException) {
            throw new IndexFormNotFoundException(acquireIndices,
                "acquireReader failed: " + indexNotFoundException);
        } catch (IOException | RuntimeException e) {
            throw new SmartsearchException("acquireReader failed", e);
        }
        // Built outside the try, so a failure here is not wrapped. TimeTracker measures the
        // creation under this tag.
        searchExecutionContext = TimeTracker.ofDMillis(() -> new SearchExecutionContext(searcher,
            acquireIndices, readerContext.shardId(), shardSearchRequest),
                TAG, "create execute context");
    }

    /**
     * 获取索引读取异常信息
     *
     * @return 获取索引读取异常信息
     */
    public Map<String, String> getIndexReaderErrorMessage() {
        return indexReaderErrorMessage;
    }

    /**
     * 获取SearchExecutionContext
     *
     * @return SearchExecutionContext
     */
    public SearchExecutionContext searchExecutionContext() {
        return searchExecutionContext;
    }

    /**
     * 获取ContextIndexSearcher
     *
     * @return ContextIndexSearcher
     */
    public ContextIndexSearcher searcher() {
        return searcher;
    }

    /**
     * 获取Sub ContextIndexSearcher
     *
     * @return Sub ContextIndexSearcher
     */
    public ContextIndexSearcher subSearcher(String index) {
        // Returns null for indices that had no reader at construction.
        return subSearchers.get(index);
    }

    /**
     * 获取所有Sub ContextIndexSearcher
     *
     * @return Sub ContextIndexSearcher
     */
    public Map<String, ContextIndexSearcher> subSearchers() {
        return subSearchers;
    }

    /**
     * query阶段结果
     *
     * @return 非文档的分析阶段结果
     */
    public SearchResponse.Builder queryResult() {
        return queryResult;
    }

    /**
     * from分页 查询结果起始位置
     *
     * @return from分页
     */
    public int from() {
        return from;
    }

    /**
     * size分页 查询返回结果大小
     *
     * @return size分页
     */
    public int size() {
        return size;
    }

    /**
     * cacheSize分页 查询返回结果大小
     *
     * @return cacheSize分页
     */
    public int cacheSize() {
        return cacheSize;
    }

    /**
     * request cache
     * @return boolean
     */
    public boolean requestCache() {
        return requestCache;
    }

    /**
     * 缓存key
     * @return hash code
     */
    public int cacheKey() {
        // Combines the request's cache key with indexVersion, so the same request against a newer
        // reader version gets a different key.
        return Objects.hash(shardSearchRequest.getCacheKey(), indexVersion);
    }

    /**
     * query size
     * @return size
     */
    public int collectSize() {
        // With caching on, collects enough hits for both the page and the cache. from=20, size=10,
        // cacheSize=100 gives 100, while cacheSize=5 gives 30. Without caching the result is just
        // from+size, here 30.
        if (requestCache) {
            return Math.max(from + size, cacheSize);
        }
        return from + size;
    }

    /**
     * 获取重写后的query
     *
     * @return 重写且缓存后的query
     */
    public Query rewrittenQuery(String index) {
        // Throws when the query supplier yields null. Evaluating query() here also requires a
        // query supplier to be set.
        if (query() == null) {
            throw new IllegalStateException("preProcess must be called first");
        }
        if (rewriteQueries == null) {
            rewriteQueries = new ConcurrentHashMap<>();
        }
        // Each index is rewritten once against its own sub-searcher and cached. With no
        // sub-searcher or no query for the index the function returns null, which
        // ConcurrentHashMap does not store, so the lookup runs again on the next call.
        return rewriteQueries.computeIfAbsent(index, (key) -> {
            IndexSearcher subSearcher = subSearcher(index);
            Query query = query().get(index);
            if (subSearcher != null && query != null) {
                try {
                    return subSearcher.rewrite(query);
                } catch (IOException e) {
                    // An IOException from rewrite is rethrown unchecked, so it escapes
                    // computeIfAbsent and nothing is cached for that index.
                    throw new SmartsearchException("rewrite failed", e);
                }
            }
            return null;
        });
    }

    /**
     * 查询请求
     *
     * @return SearchRequest
     */
    public SearchRequest searchRequest() {
        return shardSearchRequest;
    }

    /**
     * 获取索引集当前版本号
     * @return long
     */
    public long indexVersion() {
        return indexVersion;
    }

    /**
     * 查询语句
     *
     * @return Query
     */
    public Map<String, Query> query() {
        // Evaluates the installed supplier, so it throws NullPointerException if none was set and
        // preProcess has not run.
        return query.get();
    }

    /**
     * 过滤语句，不影响score计算或聚合
     *
     * @return 过滤语句
     */
    public Map<String, Query> postFilter() {
        // Unlike query(), nothing installs a default here, so a post filter supplier must be set
        // before this is called.
        return postFilter.get();
    }

    /**
     * 查询语句的查询结果收集器
     * @return Map Collector
     */
    public Map<Class<?>, Supplier<QueryCollector>> queryCollectors() {
        return queryCollectors;
    }

    /**
     * 最小分数
     * @return Float 最小分数
     */
    public Float minimumScore() {
        return minimumScore;
    }

    /**
     * 超时配置
     * @return Duration 超时
     */
    public Duration timeout() {
        return timeout;
    }

    /**
     * 搜索请求时间
     * @return 搜索请求时间 millis
     */
    public long relativeTimeInMillis() {
        return relativeTimeInMillis;
    }

    /**
     * 聚合
     * @return SearchContextAggregations
     */
    public SearchContextAggregations aggregations() {
        return aggregations;
    }

    /**
     * 获取排序器
     * @return Sort 排序器
     */
    public Sort sort() {
        return sort;
    }

    /**
     * 可追踪的命中总数
     * @return int
     */
    public int trackTotalHitsUpTo() {
        return trackTotalHitsUpTo;
    }

    /**
     * 二次排序上下文
     * @return List of RescoreContext
     */
    public List<RescoreContext> rescore() {
        return rescoreContexts;
    }

    /**
     * 是否有二次排序
     * @return boolean
     */
    public boolean hasRescore() {
        // A null list and an empty list both mean no rescoring.
        return rescoreContexts != null && !rescoreContexts.isEmpty();
    }

    /**
     * 是否获取中心文档
     * @return boolean
     */
    public boolean topHits() {
        return shardSearchRequest.topHits();
    }

    /**
     * 获取起始位置文档
     * @return ScoreDoc 排序后的起始位置文档
     */
    public ScoreDoc searchAfter() {
        return searchAfter;
    }

    /**
     * 是否需要追踪分数
     * @return boolean
     */
    public boolean trackScores() {
        return trackScores;
    }

    /**
     * 需要查询的字段
     * @return FetchFieldContext
     */
    public FetchFieldContext fetchFieldContext() {
        return fetchFieldContext;
    }

    /**
     * 此方法必须第一个调用，不能跟builder模式在一起，因为该preprocess有大量操作
     */
    @Override
    public void preProcess() {
        try {
            // A default is installed when no supplier was set, when it yields null, or when it
            // yields an empty map; evaluating query() in this test already runs a supplied one.
            // The default gives every acquired index a MatchAllMainDocsQuery, so [a, b] becomes
            // {a: match-all, b: match-all}. It yields an empty map when acquireIndices is null.
            if (query == null || query() == null || query().isEmpty()) {
                query =
                    new CachedSupplier<>(
                        () -> {
                            Map<String, Query> queryMap = new HashMap<>();
                            if (acquireIndices != null) {
                                for (String index : acquireIndices) {
                                    queryMap.put(index, new MatchAllMainDocsQuery());
                                }
                            }
                            return queryMap;
                        });
            }

            // 基础查询
            query();
            // 过滤查询
            postFilter();

        } catch (RuntimeException ex) {
            // Any runtime failure while building the query or post filter, including a missing
            // post filter supplier, surfaces as QueryPhaseExecutionException.
            throw new QueryPhaseExecutionException("dsl query convert", ex);
        }
    }

    /**
     * 聚合
     * @param aggregations 聚合
     * @return SearchContext
     */
    public SearchContext aggregations(SearchContextAggregations aggregations) {
        this.aggregations = aggregations;
        return this;
    }

    /**
     * 需要查询的字段
     * @param fetchFieldContext 需要查询的字段
     * @return SearchContext
     */
    public SearchContext fetchFieldContext(FetchFieldContext fetchFieldContext) {
        this.fetchFieldContext = fetchFieldContext;
        return this;
    }

    /**
     * 是否需要追踪分数
     * @param trackScores 是否需要追踪分数
     * @return SearchContext
     */
    public SearchContext trackScores(boolean trackScores) {
        this.trackScores = trackScores;
        return this;
    }

    /**
     * 起始位置文档
     * @param searchAfter 起始位置文档
     * @return SearchContext
     */
    public SearchContext searchAfter(ScoreDoc searchAfter) {
        this.searchAfter = searchAfter;
        return this;
    }

    /**
     * 排序器
     * @param sort 排序器
     * @return SearchContext
     */
    public SearchContext sort(Sort sort) {
        this.sort = sort;
        return this;
    }

    /**
     * 起始返回结果索引
     * @param from 起始返回结果索引
     * @return SearchContext
     */
    public SearchContext from(int from) {
        this.from = from;
        return this;
    }

    /**
     * 返回结果大小
     * @param size 返回结果大小
     * @return SearchContext
     */
    public SearchContext size(int size) {
        this.size = size;
        return this;
    }

    /**
     * cacheSize query size
     * @param cacheSize cacheSize query size
     * @return SearchContext
     */
    public SearchContext cacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
        return this;
    }

    /**
     * cache request
     * @param requestCache cache request
     * @return SearchContext
     */
    public SearchContext requestCache(boolean requestCache) {
        this.requestCache = requestCache;
        return this;
    }

    /**
     * 基础查询
     * @param query 基础查询
     * @return SearchContext
     */
    public SearchContext query(CachedSupplier<Map<String, Query>> query) {
        this.query = query;
        return this;
    }

    /**
     * 过滤查询
     * @param postFilter 过滤查询
     * @return SearchContext
     */
    public SearchContext postFilter(CachedSupplier<Map<String, Query>> postFilter) {
        this.postFilter = postFilter;
        return this;
    }

    /**
     * 最小分数
     * @param minimumScore 最小分数
     * @return SearchContext
     */
    public SearchContext minimumScore(Float minimumScore) {
        this.minimumScore = minimumScore;
        return this;
    }

    /**
     * @param timeout 超时时间
     * @return SearchContext
     */
    public SearchContext timeout(Duration timeout) {
        // Changes only the duration reported by timeout() and in the timeout message; the deadline
        // in queryTimeout stays as built.
        this.timeout = timeout;
        return this;
    }

    /**
     * @param trackTotalHits 是否追踪最大命中数
     * @return SearchContext
     */
    public SearchContext trackTotalHits(boolean trackTotalHits) {
        // true tracks every hit (Integer.MAX_VALUE) and false disables tracking (-1). No call here
        // sets DEFAULT_TRACK_TOTAL_HITS_UP_TO or any other value.
        this.trackTotalHitsUpTo =
            trackTotalHits ? TRACK_TOTAL_HITS_ACCURATE : TRACK_TOTAL_HITS_DISABLED;
        return this;
    }

    /**
     * 二次排序上下文
     * @param rescoreContext 二次排序上下文
     * @param rescoreContexts 二次排序上下文
     * @return SearchContext
     */
    public SearchContext rescoreContexts(
            RescoreContext rescoreContext, RescoreContext... rescoreContexts) {
        // Both overloads pass the current list to the base class helpers and keep the list they
        // return, starting from the empty list created in the constructor.
        this.rescoreContexts = listAdd(this.rescoreContexts, rescoreContext, rescoreContexts);
        return this;
    }

    /**
     * 二次排序上下文
     * @param rescoreContexts 二次排序上下文
     * @return SearchContext
     */
    public SearchContext rescoreContexts(List<RescoreContext> rescoreContexts) {
        this.rescoreContexts = listAddAll(this.rescoreContexts, rescoreContexts);
        return this;
    }

    /**
     * 是否Explain
     * @return boolean
     */
    public boolean explain() {
        return explain;
    }

    /**
     * Explain
     * @param explain 是否Explain
     * @return SearchContext
     */
    public SearchContext explain(boolean explain) {
        this.explain = explain;
        return this;
    }

    /**
     * 高亮插件
     * @return HighlightContext
     */
    public HighlightContext highlight() {
        return highlightContext;
    }

    /**
     * 高亮插件
     * @param highlightContext 高亮插件
     * @return SearchContext
     */
    public SearchContext highlight(HighlightContext highlightContext) {
        this.highlightContext = highlightContext;
        return this;
    }

    /**
     * 解释查询缓存
     * @param explanationCache 解释查询缓存
     * @return SearchContext
     */
    public SearchContext explanationCache(List<ExplainQuery>[] explanationCache) {
        this.explanationCache = explanationCache;
        return this;
    }

    /**
     * 解释查询缓存
     * @return List of ExplainQuery
     */
    public List<ExplainQuery>[] explanationCache() {
        return explanationCache;
    }

    /**
     * 子查询阶段
     * @return Map Class FetchSubPhase
     */
    public Map<Class<?>, FetchSubPhase> fetchSubPhases() {
        return fetchSubPhases;
    }

    /**
     * 子查询阶段
     * @param clazz 子查询阶段类
     * @param fetchSubPhaseSupplier 查询接口
     * @return FetchSubPhase 子查询阶段
     */
    public FetchSubPhase getFetchSubPhase(Class<?> clazz, Supplier<FetchSubPhase> fetchSubPhaseSupplier) {
        // The supplier runs only the first time a class is requested; later calls return the same
        // instance.
        return fetchSubPhases.computeIfAbsent(clazz, (k) -> fetchSubPhaseSupplier.get());
    }

    /**
     * 判断是否超时
     *
     * @throws TimeExceededException 超时
     */
    @Override
    public void throwIfTimeout() throws TimeExceededException {
        // queryTimeout is always set by the constructor, so the check comes down to shouldExit.
        // The message reports the current timeout value.
        if (queryTimeout != null && queryTimeout.shouldExit()) {
            throw new TimeExceededException("time out : %d ms", timeout.toMillis());
        }
    }

    /**
     *  添加二阶段中间查询件
     * @param twoPhaseQuery 中间查询件
     * @return SearchContext
     */
    public SearchContext twoPhaseQuery(TwoPhaseQuery twoPhaseQuery) {
        this.twoPhaseQuery = twoPhaseQuery;
        return this;
    }

    /**
     * 二阶段中间查询件
     * @return 中间查询件
     */
    public TwoPhaseQuery twoPhaseQuery() {
        return twoPhaseQuery;
    }

    /**
     * 开始时间，结束时间
     * @return recordTime
     */
    public TimeRecorder recorder() {
        // Delegates to the request, so every phase records into the request's recorder.
        return shardSearchRequest.getRecorder();
    }

    /**
     * Lets inherited builder helpers return this concrete type for chaining.
     */
    @Override
    protected SearchContext self() {
        return this;
    }
}
