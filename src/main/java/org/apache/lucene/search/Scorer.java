package org.apache.lucene.search;

import java.io.IOException;

import org.apache.lucene.index.LeafReaderContext;

/**
 * The project's own Scorer base, in place of Lucene's: same contract as Lucene 9.11.1's Scorer,
 * plus the leaf a scorer works on. A scorer remembers the leaf that {@link ContextIndexSearcher}
 * was searching on its thread when the scorer was made.
 */
public abstract class Scorer extends Scorable {
    /**
     * Set only around a leaf in ContextIndexSearcher. Scorers made on other threads, or outside
     * such a search, see null.
     */
    private static final ThreadLocal<LeafReaderContext> CURRENT_LEAF = new ThreadLocal<>();

    protected final Weight weight;

    private final LeafReaderContext leafReaderContext;

    protected Scorer(Weight weight) {
        this.weight = weight;
        // Captured at construction, so a scorer keeps its leaf after the searcher moves on to the
        // next one.
        this.leafReaderContext = CURRENT_LEAF.get();
    }

    /**
     * Marks the leaf that scorers made on this thread belong to; null clears it.
     *
     * @param context leaf
     */
    static void enterLeaf(LeafReaderContext context) {
        if (context == null) {
            // remove drops the thread's entry entirely instead of keeping a null value.
            CURRENT_LEAF.remove();
        } else {
            CURRENT_LEAF.set(context);
        }
    }

    public Weight getWeight() {
        return weight;
    }

    /**
     * The leaf this scorer works on, null when it was not made by a ContextIndexSearcher.
     *
     * @return leaf
     */
    public LeafReaderContext getLeafReaderContext() {
        return leafReaderContext;
    }

    /**
     * The documents this scorer matches.
     *
     * @return iterator
     */
    public abstract DocIdSetIterator iterator();

    /**
     * A two-phase view of the matches, or null.
     *
     * @return two-phase iterator
     */
    public TwoPhaseIterator twoPhaseIterator() {
        return null;
    }

    /**
     * Moves to the block holding target without moving the iterator.
     *
     * @param target target doc
     * @return last doc of the block
     * @throws IOException io exception
     */
    public int advanceShallow(int target) throws IOException {
        // Returning NO_MORE_DOCS means one block up to the end, so no skipping by block; scorers
        // with block data override it.
        return DocIdSetIterator.NO_MORE_DOCS;
    }

    /**
     * The highest score of docs up to upTo.
     *
     * @param upTo last doc
     * @return max score
     * @throws IOException io exception
     */
    public abstract float getMaxScore(int upTo) throws IOException;
}
