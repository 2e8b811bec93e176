/*
 * Wraps a native scoring library that turns a matrix of integer features into float scores, as a
 * lazily created singleton. The static block loads four libraries by absolute path and then the
 * named one; a load failure is only logged, so later native calls throw and are caught. The
 * inherited bind hooks manage the model: tryBind loads it from app assets once and records this in
 * a shared volatile flag, and unbind frees it. getSearchMultiSort pads the input to the model's
 * fixed shape before the native call and runs through the inherited call helper, whose second
 * lambda supplies an empty array.
 */
package com.hihonor.searchservice.server.controller.search.policy.multisort;

import android.content.res.AssetManager;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.AutoUnbind;
import com.hihonor.searchservice.tools.EnvUtil;

import java.io.File;

public final class MultiSearchSortEngine extends AutoUnbind {

    private static final String TAG = "SearchMultiSortEngine";

    private static final String LIBRARY_NAME = "MultiSearchSort_Android_Bolt";

    private static final String[] BASIC_LIBRARY = {"/product_h/lib64/cv/libc++_shared.so",
            "/product_h/lib64/cv/libc_secshared.so",
            "/product_h/lib64/cv/libbolt.so", "/product_h/lib64/cv/libbackend.so"};

    private static final String MODEL_FILE_PATH =
            "model" + File.separator + "model_simp_f32_529.bolt";

    private static final int DELAY_MILS = 20 * 1000;

    /**
     * Shared by tryBind and unbind; it is set only when the native load returns 0 and cleared only
     * when the unload returns 0.
     */
    private static volatile boolean modelLoaded = false;

    static {
        // Catches Throwable so that a missing library does not stop the class from initializing.
        try {
            for (String libraryPath : BASIC_LIBRARY) {
                System.load(libraryPath);
            }
            System.loadLibrary(LIBRARY_NAME);
        } catch (Throwable e) {
            DSLog.et(TAG, "load bolt so error, info is : %s", e.getMessage());
        }
    }

    private MultiSearchSortEngine() {
        super(TAG, DELAY_MILS);
    }

    /**
     * getInstance
     *
     * @return MultiSearchSortEngine
     */
    public static MultiSearchSortEngine getInstance() {
        return MultiSearchSortEngine.SingletonHolder.INSTANCE;
    }

    /**
     * getSearchMultiSort
     *
     * @param inputParam inputParam
     * @return float[]
     */
    public float[] getSearchMultiSort(int[][] inputParam) {
        return call("getSearchMultiSort", () -> {
            if (inputParam == null) {
                return new float[0];
            }
            // 模型输入固定为20行13列，不足部分补0
            int[][] multiSearchSortInputParam = new int[20][13];
            // Copies row references into the padded array, not the values inside them.
            System.arraycopy(inputParam, 0, multiSearchSortInputParam, 0, inputParam.length);
            // If the native call throws, callers receive this array of ten zeros instead of an
            // empty one.
            float[] multiSearchSortInfo = new float[10];
            try {
                multiSearchSortInfo = getMultiSearchSortInfo(multiSearchSortInputParam);
            } catch (Throwable e) {
                DSLog.et(TAG, "getMultiSearchSortInfo error, info is : %s", e.getMessage());
            }
            return multiSearchSortInfo;
        }, t -> {
            return new float[0];
        });
    }

    /**
     * loadModelsFromDisk
     *
     * @param assetsManager assetsManager
     * @param stringPath    stringPath
     * @return long
     */
    public synchronized native long loadModelsFromDisk(AssetManager assetsManager,
                                                       String stringPath);

    /**
     * getMultiSearchSortInfo
     *
     * @param intFeats intFeats
     * @return float[]
     */
    public synchronized native float[] getMultiSearchSortInfo(int[][] intFeats);

    /**
     * unLoadModels
     *
     * @return long
     */
    public synchronized native long unLoadModels();

    @Override
    protected boolean tryBind() {
        // Once the model is loaded, later binds skip the native load.
        if (modelLoaded) {
            return true;
        }
        AssetManager assetManager = EnvUtil.getInstance().getContext().getAssets();
        try {
            long loadModelsResult = loadModelsFromDisk(assetManager, MODEL_FILE_PATH);
            // A native result of 0 is the only value treated as success; any other value or a
            // thrown error leaves the flag false.
            if (loadModelsResult == 0) {
                modelLoaded = true;
                DSLog.it(TAG, "loadModelsFromDisk is success " + modelLoaded);
            } else {
                modelLoaded = false;
            }
        } catch (Throwable e) {
            modelLoaded = false;
            DSLog.et(TAG, "loadModelsFromDisk is error " + modelLoaded);
        }
        return modelLoaded;
    }

    @Override
    protected void unbind() {
        if (!modelLoaded) {
            return;
        }
        try {
            long unModelLoadResult = unLoadModels();
            // On a non-zero result the flag stays true, so a later unbind will try to unload
            // again.
            if (unModelLoadResult == 0) {
                DSLog.it(TAG, "unbind models true");
                modelLoaded = false;
            } else {
                DSLog.it(TAG, "unbind models false");
            }
        } catch (Throwable e) {
            DSLog.et(TAG, "unLoadModels error, info is : %s", e.getMessage());
        }
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, which creates the
     * single engine at that point.
     */
    private static class SingletonHolder {
        private static final MultiSearchSortEngine INSTANCE = new MultiSearchSortEngine();
    }
}
