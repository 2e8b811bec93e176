/*
 * Keeps trace data for the most recent search of each calling package, plus per-package index
 * counts, all held by one lazily created shared instance. resetSearchTraceInfo stores a SearchInfo
 * under the calling package and replaces any earlier one. The getters read fields back from it and
 * return null or an empty string when the package is blank or has no entry. A missing response is
 * refilled from the client's LRU search cache on first read. Index counts come from an aggregation
 * search per package and are recomputed on read once they are more than three minutes old.
 */
package com.hihonor.searchservice.server.controller.dfx;

import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.response.GlobalSearchResponse;
import com.hihonor.searchservice.server.controller.dfx.response.GroupResult;
import com.hihonor.searchservice.server.controller.dfx.status.GlobalSearchStatus;
import com.hihonor.searchservice.server.controller.dfx.status.SearchStatus;
import com.hihonor.searchservice.server.controller.dfx.util.CapabilitySPUpdateUtil;
import com.hihonor.searchservice.server.controller.dfx.util.DataPlatformUtil;
import com.hihonor.searchservice.server.controller.dfx.util.DataReportUtil;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.cache.CacheService;
import com.hihonor.smartsearch.cache.LruSearchCache;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class SearchTraceInfo {
    private static final String TAG = "SearchTraceInfo";

    private static final String RELATION_STATUS = "relation_status";

    private static final String GALLERY_PKG = "com.hihonor.photos";

    /**
     * Entry limit passed to CacheService when getCacheResponse fetches or creates a client's LRU
     * cache.
     */
    private static final int CACHE_MAX_SIZE = 10;

    /**
     * Milliseconds per second: 3 * 60 * 1000 = 180000 ms is the three-minute refresh window used
     * by IndexInfo.
     */
    private static final long SECOND_TO_MILLS = 1000L;

    /**
     * Platform name passed to DataPlatformUtil.getCityCode, both in the constructor and in
     * getCityCode.
     */
    private static final String NEW_PLATFORM_NAME = "searchservice";

    private final String userType;

    /**
     * Not final: getCityCode retries the lookup while this is still empty, so a failed first
     * lookup in the constructor can be recovered later.
     */
    private String cityCode;

    /**
     * Latest SearchInfo per calling package; resetSearchTraceInfo overwrites the entry, so only
     * the most recent search of each caller is kept.
     */
    private final Map<String, SearchInfo> searchInfoMap;

    /**
     * IndexInfo per package, created on the first getIndexInfo call for that package and reused
     * from then on.
     */
    private final Map<String, IndexInfo> domainIndexMap;

    private SearchTraceInfo() {
        cityCode = DataPlatformUtil.getCityCode(NEW_PLATFORM_NAME);
        userType = SystemUtils.getUserType();
        searchInfoMap = new ConcurrentHashMap<>();
        domainIndexMap = new ConcurrentHashMap<>();
        isTimeToDel = CapabilitySPUpdateUtil.isTimeToDel();
    }

    /**
     * The holder class loads on the first call, so the instance is built once, lazily, under the
     * JVM's class-initialization locking.
     */
    public static SearchTraceInfo getInstance() {
        return SearchTraceInfo.SingletonHolder.INSTANCE;
    }

    /**
     * 根据包名获取SearchInfo
     */
    private SearchInfo getSearchInfo(String pkgName) {
        // Returns null for a package with no recorded search; each public getter checks for that.
        return searchInfoMap.getOrDefault(pkgName, null);
    }

    /**
     * 获取分域索引量
     *
     * @param domains 索引组
     * @return index info
     */
    public String getIndexInfo(String pkgName, List<String> domains) {
        // A blank package or an empty domain list returns an empty string without creating an
        // IndexInfo.
        if (TextUtils.isEmpty(pkgName)) {
            DSLog.wt(TAG, "pkgName is null.");
            return "";
        }
        if (domains == null || domains.isEmpty()) {
            DSLog.wt(TAG, "domain is null");
            return "";
        }
        // computeIfAbsent keeps the domain list from the first call, so a later call for the same
        // package with different domains still gets counts for the original list.
        IndexInfo info = domainIndexMap.computeIfAbsent(pkgName, key -> new IndexInfo(domains));
        String indexInfoStr = info.getIndexInfoStr();
        DSLog.dt(TAG, "%s index info:%s", pkgName, indexInfoStr);
        return indexInfoStr;
    }

    private SearchResponse getCacheResponse(String clientId, Integer cacheId) {
        // Fetches or creates the client's cache with at most CACHE_MAX_SIZE entries; cacheId is
        // the request hash stored in SearchInfo.
        LruSearchCache lruCache = CacheService.getInstance().getOrCreate(clientId, CACHE_MAX_SIZE, false);
        boolean contains = lruCache.contains(cacheId);
        if (!contains) {
            DSLog.dt(TAG, "lrucache contains key(%s) : %s", cacheId, contains);
            return null;
        }
        // The entry is read with its current version, and the lambda handed to get removes the key
        // from the cache when the cache invokes it.
        return (SearchResponse) lruCache.get(cacheId, lruCache.getVersion(cacheId),
            (key, version) -> lruCache.remove(key));
    }

    /**
     * 重置SearchTraceInfo
     */
    public void resetSearchTraceInfo(SearchRequest searchRequest, ClientInfo clientInfo,
        SearchResponse searchResponse) {
        String callingPkg = clientInfo.getCallingPkg();
        String clientId = clientInfo.getClientId();
        SearchInfo searchInfo = new SearchInfo(searchRequest, clientId, searchResponse);
        // Only the global-search caller gets a GlobalSearchStatus; getGlobalSearchStatus depends
        // on this to cast the stored status.
        if (callingPkg.equalsIgnoreCase("com.hihonor.search")) {
            searchInfo.searchStatus = new GlobalSearchStatus();
        }
        // Replaces any previous SearchInfo for this package, discarding its status object too.
        searchInfoMap.put(callingPkg, searchInfo);
        DSLog.it(TAG, "searchInfo reset, caller:%s, traceId:%s",
            callingPkg, searchRequest.getRequestId());
    }

    /**
     * Returns null both for a blank package and for a package with no recorded search, so the
     * result cannot tell the two cases apart.
     */
    public Integer getCacheId(String callerPkg) {
        if (TextUtils.isEmpty(callerPkg)) {
            DSLog.it(TAG, "Get cacheId, pkgName is null!");
            return null;
        }
        SearchInfo searchInfo = getSearchInfo(callerPkg);
        if (searchInfo == null) {
            DSLog.it(TAG, "Get cacheId, searchInfo is null!");
            return null;
        }
        return searchInfo.cacheId;
    }

    public String getSessionId(String callerPkg) {
        if (TextUtils.isEmpty(callerPkg)) {
            DSLog.it(TAG, "Get sessionId, pkgName is null!");
            return null;
        }
        SearchInfo searchInfo = getSearchInfo(callerPkg);
        if (searchInfo == null) {
            DSLog.it(TAG, "Get sessionId, searchInfo is null!");
            return null;
        }
        return searchInfo.sessionId;
    }

    public SearchResponse getSearchResponse(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DSLog.it(TAG, "Get searchResponse, pkgName is null!");
            return null;
        }
        SearchInfo searchInfo = getSearchInfo(pkgName);
        if (searchInfo == null) {
            DSLog.it(TAG, "Get searchResponse, searchInfo is null!");
            return null;
        }
        // Filled once on demand and stored back, so later calls skip the cache. If the cache has
        // no entry, null is stored and the lookup runs again on the next call.
        if (searchInfo.searchResponse == null) {
            // 部分分析字段从缓存中获取
            searchInfo.searchResponse =
                getCacheResponse(searchInfo.clientId, searchInfo.cacheId);
        }
        return searchInfo.searchResponse;
    }

    public GlobalSearchResponse getGlobalSearchResponse() {
        SearchResponse response = getSearchResponse("com.hihonor.search");
        if (response == null) {
            return null;
        }
        // Returns null when the global caller has no search or no response could be found.
        return GlobalSearchResponse.of(builder -> builder.from(response));
    }

    /**
     * Unlike most getters here, the missing cases return an empty string rather than null.
     */
    public String getQueryStr(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DSLog.it(TAG, "Get queryText, pkgName is null!");
            return "";
        }
        SearchInfo searchInfo = getSearchInfo(pkgName);
        if (searchInfo == null) {
            DSLog.it(TAG, "Get queryText, searchInfo is null!");
            return "";
        }
        return searchInfo.query;
    }

    public String getQueryType(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DSLog.it(TAG, "Get queryType, pkgName is null!");
            return null;
        }
        SearchInfo searchInfo = getSearchInfo(pkgName);
        if (searchInfo == null) {
            DSLog.it(TAG, "Get queryType, searchInfo is null!");
            return null;
        }
        return searchInfo.queryType;
    }

    public String getCityCode() {
        // Re-queries only while empty; once a non-empty code is obtained, it is kept for the life
        // of the instance.
        if (TextUtils.isEmpty(cityCode)) {
            cityCode = DataPlatformUtil.getCityCode(NEW_PLATFORM_NAME);
        }
        return cityCode;
    }

    public String getTraceId(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DSLog.it(TAG, "Get traceId, pkgName is null!");
            return null;
        }
        SearchInfo searchInfo = getSearchInfo(pkgName);
        if (searchInfo == null) {
            DSLog.it(TAG, "Get traceId, searchInfo is null!");
            return null;
        }
        return searchInfo.traceId;
    }

    public SearchStatus getSearchStatus(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DSLog.it(TAG, "Get searchStatus, pkgName is null!");
            return null;
        }
        SearchInfo searchInfo = getSearchInfo(pkgName);
        if (searchInfo == null) {
            DSLog.it(TAG, "Get searchStatus, searchInfo is null!");
            return null;
        }
        return searchInfo.searchStatus;
    }

    public GlobalSearchStatus getGlobalSearchStatus() {
        SearchStatus searchStatus = getSearchStatus("com.hihonor.search");
        if (searchStatus == null) {
            DSLog.it(TAG, "SearchStatus is null.");
            // The fresh instance is not stored, so updates made to it are not seen by later calls.
            return new GlobalSearchStatus();
        }
        if (searchStatus instanceof GlobalSearchStatus) {
            return (GlobalSearchStatus) searchStatus;
        }
        DSLog.it(TAG, "SearchStatus(%s) is not GlobalSearchStatus", searchStatus.getType());
        return new GlobalSearchStatus();
    }

    public String getUserType() {
        return userType;
    }

    /**
     * Starts from CapabilitySPUpdateUtil.isTimeToDel() in the constructor and afterwards changes
     * only through setTimeToDel.
     */
    private boolean isTimeToDel;

    public boolean isTimeToDel() {
        return isTimeToDel;
    }

    public void setTimeToDel(boolean timeToDel) {
        isTimeToDel = timeToDel;
    }

    /**
     * Snapshot of one search, built by resetSearchTraceInfo; only searchStatus and searchResponse
     * can change after construction.
     */
    private static class SearchInfo {
        private final String query;

        private final String queryType;

        private final String traceId;

        private final Integer cacheId;

        private final String clientId;

        private final String sessionId;

        private final long updateTime;

        private SearchStatus searchStatus;

        private SearchResponse searchResponse;

        private SearchInfo(SearchRequest searchRequest, String clientId,
            SearchResponse searchResponse) {
            query = searchRequest.queryString();
            // The query type is derived from both the request and the response, so it is fixed at
            // the moment the search is recorded.
            queryType = DataReportUtil.buildQueryType(searchRequest, searchResponse);
            traceId = searchRequest.getRequestId();
            // The request's hashCode serves as the LRU cache key that getCacheResponse looks up.
            cacheId = searchRequest.hashCode();
            this.clientId = clientId;
            // The session id is the client id itself, so getSessionId and the cache lookup use the
            // same value.
            sessionId = clientId;
            searchStatus = new SearchStatus();
            updateTime = System.currentTimeMillis();
            this.searchResponse = searchResponse;
        }
    }

    /**
     * Per-package index counts together with the time they were last computed; getIndexInfoStr
     * recomputes them lazily on read.
     */
    private static class IndexInfo {
        private final Map<String, Long> indexMap;

        private final List<String> domains;

        private long updateTime;

        private IndexInfo(List<String> domains) {
            // Counts are computed eagerly, so the first getIndexInfo for a package runs a search
            // before it returns.
            this.indexMap = updateIndexCount(domains);
            this.domains = domains;
            updateTime = System.currentTimeMillis();
        }

        private String getIndexInfoStr() {
            // Example: built at t=0, a read at t=180000 keeps the old counts because the check is
            // strictly greater; a read at t=180001 re-runs the search and moves updateTime to that
            // read.
            long current = System.currentTimeMillis();
            // 超过3分钟重新统计索引量
            if (current - updateTime > 3 * 60 * SECOND_TO_MILLS) {
                Map<String, Long> latest = updateIndexCount(domains);
                // The map is refilled in place rather than replaced because indexMap is final.
                indexMap.clear();
                indexMap.putAll(latest);
                updateTime = current;
            }
            return JsonUtil.beanToJson(indexMap);
        }

        private Map<String, Long> updateIndexCount(List<String> domains) {
            Map<String, Long> indexMap = new HashMap<>();
            // try-with-resources closes the Smartsearch instance even if the search throws; the
            // exception is not caught here and reaches the caller of getIndexInfo.
            try(Smartsearch smartsearch = new Smartsearch()) {
                SearchRequest searchRequest;
                // When the only domain is the gallery package, only documents that have the
                // relation status field are counted; any other list counts every document.
                if (domains != null && domains.size() == 1 && domains.contains(GALLERY_PKG)) {
                    // size(0) returns no hits, only the aggregation: one terms bucket per value of
                    // the domain field, each with its document count and no top hits.
                    searchRequest = SearchRequest.of(b -> b.index(domains)
                        .query(q -> q.exists(e -> e.field(RELATION_STATUS)))
                        .size(0)
                        .aggregations("indexGroup",
                            a -> a.terms(t -> t.field("domain").topHit(false))));
                } else {
                    searchRequest = SearchRequest.of(b -> b.index(domains)
                        .query(q -> q.matchAll())
                        .size(0)
                        .aggregations("indexGroup",
                            a -> a.terms(t -> t.field("domain").topHit(false))));
                }
                com.hihonor.smartsearch.dev.response.SearchResponse response =
                    smartsearch.search(searchRequest, String.valueOf(UserUtils.getUserId()));
                List<GroupResult> groupResults = new ArrayList<>();
                // On an unsuccessful response, or when there is no indexGroup aggregation,
                // groupResults stays empty and so does the resulting map.
                if (response.successful()) {
                    Aggregate indexGroup = response.aggregations().get("indexGroup");
                    if (indexGroup != null) {
                        groupResults = indexGroup.terms()
                            .buckets()
                            .array()
                            .stream()
                            .map(termsBucket -> {
                                // Only the domain key and docCount are read below; maxScore and
                                // hits are carried in the GroupResult but not used by this method.
                                return new GroupResult(
                                    termsBucket.keyAsString(),
                                    termsBucket.maxScore(),
                                    termsBucket.docCount(),
                                    termsBucket.hits());
                            })
                            .collect(Collectors.toList());
                    }
                }
                for (GroupResult item : groupResults) {
                    // replace removes each fragment wherever it occurs, not only at the start:
                    // com.android.contacts becomes contacts, and searchservice.media becomes
                    // media.
                    String key = item.domain()
                        .replace("com.", "")
                        .replace("hihonor.", "")
                        .replace("android.", "")
                        .replace("searchservice.", "");
                    // If two domains reduce to the same key, the later bucket's count overwrites
                    // the earlier one.
                    indexMap.put(key, item.hitCount());
                }
            }

            DSLog.it(TAG, "update index: %s", indexMap.toString());
            return indexMap;

        }
    }

    private static class SingletonHolder {
        private static final SearchTraceInfo INSTANCE = new SearchTraceInfo();
    }
}
