/*
 * Builds prefix matching on a field. It resolves the value, lower-cases it when the query is
 * case-insensitive, and turns each term wrapper returned by getTerms into a Lucene PrefixQuery.
 * These are combined under a boolean query. A null or empty value gives NO_MATCH_QUERY.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.PrefixQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.lucene.query.RewriteMethod;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.List;
import java.util.Locale;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.ConstantScoreQuery;

/**
 * prefix查询解析类
 */
public class PrefixQueryBuilder extends FieldQueryBuilder<PrefixQuery> {
    @Override
    public com.hihonor.smartsearch.dev.querydsl.Query.Kind kind() {
        return Query.Kind.Prefix;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(String field, PrefixQuery prefixQuery,
                                                     QueryParseContext parseContext) {
        String value = getStringValue(prefixQuery.getValue(), parseContext.getDefaultValue());
        if (TextUtils.isEmpty(value)) {
            return NO_MATCH_QUERY;
        }
        if (prefixQuery.isCaseInsensitive()) {
            value = value.toLowerCase(Locale.ROOT);
        }
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        List<TermWrapper> terms = getTerms(prefixQuery, value, field);
        String queryName = getQueryName(prefixQuery, parseContext);
        for (TermWrapper word : terms) {
            org.apache.lucene.search.PrefixQuery lucenePrefixQuery = new org.apache.lucene.search.PrefixQuery(word.term);
            org.apache.lucene.search.Query resultQuery = lucenePrefixQuery;
            // Each prefix is given the project's CONSTANT_SCORE_NO_TERM_REWRITE method before it
            // is named.
            lucenePrefixQuery.setRewriteMethod(RewriteMethod.CONSTANT_SCORE_NO_TERM_REWRITE);
            lucenePrefixQuery.queryName(queryName);
            // Terms of type "_synonym" are wrapped in ConstantScoreQuery, so their score does not
            // depend on term statistics.
            if ("_synonym".equals(word.termType)) {
                resultQuery = new ConstantScoreQuery(resultQuery);
            }
            builder.add(resultQuery, BooleanClause.Occur.SHOULD);
        }
        // Only SHOULD clauses are added, so a document that matches any one prefix matches; the
        // boolean itself is named later by the base build().
        return builder.build();
    }
}
