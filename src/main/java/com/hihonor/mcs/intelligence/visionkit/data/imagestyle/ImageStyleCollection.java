package com.hihonor.mcs.intelligence.visionkit.data.imagestyle;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;

/**
 * Image style index set
 *
 */
public class ImageStyleCollection implements IDataProcessor<ImageStyleCollection> {
    private static final String TAG = "ImageStyleCollection";

    /** Style classification and detailed style index set */
    private ArrayList<ImageStyleCategory> category;

    /**
     * Get style classification,Get the list of style classification and detailed style information
     * For example:
     * Style Discovery
     *    Inkwash
     *       Page 1 http://xxx/1.jpg
     *       Page 2 http://xxx/2.jpg
     *       Page 3 http://xxx/3.jpg
     *    Ancient
     * ......
     *    Muban
     * Image style
     *    Inkwash
     *        Page 1 http://xxx/1.jpg
     * Style Download
     *
     * @return ImageStyleCategory List
     */
    public ArrayList<ImageStyleCategory> getCategory() {
        return category;
    }

    /**
     * Set style classification, the list of style classification and detailed style information
     *
     * @param category List of ImageStyleCategory
     */
    public void setCategory(ArrayList<ImageStyleCategory> category) {
        this.category = category;
    }

    /**
     * The list is put in the bundle only when set, so a reader sees a null list, not an empty one,
     * when no categories exist.
     */
    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        if (category != null) {
            bundle.putParcelableArrayList("imageStyleDescriptResult", category);
        }
        return bundle;
    }

    /**
     * The bundle must not be null here because it is read without a check. A zero code with a
     * missing or empty list still returns code 0, and the error is only logged.
     */
    @Override
    public VisionResult<ImageStyleCollection> convertToVisionResult(Bundle bunData) {
        int resultCode = bunData.getInt("resultCode", 101);
        ImageStyleCollection imageStyleCollection = new ImageStyleCollection();
        if (resultCode == 0) {
            // This key must match the one used in convertToBundle.
            ArrayList<ImageStyleCategory> category = bunData.getParcelableArrayList("imageStyleDescriptResult");
            imageStyleCollection.setCategory(category);
            if (category == null || category.isEmpty()) {
                VisionLog.error(TAG, "result error");
            }
        } else {
            VisionLog.error(TAG, "imageStyle queryStyleList error, result: " + resultCode);
        }
        return new VisionResult<>(resultCode, imageStyleCollection);
    }
}
