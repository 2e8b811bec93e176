/*
 * Buckets matching documents by the string values of one field and, for each bucket, either counts
 * hits or keeps the top documents. For each segment, preGetSubLeafCollectors positions a
 * TermGroupSelector on it. The leaf collector then reads each document's value, splits it by the
 * separator, substitutes the missing value, applies the include/exclude filters and the format,
 * and feeds the doc to a collector for that value. The two maps keyed by value persist across
 * segments, so counts and top docs accumulate over the whole search. buildAggregations, or the
 * factory's reduce, turns those maps into a terms aggregate keyed by UTF-8 string.
 */
package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.dev.response.aggregate.TermsAggregate;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.lucene.query.TwoPhaseQuery;
import com.hihonor.smartsearch.search.SearchContext;
import com.hihonor.smartsearch.search.query.MaxScoreCollector;
import com.hihonor.smartsearch.search.query.TopDocsCollectorContext;
import com.hihonor.smartsearch.utils.BytesRefUtil;
import com.hihonor.smartsearch.utils.TopDocsAndMaxScore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.LeafCollector;
import org.apache.lucene.search.MultiCollector;
import org.apache.lucene.search.Scorable;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopDocsCollector;
import org.apache.lucene.search.TopFieldCollector;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.search.TotalHitCountCollector;
import org.apache.lucene.search.Weight;
import org.apache.lucene.search.grouping.TermGroupSelector;
import org.apache.lucene.util.BytesRef;

public class StringTermAggregator extends AggregatorBase {
    private static final String TAG = "StringTermAggregator";

    /**
     * Top-doc collectors for each value, created lazily in collectTopHits and filled only when
     * topHit is on.
     */
    private final Map<BytesRef, Collectors> topDocsCollectors;

    /**
     * Hit counters for each value, created lazily in collect and filled only when topHit is off.
     */
    private final Map<BytesRef, TotalHitCountCollector> totalHitCollectors;

    private final StringTermAggregationContext context;

    private final SearchContext subSearchContext;

    /**
     * Replaced for each segment in preGetSubLeafCollectors. collect reads it, so it must point at
     * the current segment before any doc of that segment is collected.
     */
    private TermGroupSelector termGroupSelector;

    /**
     * Query weight used by collectHitDocs to recompute scores for field-sorted buckets.
     */
    private Weight weight;

    public StringTermAggregator(AggregatorFactories factories, SearchContext subSearchContext,
                                StringTermAggregationContext context, Aggregator parent,
                                Map<String, Object> metaData) throws IOException {
        super(context.name(), factories, context, parent, metaData);
        this.context = context;
        this.subSearchContext = subSearchContext;
        topDocsCollectors = new HashMap<>();
        totalHitCollectors = new HashMap<>();
    }

    @Override
    public void setWeight(Weight weight) {
        this.weight = weight;
    }


    @Override
    public ScoreMode scoreMode() {
        // Scores are skipped only when a sort is set, that sort needs no scores, and score
        // tracking is off. With no sort, hits are ranked by score, so scores are needed.
        Sort sort = subSearchContext.sort();
        if (sort != null) {
            ScoreMode scoreMode;
            if (sort.needsScores() || subSearchContext.trackScores()) {
                scoreMode = ScoreMode.COMPLETE;
            } else {
                scoreMode = ScoreMode.COMPLETE_NO_SCORES;
            }
            return scoreMode;
        } else {
            return ScoreMode.COMPLETE;
        }
    }

    @Override
    protected void preGetSubLeafCollectors(LeafReaderContext ctx) throws IOException {
        // A new selector is built for each segment because doc values are read per segment.
        // advanceTo in collect must then see doc ids in increasing order within that segment.
        termGroupSelector = new TermGroupSelector(context.field());
        termGroupSelector.setNextReader(ctx);
    }

    private boolean excludeKey(String key) {
        return context.exclude() != null && context.exclude().filter(key);
    }

    private boolean includeKey(String key) {
        return context.include() != null && context.include().filter(key);
    }

    @Override
    public Aggregate[] buildAggregations(long[] owningBucketOrdinals) throws IOException {
        TermsAggregate terms;

        // 如果要求topHit，
        if (topHit()) {
            // Top-hit mode returns the ranked documents and max score for each key; otherwise only
            // the document count for each key is returned.
            Map<String, TopDocsAndMaxScore> result = collectHitDocs();
            terms = context.buildHitDocsAggregate(result);
        } else {
            Map<String, Integer> result = collectTotalHit();
            terms = context.buildTotalHitAggregate(result);
        }
        // A single aggregate is returned whatever owningBucketOrdinals holds.
        return new Aggregate[]{Aggregate.of(aggregate -> aggregate.terms(terms))};
    }

    public boolean topHit() {
        return context.topHit();
    }

