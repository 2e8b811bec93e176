/*
 * Carries the similarity used for scoring and the explain options for a search, set through
 * chainable methods that return the same instance.
 */
package com.hihonor.smartsearch.search;

import com.hihonor.smartsearch.dev.querydsl.config.ExplainOptions;

import org.apache.lucene.search.BM25SimilarityWrapper;
import org.apache.lucene.search.similarities.Similarity;

public class SearcherConfig {
    private Similarity similarity;

    private ExplainOptions explainOptions;

    public ExplainOptions getExplainOptions() {
        return this.explainOptions;
    }

    /**
     * A single shared instance, so calling its chainable setters changes it for every user that
     * reads it.
     */
    static final SearcherConfig DEFAULT_SEARCHER_CONFIG = new SearcherConfig();

    /**
     * The defaults are BM25SimilarityWrapper and no explain output.
     */
    public SearcherConfig() {
        similarity = new BM25SimilarityWrapper();
        explainOptions = ExplainOptions.NONE;
    }

    public SearcherConfig similarity(Similarity similarity) {
        this.similarity = similarity;
        return this;
    }

    public SearcherConfig explainOptions(ExplainOptions explainOptions) {
        this.explainOptions = explainOptions;
        return this;
    }

    public Similarity similarity() {
        return this.similarity;
    }

    public ExplainOptions explainOptions() {
        return this.explainOptions;
    }
}
