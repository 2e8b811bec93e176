package com.hihonor.smartsearch.search.query;

import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.SearchResponse;
import com.hihonor.smartsearch.search.SearchContext;
import com.hihonor.smartsearch.search.rescore.RescoreContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.SubIndexReader;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.ContextIndexSearcher;
import org.apache.lucene.search.FieldDoc;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiCollector;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopDocsCollector;
import org.apache.lucene.search.TopFieldCollector;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.search.TotalHitCountCollector;
import org.apache.lucene.search.TotalHits;

/**
 * The first part of the query phase collector: the top hits (by score or by the request's sort)
 * of every searcher, merged into the response's hits, total and max score. Doc ids are turned
 * into ids of the whole search's reader.
 */
public class TopDocsCollectorContext extends QueryCollectorContext {
    private final SearchContext context;

    private final Sort sort;

    private final int numHits;

    private final int totalHitsThreshold;

    /**
     * Filled by create, possibly from several threads at once, and read by postProcess once all
     * searchers are done.
     */
    private final List<Collected> collected = new ArrayList<>();

    private TopDocsCollectorContext(SearchContext context, boolean hasFilterCollector) {
        this.context = context;
        this.sort = context.sort();
        int size = context.collectSize();
        // The queue must hold the widest rescore window, e.g. collect size 10 with a window of 50
        // keeps 50 hits.
        if (context.hasRescore()) {
            for (RescoreContext rescoreContext : context.rescore()) {
                size = Math.max(size, rescoreContext.getWindowSize());
            }
        }
        // A negative size is treated as 0, which means counting only.
        this.numHits = Math.max(size, 0);
        int upTo = context.trackTotalHitsUpTo();
        // A non-positive limit falls back to the default. Without a filter the count is exact up
        // to at least numHits, e.g. limit 100 and 500 hits gives 500.
        if (upTo <= 0) {
            upTo = SearchContext.DEFAULT_TRACK_TOTAL_HITS_UP_TO;
        }
        // With a filter collector in the chain, hits are counted after filtering, so the count
        // is kept exact.
        this.totalHitsThreshold = hasFilterCollector ? Integer.MAX_VALUE : Math.max(upTo, numHits);
    }

    /**
     * The top-docs part of a search.
     *
     * @param context search
     * @param hasFilterCollector whether a post filter or min score drops hits
     * @return part
     */
    public static TopDocsCollectorContext createTopDocsCollectorContext(SearchContext context,
                                                                        boolean hasFilterCollector) {
        return new TopDocsCollectorContext(context, hasFilterCollector);
    }

    @Override
    protected Collector create(Collector in, ContextIndexSearcher searcher, Query query) {
        Collected entry;
        // At most the reader's docs, as IndexSearcher.searchAfter caps it: Lucene rejects a larger queue.
        int cappedNumHits = Math.min(numHits, Math.max(1, searcher.getIndexReader().maxDoc()));
        // cappedNumHits stays at least 1 for an empty reader, as the collectors reject a size of
        // 0. A requested size of 0 skips them and only counts hits.
        if (numHits == 0) {
            entry = new Collected(searcher, query, null, new TotalHitCountCollector(), null);
        } else if (sort == null) {
            TopScoreDocCollector collector = TopScoreDocCollector.create(cappedNumHits,
                    context.searchAfter(), totalHitsThreshold);
            entry = new Collected(searcher, query, collector, null, null);
        } else {
            // For a sorted search, searchAfter is used only when it is a FieldDoc; any other value
            // is ignored.
            TopFieldCollector collector = TopFieldCollector.create(sort, cappedNumHits,
                    context.searchAfter() instanceof FieldDoc ? (FieldDoc) context.searchAfter() : null,
                    totalHitsThreshold);
            // Field sorting leaves hits unscored, so a max score is tracked only when the request
            // asks for scores.
            entry = new Collected(searcher, query, collector, null,
                    context.trackScores() ? new MaxScoreCollector() : null);
        }
        // create can run at the same time for several searchers or slices.
        synchronized (collected) {
            collected.add(entry);
        }
        // MultiCollector.wrap leaves out the null entries.
        return MultiCollector.wrap(entry.topDocsCollector, entry.countCollector, entry.maxScoreCollector, in);
    }

