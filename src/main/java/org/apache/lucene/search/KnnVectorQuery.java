package org.apache.lucene.search;

import java.util.ArrayList;
import java.util.List;

/**
 * The project's own KnnVectorQuery, in place of Lucene's: a float vector k-NN query as in Lucene
 * 9.11.1, plus an optional lowest score; hits scoring below it are dropped from the merged
 * result.
 */
public class KnnVectorQuery extends KnnFloatVectorQuery {
    private final float minScore;

    public KnnVectorQuery(String field, float[] target, int k) {
        this(field, target, k, null);
    }

    public KnnVectorQuery(String field, float[] target, int k, Query filter) {
        // NEGATIVE_INFINITY means no lowest score, and mergeLeafResults then returns the merge
        // unchanged.
        this(field, target, k, Float.NEGATIVE_INFINITY, filter);
    }

    public KnnVectorQuery(String field, float[] target, int k, float minScore, Query filter) {
        super(field, target, k, filter);
        this.minScore = minScore;
    }

    @Override
    protected TopDocs mergeLeafResults(TopDocs[] perLeafResults) {
        TopDocs merged = super.mergeLeafResults(perLeafResults);
        if (minScore == Float.NEGATIVE_INFINITY) {
            return merged;
        }
        List<ScoreDoc> kept = new ArrayList<>();
        for (ScoreDoc scoreDoc : merged.scoreDocs) {
            if (scoreDoc.score >= minScore) {
                kept.add(scoreDoc);
            }
        }
        // totalHits keeps the count before filtering, so it can exceed scoreDocs.length. Hits are
        // only removed, so their order is kept.
        return new TopDocs(merged.totalHits, kept.toArray(new ScoreDoc[0]));
    }

    @Override
    public boolean equals(Object o) {
        // super.equals returns false for any other class before the cast is reached.
        return super.equals(o) && Float.compare(minScore, ((KnnVectorQuery) o).minScore) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Float.hashCode(minScore);
    }
}
