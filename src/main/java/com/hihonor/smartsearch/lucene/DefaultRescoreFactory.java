/*
 * Supplies a rescorer that does no rescoring, whatever name is requested.
 */
package com.hihonor.smartsearch.lucene;

import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.search.rescore.RescoreContext;
import com.hihonor.smartsearch.search.rescore.Rescorer;

import java.io.IOException;
import java.util.List;

/**
 * default rescore factory
 *
 */
public class DefaultRescoreFactory extends RescoreFactory {
    @Override
    public Rescorer getRescore(final String name) {
        // Creates a new anonymous instance on every call. doRescore returns the given list itself,
        // so hit order and scores stay exactly as they came in.
        return new Rescorer() {
            @Override
            public List<HitDoc> doRescore(final List<HitDoc> hits, final RescoreContext context) throws IOException {
                return hits;
            }
        };
    }
}
