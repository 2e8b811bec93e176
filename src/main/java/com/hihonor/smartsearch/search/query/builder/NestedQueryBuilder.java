/*
 * Builds a block-join query that matches parent documents whose nested child documents match the
 * inner query. It checks the context's index-form map for a nested definition of the field and
 * builds a parent filter. It parses the inner query in a child context whose field map is the
 * nested forms keyed by index field name. The children are then joined to their parents with the
 * requested score mode.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.NestedQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.Map;
import java.util.stream.Collectors;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.join.QueryBitSetProducer;
import org.apache.lucene.search.join.ScoreMode;
import org.apache.lucene.search.join.ToParentBlockJoinQuery;

/**
 * nested查询解析类
 */
public class NestedQueryBuilder extends FieldQueryBuilder<NestedQuery> {

    @Override
    public com.hihonor.smartsearch.dev.querydsl.Query.Kind kind() {
        return Query.Kind.Nested;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(String field, NestedQuery query, QueryParseContext parseContext) {
        // Without a field map the field cannot be confirmed as nested, so nothing matches.
        if (parseContext.getIndexFormMap() == null) {
            return NO_MATCH_QUERY;
        }

        // The form must exist, be marked nested and list its child forms; otherwise the query
        // matches nothing.
        IndexForm indexForm = parseContext.getIndexFormMap().get(query.field());
        if (indexForm == null || !indexForm.isNested() || indexForm.getNestedIndexForms() == null) {
            return NO_MATCH_QUERY;
        }

        // 父文档过滤条件：包含该字段的文档或上层父文档
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        ConstantScoreQuery existsQuery = new ConstantScoreQuery(
                new TermQuery(new Term("_field_names", field)));

        // The existence check is wrapped in ConstantScoreQuery so that it adds no term-frequency
        // scoring to the parent filter.
        builder.add(existsQuery, BooleanClause.Occur.SHOULD);
        builder.add(parseContext.getParentBitSetQuery(), BooleanClause.Occur.SHOULD);
        BooleanQuery parentQuery = builder.build();
        String queryName = getQueryName(query, parseContext);
        // The producer turns the parent query into per-segment bitsets, which the join uses to
        // locate the parent of each child block.
        QueryBitSetProducer parentsFilter = new QueryBitSetProducer(parentQuery);
        // Collectors.toMap throws IllegalStateException if two nested forms share an index field
        // name.
        Map<String, IndexForm> indexFormMap = indexForm.getNestedIndexForms()
                .stream()
                .collect(Collectors.toMap(IndexForm::getIndexFieldName, m -> m));
        // In the child context, field becomes the parent field, this query's name is passed as the
        // parent name so unnamed children take it, and parentQuery becomes the parent filter for
        // any deeper nested query.
        QueryParseContext nestedContext = new QueryParseContext(
                parseContext.getIndex(), parseContext.getSearchExecutionContext(),
                field ,indexFormMap, parseContext.getDefaultValue(), queryName, parentQuery);
        org.apache.lucene.search.Query childQuery = QueryDslParser.parseQuery(query.getQuery(), nestedContext);
        ToParentBlockJoinQuery nestedQuery = new ToParentBlockJoinQuery(childQuery, parentsFilter,
                convertScoreMode(query.getScoreMode()));
        return nestedQuery.queryName(queryName);
    }

    /**
     * A null score mode, or any value not listed, maps to Total, which sums the scores of the
     * matching children.
     */
    private ScoreMode convertScoreMode(com.hihonor.smartsearch.dev.querydsl.ScoreMode scoreMode) {
        if (scoreMode == null) {
            return ScoreMode.Total;
        }

        switch (scoreMode) {
            case Avg:
                return ScoreMode.Avg;
            case Min:
                return ScoreMode.Min;
            case Max:
                return ScoreMode.Max;
            case None:
                return ScoreMode.None;
            default:
                return ScoreMode.Total;
        }
    }
}
