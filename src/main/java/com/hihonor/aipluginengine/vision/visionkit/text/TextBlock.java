/*
 * Holds one OCR text block: its text, probability, id, corner points and the paragraphs it
 * contains, plus a deprecated bounding box and flat line list that are still serialized.
 * addTextLine2Paragraph is the building step: Text.addTextLine2Block hands it a line, and it
 * forwards the line to the paragraph with the same id, creating one if needed, then widens the
 * block's corner points. toBundle and fromBundle share keys and convert the bounding box to and
 * from an android Rect through the two static helpers.
 */
package com.hihonor.aipluginengine.vision.visionkit.text;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.utils.OCRUtil;
import com.hihonor.aipluginengine.vision.visionkit.common.BoundingBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * OCR构造的block
 *
 */
public class TextBlock {
    private static final String TAG = "Text";

    /**
     * 从bundle构造文本块
     */
    public static TextBlock fromBundle(Bundle bundle) {
        TextBlock textBlock = new TextBlock();
        if (bundle == null) {
            return textBlock;
        }
        Parcelable rect = bundle.getParcelable("rect");
        // A missing or non-Rect "rect" entry leaves a zeroed BoundingBox instead of null.
        if (rect instanceof Rect) {
            textBlock.setBoundingBox(rectToBoundingBox((Rect) rect));
        } else {
            textBlock.setBoundingBox(new BoundingBox());
        }
        textBlock.setValue(bundle.getString("value"));
        textBlock.setProbability(bundle.getFloat("probability"));
        Parcelable[] cornerPoints = bundle.getParcelableArray("cornerPoints");
        if (cornerPoints != null) {
            Point[] setBlockCornerPoints = Arrays.copyOf(cornerPoints, cornerPoints.length, Point[].class);
            textBlock.setCornerPoints(setBlockCornerPoints);
        }

        ArrayList<Parcelable> textLinesBundle = bundle.getParcelableArrayList("lines");
        if (textLinesBundle != null) {
            ArrayList<TextLine> textLines = new ArrayList<>(textLinesBundle.size());
            for (Parcelable parcel : textLinesBundle) {
                // Entries that are not Bundles become empty TextLines, so the list keeps its
                // length.
                textLines.add(TextLine.fromBundle(parcel instanceof Bundle ? (Bundle) parcel : null));
            }
            textBlock.setTextLines(textLines);
        }
        // A missing blockId reads as 0, the same as the constructor default.
        textBlock.setBlockId(bundle.getInt("blockId"));
        // Paragraphs are stored under the singular key "paragraph", matching toBundle. Each entry
        // is cast directly to Bundle.
        ArrayList<Parcelable> bundleArray = bundle.getParcelableArrayList("paragraph");
        if (bundleArray != null) {
            ArrayList<Paragraph> paragraphs = new ArrayList<>(bundleArray.size());
            for (Parcelable parcel : bundleArray) {
                paragraphs.add(Paragraph.fromBundle((Bundle) parcel));
            }
            textBlock.setParagraphs(paragraphs);
        }

        return textBlock;
    }

    /**
     * Turns a Rect into left, top and absolute width and height. For example, Rect(10, 20, 110,
     * 70) gives left 10, top 20, width 100 and height 50. A null rect gives a default box.
     */
    public static BoundingBox rectToBoundingBox(Rect rect) {
        BoundingBox box = new BoundingBox();
        if (rect != null) {
            box.setLeft(rect.left);
            box.setTop(rect.top);
            box.setHeight(Math.abs(rect.bottom - rect.top));
            box.setWidth(Math.abs(rect.right - rect.left));
        }
        return box;
    }

    /**
     * Inverse of rectToBoundingBox: right = left + width and bottom = top + height, so the example
     * box maps back to Rect(10, 20, 110, 70). A rect with right < left does not round trip:
     * Rect(110, 70, 10, 20) gives width 100 and height 50 and returns as Rect(110, 70, 210, 120).
     * A null box gives an empty Rect.
     */
    public static Rect boundingBoxToRect(BoundingBox box) {
        Rect r = new Rect();
        if (box != null) {
            int left = box.getLeft();
            int top = box.getTop();
            r.set(left, top, left + box.getWidth(), top + box.getHeight());
        }
        return r;
    }

    @Deprecated
    @SerializedName("boundingBox")
    private BoundingBox boundingBox;

    @Deprecated
    @SerializedName("textLines")
    private List<TextLine> textLines;

