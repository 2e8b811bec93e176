package com.hihonor.smartsearch.search.aggreate;

import org.apache.lucene.search.Collector;
import org.apache.lucene.search.IndexSearcher;

/**
 * A collector that runs along with the main query of a search, once per searcher it is made for.
 */
public interface QueryCollector extends Collector {
    /**
     * Tells the collector which searcher its documents come from; doc ids it collects are
     * relative to that searcher's reader.
     *
     * @param searcher searcher
     */
    default void setSearcher(IndexSearcher searcher) {
    }
}
