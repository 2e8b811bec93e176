/*
 * Groups the paragraphs of one OCR text block under a block id, with the block's text and body
 * corner points, and converts it to and from Parcel and Bundle. Text.addTextLine2Block hands each
 * line here, and addTextLine2Paragraph picks or creates the paragraph by paragraph id, then widens
 * both the paragraph's and the block's corner points. addPolyPoints2Paragraph later attaches
 * polygon points to paragraphs already created. In Bundle form each paragraph is a nested Bundle
 * in a list under the "paragraph" key, which toBundle writes and fromBundle reads.
 */
package com.hihonor.mcs.intelligence.visionkit.data.text;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.utils.OCRUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextBlock implements Parcelable {
    @SerializedName("value")
    private String value;

    @SerializedName("cornerPoints")
    private Point[] cornerPoints;

    @SerializedName("blockId")
    private int blockId;

    @SerializedName("paragraphs")
    private List<Paragraph> paragraphs;

    public static final Parcelable.Creator<TextBlock> CREATOR =
        new Parcelable.Creator<TextBlock>() {
            @Override
            public TextBlock createFromParcel(Parcel in) {
                return new TextBlock(in);
            }

            @Override
            public TextBlock[] newArray(int size) {
                return new TextBlock[size];
            }
        };

    /**
     * Corners start empty so the first added line takes the copy branch, and paragraphs start as
     * an empty list so addTextLine2Paragraph can loop at once.
     */
    public TextBlock() {
        this.value = "";
        this.cornerPoints = new Point[0];
        this.blockId = 0;
        this.paragraphs = new ArrayList<>(0);
    }

    /**
     * Reads blockId, value, paragraphs, then corners, which is not field order; it must match
     * writeToParcel.
     */
    protected TextBlock(Parcel in) {
        blockId = in.readInt();
        value = in.readString();
        paragraphs = in.createTypedArrayList(Paragraph.CREATOR);
        cornerPoints = in.createTypedArray(Point.CREATOR);
    }

    /**
     * Convert a bundle object into a text block and return a text block object.
     *
     * @param bundle bundle object
     * @return text block object
     */
    public static TextBlock fromBundle(Bundle bundle) {
        // A null bundle yields a block with the default empty fields.
        TextBlock block = new TextBlock();
        if (null != bundle) {
            block.setValue(bundle.getString("value"));

            Parcelable[] cornerPointParcelable = bundle.getParcelableArray("cornerPoints");
            if (cornerPointParcelable != null) {
                // Arrays.copyOf with Point[].class converts the Parcelable[]; an element that is
                // not a Point throws ArrayStoreException.
                block.setCornerPoints(
                    Arrays.copyOf(
                        cornerPointParcelable, cornerPointParcelable.length, Point[].class));
            }

            // A missing "blockId" key gives 0.
            block.setBlockId(bundle.getInt("blockId"));

            ArrayList<Parcelable> paragraphsParcelable = bundle.getParcelableArrayList("paragraph");
            if (paragraphsParcelable != null) {
                ArrayList<Paragraph> listParagraphs = new ArrayList<>(paragraphsParcelable.size());
                for (Parcelable parcelable : paragraphsParcelable) {
                    Bundle element = parcelable instanceof Bundle ? (Bundle) parcelable : null;
                    // Entries that are not Bundles are dropped here, whereas Text's block loop
                    // keeps an empty block for each.
                    if (element != null) {
                        listParagraphs.add(Paragraph.fromBundle(element));
                    }
                }
                block.setParagraphs(listParagraphs);
            }
        }
        return block;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The clone is a new array holding the same Point objects.
     */
    public Point[] getCornerPoints() {
        if (this.cornerPoints == null) {
            return null;
        }
        return this.cornerPoints.clone();
    }

    /**
     * Set the four corner point coordinates of a body.
     *
     * @param points four corner point coordinates
     */
    public void setCornerPoints(Point[] points) {
        if (points == null) {
            return;
        }
        // Each Point is rebuilt so the block does not share the caller's points; null keeps the
        // old corners.
        this.cornerPoints = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            this.cornerPoints[i] = new Point(points[i].x, points[i].y);
        }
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

    /**
     * Set all paragraphs of the current text block.
     *
     * @param paragraphs paragraphs
     */
    public void setParagraphs(List<Paragraph> paragraphs) {
        this.paragraphs = paragraphs;
    }

    /**
     * Convert the description information of a text block into a Bundle object and return the Bundle
     * object.
     *
     * @return Returns the Bundle object.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        bundle.putInt("blockId", blockId);
        // With a null list the "paragraph" key is left out, and fromBundle then keeps the new
        // block's empty list.
        if (this.paragraphs != null) {
            ArrayList<Bundle> paragraphBundle = new ArrayList<>(this.paragraphs.size());
            for (Paragraph paragraph : this.paragraphs) {
                paragraphBundle.add(paragraph.toBundle());
            }
            bundle.putParcelableArrayList("paragraph", paragraphBundle);
        }
        bundle.putParcelableArray("cornerPoints", cornerPoints);
        return bundle;
    }

    /**
     * Lazy creation covers a list set to null through setParagraphs.
     */
    private void addParagraph(Paragraph paragraph) {
        if (this.paragraphs == null) {
            this.paragraphs = new ArrayList<>(0);
        }
        this.paragraphs.add(paragraph);
    }

    /**
     * Add a text line to the corresponding paragraph of this text block.
     *
     * @param textLine text line
     * @param bodyPoints four corner points of a body
     */
    public void addTextLine2Paragraph(TextLine textLine, Point[] bodyPoints) {
        boolean findParagraph = false;
        // The first paragraph with a matching id takes the line; for example paragraph ids 2, 2, 5
        // give paragraphs [2, 5], with both id-2 lines in the first.
        for (Paragraph paragraph : paragraphs) {
            int pId = paragraph.getParagraphId();
            if (pId == textLine.getParagraphId()) {
                findParagraph = true;
                paragraph.addTextLine(textLine, bodyPoints);
                break;
            }
        }
        if (!findParagraph) {
            // The id is set after addTextLine, which does not read it, so this order has no effect
            // on the corners.
            Paragraph paragraph = new Paragraph();
            paragraph.addTextLine(textLine, bodyPoints);
            paragraph.setParagraphId(textLine.getParagraphId());
            addParagraph(paragraph);
        }
        // The block's corners are copied from the first line's points, then widened by
        // OCRUtil.extendPoints for every later line.
        if (this.cornerPoints.length == 0) {
            setCornerPoints(bodyPoints);
        } else {
            this.cornerPoints = OCRUtil.extendPoints(cornerPoints, bodyPoints);
        }
    }

    /**
     * Add a polygon array for the corresponding paragraph under the text block.
     *
     * @param pId paragraph id
     * @param polyPoints polygon point coordinates
     */
    public void addPolyPoints2Paragraph(int pId, Point[] polyPoints) {
        // Has no break, so every paragraph with id pId gets the same array, stored without a copy.
        for (Paragraph paragraph : paragraphs) {
            if (paragraph.getParagraphId() == pId) {
                paragraph.setPolyPoints(polyPoints);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor.
        dest.writeInt(blockId);
        dest.writeString(value);
        dest.writeTypedList(paragraphs);
        dest.writeTypedArray(cornerPoints, flags);
    }
}
