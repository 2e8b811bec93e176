/*
 * Carries the outcome of image label detection: label entries, category entries and an optional
 * image feature vector. convertToVisionResult reads the service's reply in one of two shapes
 * chosen by a flag, a JSON string parsed by Gson or a nested Bundle decoded by fromBundle, then
 * copies the decoded values into this instance through setDetectResult. convertToBundle writes the
 * same three values under the same keys that fromBundle reads, so the two form a round trip,
 * except that empty lists come back as null.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagelabel;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片识别结果
 *
 */
public class LabelResult implements IDataProcessor<LabelResult> {
    private static final String TAG = "LabelResult";


    /**
     * These fields stay null until a decode supplies a non-empty list; the JSON keys in the
     * annotations are the ones Gson reads in convertToVisionResult.
     */
    @SerializedName("labelContent")
    private List<LabelDetectInfo> mLabelContents = null;

    @SerializedName("category")
    private List<LabelDetectInfo> mCategorys = null;
    /**
     * 图像特征检索向量，null代表未返回。
     */
    @SerializedName("imageFeature")
    private List<Float> mImageFeature = null;

    /**
     * Builds a new result from a flat Bundle; returns null for a null bundle, and any list absent
     * or empty in the bundle stays null in the result.
     */
    public static LabelResult fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        LabelResult labelDetectResult = new LabelResult();

        ArrayList<Parcelable> labelCategoryResultInfoList =
                bundle.getParcelableArrayList("label_bundle_key_result_category");
        if (labelCategoryResultInfoList != null && !labelCategoryResultInfoList.isEmpty()) {
            List<LabelDetectInfo> labelDetectInfos = new ArrayList<>();
            for (Parcelable parcelable : labelCategoryResultInfoList) {
                // Entries that are not Bundles are turned into null here and skipped, so a list of
                // Bundle, other Parcelable, Bundle yields two categories.
                LabelDetectInfo labelDetectInfo = LabelDetectInfo.fromBundle(
                        parcelable instanceof Bundle ? (Bundle)parcelable : null);
                if (labelDetectInfo != null) {
                    labelDetectInfos.add(labelDetectInfo);
                }
            }

            labelDetectResult.setCategories(labelDetectInfos);
        }

        ArrayList<Parcelable> labelResultInfoList =
                bundle.getParcelableArrayList("label_bundle_key_result_labelcontent");
        if (labelResultInfoList != null && !labelResultInfoList.isEmpty()) {
            List<LabelDetectInfo> labelDetectInfos = new ArrayList<>();
            for (Parcelable parcelable : labelResultInfoList) {
                LabelDetectInfo labelDetectInfo = LabelDetectInfo.fromBundle(
                        parcelable instanceof Bundle ? (Bundle)parcelable : null);
                if (labelDetectInfo != null) {
                    labelDetectInfos.add(labelDetectInfo);
                }
            }

            labelDetectResult.setLabelContent(labelDetectInfos);
        }

        // The feature vector arrives as a primitive float array and is boxed one value at a time,
        // so {0.1f, 0.5f} becomes the list [0.1, 0.5].
        float[] floatArray = bundle.getFloatArray("label_bundle_key_result_imagefeature");
        if (floatArray != null && floatArray.length > 0) {
            List<Float> featureList = new ArrayList<>();
            for (int i = 0; i < floatArray.length; ++i) {
                featureList.add(floatArray[i]);
            }
            labelDetectResult.setImageFeature(featureList);
        }

