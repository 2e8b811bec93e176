/*
 * Holds one recognised character or word of an OCR line: its text, probability, bounding rect and
 * corner points. It converts these to and from an Android Bundle with matching keys, so TextLine
 * can nest elements inside its own Bundle.
 */
package com.hihonor.aipluginengine.vision.visionkit.text;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * OCR构造的word（单字）
 *
 */
public class TextElement {
    public static TextElement fromBundle(Bundle bundle) {
        TextElement element = new TextElement();
        if (bundle == null) {
            return element;
        }

        // The rect is stored under "rect", not under the field name. Absent keys leave rect and
        // value null and probability 0.
        element.setElementRect(bundle.getParcelable("rect"));
        element.setValue(bundle.getString("value"));
        element.setProbability(bundle.getFloat("probability"));

        Parcelable[] cornerPoints = bundle.getParcelableArray("cornerPoints");
        if (cornerPoints != null) {
            // Arrays.copyOf turns the Parcelable[] into a Point[] and throws ArrayStoreException
            // if an entry is not a Point. The setter then copies the array again.
            Point[] setCornerPoints = Arrays.copyOf(cornerPoints, cornerPoints.length, Point[].class);
            element.setCornerPoints(setCornerPoints);
        }
        return element;
    }

    @SerializedName("value")
    private String value;

    @SerializedName("probability")
    private float probability;

    @SerializedName("elementRect")
    private Rect elementRect;

    @SerializedName("cornerPoints")
    private Point[] cornerPoints;

    public TextElement() {
        value = "";
        probability = 0.0f;
        elementRect = new Rect();
        cornerPoints = new Point[0];
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public float getProbability() {
        return probability;
    }

    public void setProbability(float probability) {
        this.probability = probability;
    }

    public Rect getElementRect() {
        return elementRect;
    }

    public void setElementRect(Rect elementRect) {
        this.elementRect = elementRect;
    }

    /**
     * The point array is copied on the way in and on the way out, but the Point objects are
     * shared.
     */
    public Point[] getCornerPoints() {
        return cornerPoints == null ? null : cornerPoints.clone();
    }

    public void setCornerPoints(Point[] cornerPoints) {
        this.cornerPoints = cornerPoints == null ? null : cornerPoints.clone();
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("rect", this.elementRect);
        bundle.putString("value", this.value);
        bundle.putFloat("probability", this.probability);
        bundle.putParcelableArray("cornerPoints", this.cornerPoints);
        return bundle;
    }
}
