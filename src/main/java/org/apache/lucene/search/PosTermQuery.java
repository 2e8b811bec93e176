/*
 * Scores exactly as a TermQuery on the same term by building that TermQuery's weight. It then
 * wraps both the weight and each scorer, so getWeight and its query report this PosTermQuery and
 * its names, not the inner TermQuery. Printing, visiting and equality go by the term alone.
 */
package org.apache.lucene.search;

import java.io.IOException;
import java.util.Objects;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.Term;

/**
 * A term query that keeps its own identity through weight and scorers: scorers report this
 * query's weight, so the explain walk sees the PosTermQuery and its names. Scores as a TermQuery.
 */
public class PosTermQuery extends Query {
    private final Term term;

    public PosTermQuery(Term term) {
        this.term = Objects.requireNonNull(term);
    }

    public Term getTerm() {
        return term;
    }

    @Override
    public Weight createWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
        // Score mode and boost pass through unchanged, so statistics and similarity match a plain
        // TermQuery.
        Weight termWeight = new TermQuery(term).createWeight(searcher, scoreMode, boost);
        return new FilterWeight(this, termWeight) {
            @Override
            public Scorer scorer(LeafReaderContext context) throws IOException {
                Scorer scorer = in.scorer(context);
                if (scorer == null) {
                    return null;
                }
                // The FilterScorer gets this wrapping weight, so getWeight on the scorer leads
                // back to this query.
                Weight weight = this;
                return new FilterScorer(scorer, weight) {
                    // Without these forwards, the base Scorer's advanceShallow would report one
                    // block reaching NO_MORE_DOCS, losing the inner scorer's block-wise max
                    // scores.
                    @Override
                    public float getMaxScore(int upTo) throws IOException {
                        return in.getMaxScore(upTo);
                    }

                    @Override
                    public int advanceShallow(int target) throws IOException {
                        return in.advanceShallow(target);
                    }
                };
            }
        };
    }

    @Override
    public void visit(QueryVisitor visitor) {
        if (visitor.acceptField(term.field())) {
            visitor.consumeTerms(this, term);
        }
    }

    @Override
    public String toString(String field) {
        // Field "title" and text "foo" print "foo" for toString("title"); any other field prints
        // the Term's own form.
        return term.field().equals(field) ? term.text() : term.toString();
    }

    @Override
    public boolean equals(Object other) {
        return sameClassAs(other) && term.equals(((PosTermQuery) other).term);
    }

    @Override
    public int hashCode() {
        return classHash() ^ term.hashCode();
    }
}
