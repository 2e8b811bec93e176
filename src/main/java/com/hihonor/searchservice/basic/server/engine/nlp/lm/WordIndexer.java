package com.hihonor.searchservice.basic.server.engine.nlp.lm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps words to the int ids a model encodes them with. The start and end symbols, which pad every
 * sentence, get the first two ids.
 */
public class WordIndexer<W> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Id given to a word the indexer does not know.
     */
    public static final int UNKNOWN = -1;

    private final Map<W, Integer> indices = new HashMap<>();

    private final W startSymbol;

    private final W endSymbol;

    public WordIndexer(W startSymbol, W endSymbol) {
        this.startSymbol = startSymbol;
        this.endSymbol = endSymbol;
        // Added first, so the start symbol gets 0 and the end symbol 1, and other words begin at
        // 2.
        getOrAddIndex(startSymbol);
        getOrAddIndex(endSymbol);
    }

    /**
     * Used while a model is built: gives the word's id, adding the word first when it is new.
     */
    public int getOrAddIndex(W word) {
        // The next id is the current size, so ids run densely from 0 and are never reused; a known
        // word keeps its id.
        return indices.computeIfAbsent(word, key -> indices.size());
    }

    /**
     * @return the word's id, or UNKNOWN
     */
    public int getIndexPossiblyUnk(W word) {
        Integer index = indices.get(word);
        // -1 can never be a real id, since ids start at 0.
        return index == null ? UNKNOWN : index;
    }

    public W getStartSymbol() {
        return startSymbol;
    }

    public W getEndSymbol() {
        return endSymbol;
    }
}
