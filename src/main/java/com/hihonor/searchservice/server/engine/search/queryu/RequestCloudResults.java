/*
 * A pipeline step that fetches the cloud query-understanding result for the request stored under
 * the given input name. When the client returns null, it substitutes a minimal result holding the
 * request id, with the original query as the preprocessed query. On this path the following
 * PersonalProfileRequest step therefore gets a result instead of null.
 */
package com.hihonor.searchservice.server.engine.search.queryu;

import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.common.queryu.QueryRequest;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResult;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.ability.nlu.QueryUnderstandClient;

public class RequestCloudResults extends TaskStep<QueryUnderstandResult> {
    /**
     * the output name of cloud QueryUnderstandResult.
     */
    public static final String OUTPUT_NAME = "CloudResults";

    private static final String TAG = "RequestCloudResults";
    private final String name;

    /**
     * name is the task input key to read ("QueryRequest" in AndroidQueryUnderstandComponent),
     * while the output is always published as OUTPUT_NAME.
     */
    public RequestCloudResults(String name) {
        super("RequestCloudResults", OUTPUT_NAME);
        this.name = name;
    }

    @Override
    protected QueryUnderstandResult execute(TaskContext context, TaskCancelToken cancelToken) {
        QueryRequest request = getInput(name);
        QueryUnderstandResult result = QueryUnderstandClient.getInstance()
                .queryUnderstand(request);
        if (result != null) {
            return result;
        }
        DSLog.it(TAG, "result is null");
        return QueryUnderstandResult.of(builder -> builder
                .originalQuery(request.getOriginalQuery())
                .requestId(request.getRequestId())
                .preprocessedQuery(request.getOriginalQuery()));
    }
}
