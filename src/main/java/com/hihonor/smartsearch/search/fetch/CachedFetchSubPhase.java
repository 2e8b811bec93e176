/*
 * Caches one fetched value per Lucene doc id, so a document that appears in several hit lists is
 * fetched only once by a given sub-phase instance. For each hit, process first checks the timeout,
 * then asks needFetch, then computes or reuses the cached value with fetch, and finally hands it
 * to endFetch to attach to the hit.
 */
package com.hihonor.smartsearch.search.fetch;

import com.hihonor.smartsearch.dev.response.HitDoc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 从HitDoc过程的SubPhase
 * @param <T> 获取值类型
 */
public abstract class CachedFetchSubPhase<T> extends FetchSubPhase {
    private static final String TAG = "CachedFetchSubPhase";
    private final Map<Integer, T> cached;

    public CachedFetchSubPhase(FetchContext fetchContext) {
        super(fetchContext);
        this.cached = new ConcurrentHashMap<>();
    }

    /**
     * 对于hit doc的后处理过程
     *
     * @param hitDoc hit doc
     */
    @Override
    public void process(HitDoc hitDoc) {
        fetchContext.throwIfTimeout();
        if (!needFetch(hitDoc)) {
            return;
        }
        // The cache is keyed only by doc id, so a later hit with the same id gets the first stored
        // value, including a failure sentinel, without calling fetch again.
        T d = cached.computeIfAbsent(hitDoc.docId(), docId -> fetch(hitDoc));
        endFetch(hitDoc, d);
    }

    protected abstract boolean needFetch(HitDoc hitDoc);

    protected abstract T fetch(HitDoc hitDoc);

    protected abstract void endFetch(HitDoc hitDoc, T data);
}
