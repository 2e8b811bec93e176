/*
 * Holds an image-label result: label entries, category entries and an image feature vector, with
 * Gson names for JSON. toBundle turns each LabelDetectInfo list into an ArrayList of Bundles under
 * its own key. fromBundle reverses this entry by entry through LabelDetectInfo.fromBundle.
 * toBundle never writes the image feature, so it comes back null after a Bundle round trip. Null
 * or empty lists are left out too, so they come back as null rather than empty.
 */
package com.hihonor.mcs.intelligence.vision.imagelabel.bean;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 图像标签识别结果
 *
 */
public class LabelResult {
    @SerializedName("labelContent")
    private List<LabelDetectInfo> mLabelContents = null;
    @SerializedName("category")
    private List<LabelDetectInfo> mCategorys = null;
    @SerializedName("imageFeature")
    private List<Float> mImageFeature = null;

    /**
     * 将类转换成Bundle格式返回
     *
     * @return Bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // A Bundle is Parcelable, so each entry's Bundle can be stored through
        // putParcelableArrayList.
        if (mCategorys != null && !mCategorys.isEmpty()) {
            ArrayList<Bundle> bundleCategorys = new ArrayList<Bundle>();
            for (LabelDetectInfo one : mCategorys) {
                bundleCategorys.add(one.toBundle());
            }
            bundle.putParcelableArrayList("label_bundle_key_labelResult_category", bundleCategorys);
        }
        if (mLabelContents != null && ! mLabelContents.isEmpty()) {
            ArrayList<Bundle> bundleLabelContents = new ArrayList<Bundle>();
            for (LabelDetectInfo one : mLabelContents) {
                bundleLabelContents.add(one.toBundle());
            }
            bundle.putParcelableArrayList("label_bundle_key_labelResult_labelContent", bundleLabelContents);
        }
        return bundle;
    }

    /**
     * 将Bundle转换为LabelResult
     *
     * @param bundle Bundle
     * @return LabelResult
     */
    public static LabelResult fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        LabelResult labelResult = new LabelResult();
        // Reads the list that toBundle wrote under the same key. The result is null when the key
        // is absent, and categories then stay null.
        ArrayList<Parcelable> parcelableListArrayList =
                bundle.getParcelableArrayList("label_bundle_key_labelResult_category");
        if (parcelableListArrayList != null && !parcelableListArrayList.isEmpty()) {
            List<LabelDetectInfo> listLabelDetectInfo = new ArrayList<LabelDetectInfo>();
            LabelDetectInfo labelDetectInfo;
            for (Parcelable parcelable : parcelableListArrayList) {
                // An element that is not a Bundle is passed on as null, and
                // LabelDetectInfo.fromBundle returns null for it, so the element is dropped. For
                // example, three items with one foreign Parcelable give two entries.
                labelDetectInfo =
                        LabelDetectInfo.fromBundle(parcelable instanceof Bundle ? (Bundle) parcelable : null);

                if (labelDetectInfo != null) {
                    listLabelDetectInfo.add(labelDetectInfo);
                }
            }
            labelResult.setCategories(listLabelDetectInfo);
        }
        // Reuses the variable for the second key; the same filtering applies to label content.
        parcelableListArrayList =
                bundle.getParcelableArrayList("label_bundle_key_labelResult_labelContent");
        if (parcelableListArrayList != null && ! parcelableListArrayList.isEmpty()) {
            List<LabelDetectInfo> listLabelDetectInfo = new ArrayList<LabelDetectInfo>();
            LabelDetectInfo labelDetectInfo;
            for (Parcelable one :parcelableListArrayList) {
                labelDetectInfo =
                        LabelDetectInfo.fromBundle(one instanceof Bundle ? (Bundle)one : null);
                if (labelDetectInfo != null) {
                    listLabelDetectInfo.add(labelDetectInfo);
                }
            }
            labelResult.setLabelContent(listLabelDetectInfo);
        }
        return labelResult;
    }

    /**
     * Copies all three list references from the source, including the image feature that toBundle
     * leaves out; a null source throws NullPointerException.
     */
    public void setLabelResult(LabelResult source) {
        setLabelContent(source.getLabelContent());
        setCategories(source.getCategories());
        setImageFeature(source.getImageFeature());
    }

    public List<Float> getImageFeature() {
        return mImageFeature;
    }

    public void setImageFeature(List<Float> list) {
        mImageFeature = list;
    }

    public List<LabelDetectInfo> getLabelContent() {
        return mLabelContents;
    }

    public void setLabelContent(List<LabelDetectInfo> list) {
        mLabelContents = list;
    }

    public List<LabelDetectInfo> getCategories() {
        return mCategorys;
    }

    public void setCategories(List<LabelDetectInfo> list) {
        mCategorys = list;
    }

    @Override
    public String toString() {
        return "LabelResult{" +
                "mCategorys=" + mCategorys +
                ", mLabelContents=" + mLabelContents +
                ", mImageFeature=" + mImageFeature +
                '}';
    }
}
