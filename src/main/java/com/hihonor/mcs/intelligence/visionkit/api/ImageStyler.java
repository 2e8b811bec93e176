/*
 * Client for the image style engine: it lists the available styles and applies a chosen style to a
 * bitmap. getClient runs off the main thread, caps the keep-alive and turns the authorisation
 * entry in the info map into a Boolean before building the client. Each request is a bundle whose
 * "image_style_detect_func" entry picks the operation, either querying the list or processing an
 * image. The reply bundle is then turned into a VisionResult by the matching data class.
 * getAvailability and getEngineVersion are static lookups by engine name and need no client
 * instance.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagestyle.ImageStyleCollection;
import com.hihonor.mcs.intelligence.visionkit.data.imagestyle.ImageStyleParamter;
import com.hihonor.mcs.intelligence.visionkit.data.imagestyle.ImageStyleResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Image Style Api
 */
public class ImageStyler extends VisionBinderClient {
    private static final String ENGINE_NAME = "image_style_engine";

    /**
     * Wait argument for style processing, six times the DEFAULT_WAIT_TIME that open and
     * queryStyleList use.
     */
    private static final int PROCESS_WAIT_TIME = 60000;

    private static final int DEFAULT_WAIT_TIME = 10000;

    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private static final int FILE_LIMIT_SIZE = 5242880;

    private static final String TAG = "ImageStyler";

    private ImageStyler(Context context, int waitTime, Map<Object, Object> dataMap) {
        super(context, ENGINE_NAME, waitTime, dataMap);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * 获取能力支持情况
     *
     * @param context context
     * @return support
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility code = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + code);
        return code;
    }

    /**
     * get engine version
     *
     * @param context context
     * @return engine version
     */
    public static String getEngineVersion(Context context) {
        String version = EngineInfoUtil.getPluginEngineVersionInfo(context, ENGINE_NAME);
        VisionLog.info(TAG, "get engine version: " + version);
        return version;
    }

    /**
     * get instance
     *
     * @param context           Context
     * @param maxKeepAliveTime  maxKeepAliveTime
     * @param businessName      businessName
     * @param info             data to transfer to AI
     * @return ImageStyler
     */
    public static ImageStyler getClient(
            Context context, int maxKeepAliveTime, String businessName, Map<Object, Object> info) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        int maxKeepTime = maxKeepAliveTime;
        if (maxKeepAliveTime > MAX_KEEP_ALIVE_TIME) {
            maxKeepTime = MAX_KEEP_ALIVE_TIME;
        }
        // isAuthorization becomes true only when the map holds a Boolean true; a missing key, a
        // null map, or a value of another type such as the string "true" all give false.
        boolean canAuth = false;
        if (info != null && info.containsKey("isAuthorization")) {
            Object value = info.getOrDefault("isAuthorization", false);
            if (value instanceof Boolean) {
                canAuth = (boolean) value;
            }
        }
        // A null info is replaced by an empty map before these puts.
        if (info == null) {
            info = new HashMap<>();
        }
        // Both puts overwrite what the caller set, so the stored flag is always a Boolean.
        info.put("businessName", businessName);
        info.put("isAuthorization", canAuth);
        return new ImageStyler(context, maxKeepTime, info);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * open connection
     *
     * @return code
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), DEFAULT_WAIT_TIME);
    }

    /**
     * 查询风格列表信息
     *
     * @return visionResult
     */
    public VisionResult<ImageStyleCollection> queryStyleList() {
        VisionLog.info(TAG, "queryStyleList entry...");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle inputBundle = new Bundle();
        inputBundle.putString("image_style_detect_func", "image_style_query_list");
        Bundle outBundle = super.process(inputBundle, DEFAULT_WAIT_TIME);
        ImageStyleCollection visionStyleList = new ImageStyleCollection();
        // The collection builds the result itself from the reply bundle, which is passed on
        // unchecked even when null.
        return visionStyleList.convertToVisionResult(outBundle);
    }

    /**
     * process to get visionStyleResult
     *
     * @param image                VisionImage
     * @param imageStyleParamter   ImageStyleParamter
     * @return visionStyleResult
     */
    public VisionResult<ImageStyleResult> process(VisionImage image, ImageStyleParamter imageStyleParamter) {
        VisionLog.info(TAG, "process entry...");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // An invalid image or an empty style id gives 200 without contacting the engine;
        // imageStyleParamter and its style id must be non-null for this check to run.
        if (!BitmapUtils.checkImageValid(image) || imageStyleParamter.getStyleid().isEmpty()) {
            return new VisionResult<>(200, null);
        } else {
            Parcelable bitmap = image.getBitmap();
            Bundle inputBundle = new Bundle();
            inputBundle.putString("image_style_detect_func", "image_style_process");
            inputBundle.putString("image_style_id", imageStyleParamter.getStyleid());
            inputBundle.putParcelable("input_image_key", bitmap);
            // Uses PROCESS_WAIT_TIME, 60000 instead of the 10000 used for the query, since this
            // call carries the image.
            Bundle outBundle = super.process(inputBundle, PROCESS_WAIT_TIME);
            ImageStyleResult visionStyleResult = new ImageStyleResult();
            return visionStyleResult.convertToVisionResult(outBundle);
        }
    }

    /**
     * cancel
     *
     * @return code
     */
    public int cancel() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.cancel(new Bundle());
    }

    /**
     * release connection
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }
}
