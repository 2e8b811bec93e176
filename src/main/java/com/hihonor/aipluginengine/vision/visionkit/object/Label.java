/*
 * Plain holder for a label detection result; each field keeps its default (0, 0f or null) until
 * its setter runs, and the getters return the stored lists themselves, so callers share them.
 */
package com.hihonor.aipluginengine.vision.visionkit.object;

import android.graphics.Rect;

import java.util.List;

/**
 * Result of label detection, read from the engine's JSON: the image category with its probability,
 * the object rectangles and the labels.
 */
public class Label {
    private int category;

    private float categoryProbability;

    /**
     * Null until setObjectRects is called, so readers must expect null rather than an empty list.
     */
    private List<Rect> objectRects;

    private List<LabelContent> labelContent;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public float getCategoryProbability() {
        return categoryProbability;
    }

    public void setCategoryProbability(float categoryProbability) {
        this.categoryProbability = categoryProbability;
    }

    public List<Rect> getObjectRects() {
        return objectRects;
    }

    public void setObjectRects(List<Rect> objectRects) {
        this.objectRects = objectRects;
    }

    public List<LabelContent> getLabelContent() {
        return labelContent;
    }

    public void setLabelContent(List<LabelContent> labelContent) {
        this.labelContent = labelContent;
    }
}