    public Map<String, Integer> collectTotalHit() {
        Map<String, Integer> result = new HashMap<>();
        for (Map.Entry<BytesRef, TotalHitCountCollector> entry : totalHitCollectors.entrySet()) {
            // The timeout is checked once per bucket, so building many buckets can be stopped
            // between keys.
            context.throwIfTimeout();
            TotalHitCountCollector collector = entry.getValue();
            String key = getKey(entry.getKey());
            // Keys that are still empty after missing substitution are dropped rather than
            // becoming an empty-string bucket.
            if (!TextUtils.isEmpty(key) && collector != null) {
                result.put(key, collector.getTotalHits());
            }
        }
        return result;
    }

    private String getKey(BytesRef entryKey) {
        // An empty term becomes the configured missing value; for example, empty bytes with
        // missing "N/A" give the key "N/A".
        String key = entryKey.utf8ToString();
        if (TextUtils.isEmpty(key)) {
            key = context.missing();
        }
        return key;
    }

    public Map<String, TopDocsAndMaxScore> collectHitDocs() throws IOException {
        Map<String, TopDocsAndMaxScore> result = new HashMap<>();
        for (Map.Entry<BytesRef, Collectors> entry : topDocsCollectors.entrySet()) {
            context.throwIfTimeout();
            Collectors collectors = entry.getValue();

            String key = getKey(entry.getKey());
            if (!TextUtils.isEmpty(key) && collectors != null) {
                // Hits come back ranked by score or by the bucket's sort, capped at that bucket's
                // hit count.
                TopDocs bucketHits = collectors.topDocsCollector.topDocs();
                TwoPhaseQuery twoPhaseQuery = subSearchContext.twoPhaseQuery();

                float maxScore = 0.0f;
                // With a two-phase query, collected scores are replaced from the query's score
                // array indexed by doc id. A null entry gives 0, and ids beyond the array keep
                // their collected score but do not count toward maxScore. For example, the array
                // [null, 2.5, 1.0] with hits on docs 1 and 2 gives scores 2.5 and 1.0 and a
                // maxScore of 2.5.
                if (twoPhaseQuery != null) {
                    Float[] hitScoresIndexArray = subSearchContext.twoPhaseQuery().getHitScoresIndexArray();
                    for (ScoreDoc doc : bucketHits.scoreDocs) {
                        if (doc.doc < hitScoresIndexArray.length) {
                            Float f = hitScoresIndexArray[doc.doc];
                            doc.score = (f != null) ? f : 0.0f;
                            if (doc.score > maxScore) {
                                maxScore = doc.score;
                            }
                        }
                    }
                } else {
                    // Without a sort the top docs are in descending score order, so the first hit
                    // holds the maximum.
                    if (context.getSort(entry.getKey()) == null) {
                        if (bucketHits.scoreDocs.length > 0) {
                            maxScore = bucketHits.scoreDocs[0].score;
                        }
                    } else {
                        if (context.trackScores(entry.getKey())) {
                            // Field-sorted hits carry no scores, so they are computed against the
                            // weight's query, and the maximum comes from the MaxScoreCollector
                            // that ran alongside.
                            TopFieldCollector.populateScores(bucketHits.scoreDocs, searcher, weight.getQuery());
                            maxScore = collectors.maxScoreCollector.getMaxScore();
                        } else {
                            // Sorted without score tracking, maxScore stays 0.
                            DSLog.wt(TAG, "not use branch in buildAggregations");
                        }
                    }
                }
                // TopDocsCollectorContext.addDocBase is applied only after the score-array lookup
                // above, which indexes by the doc ids as collected.
                TopDocsCollectorContext.addDocBase(bucketHits, searcher);
                result.put(key, new TopDocsAndMaxScore(bucketHits, maxScore));
            }
        }
        return result;
    }

    @Override
    public Aggregate buildEmptyAggregation() {
        // A terms aggregate built with none of its fields set.
        return Aggregate.of(aggregate -> aggregate.terms(emptyTerms -> emptyTerms));
    }

