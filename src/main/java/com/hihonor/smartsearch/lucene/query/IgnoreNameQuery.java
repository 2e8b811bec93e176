/*
 * Delegates weight creation, rewriting, text, visiting, equality and hashing to the wrapped query,
 * while both queryName setters do nothing, so names applied to this wrapper are dropped and the
 * wrapped query keeps its own.
 */
package com.hihonor.smartsearch.lucene.query;

import java.io.IOException;
import java.util.Set;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.Weight;

public class IgnoreNameQuery extends Query {
    private final Query query;

    public IgnoreNameQuery(Query query) {
        this.query = query;
    }

    @Override
    public Weight createWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
        return query.createWeight(searcher, scoreMode, boost);
    }

    @Override
    public Query rewrite(IndexSearcher indexSearcher) throws IOException {
        // After rewrite the wrapper is gone; the rewritten inner query is what gets searched.
        return query.rewrite(indexSearcher);
    }

    @Override
    public String toString(String field) {
        return query.toString(field);
    }

    @Override
    public void visit(QueryVisitor visitor) {
        query.visit(visitor);
    }

    @Override
    public boolean equals(Object obj) {
        return query.equals(obj);
    }

    @Override
    public int hashCode() {
        return query.hashCode();
    }

    /**
     * Returns this without storing the name.
     */
    @Override
    public Query queryName(String name) {
        return this;
    }

    @Override
    public Query queryName(Set<String> queryNames) {
        return this;
    }
}
