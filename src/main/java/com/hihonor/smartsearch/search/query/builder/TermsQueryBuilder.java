/*
 * Builds an OR of term queries over a list of values, following the same steps as the single-term
 * builder for each value. When the query has no terms, the context default becomes a one-element
 * list. When there is no default either, the result is NO_MATCH_QUERY.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.TermsQuery;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.PosTermQuery;

/**
 * The TermsQueryBuilder
 */
public class TermsQueryBuilder extends FieldQueryBuilder<TermsQuery> {
    @Override
    public Query.Kind kind() {
        return Query.Kind.Terms;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(String name, TermsQuery termsQuery, QueryParseContext ctx) {
        List<FieldValue> termList = new ArrayList<>();
        // A null and an empty list both fall back to the default value.
        if (termsQuery.getTerms() != null && !termsQuery.getTerms().isEmpty()) {
            termList = termsQuery.getTerms();
        } else if (ctx.getDefaultValue() != null) {
            termList.add(FieldValue.of(ctx.getDefaultValue()));
        } else {
            return NO_MATCH_QUERY;
        }
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        String queryName = getQueryName(termsQuery, ctx);
        for (FieldValue fieldValue : termList) {
            String value = getFieldStringValue(fieldValue, ctx.getDefaultValue());
            // Values that resolve to null are skipped, not rejected. If every value is skipped,
            // the BooleanQuery has no clauses and matches nothing.
            if (value == null) {
                continue;
            }
            // A null case-insensitive flag counts as false, as in TermQueryBuilder.
            value = termsQuery.isCaseInsensitive() != null && termsQuery.isCaseInsensitive()
                    ? value.toLowerCase(Locale.ROOT) : value;
            List<TermWrapper> termValues = getTerms(termsQuery, value, name);
            for (TermWrapper wrapper : termValues) {
                org.apache.lucene.search.Query query = new PosTermQuery(wrapper.term).queryName(queryName);
                // Synonym terms score a constant, so they do not outrank direct matches through
                // term statistics.
                if ("_synonym".equals(wrapper.termType)) {
                    query = new ConstantScoreQuery(query);
                }
                builder.add(query, BooleanClause.Occur.SHOULD);
            }
        }
        return builder.build();
    }
}
