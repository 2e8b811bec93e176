/*
 * Turns a terms aggregation request into a StringTermAggregationContext shared by the
 * StringTermAggregators this factory creates, and merges their results into one terms aggregate.
 * The constructor copies the request settings and builds the sorts and rescore contexts for each
 * key, then calls preProcess once everything is set. createInternal hands every aggregator the
 * same context. reduce gathers each aggregator's results by key, merging ranked hits or summing
 * counts, and builds the final aggregate through that same context.
 */
package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.smartsearch.dev.querydsl.aggregation.Aggregation;
import com.hihonor.smartsearch.dev.querydsl.aggregation.TermsAggregation;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.search.SmartSearchService;
import com.hihonor.smartsearch.search.rescore.RescoreContext;
import com.hihonor.smartsearch.utils.TopDocsAndMaxScore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.util.BytesRef;

public class StringTermAggregatorFactory extends AggregatorFactory<StringTermAggregator> {
    private static final String TAG = "StringTermAggregatorFactory";

    /**
     * Request settings, read by the constructor, getInnerSort and getInnerRescore.
     */
    private final TermsAggregation termsAggregation;

    private final StringTermAggregationContext stringTermAggregationContext;

    public StringTermAggregatorFactory(String name, AggregationContext context, Aggregation aggregation,
                                       AggregatorFactory<?> parent,
                                       AggregatorFactories.Builder subFactoriesBuilder, Map<String, Object> metadata)
            throws AggregationInitializationException {
        super(name, context, aggregation, parent, subFactoriesBuilder, metadata);
        this.termsAggregation = aggregation.terms();
        stringTermAggregationContext = new StringTermAggregationContext(context.subSearchContext());
        // Settings are applied along the chain in this order. The argument to innerRescore is
        // evaluated after size(...) has already run, so getInnerRescore sees the configured size.
        stringTermAggregationContext.collectMode(this.termsAggregation.collectMode())
                .order(this.termsAggregation.order())
                .exclude(this.termsAggregation.exclude())
                .executionHint(this.termsAggregation.executionHint())
                .field(this.termsAggregation.field())
                .format(this.termsAggregation.format())
                .include(this.termsAggregation.include())
                .missing(this.termsAggregation.missing() == null ? null : this.termsAggregation.missing().stringValue())
                .size(this.termsAggregation.size())
                .scoreSortMode(this.termsAggregation.scoreSortMode())
                .minDocCount(this.termsAggregation.minDocCount())
                .topHit(this.termsAggregation.topHit())
                .name(name)
                .separator(this.termsAggregation.separator())
                .innerSort(getInnerSort())
                .innerRescore(getInnerRescore());
        // Runs after every setter, so it sees the full configuration.
        stringTermAggregationContext.preProcess();
    }

    @Override
    protected StringTermAggregator createInternal(Aggregator parent, Map<String, Object> metadata) throws IOException {
        // Every aggregator shares one context object, so sort and size lookups for each key match
        // across aggregators.
        return new StringTermAggregator(factories, context.subSearchContext(), stringTermAggregationContext, parent, metadata);
    }

    @Override
    public Aggregate reduce(List<StringTermAggregator> aggregators) throws IOException {
        Aggregate result;
        // Uses the same topHit flag the aggregators collected with, so the map being reduced is
        // the one they filled.
        if (stringTermAggregationContext.topHit()) {
            Map<String, TopDocsAndMaxScore> reduceHitDocs = reduceHitDocs(aggregators);
            result = stringTermAggregationContext.buildHitDocsAggregate(reduceHitDocs).toAggregate();
        } else {
            Map<String, Integer> reduceTotalHits = reduceTotalHits(aggregators);
            result = stringTermAggregationContext.buildTotalHitAggregate(reduceTotalHits).toAggregate();
        }
        return result;
    }

