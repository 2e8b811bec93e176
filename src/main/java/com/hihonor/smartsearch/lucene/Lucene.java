package com.hihonor.smartsearch.lucene;

import java.io.IOException;

import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.ScorerSupplier;
import org.apache.lucene.search.TwoPhaseIterator;
import org.apache.lucene.util.Bits;

/**
 * Lucene helpers.
 */
public final class Lucene {
    private Lucene() {
    }

    /**
     * The matches of a scorer as Bits that must be read with increasing doc ids (as collectors
     * see them). No scorer means no matches.
     *
     * @param maxDoc number of docs of the leaf
     * @param scorerSupplier scorer supplier, may be null
     * @return bits
     * @throws IOException io exception
     */
    public static Bits asSequentialAccessBits(int maxDoc, ScorerSupplier scorerSupplier) throws IOException {
        if (scorerSupplier == null) {
            return new Bits.MatchNoBits(maxDoc);
        }
        // Long.MAX_VALUE as lead cost, because the scorer is used for one full pass over the leaf.
        Scorer scorer = scorerSupplier.get(Long.MAX_VALUE);
        TwoPhaseIterator twoPhase = scorer.twoPhaseIterator();
        // With a two-phase scorer only the approximation is advanced; matches() confirms each
        // candidate below.
        DocIdSetIterator iterator = twoPhase == null ? scorer.iterator() : twoPhase.approximation();
        return new Bits() {
            private int previous = -1;

            private boolean previousMatched = false;

            @Override
            public boolean get(int index) {
                if (index < 0 || index >= maxDoc) {
                    throw new IndexOutOfBoundsException(index + " is out of [0, " + maxDoc + "[");
                }
                // Iterators only move forward, so an earlier doc cannot be answered after a later
                // one.
                if (index < previous) {
                    throw new IllegalArgumentException("docs must be read in increasing order, got " + index
                            + " after " + previous);
                }
                // A repeated read returns the stored answer without touching the iterator or
                // calling matches() again.
                if (index == previous) {
                    return previousMatched;
                }
                previous = index;
                try {
                    int doc = iterator.docID();
                    // Advance only when behind: advance needs a target beyond the current doc, and
                    // docID() is -1 before the first call.
                    if (doc < index) {
                        doc = iterator.advance(index);
                    }
                    // The iterator may land past index (no match) and stays there for later reads.
                    // After NO_MORE_DOCS, every remaining index is false.
                    previousMatched = doc == index && (twoPhase == null || twoPhase.matches());
                } catch (IOException e) {
                    // Bits.get cannot throw IOException, so the error is rethrown unchecked.
                    throw new IllegalStateException("filter failed", e);
                }
                return previousMatched;
            }

            @Override
            public int length() {
                return maxDoc;
            }
        };
    }
}
