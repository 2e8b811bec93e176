/*
 * Builds a term query. It resolves the value from the query or the context default and lowercases
 * it with Locale.ROOT when the query asks for it. The value is expanded through getTerms, and one
 * PosTermQuery per resulting term is ORed into a BooleanQuery.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.TermQuery;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.List;
import java.util.Locale;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.PosTermQuery;

/**
 * The TermQueryBuilder build
 */
public class TermQueryBuilder extends FieldQueryBuilder<TermQuery> {
    @Override
    public Query.Kind kind() {
        return Query.Kind.Term;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(String name, TermQuery termQuery, QueryParseContext ctx) {
        String value = getFieldStringValue(termQuery.getValue(), ctx.getDefaultValue());
        // An unresolved or empty value gives NO_MATCH_QUERY instead of a query for an empty term.
        if (TextUtils.isEmpty(value)) {
            return NO_MATCH_QUERY;
        }
        // A null case-insensitive flag counts as false.
        value = termQuery.isCaseInsensitive() != null && termQuery.isCaseInsensitive()
                ? value.toLowerCase(Locale.ROOT) : value;
        List<TermWrapper> termValues = getTerms(termQuery, value, name);
        String queryName = getQueryName(termQuery, ctx);
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        for (TermWrapper wrapper : termValues) {
            org.apache.lucene.search.Query query = new PosTermQuery(wrapper.term).queryName(queryName);
            // Terms tagged "_synonym" are wrapped in ConstantScoreQuery, so a synonym match scores
            // a constant and not by term statistics.
            if ("_synonym".equals(wrapper.termType)) {
                query = new ConstantScoreQuery(query);
            }
            builder.add(query, BooleanClause.Occur.SHOULD);
        }
        return builder.build();
    }
}
