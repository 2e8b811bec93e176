/*
 * Builds text queries in which a given fraction of the analyzed terms must match, each term query
 * created as a PosTermQuery carrying the builder's set of query names. A fraction of 1 requires
 * every term; lower fractions turn the OR query from the analyzer into one with a minimum number
 * of SHOULD clauses.
 */
package com.hihonor.smartsearch.lucene.query;

import com.hihonor.searchservice.logger.DSLog;

import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.PosTermQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.QueryBuilder;

/**
 * Fraction queryBuilder.
 *
 */
public class FractionQueryBuilder extends QueryBuilder {
    private static final String TAG = "FractionQueryBuilder";
    protected Set<String> queryName;

    public FractionQueryBuilder(Analyzer analyzer, Set<String> queryNames) {
        super(analyzer);
        // With null names the field stays null and term queries receive a null name set.
        if (queryNames != null) {
            this.queryName = new HashSet<>(queryNames);
        }
    }

    @Override
    public Query createMinShouldMatchQuery(String field, String queryText, float fraction) {
        if (Float.isNaN(fraction) || fraction < 0 || fraction > 1) {
            throw new IllegalArgumentException("fraction should be >= 0 and <= 1");
        }

        if (fraction == 1) {
            return createBooleanQuery(field, queryText, BooleanClause.Occur.MUST);
        }

        // Null when analysis yields no terms; a single-term result is not a BooleanQuery and is
        // returned without any minimum.
        Query sub = createFieldQuery(analyzer, BooleanClause.Occur.SHOULD, field, queryText, false, 0);

        if (sub instanceof BooleanQuery) {
            sub = newMinShouldMatchToBoolean((BooleanQuery) sub, fraction);
        }
        // No terms gives an empty BooleanQuery, which matches nothing.
        if (sub == null) {
            sub = new BooleanQuery.Builder().build();
        }
        return sub;
    }

    private Query newMinShouldMatchToBoolean(BooleanQuery orig, float fraction) {
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        int numOfShould = orig.clauses().size();
        // Rounds half up: fraction 0.5 over 3 clauses gives round(1.5) = 2 required, and fraction
        // 0 gives 0.
        int minShouldMatch = Math.round(fraction * numOfShould);
        builder.setMinimumNumberShouldMatch(minShouldMatch);
        DSLog.dt(TAG, "Total terms number: " + numOfShould + " Should match terms number: " + minShouldMatch);
        for (BooleanClause clause : orig) {
            builder.add(clause);
        }
        return builder.build();
    }

    @Override
    protected Query newTermQuery(Term term, float boost) {
        Query query = new PosTermQuery(term);
        query.queryName(queryName);
        // Names go on the term query and, when boosted, on the boost wrapper as well.
        if (boost == 1f) {
            return query;
        }

        Query boostQuery = new BoostQuery(query, boost);
        boostQuery.queryName(queryName);
        return boostQuery;
    }
}
