package com.hihonor.smartsearch.lucene;

import com.hihonor.smartsearch.search.rescore.Rescorer;

/**
 * rescore factory
 *
 */
public abstract class RescoreFactory {
    /**
     * get Rescore
     *
     * @param name name
     * @return {@link Rescorer}
     */
    public abstract Rescorer getRescore(final String name);
}
