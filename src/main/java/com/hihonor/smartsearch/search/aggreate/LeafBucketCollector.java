package com.hihonor.smartsearch.search.aggreate;

import java.io.IOException;

import org.apache.lucene.search.LeafCollector;
import org.apache.lucene.search.Scorable;

/**
 * Leaf bucket collector
 */
public abstract class LeafBucketCollector implements LeafCollector {
    /**
     * This is a shared collector that ignores all documents. isNoop lets callers skip collection
     * entirely.
     */
    public static final LeafBucketCollector NO_OP_COLLECTOR = new LeafBucketCollector() {
        @Override
        public void setScorer(Scorable scorer) throws IOException {
            // no-op
        }

        @Override
        public void collect(int doc, long bucket) {
            // no-op
        }

        @Override
        public boolean isNoop() {
            return true;
        }
    };
    protected Scorable scorer;

    /**
     * A plain Lucene collect is mapped to bucket 0, the single top-level bucket.
     */
    @Override
    public final void collect(int doc) throws IOException {
        collect(doc, 0);
    }

    /**
     * The scorer is stored for subclasses that read scores during collect.
     */
    @Override
    public void setScorer(Scorable scorer) throws IOException {
        this.scorer = scorer;
    }

    /**
     * collect doc
     *
     * @param doc doc id
     * @param bucket bucket
     * @throws IOException
     */
    public abstract void collect(int doc, long bucket) throws IOException;

    /**
     * Returns <tt>true</tt> if this collector is not an actual collector but rather a no-op collector that does not
     * collect anything. This can be used to prevent collection
     * @return boolean
     */
    public boolean isNoop() {
        return false;
    }
}
