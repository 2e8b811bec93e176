package com.hihonor.smartsearch.index;

import org.apache.lucene.index.PublicIndexWriter;

/**
 * Index merge handler
 *
 */
public interface IndexMergeHandler {
    /**
     * on merging
     *
     * @param iw index writer
     */
    void onMerging(PublicIndexWriter iw);
}
