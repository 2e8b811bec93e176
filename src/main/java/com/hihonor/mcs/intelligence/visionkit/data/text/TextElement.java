package com.hihonor.mcs.intelligence.visionkit.data.text;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Smallest recognized text unit: value, confidence, rectangle and corner points. It uses the same
 * Parcel and Bundle pair as the larger types.
 */
public class TextElement implements Parcelable {
    @SerializedName("value")
    private String value;

    @SerializedName("probability")
    private float probability;

    @SerializedName("elementRect")
    private Rect elementRect;

    @SerializedName("cornerPoints")
    private Point[] cornerPoints;

    public static final Parcelable.Creator<TextElement> CREATOR =
        new Parcelable.Creator<TextElement>() {
            @Override
            public TextElement createFromParcel(Parcel in) {
                return new TextElement(in);
            }

            @Override
            public TextElement[] newArray(int size) {
                return new TextElement[size];
            }
        };

    public TextElement() {
        this.value = "";
        this.probability = 0.0f;
        this.elementRect = new Rect();
        this.cornerPoints = new Point[0];
    }

    /**
     * The read order must match writeToParcel: value, probability, rect, corners.
     */
    protected TextElement(Parcel in) {
        this.value = in.readString();
        this.probability = in.readFloat();
        this.elementRect = in.readParcelable(Rect.class.getClassLoader());
        this.cornerPoints = in.createTypedArray(Point.CREATOR);
    }

    /**
     * Convert a bundle object into a text element and return a text element object.
     *
     * @param bundle bundle object
     * @return text element
     */
    public static TextElement fromBundle(Bundle bundle) {
        TextElement element = new TextElement();
        if (null != bundle) {
            // A missing key gives a null rect and value. A missing probability gives 0.0f, which
            // replaces the constructor defaults.
            element.setElementRect(bundle.getParcelable("rect"));
            element.setValue(bundle.getString("value"));
            element.setProbability(bundle.getFloat("probability"));

            Parcelable[] points = bundle.getParcelableArray("cornerPoints");
            if (points != null) {
                // Converts to Point[]. Any non-Point element throws ArrayStoreException.
                element.setCornerPoints(Arrays.copyOf(points, points.length, Point[].class));
            }
        }
        return element;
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

    /**
     * Set the confidence level.
     *
     * @param probability confidence level
     */
    public void setProbability(float probability) {
        this.probability = probability;
    }

    public Rect getElementRect() {
        return elementRect;
    }

    /**
     * Set the rectangle of the text element region.
     *
     * @param elementRect rectangle of the text element region
     */
    public void setElementRect(Rect elementRect) {
        this.elementRect = elementRect;
    }

    public Point[] getCornerPoints() {
        if (this.cornerPoints == null) {
            return null;
        }
        // The array is cloned shallowly, so the Points are shared with the caller.
        return cornerPoints.clone();
    }

    /**
     * Set the four corner point coordinates of the text element.
     *
     * @param points four corner point coordinates
     */
    public void setCornerPoints(Point[] points) {
        if (points == null) {
            return;
        }
        // Points are copied one by one. A null argument keeps the existing corners.
        this.cornerPoints = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            this.cornerPoints[i] = new Point(points[i].x, points[i].y);
        }
    }

    /**
     * Convert the data description information of the text element into a bundle object and return it.
     *
     * @return bundle object
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("rect", elementRect);
        bundle.putString("value", value);
        bundle.putFloat("probability", probability);
        bundle.putParcelableArray("cornerPoints", cornerPoints);
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeFloat(probability);
        dest.writeParcelable(elementRect, flags);
        dest.writeTypedArray(cornerPoints, flags);
    }
}
