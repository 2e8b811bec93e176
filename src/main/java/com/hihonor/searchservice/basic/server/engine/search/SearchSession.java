/*
 * Wraps one search engine instance and a result cache for a single client. search turns the
 * engine's raw response into a transport response, and any failure becomes an unsuccessful
 * response carrying the same clientId. Cache calls pair each key with an index version that
 * getIndexVersion can supply. close releases the engine and drops the client's cache from
 * CacheService.
 */
package com.hihonor.searchservice.basic.server.engine.search;

import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.cache.CacheService;
import com.hihonor.smartsearch.cache.LruSearchCache;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.utils.CancelToken;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * Search Session
 */
public class SearchSession implements Closeable {
    private static final String TAG = "SearchSession";

    private final String caller;

    private final String clientId;

    private final String userId;

    private final Smartsearch smartsearch;

    private final LruSearchCache<Integer, SearchResponse> l1ResultCache;

    public String getCaller() {
        return caller;
    }

    /**
     * Constructor
     *
     * @param caller Caller name
     * @param clientId Client Id
     * @param userId User Id
     * @param cacheCapacity Cache capacity
     */
    public SearchSession(String caller, String clientId, String userId, int cacheCapacity) {
        this.caller = caller;
        this.clientId = clientId;
        this.userId = userId;
        // The cache is obtained from CacheService by clientId, so sessions built with the same
        // clientId use the same cache.
        this.l1ResultCache = CacheService.getInstance().getOrCreate(clientId, cacheCapacity, false);
        this.smartsearch = new Smartsearch();
    }

    /**
     * 执行搜索
     *
     * @param request Search Request
     * @param token Cancel Token
     * @return com.hihonor.searchservice.common.transport.SearchResponse
     */
    public SearchResponse search(SearchRequest request, CancelToken token) {
        SearchResponse response;
        try {
            // Exceptions of any kind, including those raised through the cancel token, are caught
            // below rather than propagated.
            com.hihonor.smartsearch.dev.response.SearchResponse rawResult = this.smartsearch.search(request, userId, token);
            response = SearchResponse.of(it -> it.from(rawResult).clientId(clientId));
        } catch (Exception ex) {
            DSLog.et(TAG, "search error: " + ex.getMessage());
            // The caller can tell a failure apart only by the successful flag; the exception
            // message goes to the log alone.
            response = SearchResponse.of(it -> it.successful(false).clientId(clientId));
        }
        return response;
    }

    public SearchResponse getResponseFromCache(int key, long version) {
        // The callback handed to the cache evicts that key from this same cache.
        return this.l1ResultCache.get(key, version, (k, v) -> l1ResultCache.remove(k));
    }

    public void putResponseToCache(int key, long version, SearchResponse value) {
        this.l1ResultCache.put(key, version, value);
    }

    public void removeResponseFromCache(int key) {
        this.l1ResultCache.remove(key);
    }

    public long getIndexVersion(SearchRequest request) {
        return this.smartsearch.getIndexVersion(request, userId);
    }

    public List<IndexForm> getIndexForm(String indexName) {
        return this.smartsearch.getIndexForm(indexName, userId).getIndexForm();
    }

    @Override
    public synchronized void close() throws IOException {
        // The engine is closed first, then the client's cache entry is removed from CacheService,
        // which also affects other sessions sharing the clientId.
        this.smartsearch.close();
        CacheService.getInstance().remove(clientId);
    }
}
