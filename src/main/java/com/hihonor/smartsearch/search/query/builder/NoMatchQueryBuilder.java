/*
 * Maps a no-match DSL object to the shared NO_MATCH_QUERY, ignoring both the DSL object and the
 * context.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.NoMatchQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.search.query.QueryParseContext;

/**
 * 空查询解析器
 */
public class NoMatchQueryBuilder extends QueryBuilder<NoMatchQuery> {
    @Override
    public Query.Kind kind() {
        return Query.Kind.NoMatch;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(NoMatchQuery query, QueryParseContext context) {
        return NO_MATCH_QUERY;
    }
}
