/*
 * Makes the per-field query out of fuzzy term queries instead of the parent's builder, while
 * keeping the parent's rewrite, defaults and equality. For each field, the text is analyzed into
 * words, and each word becomes a FuzzyQuery carrying this query's name. The settings map bounds
 * edits, expansions, prefix and transpositions, with out-of-range values clamped. The fraction is
 * always null here, so only the operator decides how terms combine.
 */
package com.hihonor.smartsearch.lucene.query;

import com.hihonor.smartsearch.lucene.analyzer.AnalyzerUtil;
import com.hihonor.smartsearch.lucene.analyzer.WordToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.automaton.LevenshteinAutomata;

/**
 * A {@link QueryStringQuery} whose terms match fuzzily. The settings map takes "maxEdits" (0 to
 * 2), "maxExpansions", "prefixLength" and "isTranspositions" (1 or 0).
 */
public class QueryStringQueryEx extends QueryStringQuery {
    private final Map<String, Integer> fuzziness;

    QueryStringQueryEx(String queryString, Analyzer analyzer, String[] fields, QueryParser.Operator operator,
                       Map<String, Integer> fuzziness) {
        super(queryString, analyzer, fields, operator, (Float) null);
        // The map is copied so that later changes to the caller's map cannot alter this query's
        // matching, equals or hashCode.
        this.fuzziness = fuzziness == null ? new HashMap<>() : new HashMap<>(fuzziness);
    }

    @Override
    protected Query fieldQuery(String field) {
        List<WordToken> words = AnalyzerUtil.analyze(analyzer, field, queryString);
        if (words.isEmpty()) {
            return null;
        }
        // Clamped to the range 0 to the automaton limit, so a maxEdits of 5 becomes 2 and -1
        // becomes 0; an absent key uses the FuzzyQuery default.
        int maxEdits = Math.max(0, Math.min(LevenshteinAutomata.MAXIMUM_SUPPORTED_DISTANCE,
                fuzziness.getOrDefault("maxEdits", FuzzyQuery.defaultMaxEdits)));
        // At least one expansion is kept, so 0 or a negative value becomes 1.
        int maxExpansions = Math.max(1, fuzziness.getOrDefault("maxExpansions", FuzzyQuery.defaultMaxExpansions));
        int prefixLength = Math.max(0, fuzziness.getOrDefault("prefixLength", FuzzyQuery.defaultPrefixLength));
        // Any non-zero value turns transpositions on, and an absent key also turns them on.
        boolean transpositions = fuzziness.getOrDefault("isTranspositions", 1) != 0;
        BooleanClause.Occur occur = operator == QueryParser.Operator.AND
                ? BooleanClause.Occur.MUST : BooleanClause.Occur.SHOULD;
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        for (WordToken word : words) {
            // Each fuzzy clause carries this query's name, so a match reports the outer name.
            Query fuzzyQuery = new FuzzyQuery(new Term(field, word.getText()), maxEdits, prefixLength, maxExpansions,
                    transpositions).queryName(queryName());
            builder.add(fuzzyQuery, occur);
        }
        return builder.build();
    }

    @Override
    public boolean equals(Object obj) {
        // super.equals is false unless the classes match, so the cast is reached only for another
        // QueryStringQueryEx.
        return super.equals(obj) && fuzziness.equals(((QueryStringQueryEx) obj).fuzziness);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), fuzziness);
    }

    /**
     * Builder for {@link QueryStringQueryEx}.
     */
    public static class Builder extends QueryStringQuery.Builder {
        private Map<String, Integer> fuzziness;

        @Override
        public Builder queryString(String queryString) {
            super.queryString(queryString);
            return this;
        }

        @Override
        public Builder analyzer(Analyzer analyzer) {
            super.analyzer(analyzer);
            return this;
        }

        @Override
        public Builder field(String field) {
            super.field(field);
            return this;
        }

        @Override
        public Builder operator(QueryParser.Operator operator) {
            super.operator(operator);
            return this;
        }

        /**
         * The map is held by reference until build, and the query's constructor then copies it.
         */
        public Builder fuzzyness(Map<String, Integer> fuzziness) {
            this.fuzziness = fuzziness;
            return this;
        }

        @Override
        public QueryStringQueryEx build() {
            return new QueryStringQueryEx(queryString, analyzer, fields, operator, fuzziness);
        }
    }
}
