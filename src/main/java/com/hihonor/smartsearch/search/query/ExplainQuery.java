/*
 * Describes one query that matched a document, with the doc id, position and score it produced. It
 * can also hold nested child explanations grouped by (docId, position). explainCacheKey folds the
 * query identity, the score and, recursively, all nested keys into one int. IDAndPosition is the
 * value-type key for the nested map; its equals and hashCode both use the two ints.
 */
package com.hihonor.smartsearch.search.query;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.lucene.search.AbstractKnnVectorQuery;
import org.apache.lucene.search.Query;

/**
 * ExplainQuery
 *
 * @description ExplainQuery
 */
public class ExplainQuery {
    private final Query query;

    public Query getQuery() {
        return query;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    private int position;

    public Map<IDAndPosition, List<ExplainQuery>> getNested() {
        return nested;
    }

    /**
     * Stays null until addNested is first called. A LinkedHashMap keeps insertion order, which
     * matters because explainCacheKey combines nested keys in iteration order and that combination
     * is order-sensitive.
     */
    private Map<IDAndPosition, List<ExplainQuery>> nested;

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public int getDocId() {
        return docId;
    }

    private int docId;

    public void setScore(float score) {
        this.score = score;
    }

    public float getScore() {
        return score;
    }

    private float score;

    /**
     * constructor
     *
     * @param query    query
     * @param docId    docId
     * @param position position
     */
    public ExplainQuery(Query query, int docId, int position) {
        this(query, docId, position, 0f);
    }

    /**
     * constructor
     *
     * @param query    query
     * @param docId    docId
     * @param position position
     * @param score    score
     */
    public ExplainQuery(Query query, int docId, int position, float score) {
        this.query = query;
        this.docId = docId;
        this.position = position;
        this.score = score;
    }

    /**
     * explainCacheKey
     *
     * @return explainCacheKey
     */
    public int explainCacheKey() {
        // The doc id and position are left out of the key, so equal queries with equal scores on
        // different documents produce the same key. Knn DocAndScoreQuery instances are keyed by
        // field, query name and score; every other query is keyed by hashCodeWithName() plus
        // score.
        int key;
        // knn queries are keyed by field and query name
        if (query instanceof AbstractKnnVectorQuery.DocAndScoreQuery) {
            key = Objects.hash(((AbstractKnnVectorQuery.DocAndScoreQuery) query).getField(),
                    ((AbstractKnnVectorQuery.DocAndScoreQuery) query).queryName(), score);
        } else {
            key = Objects.hash(query.hashCodeWithName(), score);
        }
        if (nested != null) {
            for (List<ExplainQuery> explainQueries : nested.values()) {
                for (ExplainQuery explainQuery : explainQueries) {
                    // Recurses into each nested explanation and chains its key onto the running
                    // hash one entry at a time, so both the contents and the order of nested
                    // entries affect the result.
                    key = Objects.hash(key, explainQuery.explainCacheKey());
                }
            }
        }
        return key;
    }

    /**
     * add nested
     *
     * @param idAndPosition idAndPosition
     * @param queries       queries
     */
    public void addNested(IDAndPosition idAndPosition, List<ExplainQuery> queries) {
        if (nested == null) {
            nested = new LinkedHashMap<>();
        }
        // An equal IDAndPosition key replaces the earlier list rather than merging into it.
        nested.put(idAndPosition, queries);
    }

    /**
     * IDAndPosition
     */
    public static class IDAndPosition {
        private final int docId;
        private final int position;

        /**
         * constructor
         *
         * @param docId    docId
         * @param position position
         */
        public IDAndPosition(int docId, int position) {
            this.docId = docId;
            this.position = position;
        }

        public int getDocId() {
            return docId;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality holds only when both docId and position match, which is consistent with
            // hashCode over the same two fields.
            return (obj instanceof IDAndPosition)
                    && ((IDAndPosition) obj).getDocId() == docId
                    && ((IDAndPosition) obj).getPosition() == position;
        }

        @Override
        public int hashCode() {
            return Objects.hash(docId, position);
        }

        @Override
        public String toString() {
            return "position:" + position + " docId:" + docId;
        }
    }
}
