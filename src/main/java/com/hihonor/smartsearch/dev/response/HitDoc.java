/*
 * Represents one search hit: an internal document id, the IndexData document, its score, an
 * optional Explanation and an optional map from field name to highlight items. The id is fixed at
 * construction. The document, score, explanation and highlight data can be replaced afterwards
 * through the setter-style methods.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

public class HitDoc
        implements JsonSerializable {
    private static final long serialVersionUID = 0L;

    private final int docId;
    private IndexData doc;
    private float score;
    private Explanation explanation;
    private boolean isHighlight;
    private Map<String, List<HighlightItem>> highlight;

    public HitDoc(int docId, IndexData doc, float score, Explanation explanation) {
        this(docId, doc, score, explanation, null);
    }

    public HitDoc(int docId, IndexData doc, float score, Explanation explanation,
                  Map<String, List<HighlightItem>> highlight) {
        this.docId = docId;
        this.doc = doc;
        this.score = score;
        this.explanation = explanation;
        // The flag starts as true whatever highlight map is passed, including the null passed by
        // the four-argument constructor; setHighlight(boolean) changes it later.
        this.isHighlight = true;
        this.highlight = highlight;
    }

    /**
     * Returns the stored document as is when cls is IndexData itself. Otherwise it builds a new
     * instance through cls's public constructor that takes an IndexData, passing the stored
     * document. A reflection failure, such as a missing constructor, yields null, while a cls that
     * is not an IndexData type fails the cast with an uncaught ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T extends IndexData> T doc(Class<?> cls) {
        try {
            if (cls == IndexData.class) {
                return (T) doc;
            } else {
                IndexData indexData =
                        (IndexData) cls.getConstructor(IndexData.class).newInstance(doc);
                return (T) indexData;
            }
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            return null;
        }

    }

    public int docId() {
        return docId;
    }

    public IndexData doc() {
        return doc;
    }

    public IndexData doc(IndexData doc) {
        this.doc = doc;
        return doc;
    }

    public float score() {
        return score;
    }

    public Explanation explanation() {
        return explanation;
    }

    public void explanation(Explanation explanation) {
        this.explanation = explanation;
    }

    public void setHighlight(boolean highlight) {
        isHighlight = highlight;
    }

    public boolean isHighlight() {
        return isHighlight;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public Map<String, List<HighlightItem>> getHighlight() {
        return highlight;
    }

    public void setHighlight(Map<String, List<HighlightItem>> highlight) {
        this.highlight = highlight;
    }
}
