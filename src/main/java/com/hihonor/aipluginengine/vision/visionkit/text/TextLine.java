/*
 * Holds one OCR text line: its text, probability, rect, corner points, language type, direction,
 * its line, paragraph and block ids, and the elements it contains. Text.addTextLine2Block and
 * TextBlock.addTextLine2Paragraph use the block and paragraph ids to file the line. toBundle and
 * fromBundle carry all fields, nesting each element through TextElement's own Bundle form.
 */
package com.hihonor.aipluginengine.vision.visionkit.text;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文本行结果
 *
 */
public class TextLine {
    private static final String TAG = "TextLine";

    public static TextLine fromBundle(Bundle bundle) {
        TextLine line = new TextLine();
        if (bundle == null) {
            return line;
        }

        // Missing id keys read as 0, the constructor default. Lines without ids are therefore all
        // grouped into block 0 and paragraph 0 when added to a Text.
        line.setLineId(bundle.getInt("lineId"));
        line.setParagraphId(bundle.getInt("paragraphId"));
        line.setBlockId(bundle.getInt("blockId"));
        line.setDirection(bundle.getInt("direction"));
        // A missing rect reads as null, replacing the constructor's empty Rect.
        line.setLineRect(bundle.getParcelable("rect"));
        line.setValue(bundle.getString("value"));
        line.setProbability(bundle.getFloat("probability"));
        line.setLanguageType(bundle.getInt("languageType"));
        Parcelable[] cornerPoints = bundle.getParcelableArray("cornerPoints");
        if (cornerPoints != null) {
            // Each entry must be a Point, otherwise Arrays.copyOf throws ArrayStoreException.
            Point[] setCornerPoints = Arrays.copyOf(cornerPoints, cornerPoints.length, Point[].class);
            line.setCornerPoints(setCornerPoints);
        }
        ArrayList<Parcelable> bundleArray = bundle.getParcelableArrayList("elements");
        if (bundleArray != null) {
            ArrayList<TextElement> elements = new ArrayList<>(bundleArray.size());
            for (Parcelable parcel : bundleArray) {
                // Entries that are not Bundles become default TextElements, so the element count
                // is kept.
                elements.add(TextElement.fromBundle(parcel instanceof Bundle ? (Bundle) parcel : null));
            }
            line.setElements(elements);
        }
        return line;
    }

    public List<TextElement> getElements() {
        return elements;
    }

    public void setElements(List<TextElement> elements) {
        this.elements = elements;
    }

    @SerializedName("value")
    private String value;

    @SerializedName("cornerPoints")
    private Point[] cornerPoints;

    @SerializedName("probability")
    private float probability;

    @SerializedName("lineRect")
    private Rect lineRect;

    @SerializedName("elements")
    private List<TextElement> elements;

    @SerializedName("languageType")
    private int languageType;

    @SerializedName("blockId")
    private int blockId;

    /**
     * Gson writes this field under the name with a leading space and, when reading, accepts either
     * that name or "paragraphId". The Bundle form uses "paragraphId" only.
     */
    @SerializedName(value = " paragraphId", alternate = {"paragraphId"})
    private int paragraphId;

    @SerializedName("lineId")
    private int lineId;

    @SerializedName("direction")
    private int direction;

    /**
     * All ids start at 0 and the collections start empty, matching what fromBundle returns for a
     * null Bundle.
     */
    public TextLine() {
        value = "";
        cornerPoints = new Point[0];
        probability = 0.0f;
        lineRect = new Rect();
        elements = new ArrayList<>(0);
        languageType = 0;
        direction = 0;
        lineId = 0;
        blockId = 0;
        paragraphId = 0;
    }

    public Rect getLineRect() {
        return lineRect;
    }

    public void setLineRect(Rect lineRect) {
        this.lineRect = lineRect;
    }

    public float getProbability() {
        return probability;
    }

    public void setProbability(float probability) {
        this.probability = probability;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Both accessors copy the array so the stored one cannot be changed through them, but the
     * Point objects are shared.
     */
    public Point[] getCornerPoints() {
        return cornerPoints == null ? null : cornerPoints.clone();
    }

    public void setCornerPoints(Point[] cornerPoints) {
        this.cornerPoints = cornerPoints == null ? null : cornerPoints.clone();
    }

    public int getLanguageType() {
        return languageType;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public int getBlockId() {
        return blockId;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public int getParagraphId() {
        return paragraphId;
    }

    public void setParagraphId(int paragraphId) {
        this.paragraphId = paragraphId;
    }

    public int getLineId() {
        return lineId;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The rect goes under "rect", the key fromBundle reads back into lineRect.
        bundle.putParcelable("rect", this.lineRect);
        bundle.putString("value", this.value);
        bundle.putInt("blockId", this.blockId);
        bundle.putInt("paragraphId", this.paragraphId);
        bundle.putInt("lineId", this.lineId);
        bundle.putInt("direction", this.direction);
        // A null element list writes no key, and fromBundle then leaves the empty default list.
        if (this.elements != null) {
            ArrayList<Bundle> bundleArray = new ArrayList<>(this.elements.size());
            for (TextElement element : this.elements) {
                bundleArray.add(element.toBundle());
            }
            bundle.putParcelableArrayList("elements", bundleArray);
        }
        bundle.putFloat("probability", this.probability);
        bundle.putInt("languageType", this.languageType);
        bundle.putParcelableArray("cornerPoints", this.cornerPoints);
        return bundle;
    }
}
