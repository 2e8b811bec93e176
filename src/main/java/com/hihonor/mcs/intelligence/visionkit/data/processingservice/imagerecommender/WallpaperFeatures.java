/*
 * Holds a list of float vectors (prePhotoFeatures) and a single float vector (nextPhotoFeature),
 * and converts them to and from an Android Bundle. toBundle stores each vector in prePhotoFeatures
 * as its own Bundle under "pre_photo_feature", inside a parcelable list keyed
 * "pre_photo_feature_list". The single vector goes in as a float array under
 * "next_photo_features". fromBundle reads the same keys, so both methods must keep them in step.
 * The list/array helpers turn null input into empty output.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 壁纸特征
 */
public class WallpaperFeatures {
    public List<List<Float>> prePhotoFeatures;
    public List<Float> nextPhotoFeature;

    public WallpaperFeatures() {
    }

    public WallpaperFeatures(List<List<Float>> prePhotoFeatures, List<Float> nextPhotoFeature) {
        this.prePhotoFeatures = prePhotoFeatures;
        this.nextPhotoFeature = nextPhotoFeature;
    }

    /**
     * 解析bundle对象，转为wallpaperFeatures类
     *
     * @param bundle bundle
     * @return 解包后的数据
     */
    public static WallpaperFeatures fromBundle(Bundle bundle) {
        // A null bundle gives null rather than an empty object.
        if (bundle == null) {
            return null;
        }
        // Both lists start empty, so missing keys produce empty lists instead of nulls, and the
        // result passes isValid.
        WallpaperFeatures wallpaperFeatures = new WallpaperFeatures(new ArrayList<>(),
                new ArrayList<>());
        wallpaperFeatures.nextPhotoFeature = arrayToList(bundle.getFloatArray(
                "next_photo_features"));
        ArrayList<Bundle> prePhotoFeatures =
                bundle.getParcelableArrayList("pre_photo_feature_list");
        if (prePhotoFeatures != null) {
            // An inner bundle without the key still adds an empty list, so the number of entries
            // matches the stored list.
            prePhotoFeatures.forEach(
                    f -> wallpaperFeatures.prePhotoFeatures.add(arrayToList(
                            f.getFloatArray("pre_photo_feature"))));
        }
        return wallpaperFeatures;
    }

    /**
     * 将wallpaperFeatures类转为bundle
     *
     * @param wallpaperFeatures 特性类
     * @return 打包后的bundle
     */
    public static Bundle toBundle(WallpaperFeatures wallpaperFeatures) {
        Bundle bundle = new Bundle();
        // Invalid input yields an empty Bundle, which fromBundle reads back as two empty lists.
        if (!isValid(wallpaperFeatures)) {
            return bundle;
        }
        ArrayList<Bundle> prePhotoFeaturesBundle = new ArrayList<>();
        // Each inner list must contain no null elements, because unboxing in listToArray would
        // throw. A null inner list becomes an empty array.
        wallpaperFeatures.prePhotoFeatures.forEach(
                f -> prePhotoFeaturesBundle.add(
                        floatListToBundle("pre_photo_feature", f)));
        bundle.putParcelableArrayList("pre_photo_feature_list", prePhotoFeaturesBundle);
        bundle.putFloatArray("next_photo_features",
                listToArray(wallpaperFeatures.nextPhotoFeature));
        return bundle;
    }

    /**
     * A null list becomes a zero-length array, so the Bundle always receives an array.
     */
    public static float[] listToArray(List<Float> list) {
        if (list == null) {
            return new float[0];
        }
        int len = list.size();
        float[] floatArray = new float[len];
        for (int i = 0; i < len; i += 1) {
            floatArray[i] = list.get(i);
        }
        return floatArray;
    }

    /**
     * A null array (for example, a missing Bundle key) becomes an empty list.
     */
    public static List<Float> arrayToList(float[] array) {
        if (array == null) {
            return new ArrayList<>();
        }
        List<Float> floatList = new ArrayList<>();
        for (float floatValue : array) {
            floatList.add(floatValue);
        }
        return floatList;
    }

    public static Bundle floatListToBundle(String label, List<Float> list) {
        Bundle bundle = new Bundle();
        bundle.putFloatArray(label, listToArray(list));
        return bundle;
    }

    public static boolean isValid(WallpaperFeatures features) {
        return features != null && features.prePhotoFeatures != null && features.nextPhotoFeature != null;
    }
}
