/*
 * Builds the highest-weighted recall query from the QueryPrepare read under inputKey: an entity
 * clause is required alongside a nested bool whose should alternatives are the tokenized text, all
 * keywords, keywords without entities, and suffix plus remaining keywords. The whole query is
 * boosted by 100, logged as JSON, stored in the task context under OUT and returned.
 */
package com.hihonor.searchservice.server.controller.search.policy.personal;

import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.Operator;
import com.hihonor.smartsearch.dev.querydsl.Query;

import java.util.List;
import java.util.stream.Collectors;

public class Recall1QueryStep extends TaskStep<Query> {
    public static final String NAME = "Query1";

    public static final String OUT = "Query1";

    private final String inputKey;

    private final float boost = 100f;

    /**
     * Derived as 100 × 100 = 10000, so the entity clause outweighs the outer boost of 100 by a
     * factor of 100.
     */
    private final float entityBoost = boost * 100;

    public Recall1QueryStep(String inputKey) {
        super(NAME, OUT);
        this.inputKey = inputKey;
    }

    @Override
    protected Query execute(TaskContext ctx, TaskCancelToken token) {
        QueryPrepare input = getInput(this.inputKey);
        Query entityQuery = buildEntityQuery(input);
        Query tokenizedQuery = buildTokenizedQuery(input);
        Query allKeywordsQuery = buildAllKeywordsQuery(input);
        Query excludeEntityKeywordsQuery = buildExcludeEntityKeywordsQuery(input);
        Query suffixKeywordsQuery = buildSuffixKeywordsQuery(input);
        // The entity clause is a must, while the four keyword variants are only should
        // alternatives inside a nested bool.
        Query finalQuery = Query.of(q -> q.bool(b -> b
                .must(entityQuery)
                .must(v -> v.bool(v1 -> v1
                        .should(tokenizedQuery, allKeywordsQuery, excludeEntityKeywordsQuery, suffixKeywordsQuery)))
                .boost(boost)
        ));
        DSLog.d(() -> "query1\n" + finalQuery.toJson());
        // Storing the query under OUT lets later steps read it by name as well as from the return
        // value.
        ctx.putVar(OUT, finalQuery);
        return finalQuery;
    }

    private Query buildTokenizedQuery(QueryPrepare input) {
        // AND operator: every token of the tokenized query has to match.
        return input.buildTokenizedQuery(NAME, Operator.And);
    }

    private Query buildAllKeywordsQuery(QueryPrepare input) {
        return input.buildKeyWordsQuery(input.allKeywordsCombined, Operator.And, "Query1_allKeywords");
    }

    private Query buildExcludeEntityKeywordsQuery(QueryPrepare input) {
        return input.buildKeyWordsQuery(input.excludeEntityKeywordsCombined, Operator.And,
                "Query1_excludeEntityKeywords");
    }

    private Query buildEntityQuery(QueryPrepare input) {
        // People, time and address entity clauses are should alternatives, each built with NAME as
        // its tag.
        return Query.of(q -> q.bool(b -> b
                .should(
                        input.buildPeopleEntityQuery(NAME),
                        input.buildTimeEntityQuery(NAME),
                        input.buildAddressEntityQuery(NAME)
                )
                .boost(entityBoost)
        ));
    }

    private Query buildSuffixKeywordsQuery(QueryPrepare input) {
        if (!input.suffixes.isEmpty()) {
            List<FieldValue> fieldValues = input.suffixes.stream().map(FieldValue::of).collect(Collectors.toList());
            // Needs a suffix term from input.suffixes and all keywords left after removing
            // suffixes (AND); the clause carries its own boost of 2 and query name.
            return Query.of(q -> q.bool(b -> b
                    .must(v -> v.terms(v1 -> v1.terms(fieldValues).field("suffix")))
                    .must(input.buildKeyWordsQuery(input.excludeSuffixKeywordsCombined, Operator.And, null))
                    .queryName("Query1_suffixAndKeywords")
                    .boost(2f)
            ));
        } else {
            // With no suffixes, a bool with no clauses takes the place of the suffix alternative.
            return Query.of(q -> q.bool(b -> b));
        }
    }
}
