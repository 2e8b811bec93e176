/*
 * Merges the responses of several recall paths into one response, then runs it through
 * post-processing before returning it. execute reads the list of responses published under
 * inputKey, and mergeResponse folds them into the first successful one. It joins the buckets of
 * the global_search terms aggregate by key and combines the execution variables. The merged
 * response then passes through the overridable filterAfterSearch, scoreAfterSearch and
 * filterAfterSearchByCutWord hooks in that order; these do nothing here. Last, sortResponse orders
 * the buckets by the request's index list and afterLog compares counts; hitCounts is filled during
 * the merge and read by afterLog, so both must run on the same instance in that order.
 */
package com.hihonor.searchservice.basic.server.controller.search.policy;

import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.dev.response.aggregate.TermsAggregate;
import com.hihonor.smartsearch.dev.response.aggregate.TermsBucket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 多路召回合并
 *
 */
public class MultiMatchSortTask extends SearchTaskBase<SearchResponse> {
    private final static String NAME = "MultiMatchSort";
    /**
     * Per bucket key, the hit count taken right after merging and before any filter hook runs;
     * afterLog prints it beside the final count.
     */
    private final Map<String, Long> hitCounts = new HashMap<>();
    private final String REPORT_MULTI_STATUS = "multiStatus";
    private final String REPORT_MODULE_TIME = "moduleTime";
    private final String REPORT_ERROR_CODE = "errorCode";
    private final String REPORT_INTERFACE_FAIL = "interfaceCallFail";
    private final String DFX_INDEX_READER = "indexReaderStatus";
    private final String TIME_RECORD = "timeRecord";
    /**
     * Key under which the upstream step publishes the list of responses this task merges.
     */
    private final String inputKey;

    /**
     * 构造函数
     *
     * @param searchRequest 搜索query
     * @param searchSession 搜索会话
     * @param inputKey      搜索接口返回值key
     */
    public MultiMatchSortTask(SearchRequest searchRequest, SearchSession searchSession, String inputKey) {
        // NAME serves as both the step name and its description.
        super(NAME, NAME, searchRequest, searchSession);
        this.inputKey = inputKey;
    }

    @Override
    protected SearchResponse execute(TaskContext taskContext, TaskCancelToken taskCancelToken) {
        List<SearchResponse> responses = this.getInput(inputKey);
        final SearchResponse response = mergeResponse(responses);

        // The hooks run in the order filter, score, cut-word filter. Sorting comes after them so
        // that whatever buckets they leave are ordered by the request's index list, and logging
        // comes last so it sees the final counts.
        filterAfterSearch(response);
        scoreAfterSearch(response);
        filterAfterSearchByCutWord(response);
        sortResponse(response);
        afterLog(response);
        return response;
    }

    private void afterLog(SearchResponse response) {
        // Logs one line per remaining bucket, e.g. "photo hit:12 after filter:7"; a key missing
        // from hitCounts prints 0.
        Aggregate aggregate = response.aggregations().get("global_search");
        if (aggregate != null) {
            List<TermsBucket> bucketList = aggregate.terms().buckets().array();
            StringBuilder filterLog = new StringBuilder();
            bucketList.forEach(bucket -> {
                filterLog.append(String.format("%s hit:%s after filter:%s\n",
                        bucket.keyAsString(), hitCounts.getOrDefault(bucket.keyAsString(), 0L), bucket.hitCount()));
            });
            DSLog.i(filterLog.toString());
        }
    }

