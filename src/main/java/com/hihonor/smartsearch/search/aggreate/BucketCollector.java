package com.hihonor.smartsearch.search.aggreate;

import java.io.IOException;

import org.apache.lucene.index.LeafReaderContext;

/**
 * A collector that sorts documents into buckets.
 */
public abstract class BucketCollector implements QueryCollector {
    /**
     * This is redeclared to narrow the return type to LeafBucketCollector.
     */
    @Override
    public abstract LeafBucketCollector getLeafCollector(LeafReaderContext ctx) throws IOException;

    /**
     * Called once before any document is collected.
     *
     * @throws IOException io exception
     */
    public abstract void preCollection() throws IOException;

    /**
     * Called once after all documents have been collected.
     *
     * @throws IOException io exception
     */
    public abstract void postCollection() throws IOException;
}
