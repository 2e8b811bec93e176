/*
 * Builds a fuzzy match over a field and its variants. Every term from getTerms becomes a Lucene
 * FuzzyQuery with the same edit distance, prefix length, expansion limit and transposition flag.
 * Each is added as a SHOULD clause, with synonym terms wrapped in a constant score.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.FuzzyQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.List;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.util.automaton.LevenshteinAutomata;

/**
 * Fuzzy query builder
 */
public class FuzzyQueryBuilder extends FieldQueryBuilder<FuzzyQuery> {

    @Override
    public Query.Kind kind() {
        return Query.Kind.Fuzzy;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(String field, FuzzyQuery query, QueryParseContext context) {
        String queryValue = getFieldStringValue(query.getValue(), context.getDefaultValue());
        if (queryValue == null) {
            return NO_MATCH_QUERY;
        }
        int fuzziness;
        if (!TextUtils.isEmpty(query.getFuzziness())) {
            // A parsed distance of LevenshteinAutomata.MAXIMUM_SUPPORTED_DISTANCE + 1, which is 3,
            // yields no match.
            fuzziness = QueryDslParser.parseFuzziness(query.getFuzziness(), queryValue);
            if (fuzziness == LevenshteinAutomata.MAXIMUM_SUPPORTED_DISTANCE + 1) {
                return NO_MATCH_QUERY;
            }
        } else {
            // Without a fuzziness setting, "AUTO" is used, so the distance is derived from the
            // value itself.
            fuzziness = QueryDslParser.parseFuzziness("AUTO", queryValue);
        }

        int maxExpansions = query.getMaxExpansions();
        int prefixLength = query.getPrefixLength();
        boolean transpositions = query.isTranspositions();

        // If getTerms returns nothing, the empty boolean query matches nothing.
        List<TermWrapper> items = getTerms(query, queryValue, field);
        String queryName = getQueryName(query, context);
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        for (TermWrapper item : items) {
            org.apache.lucene.search.Query queryItem = new org.apache.lucene.search.FuzzyQuery(item.term, fuzziness, prefixLength, maxExpansions, transpositions).queryName(queryName);
            if ("_synonym".equals(item.termType)) {
                // Fuzzy matches on synonym terms get a constant score, as in the analyzer builder.
                queryItem = new ConstantScoreQuery(queryItem);
            }
            builder.add(queryItem, BooleanClause.Occur.SHOULD);
        }
        return builder.build();
    }
}
