/*
 * Records, per global document id, which queries matched while the document was being scored. The
 * constructor installs a listener on the searcher. For each scorer the listener receives that has
 * a leaf context, explain asks the searcher for the matching queries and files them in the
 * caller-supplied array. Matches are never recorded during collection itself. The array must be
 * large enough to index every global doc id the searcher can produce.
 */
package com.hihonor.smartsearch.search.query;

import com.hihonor.searchservice.logger.DSLog;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.SubIndexReader;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.ContextIndexSearcher;
import org.apache.lucene.search.LeafCollector;
import org.apache.lucene.search.Scorable;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.Scorer;

/**
 * ExplainCollector
 *
 * @description ExplainCollector
 */
public class ExplainCollector implements Collector {

    private static final String TAG = "ExplainCollector";

    private final ContextIndexSearcher searcher;

    public List<ExplainQuery>[] getDocIdToExplanation() {
        return docIdToExplanation;
    }

    private final List<ExplainQuery>[] docIdToExplanation;

    /**
     * constructor
     *
     * @param searcher          searcher
     * @param docIdToExplanation docIdToExplanation
     */
    public ExplainCollector(ContextIndexSearcher searcher, List<ExplainQuery>[] docIdToExplanation) {
        this.searcher = searcher;
        this.docIdToExplanation = docIdToExplanation;
        // An IOException is logged and dropped, so the affected document simply ends up with no
        // recorded explanation.
        searcher.setWeightScoreListener(scorer -> {
            if (scorer.getLeafReaderContext() != null) {
                try {
                    explain(scorer.getLeafReaderContext(), scorer);
                } catch (IOException e) {
                    DSLog.et(TAG, "explain error:" + e.getMessage());
                }
            }
        });
    }

    private void explain(LeafReaderContext leafReaderContext, Scorer scorable) throws IOException {
        // Converts the segment-local doc id to a global one, adding the parent offset when the
        // searcher reads a sub-index. For example, docBase 100, docID 5 and docBaseInParent 1000
        // give 1105.
        int docId = leafReaderContext.docBase + scorable.docID();
        if (searcher.getIndexReader() instanceof SubIndexReader) {
            docId += ((SubIndexReader) searcher.getIndexReader()).docBaseInParent;
        }
        List<ExplainQuery> explainQueries = searcher.explainQuery(leafReaderContext, scorable);
        // A document scored by more than one scorer accumulates entries: later results are
        // appended to the list already stored for that id.
        if (docIdToExplanation[docId] != null) {
            docIdToExplanation[docId].addAll(explainQueries);
        } else {
            docIdToExplanation[docId] = explainQueries;
        }
    }

    @Override
    public LeafCollector getLeafCollector(LeafReaderContext context) throws IOException {
        int docBase = context.docBase;
        // Collection is a no-op; matches reach docIdToExplanation only through the scorer
        // listener.
        return new LeafCollector() {
            @Override
            public void setScorer(Scorable scorer) throws IOException {

            }

            @Override
            public void collect(int doc) throws IOException {

            }
        };
    }

    @Override
    public ScoreMode scoreMode() {
        // COMPLETE means scores are required and every match is visited.
        return ScoreMode.COMPLETE;
    }
}
