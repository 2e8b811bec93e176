/*
 * Holds the regions found by a multi-object detection call together with a result code, and
 * converts them to and from a Bundle. Each region is encoded by ObjectRegionInfo.convertToBundle,
 * and the region bundles are stored as a list under multi_objects_info_bundle_list. Decoding runs
 * each stored bundle back through a new ObjectRegionInfo. convertToVisionResult fills in this
 * instance and returns it, so the caller's object and the returned result share state.
 */
package com.hihonor.mcs.intelligence.visionkit.data.multiobjectsdetect;

import android.os.Bundle;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 多物体检测结果
 */
public class ObjectDetectResults implements IDataProcessor<ObjectDetectResults> {
    private static final String TAG = "ObjectDetectResults";
    /**
     * Set only by convertToVisionResult or its setter; convertToBundle does not write it into the
     * bundle.
     */
    private int resultCode;
    private List<ObjectRegionInfo> objectRegionInfoArrayList;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<ObjectRegionInfo> getObjectRegionInfoArrayList() {
        return objectRegionInfoArrayList;
    }

    public void setObjectRegionInfoArrayList(List<ObjectRegionInfo> objectRegionArrayList) {
        objectRegionInfoArrayList = objectRegionArrayList;
    }

    /**
     * Copies only the list reference from the other instance; resultCode is left untouched.
     */
    public void setObjectsDetectResults(ObjectDetectResults objectDetectResults) {
        objectRegionInfoArrayList = objectDetectResults.getObjectRegionInfoArrayList();
    }

    /**
     * ObjectDetectResults to Bundle
     *
     * @return convert result
     */
    @Override
    public Bundle convertToBundle() {
        // A null or empty list gives a null bundle rather than one holding an empty list, so
        // callers must check for null.
        if (objectRegionInfoArrayList == null || objectRegionInfoArrayList.size() == 0) {
            VisionLog.error(TAG, "objectRegionInfoArrayList is empty when convertToBundle");
            return null;
        }
        int size = objectRegionInfoArrayList.size();
        Bundle bundle = new Bundle();
        List<Bundle> objectRegionBundles = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            objectRegionBundles.add(objectRegionInfoArrayList.get(i).convertToBundle());
        }
        // The cast holds because objectRegionBundles was created as an ArrayList, and Bundle is
        // Parcelable.
        bundle.putParcelableArrayList("multi_objects_info_bundle_list",
                (ArrayList<? extends Parcelable>) objectRegionBundles);
        return bundle;
    }

    /**
     * Bundle to ObjectDetectResults
     *
     * @param bundle need convert bundle
     * @return VisionResult
     */
    @Override
    public VisionResult<ObjectDetectResults> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            // On a null bundle the fields stay as they were, and the current resultCode is
            // returned with this instance.
            VisionLog.error(TAG, "bundle=null when convertToVisionResult");
        } else {
            // Sets the loader used when the bundle's parcelable contents are unpacked, so it has
            // to come before the first read.
            bundle.setClassLoader(ObjectDetectResults.class.getClassLoader());
            // Bundle.getInt returns 0 when the key is absent, so a bundle without resultCode
            // reports 0.
            this.resultCode = bundle.getInt("resultCode");
            VisionLog.info(TAG, "resultCode=" + this.resultCode + "when convertToVisionResult");
            ArrayList<Parcelable> objectRegionBundles = bundle.getParcelableArrayList(
                    "multi_objects_info_bundle_list");
            if (objectRegionBundles != null) {
                objectRegionInfoArrayList = new ArrayList<>();
                for (Parcelable parcelable : objectRegionBundles) {
                    Bundle regionBundle = null;
                    // A non-Bundle entry is not skipped. A null bundle is passed on and the value
                    // from getResult is added either way, so the list keeps one entry per stored
                    // item.
                    if (parcelable instanceof Bundle) {
                        regionBundle = (Bundle) parcelable;
                    }
                    VisionResult<ObjectRegionInfo> objectRegionInfoVisionResult = new ObjectRegionInfo()
                            .convertToVisionResult(regionBundle);
                    objectRegionInfoArrayList.add(objectRegionInfoVisionResult.getResult());
                }

            } else {
                VisionLog.error(TAG, "blocks=null when convertToVisionResult");
            }

        }
        return new VisionResult<>(resultCode, this);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        // Each entry is followed by a semicolon, and null entries print as null; two regions A and
        // B give {A;B;}.
        if (objectRegionInfoArrayList != null) {
            for (ObjectRegionInfo object : objectRegionInfoArrayList) {
                if (object == null) {
                    stringBuilder.append("null");
                } else {
                    stringBuilder.append(object.toString());
                }
                stringBuilder.append(";");
            }
        }
        stringBuilder.append("}");
        return "ObjectDetectResults{" +
                "objectRegionInfoArrayList=" + stringBuilder +
                '}';
    }
}
