/*
 * Bridges list-based scoring to the int-array form. Both list methods delegate to the shared
 * default helpers, which end in the abstract array getLogProb that subclasses must implement.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.lm;

import java.io.Serializable;
import java.util.List;

/**
 * Base for language models that score word lists by encoding them as int arrays.
 **/

public abstract class AbstractArrayEncodedNgramLanguageModel<W> extends AbstractNgramLanguageModel<W>
    implements ArrayEncodedNgramLanguageModel<W>, Serializable {

    private static final long serialVersionUID = 1L;

    public AbstractArrayEncodedNgramLanguageModel(int lmOrder, WordIndexer<W> wordIndexer,
        float unknownWordLogProb) {
        super(lmOrder, wordIndexer, unknownWordLogProb);
    }

    @Override
    public float scoreSentence(List<W> words) {
        return ArrayEncodedNgramLanguageModel.DefaultImplementations.scoreSentence(words, this);
    }

    @Override
    public float getLogProb(List<W> ngram) {
        // The list is encoded with the word indexer's getIndexPossiblyUnk, and the whole array is
        // scored: first index 0, last index its length.
        return ArrayEncodedNgramLanguageModel.DefaultImplementations.getLogProb(ngram, this);
    }

    @Override
    public abstract float getLogProb(int[] ngram, int ngramFirst, int ngramLast);

}
