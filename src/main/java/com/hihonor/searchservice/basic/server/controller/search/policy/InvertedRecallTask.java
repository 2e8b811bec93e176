/*
 * Task step that runs one search on the session for a single rewritten request. It times the
 * search and an after-search hook, then tags the result with its query-process label. Subclasses
 * change the behaviour by overriding search and afterSearch.
 */
package com.hihonor.searchservice.basic.server.controller.search.policy;

import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.util.TimeRecorder;
import com.hihonor.smartsearch.utils.CancelToken;

public class InvertedRecallTask extends SearchTaskBase<SearchResponse> {
    protected final String task;

    public InvertedRecallTask(SearchRequest searchRequest, SearchSession searchSession,
        String task, String taskName) {
        super(taskName, taskName, searchRequest, searchSession);
        this.task = task;
    }

    @Override
    protected SearchResponse execute(TaskContext taskContext, TaskCancelToken taskCancelToken) {
        // The step name is appended to the thread trace id while this step runs, so parallel
        // recall steps log under distinct ids. Afterwards the id is set to the request id, not to
        // its earlier value.
        final String reqId = DSLog.getThreadTraceId() + "_" + name;
        DSLog.setThreadTraceId(reqId);

        CancelToken cancel = new CancelToken();
        // Relays task-flow cancellation to the CancelToken that the session search uses.
        taskCancelToken.onCanceled(cancel::cancel);
        TimeRecorder timeRecorder = new TimeRecorder();
        SearchResponse result =
            timeRecorder.recordMillis(() -> search(cancel), "search");
        timeRecorder.recordMillis(() -> afterSearch(result), "after search");
        timeRecorder.printLog();
        // task is the label from the process item. It is separate from the step name passed to the
        // base class.
        result.setTask(task);
        DSLog.setThreadTraceId(searchRequest.getRequestId());
        return result;
    }

    protected SearchResponse search(CancelToken cancel) {
        return searchSession.search(searchRequest, cancel);
    }

    protected void afterSearch(SearchResponse response) {
    }
}
