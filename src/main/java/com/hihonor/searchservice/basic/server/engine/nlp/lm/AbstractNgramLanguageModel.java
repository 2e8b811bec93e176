package com.hihonor.searchservice.basic.server.engine.nlp.lm;

import java.io.Serializable;

/**
 * Holds what every n-gram model has: its order, its word indexer and the log probability given to
 * a word it has never seen.
 */
public abstract class AbstractNgramLanguageModel<W> implements NgramLanguageModel<W>, Serializable {
    /**
     * Serialization also writes wordIndexer, which is why WordIndexer is Serializable too.
     */
    private static final long serialVersionUID = 1L;

    protected final int lmOrder;

    protected final WordIndexer<W> wordIndexer;

    /**
     * As a log probability this should be 0 or below; it is not checked.
     */
    protected final float unknownWordLogProb;

    public AbstractNgramLanguageModel(int lmOrder, WordIndexer<W> wordIndexer, float unknownWordLogProb) {
        this.lmOrder = lmOrder;
        this.wordIndexer = wordIndexer;
        this.unknownWordLogProb = unknownWordLogProb;
    }

    @Override
    public int getLmOrder() {
        return lmOrder;
    }

    @Override
    public WordIndexer<W> getWordIndexer() {
        return wordIndexer;
    }
}
