/*
 * Wraps a query so that each matching document scores the boost passed to createWeight, while
 * matching, iteration and two-phase checks come from the wrapped query's scorer. rewrite first
 * rewrites the inner query and strips one layer of boost or constant-score wrapping, since those
 * only change scores that are replaced anyway. createWeight builds the inner weight with boost 1
 * inside a ConstantScoreWeight whose per-segment scorer forwards everything except scoring to the
 * inner scorer.
 */
package com.hihonor.smartsearch.lucene.query;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.ConstantScoreWeight;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.apache.lucene.search.Scorable;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.TwoPhaseIterator;
import org.apache.lucene.search.Weight;

/**
 * A query that wraps another query and simply returns a constant score equal to the
 * query boost for every document that matches the query.
 *
 */
public final class ConstantScoreExQuery extends Query {
    private final Query query;

    public Query getQuery() {
        return query;
    }

    public ConstantScoreExQuery(Query query) {
        this.query = Objects.requireNonNull(query, "Query must not be null");
    }

    @Override
    public void visit(QueryVisitor visitor) {
        this.query.visit(visitor);
    }

    @Override
    public Query rewrite(IndexSearcher searcher) throws IOException {
        // For example, with BoostQuery(TermQuery, 2) inside, the boost query rewrites to itself,
        // the unwrap yields the TermQuery, and a new ConstantScoreExQuery over the TermQuery is
        // returned, dropping the boost.
        Query query = this.query.rewrite(searcher);

        if (query instanceof BoostQuery) {
            query = ((BoostQuery) query).getQuery();
        } else if (query instanceof ConstantScoreQuery) {
            query = ((ConstantScoreQuery) query).getQuery();
        } else if (query instanceof ConstantScoreExQuery) {
            query = ((ConstantScoreExQuery) query).getQuery();
        }

        // Optimize MatchNoDocsQueries.
        if (query.getClass() == MatchNoDocsQuery.class) {
            return query;
        }

        // Any change from rewriting or unwrapping produces a new wrapper, which Lucene's rewrite
        // loop rewrites again until it stops changing.
        if (query != this.query) {
            return new ConstantScoreExQuery(query);
        }

        // Both the top level query and the underlying query are of
        // the same type here(the latter may be different by boost and constant score),
        // which may cause recursive stack overflow when calling rewrite of the node.
        if (query.getClass() == ConstantScoreExQuery.class) {
            return query;
        }

        if (query.getClass() == ConstantScoreQuery.class) {
            return new ConstantScoreExQuery(((ConstantScoreQuery) query).getQuery());
        }

        if (query.getClass() == BoostQuery.class) {
            return new ConstantScoreExQuery(((BoostQuery) query).getQuery());
        }

        // Nothing changed, so the default rewrite keeps this query as is.
        return super.rewrite(searcher);
    }

    @Override
    public Weight createWeight(IndexSearcher searcher, final ScoreMode scoreMode, float boost) throws IOException {
        // The inner weight gets boost 1 so its scores do not depend on the caller's boost; the
        // constant comes from ConstantScoreWeight, whose score() is that boost.
        Weight innerWeight = searcher.createWeight(query, scoreMode, 1f);
        return new ConstantScoreWeight(query, boost) {

            @Override
            public Scorer scorer(LeafReaderContext context) throws IOException {
                Scorer innerScorer = innerWeight.scorer(context);
                // A null inner scorer means no document in this segment matches, so no scorer is
                // returned here either.
                return (innerScorer != null) ? new ConstantScoreExScorer(this, innerScorer, score()) : null;
            }

            @Override
            public boolean isCacheable(LeafReaderContext context) {
                // Whether a segment's results can be cached follows the inner weight.
                return innerWeight.isCacheable(context);
            }
        };
    }

    @Override
    public String toString(String field) {
        return new StringBuilder("ConstantScoreEx(").append(query.toString(field)).append(")").toString();
    }

    @Override
    public boolean equals(Object other) {
        // The class is final, so instanceof acts as an exact class check; equality depends only on
        // the wrapped query.
        return other instanceof ConstantScoreExQuery && query.equals(((ConstantScoreExQuery) other).query);
    }

    @Override
    public int hashCode() {
        return 31 * classHash() + query.hashCode();
    }

    /**
     * Delegate scorer. During Query, the scoring criterion of some records need to be adjusted,
     * therefore, a class that wraps the Scorer class is customized.
     */
    public static class ConstantScoreExScorer extends Scorer {
        /**
         * Supplies the documents and answers every call except the scoring ones; score is the
         * fixed value returned for every document.
         */
        private final Scorer innerScorer;
        private final float score;

        public Scorer getInnerScorer() {
            return innerScorer;
        }

        /**
         * Scorer
         *
         * @param weight weight
         * @param innerScorer inner scorer
         * @param score score
         */
        protected ConstantScoreExScorer(Weight weight, Scorer innerScorer, float score) {
            super(weight);
            this.innerScorer = innerScorer;
            this.score = score;
        }

        @Override
        public DocIdSetIterator iterator() {
            return innerScorer.iterator();
        }

        @Override
        public float getMaxScore(int upTo) {
            // The maximum equals the constant for any range, so block-max skipping only ever sees
            // one value.
            return score;
        }

        @Override
        public float score() throws IOException {
            return score;
        }

        @Override
        public int docID() {
            return innerScorer.docID();
        }

        @Override
        public TwoPhaseIterator twoPhaseIterator() {
            return innerScorer.twoPhaseIterator();
        }

        @Override
        public int advanceShallow(int target) throws IOException {
            return innerScorer.advanceShallow(target);
        }

        @Override
        public LeafReaderContext getLeafReaderContext() {
            return innerScorer.getLeafReaderContext();
        }

        @Override
        public float smoothingScore(int docId) throws IOException {
            return innerScorer.smoothingScore(docId);
        }

        @Override
        public void setMinCompetitiveScore(float minScore) throws IOException {
            // The minimum competitive score is forwarded to the inner scorer rather than checked
            // against the constant here.
            innerScorer.setMinCompetitiveScore(minScore);
        }

        @Override
        public Collection<Scorable.ChildScorable> getChildren() throws IOException {
            // Returns the inner scorer's children, not the inner scorer itself.
            return innerScorer.getChildren();
        }
    }

}
