/*
 * Describes one layout block as an integer id plus the corner points of its region, and converts
 * it to and from a Parcel or a Bundle. VisionLayoutInfo builds its chat and screen block lists
 * from these, both through typed-list Parcel calls and through one Bundle per block.
 */
package com.hihonor.mcs.intelligence.visionkit.data.visionlayout;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Vision layout block info of chat or screen.
 *
 */
public class VisionLayoutBlock implements Parcelable {
    public static final Creator<VisionLayoutBlock> CREATOR = new Creator<VisionLayoutBlock>() {
        @Override
        public VisionLayoutBlock createFromParcel(Parcel in) {
            return new VisionLayoutBlock(in);
        }

        @Override
        public VisionLayoutBlock[] newArray(int size) {
            return new VisionLayoutBlock[size];
        }
    };
    /**
     * Marks a block whose id was never set; only the no-argument constructor applies it.
     */
    private static final int DEFAULT_VALUE = -1;
    @SerializedName("blockId")
    private int blockId;

    /**
     * The coordinates of the vertices of the recognizable rectangular regions on the image.
     */
    @SerializedName("cornerPoints")
    private Point[] cornerPoints;

    /**
     * Constructor.
     */
    public VisionLayoutBlock() {
        blockId = DEFAULT_VALUE;
        cornerPoints = new Point[0];
    }

    /**
     * Must read in the order writeToParcel writes: id first, then the corner array.
     */
    protected VisionLayoutBlock(Parcel in) {
        blockId = in.readInt();
        cornerPoints = in.createTypedArray(Point.CREATOR);
    }

    /**
     * Creating VisionLayoutBlock with Bundle.
     *
     * @param bundle Bundle need to convert.
     * @return VisionLayoutBlock
     */
    public static VisionLayoutBlock fromBundle(Bundle bundle) {
        // A null bundle keeps the -1 id, but a bundle without a blockId key gives 0, since
        // Bundle.getInt falls back to 0. Non-Point array entries make Arrays.copyOf throw
        // ArrayStoreException.
        VisionLayoutBlock block = new VisionLayoutBlock();
        if (bundle != null) {
            block.setBlockId(bundle.getInt("blockId"));
            Parcelable[] parcelables = bundle.getParcelableArray("cornerPoints");
            if (parcelables != null) {
                block.setCornerPoints(Arrays.copyOf(parcelables, parcelables.length, Point[].class));
            }
        }
        return block;
    }

    public int getBlockId() {
        return blockId;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public Point[] getCornerPoints() {
        // Copies the array only; the Point objects stay shared with this block.
        return cornerPoints == null ? null : this.cornerPoints.clone();
    }

    /**
     * Assign value to cornerPoints.
     *
     * @param cornerPoint the cornerPoints need to give value.
     */
    public void setCornerPoints(Point[] cornerPoint) {
        // Null clears the corners here, and only the array is copied, so the Point objects stay
        // shared with the caller.
        this.cornerPoints = cornerPoint == null ? null : cornerPoint.clone();
    }

    /**
     * Converting the VisionLayoutBlock to Bundle.
     *
     * @return Bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Uses the keys fromBundle reads, so the two round-trip id and corners.
        bundle.putInt("blockId", blockId);
        bundle.putParcelableArray("cornerPoints", cornerPoints);
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(blockId);
        // If cornerPoints is null, writeTypedArray records a length of -1, and createTypedArray in
        // the Parcel constructor gives back null.
        dest.writeTypedArray(cornerPoints, flags);
    }
}