    @SerializedName("value")
    private String value;

    @SerializedName("cornerPoints")
    private Point[] cornerPoints;

    @SerializedName("probability")
    private float probability;

    @SerializedName("blockId")
    private int blockId;

    @SerializedName("paragraphs")
    private List<Paragraph> paragraphs;

    /**
     * Defaults are empty collections and an empty point array. addTextLine2Paragraph relies on the
     * empty array to recognise the first line.
     */
    public TextBlock() {
        boundingBox = new BoundingBox();
        textLines = new ArrayList<>(0);
        value = "";
        cornerPoints = new Point[0];
        probability = 0.0f;
        blockId = 0;
        paragraphs = new ArrayList<>(0);
    }

    @Deprecated
    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    @Deprecated
    public void setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Deprecated
    public List<TextLine> getTextLines() {
        return textLines;
    }

    @Deprecated
    public void setTextLines(List<TextLine> textLines) {
        this.textLines = textLines;
    }

    public float getProbability() {
        return probability;
    }

    public void setProbability(float probability) {
        this.probability = probability;
    }

    public Point[] getCornerPoints() {
        return cornerPoints == null ? null : cornerPoints.clone();
    }

    public void setCornerPoints(Point[] cornerPoints) {
        this.cornerPoints = cornerPoints == null ? null : cornerPoints.clone();
    }

    public int getBlockId() {
        return blockId;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public List<Paragraph> getParagraphs() {
        return paragraphs;
    }

    public void setParagraphs(List<Paragraph> paragraphs) {
        this.paragraphs = paragraphs;
    }

    /**
     * TextBlock转Bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The deprecated bounding box is still written, as a Rect under "rect", so fromBundle can
        // restore it.
        bundle.putParcelable("rect", boundingBoxToRect(this.boundingBox));
        bundle.putString("value", this.value);
        bundle.putInt("blockId", this.blockId);
        if (this.paragraphs != null) {
            ArrayList<Bundle> bundleArray = new ArrayList<>(this.paragraphs.size());
            for (Paragraph paragraph : this.paragraphs) {
                bundleArray.add(paragraph.toBundle());
            }
            bundle.putParcelableArrayList("paragraph", bundleArray);
        }

        // The flat line list is written separately from the paragraphs. addTextLine2Paragraph
        // fills only paragraphs, so a block built that way sends an empty "lines" list.
        if (this.textLines != null) {
            ArrayList<Bundle> bundleArray = new ArrayList<>(this.textLines.size());
            for (TextLine textLine : this.textLines) {
                bundleArray.add(textLine.toBundle());
            }
            bundle.putParcelableArrayList("lines", bundleArray);
        }
        bundle.putFloat("probability", this.probability);
        bundle.putParcelableArray("cornerPoints", this.cornerPoints);
        return bundle;
    }

    /**
     * 向block中添加段落子项
     *
     * @param paragraph 段落子项
     */
    private void addParagraph(Paragraph paragraph) {
        if (this.paragraphs == null) {
            this.paragraphs = new ArrayList<>(0);
        }
        this.paragraphs.add(paragraph);
    }

    /**
     * 向block中添加行子项
     *
     * @param tl         文本行子项
     * @param pointArray 文本的坐标点信息
     */
    public void addTextLine2Paragraph(TextLine tl, Point[] pointArray) {
        boolean alreadyHasParagraph = false;
        // Matches by paragraph id and stops at the first match. Ids are compared only within this
        // block, so two blocks may each hold a paragraph 0.
        for (Paragraph paragraph : this.paragraphs) {
            if (paragraph.getParagraphId() == tl.getParagraphId()) {
                alreadyHasParagraph = true;
                paragraph.addTextLine(tl, pointArray);
                break;
            }
        }
        if (!alreadyHasParagraph) {
            // New paragraphs are appended, so paragraphs keep the order in which their ids first
            // appear.
            Paragraph paragraph = new Paragraph();
            paragraph.addTextLine(tl, pointArray);
            paragraph.setParagraphId(tl.getParagraphId());
            this.addParagraph(paragraph);
        }

        // Same widening rule as in Paragraph and Text: the first array is copied in and later ones
        // are combined through OCRUtil.extendPoints. One line's points thus reach the paragraph,
        // the block and the Text.
        if (this.cornerPoints.length == 0) {
            this.setCornerPoints(pointArray);
        } else {
            this.cornerPoints = OCRUtil.extendPoints(this.cornerPoints, pointArray);
        }
    }
}
