/*
 * Runs searches for the global search caller, changing query-less aggregate requests before the
 * parent search runs and reordering the grouped results afterwards. setInnerSortAndRescore
 * attaches per-domain sort options, and under a region and config switch per-domain rescore
 * options, to the "global_search" terms aggregation. When the caller is "com.hihonor.search", the
 * returned buckets are copied and passed to a PersonalizedSortTask, and a non-empty result
 * replaces the response's buckets. The query-understanding overload skips the parent and hands the
 * work to a PersonalSearcher created per instance.
 */
package com.hihonor.searchservice.server.controller.search.policy.global;

import com.hihonor.searchservice.basic.server.controller.search.policy.DefaultSearchProcess;
import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResult;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.config.ConfigManager;
import com.hihonor.searchservice.server.controller.search.policy.personal.PersonalSearcher;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.querydsl.aggregation.Aggregation;
import com.hihonor.smartsearch.dev.querydsl.rescore.RescoreOptions;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOrder;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.dev.response.aggregate.TermsBucket;
import com.hihonor.smartsearch.dev.util.TimeTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

public class AndroidDefaultSearchProcess extends DefaultSearchProcess {

    private static final String DISPLAY_NAME = "display_name";
    private static final String LOCAL_ID = "local_id";
    public static String TAG = "DefaultSearchProcess";
    private final PersonalSearcher personalSearcher;

    public AndroidDefaultSearchProcess(SearchSession searchSession) {
        super(searchSession);
        personalSearcher = new PersonalSearcher();
    }

    @Override
    public SearchResponse search(SearchRequest searchRequest) throws InterruptedException, ExecutionException {
        // This must run before super.search so that the inner sort and rescore maps are part of
        // the request the parent executes.
        setInnerSortAndRescore(searchRequest);
        SearchResponse searchResponse = super.search(searchRequest);
        if ("com.hihonor.search".equals(searchSession.getCaller())) {
            if (searchRequest.query() == null) {
                if (searchResponse.aggregations().containsKey("global_search")) {
                    Aggregate aggregate = searchResponse.aggregations()
                            .get("global_search");
                    if (aggregate != null) {
                        // If the aggregation is not a terms aggregation, or it has no bucket
                        // array, the response is returned unchanged and no personal sort time is
                        // recorded.
                        if (!aggregate.isTerms() || null == aggregate.terms().buckets().array()) {
                            return searchResponse;
                        }
                        long personalSortTime = TimeTracker.ofMillis(() -> {
                            // The sort task works on copies of the buckets, and the response's
                            // buckets are replaced only when the task returns something.
                            List<TermsBucket> cloneTermsBuckets = getCloneGroup(aggregate.terms().buckets().array());
                            Task<List<TermsBucket>> personalSortTask = Task
                                    .of(nestBuilder -> nestBuilder.name("Search")
                                            .context(new TaskContext())
                                            .mainStep(new PersonalizedSortTask(searchRequest, cloneTermsBuckets)));
                            List<TermsBucket> sortedGroupRes = personalSortTask.execute();
                            // A null or empty result is logged as a timeout, and the buckets keep
                            // the order the engine returned.
                            if (sortedGroupRes == null || sortedGroupRes.isEmpty()) {
                                DSLog.wt(TAG, "personalSort time out");
                                return;
                            }
                            aggregate.terms().buckets().array(sortedGroupRes);
                        });
                        DSLog.it(TAG, "PersonalSort cost ms:" + personalSortTime);
                        // The elapsed milliseconds are put under "rescore" in the map held in the
                        // response's "timeRecord" execution variable.
                        Map<String, String> timeRecord = Optional
                                .ofNullable(searchResponse.<Map<String, String>>getExecutionVar("timeRecord"))
                                .orElse(new HashMap<>());
                        timeRecord.put("rescore", String.valueOf(personalSortTime));
                    }
                }
            }
        }
        return searchResponse;
    }

