/*
 * Task step that looks the request up in the session's L1 response cache, keyed by the request's
 * hash code and the index version, and records that key and version in the task context. A hit is
 * returned tagged "cache". A miss yields an unsuccessful response with the same tag;
 * DefaultSearchProcess's join policy treats that as a reason to keep waiting, and later reuses the
 * recorded key to store the real search result.
 */
package com.hihonor.searchservice.basic.server.controller.search.policy;

import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;

public class CacheRecallTask extends SearchTaskBase<SearchResponse> {

    public static final String NAME = "CacheRecall";

    public static final String CACHE_KEY = "cache.key";

    public static final String CACHE_VERSION = "cache.version";

    public CacheRecallTask(SearchRequest searchRequest, SearchSession searchSession) {
        super(NAME, NAME, searchRequest, searchSession);
    }

    @Override
    protected SearchResponse execute(TaskContext taskContext, TaskCancelToken taskCancelToken) {
        long startCacheTime = System.currentTimeMillis();
        int hashcode = searchRequest.hashCode();
        long cacheVersion = searchSession.getIndexVersion(searchRequest);
        DSLog.i("get L1 cache, searchRequest hashcode: %d", hashcode);
        // Key and version are published before the lookup, so the join policy can cache the search
        // result under the same key even when this lookup misses.
        taskContext.putVar(CACHE_KEY, hashcode);
        taskContext.putVar(CACHE_VERSION, cacheVersion);
        // The hash is taken before this flag is cleared. The request is the same instance
        // DefaultSearchProcess also passes to the search-step factory.
        searchRequest.setRefreshIndex(false);
        SearchResponse cacheResponse = searchSession.getResponseFromCache(hashcode, cacheVersion);
        DSLog.i("cache version: %d, result in L1: %s,"
                + "cost: %d",
            cacheVersion,
            cacheResponse != null,
            System.currentTimeMillis() - startCacheTime);
        if (cacheResponse != null) {
            cacheResponse.setTask("cache");
            DSLog.i("cache recall and cancel executing search");
            return cacheResponse;
        }
        return SearchResponse.of(builder -> builder
            .successful(false)
            .task("cache"));
    }
}
