/*
 * Task step that runs a search request directly on the session. It forwards task-flow cancellation
 * to that search and marks the response with the task label "advance".
 */
package com.hihonor.searchservice.basic.server.controller.search.policy;

import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.utils.CancelToken;

public class AdvancedSearchTask extends SearchTaskBase<SearchResponse> {
    private static final String NAME = "Advanced";

    public AdvancedSearchTask(SearchRequest searchRequest, SearchSession searchSession) {
        super(NAME, NAME, searchRequest, searchSession);
    }

    @Override
    protected SearchResponse execute(TaskContext taskContext, TaskCancelToken taskCancelToken) {
        // The session search takes its own CancelToken, so cancelling the task-flow token is
        // relayed to it through this callback.
        CancelToken cancel = new CancelToken();
        taskCancelToken.onCanceled(cancel::cancel);
        SearchResponse response = searchSession.search(searchRequest, cancel);
        response.setTask("advance");
        return response;
    }
}