    /**
     * 合并ResponseList(通过主键去重)
     *
     * @param searchResponses 响应集合
     * @return SearchResponse 结果集
     */
    protected SearchResponse mergeResponse(List<SearchResponse> searchResponses) {
        // With no inputs there is nothing to merge, so a failed response tagged with task sort is
        // returned.
        if (searchResponses == null || searchResponses.isEmpty()) {
            return SearchResponse.of((respBuilder) -> respBuilder.successful(false).task("sort"));
        }
        // A request size of zero only needs the count: a new successful response carries the sum
        // of every input's total, failed ones included, and no buckets. E.g. totals 3 and 5 give
        // 8.
        if (this.searchRequest.size() != null && this.searchRequest.size() == 0)  {
            return SearchResponse.of((respBuilder) -> respBuilder.successful(true).total(searchResponses
                    .stream().mapToLong(SearchResponse::total).sum()));
        }
        // 筛选成功响应
        ArrayList<SearchResponse> searchResponseList = new ArrayList<>(searchResponses);
        // List.sort is stable, so successful responses move ahead while keeping their input order.
        // The target is therefore the first successful response, and it is a failed one only when
        // every input failed.
        searchResponseList.sort((searchResponse1, searchResponse2) ->
                Integer.compare(searchResponse1.successful() ? 0 : 1, searchResponse2.successful() ? 0 : 1));
        SearchResponse mergeTargetResponse = searchResponseList.get(0);
        if (!mergeTargetResponse.successful()) {
            // 合并的时候，只有查询都失败才返回失败的response
            return mergeTargetResponse;
        }

        // The target must carry a global_search aggregate, because its terms aggregate becomes the
        // container for all merged buckets. sumOtherDocCount is reset so it can serve as a running
        // doc total below.
        TermsAggregate mergedAggregate = mergeTargetResponse.aggregations()
                .get("global_search").terms();
        mergedAggregate.setSumOtherDocCount(0L);
        // Reordered so that lower maxScore comes first (see ResponseComparator). This decides
        // which bucket object is kept per key and the order in which hits and execution variables
        // are appended.
        searchResponseList.sort(new ResponseComparator());
        Map<String, TermsBucket> bucketMap = new HashMap<>();
        for (SearchResponse searchResponse : searchResponseList) {
            // The target's own execution variables are the merge base, so only the other responses
            // are folded into it.
            if (searchResponse != mergeTargetResponse) {
                mergeExecutionVars(mergeTargetResponse, searchResponse);
            }
            Aggregate aggregate = searchResponse.aggregations().get("global_search");
            // Responses without the aggregate still contribute execution variables but no buckets.
            if (aggregate == null) {
                continue;
            }
            for (TermsBucket bucket : aggregate.terms().buckets().array()) {
                // 相同的主键，合并HitDoc即可
                TermsBucket mergedBucket = bucketMap.computeIfPresent(bucket.keyAsString(), (s, gb) -> {
                    // For a key already seen, the kept bucket takes the larger maxScore, appends
                    // the new hits and adds the docCount. E.g. scores 0.4 and 0.9 with docCounts 2
                    // and 3 become 0.9 and 5.
                    gb.setMaxScore(Math.max(gb.maxScore(), bucket.maxScore()));
                    gb.hits().addAll(bucket.hits());
                    gb.docCount(gb.docCount() + bucket.docCount());
                    return gb;
                });
                // computeIfPresent returns null for an unseen key, so the first bucket for each
                // key is stored as is and later ones are merged into it.
                if (mergedBucket == null) {
                    // 该主键的hitdoc首次出现，则加入hitdocList数组
                    bucketMap.put(bucket.keyAsString(), bucket);
                }
            }
        }

        // Each merged bucket goes through the group hook, has its hit count recorded for afterLog,
        // and adds its docCount to the running total; buckets with docCount 2 and 5 give 7.
        for (TermsBucket bucket : bucketMap.values()) {
            sortGroupAfterMerge(bucket);
            hitCounts.put(bucket.keyAsString(), bucket.hitCount());
            mergedAggregate.setSumOtherDocCount(mergedAggregate.sumOtherDocCount() + bucket.docCount());
        }

        // The response total becomes the summed docCount of the merged buckets, not the sum of the
        // input totals.
        mergeTargetResponse.setTotal(mergedAggregate.sumOtherDocCount());
        List<TermsBucket> termsBucketArrayList = mergedAggregate.buckets().array();
        // The target's bucket list is replaced in place; buckets it already held survive because
        // bucketMap still references them. HashMap gives no order, so sortResponse sets the order
        // later.
        termsBucketArrayList.clear();
        termsBucketArrayList.addAll(bucketMap.values());
        return mergeTargetResponse;
    }

    private void mergeExecutionVars(SearchResponse mergeTargetResponse, SearchResponse searchResponse) {
        // Folds the second response's reporting variables into the target's: map-valued keys are
        // merged entry by entry, inner_code is joined as a string, and error code sets are
        // unioned.
        if ((mergeTargetResponse == null) || (searchResponse == null)) {
            return;
        }
        Map<String, Object> executionVarsMerge = mergeTargetResponse.executionVars();
        if (executionVarsMerge == null) {
            executionVarsMerge = new HashMap<>();
        }
        // multiStatus values are joined with a comma, the other keys with a semicolon.
        mergeMapValue(executionVarsMerge, searchResponse, REPORT_MULTI_STATUS, ",");
        mergeMapValue(executionVarsMerge, searchResponse, REPORT_MODULE_TIME, ";");
        mergeMapValue(executionVarsMerge, searchResponse, REPORT_INTERFACE_FAIL, ";");
        mergeStringValue(executionVarsMerge, searchResponse, "inner_code", ";");
        mergeMapValue(executionVarsMerge, searchResponse, DFX_INDEX_READER, ";");
        mergeMapValue(executionVarsMerge, searchResponse, TIME_RECORD, ";");

        Set<String> errorCodes = searchResponse.getExecutionVar(REPORT_ERROR_CODE);
        if (errorCodes != null && !errorCodes.isEmpty()) {
            // The first response carrying error codes causes an empty HashSet to be created on the
            // target before its codes are added, so duplicate codes across responses collapse.
            if (!executionVarsMerge.containsKey(REPORT_ERROR_CODE)) {
                executionVarsMerge.put(REPORT_ERROR_CODE, new HashSet<>());
            }
            Set<String> errorCodesMerge = (Set<String>) executionVarsMerge.get(REPORT_ERROR_CODE);
            if (errorCodesMerge != null) {
                errorCodesMerge.addAll(errorCodes);
            }
        }
    }

