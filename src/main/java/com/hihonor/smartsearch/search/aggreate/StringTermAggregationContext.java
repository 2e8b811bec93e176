package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.aggregation.TermsAggregation;
import com.hihonor.smartsearch.dev.querydsl.aggregation.TermsAggregationCollectMode;
import com.hihonor.smartsearch.dev.querydsl.aggregation.TermsAggregationExecutionHint;
import com.hihonor.smartsearch.dev.querydsl.aggregation.TermsExclude;
import com.hihonor.smartsearch.dev.querydsl.aggregation.TermsInclude;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOrder;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.aggregate.TermsAggregate;
import com.hihonor.smartsearch.dev.response.aggregate.TermsBucket;
import com.hihonor.smartsearch.search.SearchContext;
import com.hihonor.smartsearch.search.rescore.RescoreContext;
import com.hihonor.smartsearch.search.rescore.RescorePhase;
import com.hihonor.smartsearch.utils.TopDocsAndMaxScore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.util.BytesRef;

/**
 * The settings of one terms aggregation and the building of its result. Buckets are ordered by
 * document count, or by hit score when a score sort mode is set (max, avg or sum of the bucket's
 * hits), descending unless the order is ASC, ties by key; buckets under minDocCount (default 1)
 * are dropped, and at most size buckets are kept (all when size is unset).
 */
public class StringTermAggregationContext extends AggregationContext {
    private TermsAggregationCollectMode collectMode;

    private SortOrder order;

    private TermsExclude exclude;

    private TermsAggregationExecutionHint executionHint;

    private String field;

    private String format;

    private BytesRef formatBytes;

    private TermsInclude include;

    private String missing;

    private Integer size;

    private TermsAggregation.ScoreSortMode scoreSortMode;

    private Integer minDocCount;

    private Boolean topHit;

    private String name;

    private String separator;

    private BytesRef separatorBytes;

    /**
     * These maps start empty so lookups never meet a null map; the setters below keep that.
     */
    private Map<BytesRef, Sort> innerSort = new HashMap<>();

    private Map<BytesRef, List<RescoreContext>> innerRescore = new HashMap<>();

    public StringTermAggregationContext(SearchContext searchContext) {
        super(searchContext);
    }

    public StringTermAggregationContext collectMode(TermsAggregationCollectMode value) {
        this.collectMode = value;
        return this;
    }

    public StringTermAggregationContext order(SortOrder value) {
        this.order = value;
        return this;
    }

    public StringTermAggregationContext exclude(TermsExclude value) {
        this.exclude = value;
        return this;
    }

    public StringTermAggregationContext executionHint(TermsAggregationExecutionHint value) {
        this.executionHint = value;
        return this;
    }

    public StringTermAggregationContext field(String value) {
        this.field = value;
        return this;
    }

    public StringTermAggregationContext format(String value) {
        this.format = value;
        return this;
    }

    public StringTermAggregationContext include(TermsInclude value) {
        this.include = value;
        return this;
    }

    public StringTermAggregationContext missing(String value) {
        this.missing = value;
        return this;
    }

    public StringTermAggregationContext size(Integer value) {
        this.size = value;
        return this;
    }

    public StringTermAggregationContext scoreSortMode(TermsAggregation.ScoreSortMode value) {
        this.scoreSortMode = value;
        return this;
    }

    public StringTermAggregationContext minDocCount(Integer value) {
        this.minDocCount = value;
        return this;
    }

    public StringTermAggregationContext topHit(Boolean value) {
        this.topHit = value;
        return this;
    }

    public StringTermAggregationContext name(String value) {
        this.name = value;
        return this;
    }

    public StringTermAggregationContext separator(String value) {
        this.separator = value;
        return this;
    }

    public StringTermAggregationContext innerSort(Map<BytesRef, Sort> value) {
        // The map is kept as given, not copied; null becomes empty.
        this.innerSort = value == null ? new HashMap<>() : value;
        return this;
    }

    public StringTermAggregationContext innerRescore(Map<BytesRef, List<RescoreContext>> value) {
        this.innerRescore = value == null ? new HashMap<>() : value;
        return this;
    }

