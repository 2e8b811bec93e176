/*
 * Matches every document except those with doc values in the "_nested_path" field, by rewriting
 * into a BooleanQuery that requires MatchAllDocsQuery and excludes a DocValuesFieldExistsQuery on
 * that field. The stored query name is copied onto both clauses.
 */
package com.hihonor.smartsearch.lucene.query;

import java.io.IOException;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.DocValuesFieldExistsQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;

/**
 * Matches all documents except nested child documents.
 *
 */
public class MatchAllMainDocsQuery extends Query {
    String queryName;

    public MatchAllMainDocsQuery(String queryName) {
        this.queryName = queryName;
    }

    public MatchAllMainDocsQuery() {
        new MatchAllMainDocsQuery(null);
    }

    @Override
    public Query rewrite(IndexSearcher indexSearcher) throws IOException {
        // A fresh BooleanQuery is built on each rewrite, and Lucene then rewrites it further.
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        MatchAllDocsQuery allDocsQuery = new MatchAllDocsQuery();
        allDocsQuery.queryName(this.queryName);
        DocValuesFieldExistsQuery fieldExistsQuery = new DocValuesFieldExistsQuery("_nested_path");
        fieldExistsQuery.queryName(this.queryName);
        builder.add(allDocsQuery, BooleanClause.Occur.MUST);
        builder.add(fieldExistsQuery, BooleanClause.Occur.MUST_NOT);
        return builder.build();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash depend only on the class, so instances with different query names are
        // equal.
        return sameClassAs(obj);
    }

    @Override
    public int hashCode() {
        return classHash();
    }

    @Override
    public void visit(QueryVisitor visitor) {
        // Visited as a single leaf; the clauses built by rewrite are not visited here.
        visitor.visitLeaf(this);
    }

    @Override
    public String toString(String field) {
        return "main docs *:*";
    }
}