    /**
     * 收集value
     *
     * @param ctx the leaf to collect docs from 子桶
     * @param sub a sub-collector
     * @return LeafBucketCollector
     * @throws IOException io异常
     */
    @Override
    protected LeafBucketCollector getLeafCollector(LeafReaderContext ctx, LeafBucketCollector sub) throws IOException {

        // The anonymous collector keeps the scorer so that collectTopHits can pass it on to each
        // value's collector.
        return new LeafBucketCollectorBase(sub, null) {

            Scorable scorer;

            @Override
            public void setScorer(Scorable scorer) throws IOException {
                this.scorer = scorer;
                super.setScorer(scorer);
            }

            @Override
            public void collect(int doc, long owningBucketOrdinal) throws IOException {
                // Positions the selector on this doc; currentValue then gives its field value or
                // null.
                termGroupSelector.advanceTo(doc);
                BytesRef bytesRef = termGroupSelector.currentValue();
                // A null value, or one backed by the shared empty array, counts as missing; with
                // no missing value configured, the doc is skipped.
                if (bytesRef == null || bytesRef.bytes == BytesRef.EMPTY_BYTES) {
                    if (context.missing() != null) {
                        bytesRef = new BytesRef(context.missing());
                    }
                }
                if (bytesRef == null) {
                    return;
                }
                // Each piece that splitValues returns for the separator is bucketed separately, so
                // one doc can land in several buckets.
                BytesRef[] bytesRefs = BytesRefUtil.splitValues(bytesRef.clone(), context.separator()).toArray(new BytesRef[0]);
                for (BytesRef value : bytesRefs) {
                    // Empty pieces also get the missing value, or are skipped if none is set.
                    if (value == null || value.bytes == BytesRef.EMPTY_BYTES) {
                        if (context.missing() != null) {
                            value = new BytesRef(context.missing());
                        }
                    }
                    if (value == null) {
                        continue;
                    }
                    // Drops a value that the exclude filter matches, or that the include filter,
                    // when set, does not match. Both filters test the bytes, not the string.
                    if ((context.exclude() != null && context.exclude().filter(value)) || (context.include() != null && !context.include().filter(value))) {
                        continue;
                    }
                    if (context.format() != null) {
                        // When a format is set, the value is replaced by it, so the bucket key
                        // becomes the format's bytes.
                        value = context.format();
                    }

                    if (topHit()) {
                        collectTopHits(ctx, scorer, doc, value);
                    } else {
                        // A counter is created the first time a value is seen. BytesRef keys
                        // compare by content, so equal terms from different docs share one
                        // counter.
                        TotalHitCountCollector totalHitCountCollector = totalHitCollectors.get(value);
                        if (totalHitCountCollector == null) {
                            totalHitCountCollector = new TotalHitCountCollector();
                            totalHitCollectors.put(value, totalHitCountCollector);
                        }
                        // Each call records one hit for this value.
                        totalHitCountCollector.getLeafCollector(ctx).collect(doc);
                    }
                }

            }
        };
    }

    /**
     * Looks up or lazily creates the collectors for a value, then feeds this doc to them. Sort and
     * hit count come from the context for that value.
     */
    private void collectTopHits(LeafReaderContext ctx, Scorable scorer, int doc, BytesRef value) throws IOException {
        Collectors collectors = topDocsCollectors.get(value);
        if (collectors == null) {
            Sort sort = context.getSort(value);
            int size = context.getNumHits(value);
            TopDocsCollector<?> topDocsCollector;
            MaxScoreCollector maxScoreCollector = null;
            // A two-phase query forces score ranking even when the bucket has a sort, because
            // collectHitDocs later replaces the scores from the query's score array. A total-hit
            // threshold of Integer.MAX_VALUE keeps the hit count exact.
            if (sort == null || subSearchContext.twoPhaseQuery() != null) {
                topDocsCollector = TopScoreDocCollector.create(size, Integer.MAX_VALUE);
            } else {
                topDocsCollector = TopFieldCollector.create(sort, size, Integer.MAX_VALUE);
                // The max score is tracked only with a field sort, since field-sorted hits
                // otherwise carry no score.
                if (subSearchContext.trackScores()) {
                    maxScoreCollector = new MaxScoreCollector();
                }
            }
            collectors = new Collectors(topDocsCollector, maxScoreCollector);
            topDocsCollectors.put(value, collectors);
        }
        // getLeafCollector is called for every doc, so the collector is bound to this leaf each
        // time.
        LeafCollector leafCollector = collectors.collector.getLeafCollector(ctx);
        // When no scorer was set, the leaf collector gets none.
        if (scorer != null) {
            leafCollector.setScorer(scorer);
        }
        leafCollector.collect(doc);
    }

    /**
     * 集合，收集最大分数和包含具体文档的列表
     */
    static class Collectors {
        /**
         * 包含文档的列表
         */
        public final TopDocsCollector<?> topDocsCollector;
        /**
         * 最大分数
         */
        public final MaxScoreCollector maxScoreCollector;
        /**
         * The collector actually fed in collectTopHits. MultiCollector.wrap ignores a null
         * maxScoreCollector, which leaves just the top-docs collector.
         */
        public final Collector collector;

        /**
         * 构造函数
         *
         * @param topDocsCollector 文档列表
         * @param maxScoreCollector 最大分数
         */
        Collectors(TopDocsCollector<?> topDocsCollector, MaxScoreCollector maxScoreCollector) {
            this.topDocsCollector = topDocsCollector;
            this.maxScoreCollector = maxScoreCollector;
            this.collector = MultiCollector.wrap(topDocsCollector, maxScoreCollector);
        }
    }

}