    /**
     * Groups each aggregator's hits by key, then merges each group into one TopDocs of that key's
     * size, keeping the largest max score.
     */
    private Map<String, TopDocsAndMaxScore> reduceHitDocs(List<StringTermAggregator> aggregators) throws IOException {
        Map<String, List<TopDocsAndMaxScore>> reduceMidResult = new HashMap<>();
        for (StringTermAggregator aggregator : aggregators) {
            Map<String, TopDocsAndMaxScore> aggregatorHitDocs = aggregator.collectHitDocs();
            for (Map.Entry<String, TopDocsAndMaxScore> entry : aggregatorHitDocs.entrySet()) {
                List<TopDocsAndMaxScore> topDocsAndMaxScores = reduceMidResult.computeIfAbsent(entry.getKey(), key -> new ArrayList<>());
                topDocsAndMaxScores.add(entry.getValue());
            }
        }
        Map<String, TopDocsAndMaxScore> result = new HashMap<>();
        for (Map.Entry<String, List<TopDocsAndMaxScore>> entry : reduceMidResult.entrySet()) {
            String key = entry.getKey();
            List<TopDocsAndMaxScore> docsAndMaxScores = entry.getValue();
            if (docsAndMaxScores.isEmpty()) {
                continue;
            }
            TopDocs[] midResult;
            // The array's runtime type must be TopFieldDocs[] for the cast at the sorted merge to
            // succeed. The first entry's type is taken for the whole group.
            if (docsAndMaxScores.get(0).topDocs instanceof TopFieldDocs) {
                midResult = new TopFieldDocs[docsAndMaxScores.size()];
            } else {
                midResult = new TopDocs[docsAndMaxScores.size()];
            }
            float maxScore = 0.0f;
            for (int i = 0; i < midResult.length; i++) {
                midResult[i] = docsAndMaxScores.get(i).topDocs;
                // For example, max scores of 1.2 and 3.4 from two aggregators give 3.4; because
                // the running value starts at 0, the result is never below 0.
                maxScore = Math.max(maxScore, docsAndMaxScores.get(i).maxScore);
            }
            // Size and sort are looked up by the key's bytes, the same way they were during
            // collection.
            BytesRef keyRef = new BytesRef(key);
            int size = stringTermAggregationContext.getNumHits(keyRef);
            Sort sort = stringTermAggregationContext.getSort(keyRef);
            TopDocs topDocs;
            // Field-sorted results are merged by the sort; otherwise they are merged by score,
            // taking the top size hits from offset 0.
            if (sort != null && docsAndMaxScores.get(0).topDocs instanceof TopFieldDocs) {
                topDocs = TopDocs.merge(sort, 0, size, (TopFieldDocs[]) midResult);
            } else {
                topDocs = TopDocs.merge(0, size, midResult);
            }
            result.put(key, new TopDocsAndMaxScore(topDocs, maxScore));
        }
        return result;
    }

    /**
     * Sums each key's count across aggregators; for example, counts of 3 and 5 give 8.
     */
    private Map<String, Integer> reduceTotalHits(List<StringTermAggregator> aggregators) throws IOException {
        Map<String, Integer> result = new HashMap<>();
        for (StringTermAggregator aggregator : aggregators) {
            Map<String, Integer> aggregatorTotalHits = aggregator.collectTotalHit();
            for (Map.Entry<String, Integer> entry : aggregatorTotalHits.entrySet()) {
                // Seeding the key with 0 lets computeIfPresent add the first count as well.
                result.computeIfAbsent(entry.getKey(), key -> 0);
                result.computeIfPresent(entry.getKey(), (k, v) -> v + entry.getValue());
            }
        }
        return result;
    }

    /**
     * Builds one Sort for each inner-sort entry by converting its option list into sort fields for
     * this shard's index. Entries that yield no fields are left out, and the entry name's bytes
     * become the lookup key.
     */
    private Map<BytesRef, Sort> getInnerSort() {
        Map<BytesRef, Sort> sortMap = new HashMap<>();
        if (termsAggregation.getInnerSort() != null && !termsAggregation.getInnerSort().isEmpty()) {
            termsAggregation.getInnerSort().forEach((fieldName, sortOptionsList) -> {
                List<SortField> sortFieldList = new ArrayList<>();
                for (SortOptions sortOptions : sortOptionsList) {
                    SmartSearchService.createSortFieldList(sortFieldList, sortOptions,
                            context.subSearchContext().searchRequest().index(),
                            context.subSearchContext().searchExecutionContext().getShardId());
                }
                SortField[] sortFields = sortFieldList.toArray(new SortField[0]);
                if (sortFields.length > 0) {
                    sortMap.put(new BytesRef(fieldName), new Sort(sortFields));
                }
            });
        }
        return sortMap;
    }

    /**
     * Builds the rescore contexts for each inner-rescore entry, sized by the aggregation size or,
     * failing that, the sub-search's collect size.
     */
    private Map<BytesRef, List<RescoreContext>> getInnerRescore() {
        Map<BytesRef, List<RescoreContext>> rescoreMap = new HashMap<>();
        if (termsAggregation.getInnerRescore() != null && !termsAggregation.getInnerRescore().isEmpty()) {
            termsAggregation.getInnerRescore().forEach((fieldName, rescoreList) -> {
                Integer size = stringTermAggregationContext.size();
                if (size == null) {
                    size = context.subSearchContext().collectSize();
                }
                // size为空时，取子搜索上下文的collectSize
                // 构建rescore的context
                List<RescoreContext> rescoreContextList = SmartSearchService.createRescoreContext(
                        context.subSearchContext(), size, rescoreList);
                // Keyed by the entry name's bytes, like the sort map.
                rescoreMap.put(new BytesRef(fieldName), rescoreContextList);
            });
        }
        return rescoreMap;
    }
}
