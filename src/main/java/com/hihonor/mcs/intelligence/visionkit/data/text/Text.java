/*
 * Holds the whole OCR result for a page, that is its text, blocks, bounding rectangle, body corner
 * points, probability, language, result code and image type, and converts it to and from Parcel
 * and Bundle. A result is built either line by line through addTextLine2Block, which routes each
 * line to its block and paragraph by id and widens the corner points at all three levels, or in
 * one step by convertToVisionResult from a reply Bundle. addPolyPoints2Block only reaches
 * paragraphs that already exist, so lines have to be added before polygon points. The Bundle keys
 * written by convertToBundle are the ones read back in convertToVisionResult's fallback branch.
 */
package com.hihonor.mcs.intelligence.visionkit.data.text;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.utils.OCRUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Text implements IDataProcessor<Text>, Parcelable {
    @SerializedName("value")
    private String value;

    @SerializedName("blocks")
    private List<TextBlock> blocks;

    @SerializedName("textRect")
    private Rect textRect;

    @SerializedName("cornerPoints")
    private Point[] cornerPoints;

    @SerializedName("probability")
    private float probability;

    @SerializedName("pageLanguage")
    private int pageLanguage;

    @SerializedName("resultCode")
    private int resultCode;

    @SerializedName("imageType")
    private int imageType;

    public static final Parcelable.Creator<Text> CREATOR =
        new Parcelable.Creator<Text>() {
            @Override
            public Text createFromParcel(Parcel in) {
                return new Text(in);
            }

            @Override
            public Text[] newArray(int size) {
                return new Text[size];
            }
        };

    private static final String TAG = "Text";

    /**
     * All fields start non-null, so addTextLine2Block can loop over blocks and read
     * cornerPoints.length on a fresh object.
     */
    public Text() {
        this.value = "";
        this.blocks = new ArrayList<>(0);
        this.textRect = new Rect();
        this.cornerPoints = new Point[0];
        this.probability = 0.0f;
        this.pageLanguage = 0;
        this.resultCode = 0;
        this.imageType = 0;
    }

    /**
     * Reads value, probability, rect, corner points, blocks, then language, result code and image
     * type; this order must match writeToParcel.
     */
    protected Text(Parcel in) {
        this.value = in.readString();
        this.probability = in.readFloat();
        this.textRect = in.readParcelable(Rect.class.getClassLoader());
        this.cornerPoints = in.createTypedArray(Point.CREATOR);
        this.blocks = in.createTypedArrayList(TextBlock.CREATOR);
        pageLanguage = in.readInt();
        resultCode = in.readInt();
        imageType = in.readInt();
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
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
     * Set the identification accuracy of all text allocation areas on the page.
     *
     * @param pbb identification accuracy
     */
    public void setProbability(float pbb) {
        this.probability = pbb;
    }

    public Rect getTextRect() {
        return textRect;
    }

    /**
     * Set the text region rectangle.
     *
     * @param textRect text region rectangle
     */
    public void setTextRect(Rect textRect) {
        this.textRect = textRect;
    }

    public List<TextBlock> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<TextBlock> blocks) {
        this.blocks = blocks;
    }

    /**
     * The array is cloned, but the clone holds the same Point objects, so editing a returned Point
     * still changes this result.
     */
    public Point[] getCornerPoints() {
        if (this.cornerPoints == null) {
            return null;
        }

        return cornerPoints.clone();
    }

    /**
     * Set the body coordinates.
     *
     * @param points four corner point coordinates
     */
    public void setCornerPoints(Point[] points) {
        if (points == null) {
            return;
        }
        // Each Point is rebuilt, so the caller's points are not shared; a null argument keeps the
        // old corners.
        this.cornerPoints = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            this.cornerPoints[i] = new Point(points[i].x, points[i].y);
        }
    }

    public int getPageLanguage() {
        return pageLanguage;
    }

    public void setPageLanguage(int pageLanguage) {
        this.pageLanguage = pageLanguage;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int code) {
        this.resultCode = code;
    }

    /**
     * Set text block data.
     *
     * @param text text block data.
     */
    public void setText(Text text) {
        // A null source leaves this object unchanged.
        if (text == null) {
            return;
        }

        // Copies references: the blocks list and textRect become shared with the source, and the
        // corner array is a fresh clone holding the same Points.
        value = text.getValue();
        blocks = text.getBlocks();
        textRect = text.getTextRect();
        cornerPoints = text.getCornerPoints();
        probability = text.getProbability();
        pageLanguage = text.getPageLanguage();
        resultCode = text.getResultCode();
        imageType = text.getImageType();
    }

    /**
     * Add a text line to a corresponding paragraph of a corresponding text block.
     *
     * @param textLine text line
     * @param bodyPoints four corner points of the body
     */
    public void addTextLine2Block(TextLine textLine, Point[] bodyPoints) {
        // A null line is ignored and nothing changes.
        if (textLine == null) {
            return;
        }
        boolean findBlock = false;
        // The first block whose id matches takes the line; for example lines with block ids 0, 1,
        // 0 give blocks [0, 1] in first-seen order, and the third line goes into block 0.
        for (TextBlock block : blocks) {
            int blockId = block.getBlockId();
            if (blockId == textLine.getBlockId()) {
                findBlock = true;
                block.addTextLine2Paragraph(textLine, bodyPoints);
                break;
            }
        }
        // No block matched, so a new one gets the line's block id, receives the line, and is
        // appended.
        if (!findBlock) {
            TextBlock block = new TextBlock();
            block.setBlockId(textLine.getBlockId());
            block.addTextLine2Paragraph(textLine, bodyPoints);
            addBlock(block);
        }

        // The same bodyPoints also widen the block's and paragraph's corners; here they widen the
        // whole text's corners, copying them on the first line.
        if (cornerPoints.length == 0) {
            setCornerPoints(bodyPoints);
        } else {
            cornerPoints = OCRUtil.extendPoints(cornerPoints, bodyPoints);
        }
    }

    /**
     * Lazy creation covers a blocks list set to null through setBlocks.
     */
    private void addBlock(TextBlock block) {
        if (this.blocks == null) {
            this.blocks = new ArrayList<>(0);
        }
        this.blocks.add(block);
    }

    /**
     * Has no break, so every block with a matching id is updated, and the polygon array passes
     * down by reference to each matching paragraph.
     */
    public void addPolyPoints2Block(int blocId, int paragraphId, Point[] polyPoints) {
        for (TextBlock block : blocks) {
            if (block.getBlockId() == blocId) {
                block.addPolyPoints2Paragraph(paragraphId, polyPoints);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeFloat(probability);
        dest.writeParcelable(textRect, flags);
        dest.writeTypedArray(cornerPoints, flags);
        dest.writeTypedList(blocks);
        dest.writeInt(pageLanguage);
        dest.writeInt(resultCode);
        dest.writeInt(imageType);
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        if (this.blocks != null) {
            ArrayList<Bundle> bundles = new ArrayList<>(blocks.size());
            for (TextBlock item : this.blocks) {
                bundles.add(item.toBundle());
            }
            bundle.putParcelableArrayList("blocks", bundles);
        }
        bundle.putParcelable("rect", textRect);
        bundle.putParcelableArray("cornerPoints", cornerPoints);
        bundle.putFloat("probability", probability);
        bundle.putInt("pageLanguage", pageLanguage);
        bundle.putInt("textResultCode", resultCode);
        bundle.putInt("textImageType", imageType);
        return bundle;
    }

    @Override
    public VisionResult<Text> convertToVisionResult(Bundle data) {
        // Without data the result carries code 101 and this object unchanged.
        if (null == data) {
            return new VisionResult<>(101, this);
        }
        // Setting the class loader lets getParcelable rebuild a Text stored in the bundle; the
        // default loader may not find this app class.
        data.setClassLoader(Text.class.getClassLoader());
        // The returned code comes from the outer "resultCode" key, 0 if absent, and is separate
        // from the field filled from the Text or from "textResultCode".
        int resultCode = data.getInt("resultCode");
        Parcelable objParcelable = data.getParcelable("text_ocr_result");
        // A whole Text in the reply is copied by reference, as in setText.
        if (objParcelable instanceof Text) {
            Text text = (Text) objParcelable;
            value = text.getValue();
            blocks = text.getBlocks();
            textRect = text.getTextRect();
            cornerPoints = text.getCornerPoints();
            probability = text.getProbability();
            pageLanguage = text.getPageLanguage();
            this.resultCode = text.getResultCode();
            imageType = text.getImageType();
        } else {
            // Flat-key fallback: missing keys give null or 0, while corner points and blocks keep
            // their old values when their keys are absent.
            value = data.getString("value");
            textRect = data.getParcelable("rect");
            probability = data.getFloat("probability");
            pageLanguage = data.getInt("pageLanguage");
            this.resultCode = data.getInt("textResultCode", 0);
            imageType = data.getInt("textImageType");

            Parcelable[] cornerPointsParcelable = data.getParcelableArray("cornerPoints");
            if (cornerPointsParcelable != null) {
                // The converted array is assigned directly rather than through setCornerPoints, so
                // the Points from the bundle are kept, not rebuilt.
                this.cornerPoints =
                    Arrays.copyOf(
                        cornerPointsParcelable, cornerPointsParcelable.length, Point[].class);
            }

            ArrayList<Parcelable> blocksParcelable = data.getParcelableArrayList("blocks");
            if (blocksParcelable != null) {
                ArrayList<TextBlock> textBlocks = new ArrayList<>(blocksParcelable.size());
                for (Parcelable parcelable : blocksParcelable) {
                    Bundle element = parcelable instanceof Bundle ? (Bundle) parcelable : null;
                    textBlocks.add(TextBlock.fromBundle(element)); // a null bundle yields an empty block
                }
                setBlocks(textBlocks);
            }
        }
        // The returned VisionResult wraps this object, now filled in, rather than a new Text.
        return new VisionResult<>(resultCode, this);
    }
}
