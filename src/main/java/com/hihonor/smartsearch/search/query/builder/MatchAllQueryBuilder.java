/*
 * Maps a match_all DSL object to a MatchAllMainDocsQuery, named with the DSL's own query name or,
 * when that is empty, the parent query name held in the context.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.MatchAllQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.lucene.query.MatchAllMainDocsQuery;
import com.hihonor.smartsearch.search.query.QueryParseContext;

/**
 * match_all查询解析类
 */
public class MatchAllQueryBuilder extends QueryBuilder<MatchAllQuery> {
    @Override
    public com.hihonor.smartsearch.dev.querydsl.Query.Kind kind() {
        return Query.Kind.MatchAll;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(MatchAllQuery matchAllQuery,
                                                     QueryParseContext parseContext) {
        // No field, analyzer or value is read; the DSL object contributes only its name.
        return new MatchAllMainDocsQuery(getQueryName(matchAllQuery, parseContext));
    }
}
