/*
 * Turns an already ranked hit list into a Lucene query that matches exactly those documents.
 * rewrite sorts the hits by doc id and scores each by its rank, not its own score. It then finds
 * where each leaf segment starts among the sorted ids and builds a DocAndScoreQuery from them. It
 * also fills a doc-id-indexed array of the original scores, which getHitScoresIndexArray returns
 * only after rewrite.
 */
package com.hihonor.smartsearch.lucene.query;

import com.hihonor.smartsearch.dev.response.HitDoc;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.AbstractKnnVectorQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;

public class TwoPhaseQuery extends Query {
    /**
     * A hit's position in this list is its rank, so reordering the list changes the scores rewrite
     * assigns.
     */
    private final List<HitDoc> firstHits;
    /**
     * Indexed by doc id and sized to the largest hit id plus one; slots for ids that are not hits
     * stay null. Example: hits 7 and 2 give length 8, with only slots 2 and 7 filled.
     */
    private Float[] hitScores;

    public TwoPhaseQuery(List<HitDoc> firstHits) {
        this.firstHits = firstHits;
    }

    @Override
    public String toString(String field) {
        return getClass().getSimpleName() + ":firstHits:" + firstHits.size();
    }

    @Override
    public void visit(QueryVisitor visitor) {
        visitor.visitLeaf(this);
    }

    @Override
    public Query rewrite(IndexSearcher searcher) throws IOException {
        IndexReader reader = searcher.getIndexReader();
        int hitCount = firstHits.size();
        ScoreDoc[] topKScoreDocs = new ScoreDoc[hitCount];
        for (int i = 0; i < hitCount; i++) {
            // The rank score is hitCount - i, so the first hit gets hitCount and the last gets 1;
            // the hit's own score is kept separately.
            topKScoreDocs[i] = new ScoreDoc(firstHits.get(i).docId(), firstHits.get(i).score(), hitCount - i);
        }
        // DocAndScoreQuery and the binary searches in findSegmentStarts both need ascending doc
        // ids.
        Arrays.sort(topKScoreDocs, Comparator.comparingInt(scoreDoc -> scoreDoc.doc));
        hitScores = new Float[(hitCount > 0) ? topKScoreDocs[hitCount - 1].doc + 1 : 0];
        int[] docs = new int[hitCount];
        float[] scores = new float[hitCount];
        for (int i = 0; i < hitCount; i++) {
            docs[i] = topKScoreDocs[i].doc;
            scores[i] = topKScoreDocs[i].sequenceScore;
            hitScores[topKScoreDocs[i].doc] = topKScoreDocs[i].score;
        }
        int[] segments = findSegmentStarts(reader, docs);
        return new AbstractKnnVectorQuery.DocAndScoreQuery(hitCount, docs, scores, segments, reader.getContext().id(), "");
    }

    /**
     * Throws until rewrite has run, because hitScores is only filled there.
     */
    public Float[] getHitScoresIndexArray() {
        if (hitScores == null) {
            throw new RuntimeException("scores is null ,must get scores after rewrite");
        }
        return hitScores;
    }

    /**
     * Returns, for each leaf, the first index in the sorted docs that falls in that leaf, with
     * docs.length at the end and starts[0] left at 0. Example: docs [3,10,25] with leaf bases 0, 8
     * and 20 give [0,1,2,3].
     */
    private int[] findSegmentStarts(IndexReader reader, int[] docs) {
        int[] starts = new int[reader.leaves().size() + 1];
        starts[starts.length - 1] = docs.length;
        if (starts.length == 2) {
            return starts;
        }
        int resultIndex = 0;
        for (int i = 1; i < starts.length - 1; i++) {
            int upper = reader.leaves().get(i).docBase;
            // Each search starts where the previous leaf's search ended, since bases only grow.
            resultIndex = Arrays.binarySearch(docs, resultIndex, docs.length, upper);
            if (resultIndex < 0) {
                // A base that is not itself a hit becomes its insertion point, which is the first
                // doc above it.
                resultIndex = -1 - resultIndex;
            }
            starts[i] = resultIndex;
        }
        return starts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TwoPhaseQuery that = (TwoPhaseQuery) o;
        // Only the ordered doc ids are compared and scores are ignored, which keeps this
        // consistent with hashCode.
        return Arrays.equals(firstHits.stream().map(HitDoc::docId).toArray(), that.firstHits.stream().map(HitDoc::docId).toArray());
    }

    @Override
    public int hashCode() {
        return Objects.hash(Arrays.hashCode(firstHits.stream().map(HitDoc::docId).toArray()));
    }

    private static class ScoreDoc {
        int doc;
        float score;
        float sequenceScore;

        public ScoreDoc(int doc, float score, float sequenceScore) {
            this.doc = doc;
            this.score = score;
            this.sequenceScore = sequenceScore;
        }
    }
}