        return labelDetectResult;
    }

    public List<Float> getImageFeature() {
        return mImageFeature;
    }

    public void setImageFeature(List<Float> imageFeature) {
        this.mImageFeature = imageFeature;
    }

    /**
     * 标签数组结果
     *
     * @return labelcontent
     */
    public List<LabelDetectInfo> getLabelContent() {
        return this.mLabelContents;
    }

    /**
     * 标签结果列表
     *
     * @param labelcontent labelcontent
     */
    public void setLabelContent(List<LabelDetectInfo> labelcontent) {
        this.mLabelContents = labelcontent;
    }

    /**
     * 获取标签类别
     *
     * @return category
     */
    public List<LabelDetectInfo> getCategories() {
        return this.mCategorys;
    }

    /**
     * 设置标签类别
     *
     * @param category category
     */
    public void setCategories(List<LabelDetectInfo> category) {
        this.mCategorys = category;
    }

    @Override
    public String toString() {
        return "LabelResult{" +
                "mCategorys=" + mCategorys +
                ", mLabelContents=" + mLabelContents +
                ", mImageFeature=" + mImageFeature +
                '}';
    }

    /**
     * Each list is written only when non-empty, so an empty list is omitted and reads back through
     * fromBundle as null. Entries become flat Bundles via LabelDetectInfo.toBundle.
     */
    @Override
    public Bundle convertToBundle() {
        Bundle labelResultBundle = new Bundle();

        if (mCategorys != null && !mCategorys.isEmpty()) {
            ArrayList<Bundle> labelCategoryResultInfoList = new ArrayList<>();
            for (LabelDetectInfo labelCategory : mCategorys) {
                labelCategoryResultInfoList.add(labelCategory.toBundle());
            }

            labelResultBundle.putParcelableArrayList(
                    "label_bundle_key_result_category", labelCategoryResultInfoList);
        }

        if (mLabelContents != null && !mLabelContents.isEmpty()) {
            ArrayList<Bundle> labelResultInfoList = new ArrayList<>();
            for (LabelDetectInfo label : mLabelContents) {
                labelResultInfoList.add(label.toBundle());
            }

            labelResultBundle.putParcelableArrayList(
                    "label_bundle_key_result_labelcontent", labelResultInfoList);
        }

        if (mImageFeature != null && !mImageFeature.isEmpty()) {
            // Unboxes the list into a primitive array because fromBundle reads this key as
            // float[].
            float[] imageFeatures = new float[mImageFeature.size()];
            for (int i = 0; i < mImageFeature.size(); ++i) {
                imageFeatures[i] = mImageFeature.get(i);
            }
            labelResultBundle.putFloatArray("label_bundle_key_result_imagefeature", imageFeatures);
        }

        return labelResultBundle;
    }

    @Override
    public VisionResult<LabelResult> convertToVisionResult(Bundle bundle) {
        int resultCode = 101;
        if (bundle != null) {
            // The class loader is set before reading so that parcelled values in the bundle are
            // resolved with this library's classes.
            bundle.setClassLoader(LabelResult.class.getClassLoader());
            resultCode = bundle.getInt("resultCode", 101);
            // 返回特征值时结果为JSON字符串
            boolean isReturnFeatures = bundle.getBoolean("key_image_label_detect_is_return_feature", false);
            VisionLog.info(TAG, "labelResult isReturnFeatures: " + isReturnFeatures);
            if (isReturnFeatures) {
                String responseBody = bundle.getString("image_label_detect");
                if (responseBody != null && !TextUtils.isEmpty(responseBody)) {
                    // If Gson yields null here, setDetectResult simply ignores it.
                    LabelResult result = new Gson().fromJson(responseBody, LabelResult.class);
                    setDetectResult(result);
                }
            } else {
                // 否则结果为普通Bundle
                LabelResult labelDetectResult = fromBundle(bundle.getBundle("image_label_detect"));
                setDetectResult(labelDetectResult);
            }
        }
        // Returns this instance, so fields not replaced by the reply keep whatever they held
        // before the call.
        return new VisionResult<>(resultCode, this);
    }

    /**
     * Replaces each of the three fields only when the decoded result has a non-empty list for it;
     * a null or empty list in the reply leaves the existing field untouched rather than clearing
     * it.
     */
    private void setDetectResult(LabelResult detectResult) {
        if (detectResult != null
                && detectResult.getLabelContent() != null
                && detectResult.getLabelContent().size() > 0) {
            addLabels(detectResult);
        }
        if (detectResult != null
                && detectResult.getCategories() != null
                && detectResult.getCategories().size() > 0) {
            addCategories(detectResult);
        }
        if (detectResult != null
                && detectResult.getImageFeature() != null
                && detectResult.getImageFeature().size() > 0) {
            addImageFeature(detectResult);
        }
    }

    /**
     * Builds fresh LabelDetectInfo objects holding the same id and confidence, so this result
     * shares no entries with the decoded one.
     */
    private void addLabels(LabelResult labelAsyncResult) {
        List<LabelDetectInfo> labels = new ArrayList();
        for (LabelDetectInfo labelContentSchema : labelAsyncResult.getLabelContent()) {
            LabelDetectInfo labelContent = new LabelDetectInfo();
            labelContent.setConfidence(labelContentSchema.getConfidence());
            labelContent.setIdentification(labelContentSchema.getIdentification());
            labels.add(labelContent);
        }

        mLabelContents = labels;
    }

    private void addImageFeature(LabelResult labelAsyncResult) {
        // Copies the list into a new ArrayList, so later changes to the decoded result's list do
        // not reach this one.
        this.mImageFeature = new ArrayList(labelAsyncResult.getImageFeature());
    }

    /**
     * Same entry-by-entry copy as addLabels, applied to categories.
     */
    private void addCategories(LabelResult labelAsyncResult) {
        List<LabelDetectInfo> categories = new ArrayList();
        for (LabelDetectInfo labelContentSchema : labelAsyncResult.getCategories()) {
            LabelDetectInfo labelContent = new LabelDetectInfo();
            labelContent.setConfidence(labelContentSchema.getConfidence());
            labelContent.setIdentification(labelContentSchema.getIdentification());
            categories.add(labelContent);
        }

        this.mCategorys = categories;
    }
}
