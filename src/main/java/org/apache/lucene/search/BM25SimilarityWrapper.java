package org.apache.lucene.search;

import org.apache.lucene.search.similarities.BM25Similarity;

/**
 * The similarity of the project's indexes and searches: BM25 with its default k1 1.2 and b 0.75.
 */
public class BM25SimilarityWrapper extends BM25Similarity {
    /**
     * Adds no state of its own, so scores match BM25Similarity with its default parameters.
     */
    public BM25SimilarityWrapper() {
        super();
    }
}
