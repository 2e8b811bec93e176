/*
 * Builds an OR of Lucene wildcard queries. It resolves the pattern from the query or the context
 * default and lowercases it when the query is case-insensitive. The pattern is expanded through
 * getTerms, and each resulting term becomes a WildcardQuery using
 * RewriteMethod.CONSTANT_SCORE_NO_TERM_REWRITE.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.WildcardQuery;
import com.hihonor.smartsearch.lucene.query.RewriteMethod;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.List;
import java.util.Locale;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.ConstantScoreQuery;

/**
 * The wildcard query builder
 */
public class WildcardQueryBuilder extends FieldQueryBuilder<WildcardQuery> {
    @Override
    public Query.Kind kind() {
        return Query.Kind.Wildcard;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(String name, WildcardQuery wildcardQuery, QueryParseContext ctx) {
        String value = getStringValue(wildcardQuery.getValue(), ctx.getDefaultValue());
        // Only null is rejected. An empty string still goes through getTerms, unlike in
        // TermQueryBuilder.
        if (value == null) {
            return NO_MATCH_QUERY;
        }
        value = wildcardQuery.isCaseInsensitive() != null && wildcardQuery.isCaseInsensitive()
                ? value.toLowerCase(Locale.ROOT) : value;
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        List<TermWrapper> termWrapperList = getTerms(wildcardQuery, value, name);
        String queryName = getQueryName(wildcardQuery, ctx);
        for (TermWrapper wrapper : termWrapperList) {
            // The variable has the base Query type, so the casts below are needed to set the
            // rewrite method and name on the WildcardQuery.
            org.apache.lucene.search.Query query = new org.apache.lucene.search.WildcardQuery(wrapper.term);
            ((org.apache.lucene.search.WildcardQuery) query).setRewriteMethod(
                    RewriteMethod.CONSTANT_SCORE_NO_TERM_REWRITE);
            ((org.apache.lucene.search.WildcardQuery) query).queryName(queryName);
            // The "_synonym" wrapping is applied after the rewrite method is set, so the wrapped
            // query keeps that method.
            if ("_synonym".equals(wrapper.termType)) {
                query = new ConstantScoreQuery(query);
            }
            builder.add(query, BooleanClause.Occur.SHOULD);
        }
        return builder.build();
    }
}
