/*
 * Holds one OCR paragraph: its text lines, id, merged corner points and text, and converts it to
 * and from an Android Bundle. Lines arrive through addTextLine, which
 * TextBlock.addTextLine2Paragraph calls; it appends the line and widens the paragraph's corner
 * points. toBundle and fromBundle use the same keys, so a paragraph survives a round trip through
 * a Bundle.
 */
package com.hihonor.aipluginengine.vision.visionkit.text;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.utils.OCRUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * OCR构造的paragraph
 *
 */
public class Paragraph {
    private static final String TAG = "Text";

    @SerializedName("textLines")
    private List<TextLine> textLines;

    @SerializedName("paragraphId")
    private int paragraphId;

    @SerializedName("cornerPoints")
    private Point[] cornerPoints;

    @SerializedName("value")
    private String value;

    @SerializedName("values")
    private List<String> values;

    /**
     * Starts with an empty line list, id 0 and no corner points. The empty array is what tells
     * addTextLine to take the first line's points as they are.
     */
    public Paragraph() {
        this.textLines = new ArrayList<>(0);
        paragraphId = 0;
        cornerPoints = new Point[0];
        value = "";
    }

    public List<TextLine> getTextLines() {
        return textLines;
    }

    public void setTextLines(List<TextLine> textLines) {
        this.textLines = textLines;
    }

    public int getParagraphId() {
        return paragraphId;
    }

    public void setParagraphId(int paragraphId) {
        this.paragraphId = paragraphId;
    }

    public Point[] getCornerPoints() {
        return cornerPoints;
    }

    /**
     * Stores the given array itself without copying it, unlike the corner-point setters of the
     * other text classes.
     */
    public void setCornerPoints(Point[] cornerPoints) {
        this.cornerPoints = cornerPoints;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 向段落中添加一行文本
     *
     * @param tl         文本行子项
     * @param pointArray 文本的坐标点信息
     */
    public void addTextLine(TextLine tl, Point[] pointArray) {
        if (this.textLines == null) {
            this.textLines = new ArrayList<>();
        }
        this.textLines.add(tl);

        // A paragraph with no points yet adopts the line's array. Each later line is combined with
        // the current points through OCRUtil.extendPoints, and the result replaces them.
        if (this.cornerPoints.length == 0) {
            this.setCornerPoints(pointArray);
        } else {
            this.cornerPoints = OCRUtil.extendPoints(this.cornerPoints, pointArray);
        }
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        if (this.textLines != null) {
            ArrayList<Bundle> bundleArray = new ArrayList<>(this.textLines.size());
            for (TextLine textLine : this.textLines) {
                bundleArray.add(textLine.toBundle());
            }
            // Lines go under the key "lines", the same key fromBundle reads. A null list writes no
            // key, and fromBundle then keeps the empty default list.
            bundle.putParcelableArrayList("lines", bundleArray);
        }
        bundle.putInt("paragraphId", this.paragraphId);
        bundle.putParcelableArray("cornerPoints", this.cornerPoints);
        bundle.putString("value", this.value);
        return bundle;
    }

    public static Paragraph fromBundle(Bundle bundle) {
        Paragraph paragraph = new Paragraph();
        if (bundle == null) {
            return paragraph;
        }
        // Absent keys fall back to Bundle defaults: value becomes null and paragraphId becomes 0.
        paragraph.setValue(bundle.getString("value"));
        paragraph.setParagraphId(bundle.getInt("paragraphId"));
        Parcelable[] cornerPoints = bundle.getParcelableArray("cornerPoints");
        if (cornerPoints != null) {
            // Converts the Parcelable[] into a Point[]. Any entry that is not a Point makes
            // Arrays.copyOf throw ArrayStoreException.
            Point[] setCornerPoints = Arrays.copyOf(cornerPoints, cornerPoints.length, Point[].class);
            paragraph.setCornerPoints(setCornerPoints);
        }

        ArrayList<Parcelable> bundleArray = bundle.getParcelableArrayList("lines");
        if (bundleArray != null) {
            ArrayList<TextLine> textLines = new ArrayList<>(bundleArray.size());
            for (Parcelable parcel : bundleArray) {
                textLines.add(TextLine.fromBundle((Bundle) parcel));
            }
            paragraph.setTextLines(textLines);
        }
        return paragraph;
    }
}
