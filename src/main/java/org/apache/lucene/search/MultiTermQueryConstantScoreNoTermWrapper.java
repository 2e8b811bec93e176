/*
 * Matches every document that holds any term the wrapped multi-term query enumerates, and gives
 * each the same score, by merging the postings of all those terms per leaf into one doc id set
 * instead of rewriting into term clauses. createWeight returns a constant-score weight whose
 * scorer builds that set. The wrapped query supplies the field, the terms enum, the visitor walk,
 * the printed form and equality.
 */
package org.apache.lucene.search;

import java.io.IOException;
import java.util.Objects;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.util.DocIdSetBuilder;

/**
 * Runs a multi-term query (prefix, wildcard) as one constant-score query over the union of the
 * postings of all matching terms, without expanding it into term clauses. Keeps the wrapped
 * query's names.
 *
 * @param <Q> the wrapped query type
 */
public class MultiTermQueryConstantScoreNoTermWrapper<Q extends MultiTermQuery> extends Query {
    private final Q query;

    public MultiTermQueryConstantScoreNoTermWrapper(Q query) {
        this.query = Objects.requireNonNull(query);
        // Names are copied once, here; addNames gives the wrapped query a new set, so names added
        // to it later do not reach the wrapper.
        queryName(query.queryName());
    }

    public Q getQuery() {
        return query;
    }

    @Override
    public Weight createWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
        return new ConstantScoreWeight(this, boost) {
            @Override
            public Scorer scorer(LeafReaderContext context) throws IOException {
                // A leaf without the field has no terms, so it yields a null scorer and no
                // matches.
                Terms terms = context.reader().terms(query.getField());
                if (terms == null) {
                    return null;
                }
                TermsEnum termsEnum = query.getTermsEnum(terms);
                DocIdSetBuilder builder = new DocIdSetBuilder(context.reader().maxDoc(), terms);
                PostingsEnum postings = null;
                boolean any = false;
                while (termsEnum.next() != null) {
                    // The postings enum is reused from term to term. NONE asks for doc ids only,
                    // since a constant score needs no frequencies or positions.
                    postings = termsEnum.postings(postings, PostingsEnum.NONE);
                    builder.add(postings);
                    any = true;
                }
                // If the enum gives no terms, the scorer is null rather than an empty scorer.
                if (!any) {
                    return null;
                }
                DocIdSetIterator iterator = builder.build().iterator();
                return iterator == null ? null : new ConstantScoreScorer(this, score(), scoreMode, iterator);
            }

            @Override
            public boolean isCacheable(LeafReaderContext ctx) {
                // The matches depend only on the leaf's terms, so the result can be cached per
                // leaf.
                return true;
            }
        };
    }

    @Override
    public void visit(QueryVisitor visitor) {
        query.visit(visitor.getSubVisitor(BooleanClause.Occur.FILTER, this));
    }

    @Override
    public String toString(String field) {
        return query.toString(field);
    }

    @Override
    public boolean equals(Object other) {
        return sameClassAs(other) && query.equals(((MultiTermQueryConstantScoreNoTermWrapper<?>) other).query);
    }

    @Override
    public int hashCode() {
        return 31 * classHash() + query.hashCode();
    }
}
