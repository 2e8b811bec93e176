package com.hihonor.aipluginengine.vision.visionkit.multiobjectsdetect.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The object regions found in an image.
 */
public class ObjectDetectResults {
    /**
     * The list starts empty and becomes null only if the setter is given null.
     */
    private List<ObjectRegionInfo> objectRegionInfoArrayList = new ArrayList<>();

    public List<ObjectRegionInfo> getObjectRegionInfoArrayList() {
        return objectRegionInfoArrayList;
    }

    public void setObjectRegionInfoArrayList(List<ObjectRegionInfo> objectRegionInfoArrayList) {
        this.objectRegionInfoArrayList = objectRegionInfoArrayList;
    }

    /**
     * Takes the regions of another result.
     *
     * @param results the result to copy
     */
    public void setObjectsDetectResults(ObjectDetectResults results) {
        if (results != null) {
            // This shares the other result's list instead of copying it, so later changes to
            // either list show in both. A null argument leaves the current list unchanged.
            objectRegionInfoArrayList = results.getObjectRegionInfoArrayList();
        }
    }
}
