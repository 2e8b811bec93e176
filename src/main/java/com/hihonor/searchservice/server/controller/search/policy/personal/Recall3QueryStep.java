/*
 * Builds the lowest-weighted recall query (boost 1) from the QueryPrepare read under inputKey.
 * Entity matches (people, time, address) or a tokenized match with OR are should alternatives,
 * while a per-field keyword clause built by getSpecialQuery is required. The result is logged,
 * stored under OUT and returned.
 */
package com.hihonor.searchservice.server.controller.search.policy.personal;

import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.Operator;
import com.hihonor.smartsearch.dev.querydsl.Query;

import java.util.Map;

public class Recall3QueryStep extends TaskStep<Query> {
    public static final String NAME = "Query3";

    public static final String OUT = "Query3";

    private final String inputKey;

    private final float boost = 1f;

    public Recall3QueryStep(String inputKey) {
        super(NAME, OUT);
        this.inputKey = inputKey;
    }

    @Override
    protected Query execute(TaskContext ctx, TaskCancelToken token) {
        QueryPrepare input = getInput(this.inputKey);
        Query finalQuery = Query.of(q -> q.bool(b -> b
                .should(
                        input.buildPeopleEntityQuery(NAME),
                        input.buildTimeEntityQuery(NAME),
                        input.buildAddressEntityQuery(NAME),
                        input.buildTokenizedQuery(NAME, Operator.Or)
                )
                .must(getSpecialQuery(input))
                .boost(boost)
        ));
        DSLog.d(() -> "query3\n" + finalQuery.toJson());
        ctx.putVar(OUT, finalQuery);
        return finalQuery;
    }

    /**
     * Returns a bool holding one should clause per entry of searchFieldBoost, each boosted by that
     * field's weight and holding one alternative per keyword of excludeEntityKeywordsCombined. If
     * that keyword list is empty, each field's inner bool has no clauses.
     */
    private Query getSpecialQuery(QueryPrepare input) {
        return Query.of(q -> q.bool(b -> {
            for (Map.Entry<String, Float> entry : input.searchFieldBoost.entrySet()) {
                String field = entry.getKey();
                Float fieldBoost = entry.getValue();
                b.should(v -> v.bool(v1 -> {
                    for (int i = 0; i < input.excludeEntityKeywordsCombined.size(); i++) {
                        int index = i;
                        v1.should(v2 ->
                                v2.bool(v3 -> {
                                    // The alternative for keyword i requires a match of that
                                    // keyword in the current field.
                                    v3.must(
                                            input.buildMatchesQuery(Operator.Or, field,
                                                    input.excludeEntityKeywordsCombined.get(index), null,
                                                    "Query3_special")
                                                    .toQuery()
                                    );
                                    // only the keywords before the current one are excluded
                                    for (int j = 0; j < input.excludeEntityKeywordsCombined.size() && j != index; j++) {
                                        v3.mustNot(
                                                input.buildMatchesQuery(Operator.Or, field,
                                                        input.excludeEntityKeywordsCombined.get(j), null,
                                                        "Query3_special")
                                                        .toQuery());
                                    }
                                    return v3;
                                })
                        );
                    }
                    // The field's weight applies to the whole group of keyword alternatives for
                    // that field.
                    v1.boost(fieldBoost);
                    return v1;
                }));
            }
            b.queryName("Query3_special");
            return b;
        }));
    }
}