    @Override
    public void postProcess(SearchResponse.Builder result) throws IOException {
        List<TopDocs> topDocsList = new ArrayList<>();
        long total = 0;
        float maxScore = Float.NaN;
        for (Collected entry : collected) {
            // A count-only entry adds to the total but gives no hits and no max score.
            if (entry.countCollector != null) {
                total += entry.countCollector.getTotalHits();
                continue;
            }
            TopDocs topDocs = entry.topDocsCollector.topDocs();
            // Past the threshold this value is a lower bound, and it is summed as is.
            total += topDocs.totalHits.value;
            if (sort == null) {
                if (topDocs.scoreDocs.length > 0) {
                    // Score-sorted hits come best first, so the first one holds the maximum.
                    maxScore = max(maxScore, topDocs.scoreDocs[0].score);
                }
            } else if (entry.maxScoreCollector != null) {
                // Scores the sorted hits by running the query again on this searcher. This has to
                // happen before addDocBase, while the doc ids are still relative to the searcher.
                TopFieldCollector.populateScores(topDocs.scoreDocs, entry.searcher, entry.query);
                maxScore = max(maxScore, entry.maxScoreCollector.getMaxScore());
            }
            addDocBase(topDocs, entry.searcher);
            topDocsList.add(topDocs);
        }
        List<HitDoc> hits = new ArrayList<>();
        if (!topDocsList.isEmpty()) {
            TopDocs merged;
            if (sort == null) {
                // Merged down to numHits, not to a searcher's capped size.
                merged = TopDocs.merge(0, numHits, topDocsList.toArray(new TopDocs[0]));
            } else {
                merged = TopDocs.merge(sort, 0, numHits, topDocsList.toArray(new TopFieldDocs[0]));
            }
            for (ScoreDoc scoreDoc : merged.scoreDocs) {
                hits.add(new HitDoc(scoreDoc.doc, null, scoreDoc.score, null));
            }
        }
        // NaN means no score is known, which the response reports as null.
        result.hits(hits).total(total).maxScore(Float.isNaN(maxScore) ? null : maxScore);
    }

    /**
     * NaN stands for "unknown" and is skipped, e.g. max(NaN, 2.5) is 2.5. A plain Math.max would
     * return NaN instead.
     */
    private static float max(float current, float value) {
        if (Float.isNaN(value)) {
            return current;
        }
        return Float.isNaN(current) ? value : Math.max(current, value);
    }

    /**
     * Whether the rescore phase should follow: when the search has rescorers.
     *
     * @return true to rescore
     */
    public boolean shouldRescore() {
        return context.hasRescore();
    }

    /**
     * Turns doc ids relative to a sub-index searcher into ids of the whole search's reader.
     *
     * @param topDocs top docs, changed in place
     * @param searcher searcher the docs were collected on
     */
    public static void addDocBase(TopDocs topDocs, IndexSearcher searcher) {
        // With no top docs, or a searcher on the whole reader, the ids are already global.
        if (topDocs == null || !(searcher.getIndexReader() instanceof SubIndexReader)) {
            return;
        }
        int docBase = ((SubIndexReader) searcher.getIndexReader()).docBaseInParent;
        for (ScoreDoc scoreDoc : topDocs.scoreDocs) {
            // E.g. docBase 1000 turns doc 7 into 1007.
            scoreDoc.doc += docBase;
        }
    }

    /**
     * The collectors of one searcher. Exactly one of topDocsCollector and countCollector is set,
     * and maxScoreCollector only with a field sort.
     */
    private static final class Collected {
        final ContextIndexSearcher searcher;

        final Query query;

        final TopDocsCollector<?> topDocsCollector;

        final TotalHitCountCollector countCollector;

        final MaxScoreCollector maxScoreCollector;

        Collected(ContextIndexSearcher searcher, Query query, TopDocsCollector<?> topDocsCollector,
                  TotalHitCountCollector countCollector, MaxScoreCollector maxScoreCollector) {
            this.searcher = searcher;
            this.query = query;
            this.topDocsCollector = topDocsCollector;
            this.countCollector = countCollector;
            this.maxScoreCollector = maxScoreCollector;
        }
    }
}
