/*
 * Wraps another collector so that only documents accepted by a filter Weight reach it. For each
 * segment it builds Bits from the filter's scorer supplier and forwards collect calls only for
 * documents whose bit is set. Score mode and setWeight pass straight through to the wrapped
 * collector.
 */
package com.hihonor.smartsearch.search.query;

import com.hihonor.smartsearch.lucene.Lucene;

import java.io.IOException;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.FilterLeafCollector;
import org.apache.lucene.search.LeafCollector;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.ScorerSupplier;
import org.apache.lucene.search.Weight;
import org.apache.lucene.util.Bits;

/**
 * FilteredCollector
 *
 * @description FilteredCollector
 */
public class FilteredCollector implements Collector {
    private final Collector collector;
    private final Weight filter;

    /**
     * FilteredCollector
     * @param collector
     *            The collector to which all matching documents are passed.
     * @param filter
     *            The filter weight to apply before matching
     */
    public FilteredCollector(Collector collector, Weight filter) {
        this.collector = collector;
        this.filter = filter;
    }

    @Override
    public LeafCollector getLeafCollector(LeafReaderContext context) throws IOException {
        // The supplier is per segment; Lucene returns null when the filter matches nothing in this
        // segment, and that null is passed on to the Bits helper as is.
        final ScorerSupplier filterScorerSupplier = filter.scorerSupplier(context);
        final LeafCollector in = collector.getLeafCollector(context);
        final Bits bits = Lucene.asSequentialAccessBits(context.reader().maxDoc(), filterScorerSupplier);

        return new FilterLeafCollector(in) {
            @Override
            public void collect(int doc) throws IOException {
                // doc is segment-relative, which matches Bits built over this leaf's maxDoc;
                // setScorer is inherited from FilterLeafCollector and goes to the wrapped leaf
                // collector.
                if (bits.get(doc)) {
                    in.collect(doc);
                }
            }
        };
    }

    @Override
    public ScoreMode scoreMode() {
        return collector.scoreMode();
    }

    @Override
    public void setWeight(Weight weight) {
        // Forwarded so that the wrapped collector sees the main query's weight, not the filter's.
        collector.setWeight(weight);
    }
}
