/*
 * Full-text search step. It fans a query out into one inverted-recall step per query variant and
 * per index, runs those in parallel, and collects their responses into a list named "results". A
 * multi-match sort step then consumes that list to produce the final response. Query variants come
 * either from a query-rewrite pass, which merges the original and an optional corrected query into
 * one item, or from the original query alone, depending on configuration. The inner task shares
 * the caller's task context and is kept in a field so cancel can stop it.
 */
package com.hihonor.searchservice.basic.server.controller.search.policy;

import com.hihonor.searchservice.basic.server.engine.nlp.queryu.queryprocess.MergeProcessItem;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.queryprocess.OriginalProcessItem;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.queryprocess.QueryProcessItem;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.queryprocess.QueryProcessResult;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.queryprocess.RewriteProcessItem;
import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.basic.server.framework.component.ServiceConfiguration;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.dev.util.TimeTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FullTextSearchTask extends SearchTaskBase<SearchResponse> {

    private static final String NAME = "FullText";

    /**
     * Assigned only inside execute, so a cancel that comes before execute has no inner task to
     * stop.
     */
    private Task<SearchResponse> fullSearchTask;

    public FullTextSearchTask(SearchRequest searchRequest, SearchSession searchSession) {
        super(NAME, NAME, searchRequest, searchSession);
    }

    @Override
    public void cancel() {
        super.cancel();

        if (fullSearchTask != null) {
            fullSearchTask.cancel();
        }
    }

    @Override
    protected SearchResponse execute(TaskContext taskContext, TaskCancelToken taskCancelToken) {
        isPkgValidate();
        addHiddenAppToSearchIfRequired();
        DSLog.i("full text search: " + TextUtils.maskString(searchRequest.queryString()));
        List<TaskStep<?>> invertedRecallSteps = getInvertedRecallSteps();

        fullSearchTask = Task.of(builder ->
            builder.name("Search")
                .context(taskContext)
                .mainStep(mainBuilder -> mainBuilder.sequence(sequencBuilder ->
                    sequencBuilder.outPutName("out")
                        .step(stepBuilder ->
                            stepBuilder.parallel(parallelBuilder ->
                                parallelBuilder.name("DomainsRecall")
                                    .outPutName("results")
                                    .steps(invertedRecallSteps)
                                    .aggregator((taskVars, ctx) -> {
                                        List<SearchResponse> searchResponses = new ArrayList<>();
                                        // Collects results in step order, not finish order. Step
                                        // output names are unique, so each result is added once.
                                        for (TaskStep<?> step : invertedRecallSteps) {
                                            searchResponses.add(taskVars.get(step.getOutPutName()));
                                        }
                                        return searchResponses;
                                    })))
                        .steps(getSearchStepFactory().createMultiMatchSortTask(
                            searchRequest,
                            searchSession,
                            "results"))))
        );

        // This check comes after the inner task is built and before it runs, so a cancellation
        // that arrived during query processing skips the search. A later one reaches the inner
        // task through cancel.
        taskCancelToken.throwIfCanceled();

        return fullSearchTask.execute();
    }

    private List<TaskStep<?>> getInvertedRecallSteps() {
        QueryProcessResult queryProcessResult;
        // Rewrite is on when "search.magic_lite" is false, which is its default. When it is true,
        // only the original query is searched.
        if (isSupportQueryRewrite()) {
            queryProcessResult = TimeTracker.ofDMillis(this::doQueryProcess, "query corrector");
        } else {
            QueryProcessItem original =
                new OriginalProcessItem(searchRequest.queryString(), null);
            queryProcessResult = new QueryProcessResult(Arrays.asList(original));
        }

        List<TaskStep<?>> searchSteps = new ArrayList<>();
        Set<String> usedNames = new HashSet<>();
        for (QueryProcessItem processItem : queryProcessResult.getResultItems()) {
            for (String index : searchRequest.index()) {
                // Each step gets its own clone narrowed to a single index. One process item's
                // rewrite therefore never alters the shared request or another step's copy.
                SearchRequest rewriteRequest = searchRequest.clone();
                rewriteRequest.setIndex(Collections.singletonList(index));
                rewriteRequest = processItem.rewrite(rewriteRequest);
                String name = getInvertedRecallName(index);
                String baseName = name;
                int suffix = 1;
                // Step names must be unique because the aggregator looks results up by name.
                // Example: indices "a.app" and "b.app" both give "app", so the second becomes
                // "app_1" and a third would become "app_2".
                while (!usedNames.add(name)) {
                    name = baseName + "_" + suffix++;
                }
                searchSteps
                    .add(getSearchStepFactory().createInvertedRecallStep(
                        rewriteRequest,
                        searchSession,
                        processItem.getTask(),
                        name));
            }
        }

        return searchSteps;
    }

    private String getInvertedRecallName(String index) {
        // Returns the text after the last dot; for example, "com.demo.notes" gives "notes". A null
        // or empty index, or one made only of dots (split yields an empty array), gives an empty
        // name.
        if (!TextUtils.isEmpty(index)) {
            String[] arr = index.split("\\.");
            if (arr.length > 0) {
                return arr[arr.length - 1];
            }
        }
        return "";
    }

    private QueryProcessResult doQueryProcess() {
        List<QueryProcessItem> processItems = new ArrayList<>();
        // 原query
        String originQuery = searchRequest.queryString();
        QueryProcessItem original = new OriginalProcessItem(originQuery,
            null); // 当前原始query，无附加信息
        processItems.add(original);

        // 纠错query
        RewriteProcessItem correctQuery = new RewriteProcessItem(originQuery, null);
        // Only a query judged wrong adds the corrected variant; otherwise the original is the only
        // item.
        if (correctQuery.isWrong()) {
            processItems.add(correctQuery);
        }

        QueryProcessItem merge = new MergeProcessItem(searchRequest.queryString(),
            searchRequest.index(), processItems);
        // Both variants are wrapped into one merge item, so getInvertedRecallSteps sees a single
        // process item here and builds one step per index.
        return new QueryProcessResult(Arrays.asList(merge));
    }

    private boolean isSupportQueryRewrite() {
        return false == getComponent(ServiceConfiguration.class)
            .getConfigItem("search.magic_lite", false);
    }

    /**
     * Override points for subclasses. Both run first in execute, before the query is logged or any
     * step is built.
     */
    protected void isPkgValidate() {
        // No-op by default.
    }

    protected void addHiddenAppToSearchIfRequired() {
        // No-op by default.
    }
}
