package com.hihonor.smartsearch.search.rescore;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.response.HitDoc;

import java.io.IOException;
import java.util.List;

/**
 * Parent Rescorer class which is responsible for reordering the match results of a search's first
 * pass.
 */

public abstract class Rescorer {

    private static final String TAG = "Rescorer";

    /**
     * Finish off the rescore process.
     */
    public List<HitDoc> rescore(List<HitDoc> hits, RescoreContext ctx)
        throws IOException {
        // With no context, or with null or empty hits, the input is returned as it is and
        // doRescore is never called.
        if (ctx == null) {
            DSLog.dt(TAG, "Rescore context is null, no rescoring");
            return hits;
        }
        if (hits == null || hits.isEmpty()) {
            DSLog.dt(TAG, "hit doc is empty");
            return hits;
        }
        // The timeout is checked before the rescore work starts.
        ctx.throwIfTimeout();
        // The rescorer is taken from the context, not from this instance, so the context's
        // rescorer is the one that runs.
        return ctx.rescorer().doRescore(hits, ctx);
    }

    /**
     * Do the actual reorder
     *
     * @param topDocs    top hit docs
     * @param rescoreCtx a context of rescoring
     * @return a rescored hit docs
     * @throws IOException Caused by exec query failed
     */
    public abstract List<HitDoc> doRescore(List<HitDoc> topDocs,
        RescoreContext rescoreCtx) throws IOException;

    /**
     * Resets the {@link RescoreContext#setWindowSize(int)} to the largest number of documents to
     * rescore and the maximum window size for performing the rescore operation.
     *
     * @param context         a context which contains rescore window size
     * @param largestWindowed largest number of documents
     * @return rescore window size
     */
    public int resetWindowSize(RescoreContext context, int largestWindowed) {
        // By default this returns the given largest window and ignores the context.
        return largestWindowed;
    }
}
