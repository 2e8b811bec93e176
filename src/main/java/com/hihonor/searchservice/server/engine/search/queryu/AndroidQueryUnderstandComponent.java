/*
 * Runs query understanding for a request. It validates the input and gives up early outside China
 * or without a network connection. Otherwise it builds a task flow that asks the cloud service for
 * a result and then enriches that result with personal profile mappings. RequestCloudResults reads
 * the request stored under the input "QueryRequest" and publishes its result as CloudResults,
 * which PersonalProfileRequest then consumes, so the two steps must keep this order. Every failure
 * path returns an unsuccessful response, with a fallback result built from the original query
 * except when the request itself is invalid.
 */
package com.hihonor.searchservice.server.engine.search.queryu;

import com.hihonor.aipluginengine.pdk.utils.terminal.NetworkUtil;
import com.hihonor.searchservice.basic.server.engine.search.queryu.QueryUnderstandComponent;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.common.queryu.QueryRequest;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResponse;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResult;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.tools.EnvUtil;

public class AndroidQueryUnderstandComponent extends QueryUnderstandComponent {
    private static final String TAG = "AndroidQueryUnderstandComponent";

    @Override
    public QueryUnderstandResponse queryUnderstand(QueryRequest queryRequest) {
        // An invalid request gets a response with only a message and no result, unlike the later
        // failure paths, which attach defaultResult.
        if (queryRequest == null || TextUtils.isEmpty(queryRequest.getOriginalQuery())) {
            return QueryUnderstandResponse.of(
                    builder -> builder.successful(false)
                            .message("queryRequest is null or query string empty"));
        }

        // The region and network gates share one outcome: failure with the fallback result, so
        // callers can still use the unprocessed query.
        if (!SystemUtils.isChina()
                || !NetworkUtil.isNetworkConnected(EnvUtil.getInstance().getContext())) {
            return QueryUnderstandResponse.of(builder -> builder.successful(false)
                    .result(defaultResult(queryRequest))
                    .message("region or network is unavailable"));
        }

        DSLog.it(TAG, "start to query understand");

        try {
            TaskContext taskContext = new TaskContext();
            // The step input and output names passed to each constructor are the wiring between
            // steps, so renaming a name in one place must be matched in the other. "queryU" names
            // the output of the whole sequence.
            Task<QueryUnderstandResult> task = Task.of(builder ->
                    // Task name.
                    builder.name("parser")
                            .context(taskContext)
                            // Declare the input data.
                            .input("QueryRequest", queryRequest)
                            // Declare steps.
                            .<QueryUnderstandResult>mainStep(stepBuilder ->
                                    stepBuilder.sequence(sequenceBuilder ->
                                            sequenceBuilder.outPutName("queryU")
                                                    .steps(new RequestCloudResults("QueryRequest"))
                                                    .steps(new PersonalProfileRequest(
                                                            RequestCloudResults.OUTPUT_NAME))
                                    )
                            )
            );
            DSLog.dt(TAG, () -> "query process taskflow:\n" + task.toGraphString());

            // A null result from the flow is reported as failure with the fallback result rather
            // than as an error.
            QueryUnderstandResult result = task.execute();
            if (result != null) {
                DSLog.dt(TAG, () -> "result: " + result.toJson());
                return QueryUnderstandResponse.of(builder -> builder
                        .successful(true)
                        .result(result));
            }
            return QueryUnderstandResponse.of(builder ->
                    builder.successful(false).result(defaultResult(queryRequest)));
        } catch (RuntimeException rex) {
            DSLog.it(TAG, "queryProcess ex: ", rex.getMessage());
            return QueryUnderstandResponse.of(builder -> builder.successful(false)
                    .result(defaultResult(queryRequest))
                    .message(rex.getMessage()));
        }
    }

    /**
     * The fallback copies the original query unchanged into preprocessedQuery, giving a result
     * shaped like a cloud one but with no entities set by this method.
     */
    private QueryUnderstandResult defaultResult(QueryRequest queryRequest) {
        return QueryUnderstandResult.of(builder -> builder
                .originalQuery(queryRequest.getOriginalQuery())
                .requestId(queryRequest.getRequestId())
                .preprocessedQuery(queryRequest.getOriginalQuery()));
    }
}
