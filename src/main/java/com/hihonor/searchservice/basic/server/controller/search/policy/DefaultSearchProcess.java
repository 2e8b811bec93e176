/*
 * Default search policy. A request runs as a task whose main step races a cache recall against a
 * real search in parallel, under a timeout, and a join policy decides which finished branch
 * supplies the answer. A cache hit ends the race at once. A cache miss is ignored, and the search
 * branch's result is taken whether or not it succeeded; a successful one is written back to the
 * session cache under the key the cache branch recorded. The winning output name is shared between
 * the join policy and the aggregator, and Response.timeOf wraps the whole run.
 */
package com.hihonor.searchservice.basic.server.controller.search.policy;

import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.basic.server.framework.component.ServiceConfig;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResult;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.Response;
import com.hihonor.smartsearch.utils.SearchResultErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

public class DefaultSearchProcess extends SearchProcess {

    public static String TAG = "SearchProcess";

    public DefaultSearchProcess(SearchSession searchSession) {
        super(searchSession);
    }

    @Override
    public SearchResponse search(SearchRequest searchRequest)
        throws ExecutionException, InterruptedException {
        return Response.timeOf(() -> {
            // A holder is used because the join policy lambda writes the winning output name and
            // the aggregator lambda later reads it.
            AtomicReference<String> finalOutputName = new AtomicReference<>();
            Task<SearchResponse> task = Task.of(builder -> builder
                .name("Search")
                .mainStep(stepBuilder -> stepBuilder.parallel(
                    parallelBuilder -> parallelBuilder
                        .outPutName("out")
                        .name("MultiRecall")
                        .steps(new CacheRecallTask(searchRequest, searchSession))
                        .steps(getSearchTask(searchRequest))
                        .timeoutMills(getTimeoutInMillis(searchRequest),
                            this::makeTimeoutResponse)
                        .joinPolicy((prerequisite, results, cancelToken, taskContext) -> {
                            // Called with a finished branch. Returning true ends the join; false
                            // waits for the other branch.
                            SearchResponse response = prerequisite.getOutput();
                            if (prerequisite.getName().equals(CacheRecallTask.NAME)) {
                                if (response.successful()) {
                                    DSLog.i("cache recall");
                                    finalOutputName.set(prerequisite.getOutPutName());
                                    return true;
                                }
                                // A miss only reports false, which leaves the final output to the
                                // search branch.
                                return false;
                            } else {
                                DSLog.i("search recall");
                                // The search branch wins even when unsuccessful, so its error
                                // becomes the result.
                                finalOutputName.set(prerequisite.getOutPutName());
                                if (response.successful()) {
                                    Integer cacheKey = taskContext
                                        .getVar(CacheRecallTask.CACHE_KEY);
                                    Long cacheVersion = taskContext
                                        .getVar(CacheRecallTask.CACHE_VERSION);
                                    // Key and version are absent if the search finished before the
                                    // cache task published them. In that case the result is
                                    // returned without being cached.
                                    if (cacheKey != null && cacheVersion != null) {
                                        DSLog.i("save L1 cache key: %d, version: %d", cacheKey,
                                            cacheVersion);
                                        // Key and version are also stored in the response's
                                        // execution vars, so they travel with the cached response.
                                        response.executionVars()
                                            .put(CacheRecallTask.CACHE_KEY, cacheKey);
                                        response.executionVars()
                                            .put(CacheRecallTask.CACHE_VERSION, cacheVersion);
                                        searchSession
                                            .putResponseToCache(cacheKey, cacheVersion, response);
                                    }
                                }
                                return true;
                            }
                        })
                        .aggregator((taskVars, taskContext) ->
                            taskVars.get(finalOutputName.get())))));
            return task.execute();
        });

    }

    /**
     * 根据 SearchRequest 获取对应的 Task
     *
     * @param searchRequest 搜索信息
     * @return TaskStep< SearchResponse>
     */
    private TaskStep<SearchResponse> getSearchTask(SearchRequest searchRequest) {
        if (searchRequest.query() != null) {
            // 语义匹配搜索
            return getSearchStepFactory().createAdvancedSearchStep(searchRequest, searchSession);
        }
        // 全文搜索
        return getSearchStepFactory().createFullTextSearchStep(searchRequest, searchSession);
    }


    @Override
    public Iterable<SearchResponse> search(SearchRequest searchRequest, String[] indices)
        throws ExecutionException, InterruptedException {
        if (isOnlyLocalDevice(Arrays.stream(indices).collect(Collectors.toSet()))) {
            return Collections.singleton(search(searchRequest));
        }
        return new ArrayList<>();
    }

    @Override
    public SearchResponse search(QueryUnderstandResult queryUnderstand,
        List<String> index,
        int from) throws ExecutionException, InterruptedException {
        // This policy does not handle understood-query searches. Every call returns an
        // unsuccessful response with the default error code and runs no search.
        return SearchResponse.of(builder -> builder.successful(false)
            .message("not support this search")
            .code(SearchResultErrorCode.SEARCH_DEFAULT_ERROR.getCode()));
    }

    private SearchResponse makeTimeoutResponse() {
        return SearchResponse.of(builder -> builder.successful(false)
            .code(SearchResultErrorCode.SEARCH_TIME_OUT_ERROR.getCode())
            .message(SearchResultErrorCode.SEARCH_TIME_OUT_ERROR.getMessage()));
    }

    private long getTimeoutInMillis(SearchRequest searchRequest) {
        // The request's own timeout takes priority and is narrowed to an int. Example: 1200 gives
        // 1200 ms. A null timeout falls back to the "search.timeout" config item, with
        // ServiceConfig.SearchTimeoutInMillis as its default.
        return searchRequest.timeout() != null ? searchRequest.timeout().intValue() :
            getConfig().getConfigItem("search.timeout",
                ServiceConfig.SearchTimeoutInMillis.VALUE.intValue());
    }

    /**
     * 判断是否只请求本地数据
     *
     * @param indices indices
     * @return boolean
     */
    private boolean isOnlyLocalDevice(Set<String> indices) {
        return true;
    }
}
