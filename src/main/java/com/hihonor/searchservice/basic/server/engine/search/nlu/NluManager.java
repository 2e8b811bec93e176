package com.hihonor.searchservice.basic.server.engine.search.nlu;

import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.search.query.QueryParseContext;
import com.hihonor.smartsearch.utils.LruCache;

/**
 * analyzeIntention 的管理类
 */
public class NluManager extends ComponentAware {
    /**
     * 变量CACHE
     */
    protected static final LruCache<String, GalleryIntentionResult> CACHE = new LruCache<>(5);
    private static final String TAG = "NluManager";
    private final INluClient nluClient;

    /**
     * Instantiates a new Nlu manager.
     *
     * @param nluClient the nlu client
     */
    public NluManager(INluClient nluClient) {
        this.nluClient = nluClient;
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static NluManager getInstance() {
        // Resolved through the component registry, so it is only available once an NluManager has
        // been registered there.
        return getComponent(NluManager.class);
    }

    /**
     * Analyze gallery intention, using cached successful results.
     *
     * @param query the query
     * @param queryParseContext the query parse context
     * @return the nlu result
     */
    public GalleryIntentionResult analyzeGalleryIntention(String query,
                                                         QueryParseContext queryParseContext) {
        // The cache is keyed by the raw query string only, so the same text with a different
        // QueryParseContext gets the cached result.
        GalleryIntentionResult result = CACHE.get(query);
        // A cached entry is reused only if its errorCode is "0"; a failed or null entry falls
        // through to a fresh call.
        if (result != null && "0".equals(result.errorCode)) {
            DSLog.it(TAG, "load cache nlu-res!", query);
            return result;
        }

        // The client may return null; it is passed back to the caller unchanged.
        result = this.nluClient.analyzeGalleryIntention(query, queryParseContext);

        // Only successful results are cached, so a failure is retried on the next identical query
        // instead of being pinned.
        if (result != null && "0".equals(result.errorCode)) {
            // The cache holds 5 entries, so a sixth distinct successful query evicts one; the
            // stored object is shared, and a caller that mutates it changes later cache hits.
            CACHE.put(query, result);
            DSLog.dt(TAG, "query: %s, save cache nlu-res!", query);
        }
        return result;
    }


    /**
     * init nlu client
     */
    public void initNlu() {
        nluClient.init();
    }
}
