package com.hihonor.smartsearch.search.rescore;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.SearchResponse;
import com.hihonor.smartsearch.dev.util.TimeTracker;
import com.hihonor.smartsearch.search.SearchContext;
import com.hihonor.smartsearch.search.fetch.ExplainPhase;
import com.hihonor.smartsearch.search.fetch.FetchContext;
import com.hihonor.smartsearch.search.fetch.FetchPhase;
import com.hihonor.smartsearch.utils.TimeExceededException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.index.ExitableDirectoryReader;

/**
 * Rescore hit doc based on rescore contexts.
 */

public class RescorePhase {
    private static final String TAG = "RescorePhase";

    /**
     * Execute rescore hit doc. If {@link SearchContext#hasRescore()} is true, rescore queryResult
     * based on rescore contexts.
     *
     * @param context for describing the current search request per shard
     */
    public static void execute(SearchContext context) {
        // The rescore check comes first, so a search without rescore never logs a hit size.
        SearchResponse.Builder queryResult = context.queryResult();
        if (!context.hasRescore()) {
            return;
        }
        if (queryResult.hits() == null || queryResult.hits().isEmpty()) {
            DSLog.it(TAG, "hit size:0");
            return;
        }
        DSLog.it(TAG, "hit size:%s", queryResult.hits().size());
        int totalDiff = execute(queryResult.hits(), context, context.rescore());
        // A negative total means some rescorer returned more hits than its window held; the total
        // is then left unchanged rather than raised.
        if (totalDiff < 0) {
            DSLog.et(TAG, "The rescore difference is less than 0 because the rescore process"
                + " increases the number of hit documents!");
        } else {
            queryResult.total(queryResult.total() - totalDiff);
        }

        // Hits are sorted again by the rescore, so the first hit now carries the maximum score.
        if (queryResult.hits() != null && !queryResult.hits().isEmpty()) {
            queryResult.maxScore(queryResult.hits().get(0).score());
        }
    }

    /**
     * Execute rescore hit doc. For each rescore context, the leading window of hits is fetched,
     * rescored, and merged back in front of the remaining hits. Stops when a rescorer returns null.
     *
     * @param hits          a list of {@link HitDoc}
     * @param searchContext for describing the current search request per shard
     * @param rescoreList   a list of rescore context list
     * @return returns the difference value that rescore number exceeds
     * the size of the original elements in window
     */
    public static int execute(List<HitDoc> hits, SearchContext searchContext,
        List<RescoreContext> rescoreList) {
        // Sum over all contexts of (window size minus rescored size). For example, a window of 10
        // reduced to 7 adds 3.
        int totalDiff = 0;
        for (RescoreContext ctx : rescoreList) {
            try {
                // The window is capped by both the context window size and the configured maximum,
                // and it shrinks further when fewer hits exist.
                List<HitDoc> origin = TimeTracker.ofMillis(() -> fetchHits(searchContext, hits, 0,
                    Math.min(ctx.getWindowSize(), ConfigSetup.getMaxRescoreSize())), TAG,
                    "rescore pre fetch");
                int origWindowSize = origin.size();
                List<HitDoc> resorted = ctx.rescorer().rescore(origin, ctx);

                // A null result stops all later contexts. Hits already merged by earlier contexts
                // stay as they are.
                if (resorted == null) {
                    DSLog.it(TAG, "rescore occur error");
                    break;
                } else {
                    mergeHits(origWindowSize, resorted, hits);
                    totalDiff += origWindowSize - resorted.size();
                }
            } catch (IOException e) {
                DSLog.et(TAG, "rescore occur error: %s", e.getMessage());
                // The exception names the rescorer type so the failing context can be identified.
                throw new RescorePhaseExecutionException(ctx.getRescorerType(), e);
            } catch (TimeExceededException | ExitableDirectoryReader.ExitingReaderException e) {
                // Both the local timeout and the Lucene reader exit are reported as a single
                // TimeExceededException tagged with this phase.
                throw new TimeExceededException(TAG, e);
            }
        }

        return totalDiff;
    }

    /**
     * Loads the hits in the range [offset, offset + size). When explain is requested, an
     * ExplainPhase sub phase is added, obtained through the search context.
     */
    public static List<HitDoc> fetchHits(SearchContext searchContext,
        List<HitDoc> docIdsToLoad, int offset, int size) {
        List<HitDoc> fetchHits = FetchPhase.newHits(docIdsToLoad, offset, size);
        FetchContext fetchContext = new FetchContext(searchContext);

        // add fetch sub phase
        List procedurePhaseList = new ArrayList<>();
        if (searchContext.explain()) {
            procedurePhaseList.add(
                searchContext.getFetchSubPhase(ExplainPhase.class,
                    () -> new ExplainPhase(fetchContext))
            );
        }
        FetchPhase.execute(fetchHits, procedurePhaseList);
        return fetchHits;
    }

    /**
     * Replaces the first rescoreWindowSize hits with the rescored list and keeps the tail in its
     * original order. The tail is copied first because the subList view becomes invalid once hits
     * is cleared.
     */
    private static void mergeHits(int rescoreWindowSize, List<HitDoc> fetchResult,
        List<HitDoc> hits) {
        List<HitDoc> tail = hits.subList(rescoreWindowSize, hits.size());
        HitDoc[] tailHits = tail.toArray(new HitDoc[0]);
        hits.clear();
        hits.addAll(fetchResult);
        hits.addAll(Arrays.asList(tailHits));
    }
}
