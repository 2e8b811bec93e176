/*
 * Builds the second recall query, weighted 10 against 100 for Query1 and 1 for Query3, from the
 * QueryPrepare read under inputKey. It is a bool of two should alternatives: all keywords
 * combined, or the keywords left after removing entities, each required in full by the AND
 * operator and tagged with its own query name so the matching clause can be told apart. The result
 * is logged, stored under OUT and returned.
 */
package com.hihonor.searchservice.server.controller.search.policy.personal;

import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.Operator;
import com.hihonor.smartsearch.dev.querydsl.Query;

public class Recall2QueryStep extends TaskStep<Query> {
    public static final String NAME = "Query2";

    public static final String OUT = "Query2";

    private final String inputKey;

    private final float boost = 10f;

    public Recall2QueryStep(String inputKey) {
        super(NAME, OUT);
        this.inputKey = inputKey;
    }

    @Override
    protected Query execute(TaskContext ctx, TaskCancelToken token) {
        QueryPrepare input = getInput(this.inputKey);
        // No must clause here, so the ranking rests only on the two keyword alternatives and the
        // boost of 10.
        Query finalQuery = Query.of(q -> q.bool(b -> b
                .should(buildExcludeEntityKeywordsQuery(input))
                .should(buildAllKeywordsQuery(input))
                .boost(boost)
        ));
        DSLog.d(() -> "query2\n" + finalQuery.toJson());
        ctx.putVar(OUT, finalQuery);
        return finalQuery;
    }

    private Query buildAllKeywordsQuery(QueryPrepare input) {
        return input.buildKeyWordsQuery(input.allKeywordsCombined, Operator.And, "Query2_allKeywords");
    }

    private Query buildExcludeEntityKeywordsQuery(QueryPrepare input) {
        return input.buildKeyWordsQuery(input.excludeEntityKeywordsCombined, Operator.And,
                "Query2_excludeEntityKeywords");
    }
}
