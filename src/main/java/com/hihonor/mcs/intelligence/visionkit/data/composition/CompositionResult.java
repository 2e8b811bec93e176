/*
 * Holds a composition result: a list of bounding boxes plus a depth-of-field flag. It crosses
 * process boundaries in two ways. As a Parcelable, the protected Parcel constructor reads the
 * fields in the same order writeToParcel writes them. Through the bundle methods,
 * convertToVisionResult fills this object from a bundle whose "image_composition_output" entry is
 * a parcelled CompositionResult. It then wraps this object, not a new one, in the returned
 * VisionResult.
 */
package com.hihonor.mcs.intelligence.visionkit.data.composition;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.data.BoundingBox;
import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 构图结果信息类
 */
public class CompositionResult implements IDataProcessor<CompositionResult>, Parcelable {
    private static final String BUNDLE_KEY_BOUNDING_BOX = "boundingBox";

    private static final String BUNDLE_KEY_IS_DEPTH_OF_FILED = "isDepthOfFiled";

    private static final String TAG = "CompositionResult";

    private List<BoundingBox> boundingBoxList;

    private boolean isDepthOfFiled;

    public CompositionResult() {
    }

    /**
     * Reads the list first, then one byte where any nonzero value means true, mirroring
     * writeToParcel; a null list written there comes back as null.
     */
    protected CompositionResult(Parcel in) {
        boundingBoxList = in.createTypedArrayList(BoundingBox.CREATOR);
        isDepthOfFiled = in.readByte() != 0;
    }

    public CompositionResult(List<BoundingBox> boundingBoxList) {
        this.boundingBoxList = boundingBoxList;
    }

    public List<BoundingBox> getBoundingBoxList() {
        return boundingBoxList;
    }

    public void setBoundingBoxList(List<BoundingBox> boundingBoxList) {
        this.boundingBoxList = boundingBoxList;
    }

    public boolean isDepthOfFiled() {
        return isDepthOfFiled;
    }

    public void setDepthOfFiled(boolean depthOfFiled) {
        this.isDepthOfFiled = depthOfFiled;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        // The cast requires the stored list to be an ArrayList at runtime.
        bundle.putParcelableArrayList(BUNDLE_KEY_BOUNDING_BOX, (ArrayList<? extends Parcelable>) boundingBoxList);
        bundle.putBoolean(BUNDLE_KEY_IS_DEPTH_OF_FILED, isDepthOfFiled);
        return bundle;
    }

    @Override
    public VisionResult<CompositionResult> convertToVisionResult(Bundle bundle) {
        int resultCode;
        if (bundle != null) {
            // The class loader is set before any get call so the bundle can rebuild
            // CompositionResult values from its parcelled data.
            bundle.setClassLoader(CompositionResult.class.getClassLoader());
            // A missing key yields 0.
            resultCode = bundle.getInt("resultCode");
            Parcelable parcelable = bundle.getParcelable("image_composition_output");
            // Anything else, including a missing entry, leaves the current list and flag
            // unchanged, while resultCode is still taken from the bundle.
            if (parcelable instanceof CompositionResult) {
                CompositionResult result = (CompositionResult) parcelable;
                boundingBoxList = result.getBoundingBoxList();
                isDepthOfFiled = result.isDepthOfFiled();
            } else {
                VisionLog.error(TAG, "parcelable is not CompositionResult");
            }
        } else {
            // With no bundle, 101 is returned together with this object, whose fields are left
            // untouched.
            resultCode = 101;
            VisionLog.error(TAG, "bundle isn null");
        }
        return new VisionResult<>(resultCode, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(boundingBoxList);
        dest.writeByte(isDepthOfFiled ? (byte) 1 : (byte) 0);
    }

    public static final Creator<CompositionResult> CREATOR = new Creator<CompositionResult>() {
        @Override
        public CompositionResult createFromParcel(Parcel in) {
            return new CompositionResult(in);
        }

        @Override
        public CompositionResult[] newArray(int size) {
            return new CompositionResult[size];
        }
    };

    /**
     * Each box is followed by ';', and a null box prints as "null,". For example, two boxes with
     * the second null give "CompositionResult{<box>;null,;isDepthOfFiled: false.". A null list
     * prints only the flag.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CompositionResult{");
        if (boundingBoxList != null) {
            for (BoundingBox b : boundingBoxList) {
                if (b == null) {
                    sb.append("null,");
                } else {
                    sb.append(b.toString());
                }
                sb.append(";");
            }
        }
        sb.append("isDepthOfFiled: ").append(isDepthOfFiled).append(".");
        return sb.toString();
    }
}