    /**
     * Prepares the byte forms of format and separator once the settings are complete.
     */
    @Override
    public void preProcess() {
        // Byte forms are built once here rather than per document; preProcess must run before
        // format() or separator() are read.
        formatBytes = format == null ? null : new BytesRef(format);
        // An empty separator counts as none, the same as null.
        separatorBytes = separator == null || separator.isEmpty() ? null : new BytesRef(separator);
    }

    public String name() {
        return name;
    }

    public String field() {
        return field;
    }

    public TermsExclude exclude() {
        return exclude;
    }

    public TermsInclude include() {
        return include;
    }

    public String missing() {
        return missing;
    }

    public BytesRef separator() {
        return separatorBytes;
    }

    public BytesRef format() {
        return formatBytes;
    }

    public Integer size() {
        return size;
    }

    public boolean topHit() {
        // An unset topHit means true.
        return topHit == null || topHit;
    }

    /**
     * The sort of a bucket's hits: its inner sort, else the search's sort (null for score order).
     *
     * @param key bucket key
     * @return sort
     */
    public Sort getSort(BytesRef key) {
        Sort sort = innerSort.get(key);
        // A key without its own sort uses the search's sort.
        return sort != null ? sort : sort();
    }

    /**
     * How many hits of a bucket are kept: what the search collects, or the largest window of the
     * bucket's rescorers when that is larger.
     *
     * @param key bucket key
     * @return number of hits, at least 1
     */
    public int getNumHits(BytesRef key) {
        // For example, collectSize 10 with rescore windows 5 and 50 gives 50.
        int numHits = subSearchContext().collectSize();
        List<RescoreContext> rescoreContexts = innerRescore.get(key);
        if (rescoreContexts != null) {
            for (RescoreContext rescoreContext : rescoreContexts) {
                numHits = Math.max(numHits, rescoreContext.getWindowSize());
            }
        }
        // At least 1 hit is kept even when collectSize is 0.
        return Math.max(numHits, 1);
    }

    /**
     * Whether the hits of a field-sorted bucket get scores.
     *
     * @param key bucket key
     * @return true when the search tracks scores
     */
    public boolean trackScores(BytesRef key) {
        // The key is not used; every bucket follows the search's setting.
        return trackScores();
    }

    /**
     * The result of a top-hit aggregation: one bucket per key with its hits (rescored by the
     * bucket's rescorers), its document count and max score.
     *
     * @param hitDocs top docs per key
     * @return aggregate
     */
    public TermsAggregate buildHitDocsAggregate(Map<String, TopDocsAndMaxScore> hitDocs) {
        List<TermsBucket> buckets = new ArrayList<>();
        for (Map.Entry<String, TopDocsAndMaxScore> entry : hitDocs.entrySet()) {
            // Timeout is checked per bucket so a large map can stop early.
            throwIfTimeout();
            String key = entry.getKey();
            TopDocsAndMaxScore docs = entry.getValue();
            List<HitDoc> hits = new ArrayList<>();
            for (ScoreDoc scoreDoc : docs.topDocs.scoreDocs) {
                // Only the doc id and score are set; the other fields stay null.
                hits.add(new HitDoc(scoreDoc.doc, null, scoreDoc.score, null));
            }
            // innerRescore is keyed by BytesRef, so the string key is turned into its UTF-8 bytes
            // for the lookup.
            List<RescoreContext> rescoreContexts = innerRescore.get(new BytesRef(key));
            float maxScore = docs.maxScore;
            // Rescoring runs only when the bucket has both rescorers and hits.
            if (rescoreContexts != null && !rescoreContexts.isEmpty() && !hits.isEmpty()) {
                RescorePhase.execute(hits, subSearchContext(), rescoreContexts);
                // The first hit's score becomes the max; if rescoring leaves no hits, the top
                // docs' max score is kept.
                maxScore = hits.isEmpty() ? maxScore : hits.get(0).score();
            }
            // This is an effectively final copy for the lambda.
            float bucketMaxScore = maxScore;
            buckets.add(TermsBucket.of(b -> b.key(FieldValue.of(key)).keyAsString(key)
                    .docCount(docs.topDocs.totalHits.value).hits(hits).maxScore(bucketMaxScore).topHit(true)));
        }
        // Score ordering applies only to top-hit buckets; counting buckets are always ordered by
        // count.
        return build(buckets, scoreSortMode == null ? null : bucketComparator(scoreSortMode));
    }

