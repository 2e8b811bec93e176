/*
 * Classifies a query through ClipQueryParser and stores the resulting type key in the task context
 * under OUTPUT_KEY, where ExtractNluParams reads it to skip NLU extraction. Returns null for an
 * empty query and an empty string when the parser finds nothing.
 */
package com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess;

import com.hihonor.searchservice.basic.server.engine.search.queryu.textparser.ClipQueryParser;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.List;
import java.util.Map;

public class ParseTextType extends TaskStep<String> {
    public static final String OUTPUT_KEY = "textType";
    private static final String TAG = "ParseTextType";
    private final String inputKey;

    public ParseTextType(final String inputKey) {
        super(TAG, OUTPUT_KEY);
        this.inputKey = inputKey;
    }

    @Override
    protected String execute(TaskContext taskContext, TaskCancelToken taskCancelToken) {
        String query = taskContext.containsVar(this.inputKey)
                ? taskContext.getVar(this.inputKey)
                : this.getInput(this.inputKey);

        if (TextUtils.isEmpty(query)) {
            DSLog.it(TAG, "query is null, skip extract nluParams.");
            return null;
        }
        Map<String, List<String>> res = ClipQueryParser.getInstance().parserQuery(query);
        DSLog.dt(TAG, () -> "clip-parser res:" + res.toString());

        String queryResult = "";
        String clipQueryType = "";
        if (!res.isEmpty()) {
            // Each pass overwrites the previous one, so with several entries only the last in
            // iteration order is kept. Its first non-null value is used only for the log line.
            for (Map.Entry<String, List<String>> entry : res.entrySet()) {
                List<String> values = entry.getValue();
                clipQueryType = entry.getKey();
                queryResult = (!values.isEmpty() && values.get(0) != null) ? values.get(0) : "";
            }
            if (!com.hihonor.searchservice.common.util.TextUtils.isEmpty(queryResult)) {
                DSLog.it(TAG, "clip-query type:%s", clipQueryType);
            }
        }

        // The variable is written only for a non-empty type, so an absent variable means no type
        // was found.
        if (!TextUtils.isEmpty(clipQueryType)) {
            taskContext.putVar(OUTPUT_KEY, clipQueryType);
        }
        return clipQueryType;
    }
}
