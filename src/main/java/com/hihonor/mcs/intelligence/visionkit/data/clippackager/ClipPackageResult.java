/*
 * Carries the output of a CLIP package run to and from a Bundle: a list of ClipLabelResult, a list
 * of feature vectors and an image label result. convertToBundle puts only the non-null parts, and
 * convertToVisionResult restores them only when the Bundle's resultCode is 0.
 */
package com.hihonor.mcs.intelligence.visionkit.data.clippackager;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.clipLabel.ClipLabelResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelResult;

import java.util.ArrayList;

public class ClipPackageResult implements IDataProcessor<ClipPackageResult> {
    private static final String BUNDLE_KEY_CLIP_LABEL_RESULT = "key_clip_label_result";

    private static final String BUNDLE_KEY_LABEL_RESULT = "key_label_result";

    private static final String BUNDLE_KEY_IMAGE_FEATURE_VECTOR = "key_image_feature_vector";

    private ArrayList<ClipLabelResult> clipLabelResultList;

    private ArrayList<ImageFeatureVector> imageFeatureVectorList;

    private LabelResult labelResult;

    /**
     * 构造函数
     */
    public ClipPackageResult() {
    }

    /**
     * 构造函数
     *
     * @param imageFeatureVectorList imageFeatureVectorList
     * @param clipLabelResultList clipLabelResultList
     * @param labelResult labelResult
     */
    public ClipPackageResult(ArrayList<ImageFeatureVector> imageFeatureVectorList,
        ArrayList<ClipLabelResult> clipLabelResultList, LabelResult labelResult) {
        this.clipLabelResultList = clipLabelResultList;
        this.imageFeatureVectorList = imageFeatureVectorList;
        this.labelResult = labelResult;
    }

    public LabelResult getLabelResult() {
        return labelResult;
    }

    public void setLabelResult(LabelResult labelResult) {
        this.labelResult = labelResult;
    }

    public ArrayList<ClipLabelResult> getClipLabelResult() {
        return clipLabelResultList;
    }

    public void setClipLabelResult(ArrayList<ClipLabelResult> clipLabelResult) {
        this.clipLabelResultList = clipLabelResult;
    }

    public ArrayList<ImageFeatureVector> getImageFeatureVectorList() {
        return imageFeatureVectorList;
    }

    public void setImageFeatureVectorList(ArrayList<ImageFeatureVector> imageFeatureVectorList) {
        this.imageFeatureVectorList = imageFeatureVectorList;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        if (this.clipLabelResultList != null) {
            // Lists go in as Parcelable array lists; nothing here adds resultCode, so the side
            // building the reply must put resultCode 0 for convertToVisionResult to read the
            // parts.
            bundle.putParcelableArrayList(BUNDLE_KEY_CLIP_LABEL_RESULT, this.clipLabelResultList);
        }
        if (this.imageFeatureVectorList != null) {
            bundle.putParcelableArrayList(BUNDLE_KEY_IMAGE_FEATURE_VECTOR, this.imageFeatureVectorList);
        }
        if (this.labelResult != null) {
            bundle.putParcelable(BUNDLE_KEY_LABEL_RESULT, this.labelResult.convertToBundle());
        }
        return bundle;
    }

    @Override
    public VisionResult<ClipPackageResult> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            // Unlike the failure branch below, a null Bundle returns this instance rather than
            // null, with code 101.
            return new VisionResult<>(101, this);
        }
        // A missing resultCode counts as 101, e.g. a Bundle made by convertToBundle alone gives
        // 101 and null data.
        int errCode = bundle.getInt("resultCode", 101);
        if (errCode == 0) {
            // Set before the list reads so ClipLabelResult and ImageFeatureVector entries can be
            // unparcelled with this class's loader.
            bundle.setClassLoader(ClipPackageResult.class.getClassLoader());
            // Absent keys leave the current field values untouched rather than clearing them.
            if (bundle.containsKey(BUNDLE_KEY_CLIP_LABEL_RESULT)) {
                this.clipLabelResultList = bundle.getParcelableArrayList(BUNDLE_KEY_CLIP_LABEL_RESULT);
            }

            if (bundle.containsKey(BUNDLE_KEY_IMAGE_FEATURE_VECTOR)) {
                this.imageFeatureVectorList = bundle.getParcelableArrayList(BUNDLE_KEY_IMAGE_FEATURE_VECTOR);
            }

            if (bundle.containsKey(BUNDLE_KEY_LABEL_RESULT)) {
                Bundle labelResultBundle = bundle.getParcelable(BUNDLE_KEY_LABEL_RESULT);
                // The label result comes back as a nested Bundle and is rebuilt through
                // LabelResult.fromBundle.
                this.labelResult = LabelResult.fromBundle(labelResultBundle);
            }
            return new VisionResult<>(errCode, this);
        } else {
            // Any non-zero code is passed through unchanged with null data, so callers must check
            // the data for null on failure.
            return new VisionResult<>(errCode, null);
        }
    }

    @Override
    public String toString() {
        // Falls back to Object's default text, so no field is printed.
        return super.toString();
    }
}