    /**
     * The result of a counting aggregation: one bucket per key with its document count.
     *
     * @param totalHits count per key
     * @return aggregate
     */
    public TermsAggregate buildTotalHitAggregate(Map<String, Integer> totalHits) {
        List<TermsBucket> buckets = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : totalHits.entrySet()) {
            throwIfTimeout();
            String key = entry.getKey();
            // The Integer count is unboxed, so a null value in the map throws
            // NullPointerException.
            long count = entry.getValue();
            buckets.add(TermsBucket.of(b -> b.key(FieldValue.of(key)).keyAsString(key).docCount(count)
                    .topHit(false)));
        }
        return build(buckets, null);
    }

    private TermsAggregate build(List<TermsBucket> buckets, Comparator<TermsBucket> byScore) {
        // The default of 1 drops buckets with no documents; 0 keeps every bucket.
        int min = minDocCount == null ? 1 : minDocCount;
        List<TermsBucket> kept = new ArrayList<>();
        for (TermsBucket bucket : buckets) {
            if (bucket.docCount() >= min) {
                kept.add(bucket);
            }
        }
        Comparator<TermsBucket> comparator = byScore != null ? byScore
                : Comparator.comparingLong(TermsBucket::docCount);
        // Any order but ASC, including null, sorts descending.
        if (order != SortOrder.ASC) {
            comparator = comparator.reversed();
        }
        // Ties are broken by key ascending in both orders, because the key comparison is added
        // after the reversal. For example, two buckets of count 5 keyed "a" and "b" always list
        // "a" first.
        kept.sort(comparator.thenComparing(TermsBucket::keyAsString));
        long other = 0;
        // A negative or null size keeps all buckets, while size 0 keeps none and counts every
        // document as other.
        if (size != null && size >= 0 && kept.size() > size) {
            // Documents of dropped buckets go to sumOtherDocCount; counts 9, 5, 3 and 2 with size
            // 2 keep 9 and 5, giving other 5.
            for (TermsBucket bucket : kept.subList(size, kept.size())) {
                other += bucket.docCount();
            }
            // Copying the kept part frees the sublist from its larger backing list.
            kept = new ArrayList<>(kept.subList(0, size));
        }
        List<TermsBucket> result = Collections.unmodifiableList(kept);
        // This is an effectively final copy for the lambda.
        long sumOther = other;
        return TermsAggregate.of(b -> b.buckets(buckets1 -> buckets1.array(result)).sumOtherDocCount(sumOther));
    }

    private static Comparator<TermsBucket> bucketComparator(TermsAggregation.ScoreSortMode mode) {
        switch (mode) {
            case AVG:
                return new AvgComparator();
            case SUM:
                return new SumComparator();
            default:
                // MAX, and any mode not listed, orders by the bucket's max score.
                return Comparator.comparingDouble(TermsBucket::maxScore);
        }
    }

    /**
     * Orders buckets by the average score of their hits, ascending.
     */
    public static class AvgComparator implements Comparator<TermsBucket> {
        @Override
        public int compare(TermsBucket first, TermsBucket second) {
            // Ascending order here; build reverses it unless the order is ASC.
            return Double.compare(average(first), average(second));
        }

        private static double average(TermsBucket bucket) {
            // A bucket with no hits averages 0.
            return bucket.hits().stream().mapToDouble(HitDoc::score).average().orElse(0d);
        }
    }

    /**
     * Orders buckets by the summed score of their hits, ascending.
     */
    public static class SumComparator implements Comparator<TermsBucket> {
        @Override
        public int compare(TermsBucket first, TermsBucket second) {
            return Double.compare(sum(first), sum(second));
        }

        private static double sum(TermsBucket bucket) {
            // A bucket with no hits sums to 0.
            return bucket.hits().stream().mapToDouble(HitDoc::score).sum();
        }
    }
}
