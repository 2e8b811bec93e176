/*
 * Loads the stored fields of each hit from the searcher's index reader and attaches them to the
 * hit as IndexData. Only hits that have no document yet are loaded, and only the names in the
 * fetch field context are requested.
 */
package com.hihonor.smartsearch.search.fetch;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.utils.IndexDataConvert;

import java.io.IOException;

/**
 * 获取索引字段
 */
public class FetchFieldPhase extends CachedFetchSubPhase<IndexData> {
    private static final String TAG = "FetchFieldPhase";

    public FetchFieldPhase(FetchContext fetchContext) {
        super(fetchContext);
    }

    @Override
    protected boolean needFetch(HitDoc hitDoc) {
        // A null searcher turns loading off for every hit.
        return fetchContext.searcher() != null && hitDoc.doc() == null;
    }

    /**
     * 取回索引doc字段
     *
     * @param hitDoc hit doc
     * @return 索引字段
     */
    @Override
    protected IndexData fetch(HitDoc hitDoc) {
        // Any runtime or I/O failure is logged and becomes IndexData.EMPTY instead of being
        // thrown; that sentinel is cached like a real result, and the asynchronous
        // FetchPhase.execute later drops hits that carry it.
        try {
            return IndexDataConvert.toIndexData(hitDoc.docId(),
                    fetchContext.searcher().getIndexReader(),
                    fetchContext.fetchFieldContext().indexFormMap(),
                    fetchContext.fetchFieldContext().fieldNames());
        } catch (RuntimeException | IOException e) {
            DSLog.et(TAG, "Fetch document failed, Exception: %s", e.getMessage());
        }
        return IndexData.EMPTY;
    }

    @Override
    protected void endFetch(HitDoc hitDoc, IndexData data) {
        hitDoc.doc(data);
    }
}
