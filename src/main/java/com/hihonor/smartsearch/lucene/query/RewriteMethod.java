package com.hihonor.smartsearch.lucene.query;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.MultiTermQueryConstantScoreNoTermWrapper;
import org.apache.lucene.search.Query;

/**
 * Rewrite methods of multi-term queries.
 */
public final class RewriteMethod {
    /**
     * Rewrites to one constant-score query over all matching terms' documents, never to term
     * clauses, so any number of matching terms is fine and the query keeps its names.
     */
    public static final MultiTermQuery.RewriteMethod CONSTANT_SCORE_NO_TERM_REWRITE =
            new MultiTermQuery.RewriteMethod() {
                @Override
                public Query rewrite(IndexReader reader, MultiTermQuery query) {
                    // The reader is not used here; all term work is left to the wrapper, which
                    // keeps the whole query rather than expanding it into clauses.
                    return new MultiTermQueryConstantScoreNoTermWrapper<>(query);
                }
            };

    /**
     * This class only holds constants, so it has no instances.
     */
    private RewriteMethod() {
    }
}
