/*
 * Holds the whole OCR result for one image: the recognised text, its blocks, bounding rect, corner
 * points, probability, page language, result code and image type. A result can be built line by
 * line through addTextLine2Block, which routes each line to the block with its block id and from
 * there to a paragraph, widening the corner points at every level. It can also be copied from
 * another Text with setText, or moved across an Android Bundle with toBundle and fromBundle, which
 * share one set of keys.
 */
package com.hihonor.aipluginengine.vision.visionkit.text;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.utils.OCRUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文档检测结果
 *
 */
public class Text {
    private static final String TAG = "Text";

    /**
     * Rebuilds a Text from a Bundle written by toBundle; a null bundle yields the constructor
     * defaults. The keys differ from the field names: resultCode is read from "textResultCode",
     * imageType from "textImageType" and textRect from "rect". Missing numeric keys read as 0, and
     * a missing rect or value reads as null.
     */
    public static Text fromBundle(Bundle bundle) {
        Text text = new Text();
        if (bundle == null) {
            return text;
        }

        text.setResultCode(bundle.getInt("textResultCode", 0));
        text.setTextRect(bundle.getParcelable("rect"));
        text.setValue(bundle.getString("value"));
        text.setProbability(bundle.getFloat("probability"));
        text.setPageLanguage(bundle.getInt("pageLanguage"));
        text.setImageType(bundle.getInt("textImageType"));
        // cornerPoint
        Parcelable[] cornerPoints = bundle.getParcelableArray("cornerPoints");
        if (cornerPoints != null) {
            Point[] setTextCornerPoints = Arrays.copyOf(cornerPoints, cornerPoints.length, Point[].class);
            text.setCornerPoints(setTextCornerPoints);
        }

        // block
        ArrayList<Parcelable> blocksBundle = bundle.getParcelableArrayList("blocks");
        if (blocksBundle != null) {
            ArrayList<TextBlock> textBlocks = new ArrayList<>(blocksBundle.size());
            for (Parcelable parcel : blocksBundle) {
                // Entries that are not Bundles become empty TextBlocks instead of failing, so the
                // block count matches the list.
                textBlocks.add(TextBlock.fromBundle(parcel instanceof Bundle ? (Bundle) parcel : null));
            }
            text.setBlocks(textBlocks);
        }
        return text;
    }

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

    public Text() {
        value = "";
        blocks = new ArrayList<>(0);
        textRect = new Rect();
        cornerPoints = new Point[0];
        probability = 0.0f;
        pageLanguage = 0;
        resultCode = 0;
        imageType = 0;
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

    public void setProbability(float probability) {
        this.probability = probability;
    }

    public Rect getTextRect() {
        return textRect;
    }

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
     * Both accessors copy the array so callers cannot replace its entries in place. The Point
     * objects themselves are still shared.
     */
    public Point[] getCornerPoints() {
        return cornerPoints == null ? null : cornerPoints.clone();
    }

    public void setCornerPoints(Point[] cornerPoints) {
        this.cornerPoints = cornerPoints == null ? null : cornerPoints.clone();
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

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);

        if (blocks != null) {
            ArrayList<Bundle> bundleArray = new ArrayList<>(blocks.size());
            for (TextBlock block : blocks) {
                bundleArray.add(block.toBundle());
            }
            bundle.putParcelableArrayList("blocks", bundleArray);
        }
        bundle.putParcelable("rect", textRect);
        bundle.putParcelableArray("cornerPoints", cornerPoints);
        bundle.putFloat("probability", probability);
        bundle.putInt("pageLanguage", pageLanguage);
        bundle.putInt("textResultCode", resultCode);
        bundle.putInt("textImageType", imageType);
        return bundle;
    }

    /**
     * 设置Text
     *
     * @param otherText 另一个Text
     */
    public void setText(Text otherText) {
        // Copies every field from otherText. The blocks list and textRect are shared by reference,
        // while the corner points arrive as a fresh array from getCornerPoints. A null argument
        // leaves this Text unchanged.
        if (otherText != null) {
            this.value = otherText.getValue();
            this.blocks = otherText.getBlocks();
            this.textRect = otherText.getTextRect();
            this.cornerPoints = otherText.getCornerPoints();
            this.probability = otherText.getProbability();
            this.pageLanguage = otherText.getPageLanguage();
            this.resultCode = otherText.getResultCode();
            this.imageType = otherText.getImageType();
        }
    }

    /**
     * 向block中添加行子项
     *
     * @param tl 文本行子项
     * @param pa 文本的坐标点信息
     */
    public void addTextLine2Block(TextLine tl, Point[] pa) {
        // Finds the first block whose id equals the line's block id. For example, lines with block
        // ids 1, 1, 2 end up in two blocks, the first holding both id-1 lines.
        boolean alreadyHasThisBlock = false;
        for (TextBlock block : this.blocks) {
            if (block.getBlockId() == tl.getBlockId()) {
                alreadyHasThisBlock = true;
                block.addTextLine2Paragraph(tl, pa);
                break;
            }
        }
        if (!alreadyHasThisBlock) {
            // With no match, a new block gets the line's id and the line, then is appended. Blocks
            // therefore stay in the order their ids first appear.
            TextBlock blk = new TextBlock();
            blk.setBlockId(tl.getBlockId());
            blk.addTextLine2Paragraph(tl, pa);
            this.addBlock(blk);
        }

        // The result's own corner points then take in the same points: the first line's array is
        // copied in, and later ones are combined through OCRUtil.extendPoints.
        if (this.cornerPoints.length == 0) {
            this.setCornerPoints(pa);
        } else {
            this.cornerPoints = OCRUtil.extendPoints(this.cornerPoints, pa);
        }
    }

    /**
     * 向文本检测结果中添加文本块子项
     *
     * @param tb 文本块子项
     */
    private void addBlock(TextBlock tb) {
        // Recreates the list when setBlocks has left it null, then appends.
        if (this.blocks == null) {
            this.blocks = new ArrayList<>(0);
        }
        this.blocks.add(tb);
    }
}
