/*
 * Parses the DSL constant-score filter recursively, using a context that carries this query's
 * name, and wraps the result in ConstantScoreExQuery. A missing filter gives NO_MATCH_QUERY.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.ConstantScoreQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.lucene.query.ConstantScoreExQuery;
import com.hihonor.smartsearch.search.query.QueryParseContext;

/**
 * Constant query builder.
 */
public class ConstantQueryBuilder extends QueryBuilder<ConstantScoreQuery> {

    @Override
    public Query.Kind kind() {
        return Query.Kind.ConstantScore;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(ConstantScoreQuery constant, QueryParseContext context) {
        if (constant.getFilter() == null) {
            return NO_MATCH_QUERY;
        }
        String queryName = getQueryName(constant, context);
        // Only the query name differs from the parent context, so the inner filter inherits this
        // wrapper's name.
        QueryParseContext newContext = new QueryParseContext(context.getIndex(), context.getSearchExecutionContext(),
                context.getParentField(), context.getIndexFormMap(), context.getDefaultValue(), queryName,
                context.getParentBitSetQuery());
        org.apache.lucene.search.Query innerQuery = QueryDslParser.parseQuery(constant.getFilter(), newContext);
        return new ConstantScoreExQuery(innerQuery);
    }
}