    /**
     * Builds a new bucket for each old one, copying every field through the builder and keeping
     * the input order. For example, three buckets in give three new bucket objects in the same
     * order. A null input gives an empty list.
     */
    private List<TermsBucket> getCloneGroup(List<TermsBucket> oldTermsBuckets) {
        List<TermsBucket> cloneTermsBuckets = new ArrayList<TermsBucket>();
        if (oldTermsBuckets == null) {
            return cloneTermsBuckets;
        }
        for (TermsBucket termsBucket : oldTermsBuckets) {
            cloneTermsBuckets.add(TermsBucket.of(bucketBuilder -> {
                bucketBuilder.docCount(termsBucket.docCount())
                        .keyAsString(termsBucket.keyAsString())
                        .key(termsBucket.key())
                        .hits(termsBucket.hits())
                        .topHit(termsBucket.topHit())
                        .aggregations(termsBucket.aggregations())
                        .docCountError(termsBucket.docCountError());
                bucketBuilder.maxScore(termsBucket.maxScore());
                return bucketBuilder;
            }));
        }
        return cloneTermsBuckets;
    }

    @Override
    public SearchResponse search(QueryUnderstandResult quResult, List<String> caredDomains, int size)
            throws ExecutionException, InterruptedException {
        // This replaces the parent's understanding-based search. The caredDomains and size values
        // go straight to PersonalSearcher.
        return personalSearcher.search(searchSession, quResult, caredDomains, size);
    }

    /**
     * set inner sort & rescore for aggregate search.
     *
     * @param searchRequest searchRequest
     */
    protected void setInnerSortAndRescore(SearchRequest searchRequest) {
        // Only requests with no query get inner sort settings. Requests with a query pass through
        // unchanged.
        if (searchRequest.query() == null) {
            Map<String, List<SortOptions>> innerSortMap = getInnerSort();
            Map<String, List<RescoreOptions>> innerRescoreMap = getInnerRescore();
            Map<String, Aggregation> aggregationMap = searchRequest.aggregations();
            if (aggregationMap != null && !aggregationMap.isEmpty() &&
                    aggregationMap.containsKey("global_search")) {
                Aggregation aggregation = aggregationMap.get("global_search");
                if (aggregation == null) {
                    return;
                }
                if (aggregation.isTerms()) {
                    aggregation.terms().setInnerSort(innerSortMap);
                    // Rescore uses the same region and switch condition as getInnerSort's
                    // score-first photo sort, so score sorting and rescore are switched on
                    // together.
                    if (SystemUtils.isChina() && ConfigManager.getInstance().globalSemanticSearchSwitch()) {
                        aggregation.terms().setInnerRescore(innerRescoreMap);
                    }
                    // An unset terms size falls back to the request's size. For example, a request
                    // size of 20 gives the aggregation a size of 20.
                    if (aggregation.terms().size() == null) {
                        aggregation.terms().setSize(searchRequest.size());
                    }
                }
            }
        }
    }

    /**
     * Holds one entry: the photos domain gets the "globalRescore" rescore type. Every other domain
     * gets no inner rescore from this map.
     */
    private Map<String, List<RescoreOptions>> getInnerRescore() {
        Map<String, List<RescoreOptions>> rescoreMapping = new HashMap<>();
        RescoreOptions photoRescore = RescoreOptions.of(e ->
                e.rescoreType("globalRescore"));
        rescoreMapping.put("com.hihonor.photos", Collections.singletonList(photoRescore));
        return rescoreMapping;
    }

    /**
     * Maps package names to sort lists. Photos are sorted by show_date_taken in descending order,
     * with score descending placed before it when the region and semantic switch are both on.
     * Messages are sorted by dateCreate in descending order. Domains not in the map get no inner
     * sort from here.
     */
    private Map<String, List<SortOptions>> getInnerSort() {
        Map<String, List<SortOptions>> domainSortMap = new HashMap<>();
        SortOptions photoSortScore = SortOptions.of(e -> e.score(o -> o.order(SortOrder.DESC)));
        SortOptions photoSort = SortOptions.of(e -> e.field(o -> o
            .field("show_date_taken")
            .order(SortOrder.DESC)));
        if (SystemUtils.isChina() && ConfigManager.getInstance().globalSemanticSearchSwitch()) {
            domainSortMap.put("com.hihonor.photos", Arrays.asList(photoSortScore, photoSort));
        } else {
            domainSortMap.put("com.hihonor.photos", Collections.singletonList(photoSort));
        }
        SortOptions mmsSort = new SortOptions.Builder()
            .field(builder -> builder
                        .field("dateCreate")
                        .order(SortOrder.DESC))
            .build();
        domainSortMap.put("com.hihonor.mms", Collections.singletonList(mmsSort));
        DSLog.dt(TAG, "domain:%s, sort: %s",
                "com.hihonor.mms",
                "dateCreate");
        return domainSortMap;
    }
}
