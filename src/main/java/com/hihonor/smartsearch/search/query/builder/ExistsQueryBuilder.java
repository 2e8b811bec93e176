/*
 * Matches documents that have the given field by looking up its name as a term in "_field_names".
 * The lookup is wrapped in a constant score, so every hit scores the same.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.ExistsQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.TermQuery;

/**
 * Exists query builder.
 */
public class ExistsQueryBuilder extends FieldQueryBuilder<ExistsQuery> {

    @Override
    public Query.Kind kind() {
        return Query.Kind.Exists;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(String field, ExistsQuery query, QueryParseContext context) {
        org.apache.lucene.search.Query termQuery = new TermQuery(new Term("_field_names", field));
        // The query name is placed on the inner term query, not on the constant-score wrapper.
        termQuery.queryName(getQueryName(query, context));
        return new ConstantScoreQuery(termQuery);
    }
}