    private void mergeStringValue(Map<String, Object> executionVarsMerge, SearchResponse searchResponse,
                                  String executionVarKey, String separator) {
        if (executionVarsMerge == null || searchResponse == null) {
            return;
        }
        // Empty source strings are skipped. Otherwise the value is stored, or appended after the
        // separator, e.g. existing "a" and new "b" give "a;b".
        String executionVar = searchResponse.getExecutionVar(executionVarKey);
        if (!TextUtils.isEmpty(executionVar)) {
            if (!executionVarsMerge.containsKey(executionVarKey)) {
                executionVarsMerge.put(executionVarKey, executionVar);
            } else {
                String mergeExecutionString = executionVarsMerge.get(executionVarKey) + separator + executionVar;
                executionVarsMerge.put(executionVarKey, mergeExecutionString);
            }
        }
    }

    private void mergeMapValue(Map<String, Object> executionVarsMerge, SearchResponse searchResponse,
                               String executionVarKey, String separator) {
        if (executionVarsMerge == null || searchResponse == null) {
            return;
        }
        Map<String, String> executionAllMap = searchResponse.getExecutionVar(executionVarKey);
        if (executionAllMap != null && !executionAllMap.isEmpty()) {
            // When the key is first seen, the source response's map object itself is stored, so
            // later merges write into that same map.
            if (!executionVarsMerge.containsKey(executionVarKey)) {
                executionVarsMerge.put(executionVarKey, executionAllMap);
            } else {
                Map<String, String> executionAllMapMerge = (Map<String, String>) executionVarsMerge.get(executionVarKey);
                // Entries present on both sides are joined, e.g. moduleTime {recall=12} and
                // {recall=30} give {recall=12;30}; new entries are added unchanged.
                executionAllMap.forEach((status, time) -> {
                    executionAllMapMerge.merge(status, time, (value1, value2) -> value1 + separator + value2);
                });
            }
        }
    }

    /**
     * 合并后对组内HitDocList进行处理，默认不做处理
     *
     * @param termsBucket TermsBucket
     */
    protected void sortGroupAfterMerge(TermsBucket termsBucket) {
    }

    private void sortResponse(SearchResponse searchResponse) {
        Aggregate aggregate = searchResponse.aggregations().get("global_search");
        if (aggregate != null) {
            // Orders the buckets by the position of their key in searchRequest.index().
            aggregate.terms().buckets().array().sort(new GroupHitDocUseInputSortComparator(searchRequest.index()));
        }
    }

    /**
     * 搜索后过滤
     *
     * @param response SearchResponse
     */
    protected void filterAfterSearch(SearchResponse response) {
    }

    /**
     * 分词融合后过滤（主要针对关键词分桶）
     *
     * @param response SearchResponse
     */
    protected void filterAfterSearchByCutWord(SearchResponse response) {
    }

    /**
     * 过滤后打分
     *
     * @param response SearchResponse
     */
    protected void scoreAfterSearch(SearchResponse response) {
    }

    /**
     * Compares buckets by the index of their key in the given list, so buckets follow input order.
     * A key not in the list gets -1 and sorts before all listed keys; e.g. with the list [b, a],
     * bucket b precedes a.
     */
    public static final class GroupHitDocUseInputSortComparator implements Comparator<TermsBucket> {
        /**
         * Held by reference; indexOf makes each comparison linear in the list's length.
         */
        private final List<String> inputOrders;

        public GroupHitDocUseInputSortComparator(List<String> searchInputs) {
            this.inputOrders = searchInputs;
        }

        @Override
        public int compare(TermsBucket termsBucket, TermsBucket otherBucket) {
            return Integer.compare(this.inputOrders.indexOf(termsBucket.keyAsString()),
                    this.inputOrders.indexOf(otherBucket.keyAsString()));
        }
    }

    /**
     * 多个单路结果合并时使用
     */
    public static final class ResponseComparator implements Comparator<SearchResponse>, Serializable {
        @Override
        public int compare(SearchResponse searchResponse1, SearchResponse searchResponse2) {
            // Ascending by maxScore, with a null score counting as 0; on equal scores the larger
            // total comes first. E.g. 0.5 precedes 0.8, and at equal scores a total of 10 precedes
            // 4.
            int compared = Float.compare(searchResponse1.maxScore() == null ? 0 : searchResponse1.maxScore(),
                    searchResponse2.maxScore() == null ? 0 : searchResponse2.maxScore());
            return compared == 0 ? Long.compare(searchResponse2.total(), searchResponse1.total()) : compared;
        }
    }
}
