/*
 * Delegates multimodal queries to an adapter looked up by the query's type, using "photoRescore"
 * when no type is set. The adapter rewrites the request into an ordinary DSL query, which
 * QueryDslParser then parses. A type with no registered adapter yields NO_MATCH_QUERY.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.dev.querydsl.MultimodalQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.search.query.MultimodalQueryAdapter;
import com.hihonor.smartsearch.search.query.QueryParseContext;

/**
 * 多模态查询参数解析器
 */
public class MultimodalQueryBuilder extends QueryBuilder<MultimodalQuery> {
    @Override
    public Query.Kind kind() {
        return Query.Kind.Multimodal;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(MultimodalQuery query, QueryParseContext context) {
        String queryType = query.type() == null ? "photoRescore" : query.type();
        MultimodalQueryAdapter queryAdapter = ConfigSetup.getMultimodalQueryAdapter(queryType);
        if (queryAdapter == null) {
            return NO_MATCH_QUERY;
        }
        Query smartQuery = queryAdapter.multimodalParse(query, context);
        // The context is passed unchanged, so the rewritten query inherits the parent name, field
        // map and default value.
        return QueryDslParser.parseQuery(smartQuery, context);
    }
}
