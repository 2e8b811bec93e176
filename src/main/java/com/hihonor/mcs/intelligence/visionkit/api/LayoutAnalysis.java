/*
 * Client for document layout analysis on a single image. Availability needs two engines: a layout
 * engine is checked first, and this class's own engine is asked only when the first reports
 * SUPPORT. A request carries the function name and a target bitmap derived from the image and uses
 * a wait argument of 1000; VisionLayoutInfo parses the reply bundle. getClient, open,
 * layoutAnalysisCategory and close each refuse to run on the main thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.visionlayout.VisionLayoutInfo;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.Map;

/**
 * Vision service LayoutAnalysis
 */
public class LayoutAnalysis extends VisionBinderClient {
    private static final String TAG = "LayoutAnalysis";

    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private static final String ENGINE_NAME = "layout_analysis_engine";

    private LayoutAnalysis(Context context, int waitTime, Map<Object, Object> info) {
        super(context, ENGINE_NAME, waitTime, info);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * 检测能力是否支持
     *
     * @param context context
     * @return FeatureAbility
     */
    public static FeatureAbility getAvailability(Context context) {
        // Any answer other than SUPPORT from the first engine, e.g. UN_SUPPORT, is returned as is
        // and the second engine is not queried.
        FeatureAbility code = EngineInfoUtil.getAvailability(context, "vision_layout_engine");
        VisionLog.info(TAG, "getAvailability,visionLayoutCode = " + code);
        if (code != FeatureAbility.SUPPORT) {
            return code;
        }
        code = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + code);
        return code;
    }

    /**
     * getClient
     *
     * @param context context
     * @param maxKeepAliveTime maxKeepAliveTime
     * @param businessName businessName
     * @param info info
     * @return LayoutAnalysis
     */
    public static LayoutAnalysis getClient(Context context, int maxKeepAliveTime,
                                           String businessName, Map<Object, Object> info) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        int maxKeepTime = maxKeepAliveTime;
        if (maxKeepAliveTime > MAX_KEEP_ALIVE_TIME) {
            maxKeepTime = MAX_KEEP_ALIVE_TIME;
        }
        // info must be non-null and is changed in place before being handed to the base client.
        info.put("businessName", businessName);
        return new LayoutAnalysis(context, maxKeepTime, info);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * open
     *
     * @return code
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // 5 * 1000 matches the open wait that ImageSmartPicker uses.
        return super.open(new Bundle(), 5 * 1000);
    }

    /**
     * layoutAnalysisCategory
     *
     * @param image VisionImage
     * @return VisionResult
     */
    public VisionResult<VisionLayoutInfo> layoutAnalysisCategory(VisionImage image) {
        VisionLog.info(TAG, "layoutAnalysis in");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (!BitmapUtils.checkImageValid(image)) {
            return new VisionResult<>(200, null);
        }
        Bundle inputBundle = getBundle(image);
        // getBundle returns null when no target bitmap can be derived; both null and an empty
        // bundle map to 200, the invalid-input code.
        if (inputBundle == null || inputBundle.isEmpty()) {
            return new VisionResult<>(200, null);
        }
        Bundle bundle = super.process(inputBundle, 1000);
        // No reply maps to 101 instead of 200, which keeps a failed call apart from bad input.
        if (bundle == null) {
            return new VisionResult<>(101, null);
        }
        VisionLayoutInfo parseResult = new VisionLayoutInfo();
        return parseResult.convertToVisionResult(bundle);
    }

    /**
     * Builds the request from the bitmap that getTargetBitmap derives from the image, not from
     * image.getBitmap() directly; the function key selects layout analysis.
     */
    private Bundle getBundle(VisionImage image) {
        Bundle inputBundle = new Bundle();
        Bitmap inBmp = getTargetBitmap(image);
        if (inBmp == null) {
            VisionLog.error(TAG, "target bitmap is null");
            return null;
        }
        inputBundle.putString("input_function_key", "fun_value_layout_analysis");
        inputBundle.putParcelable("input_image_key", inBmp);
        VisionLog.debug(TAG, "target bitmap is " + inBmp.getWidth() + " * " + inBmp.getHeight());
        return inputBundle;
    }

    /**
     * close
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }
}
