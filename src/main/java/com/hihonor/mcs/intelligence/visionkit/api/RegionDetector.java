/*
 * Requests layout information for a Bitmap image through the VisionBinderClient base class. After
 * an instance is created and opened, detect checks the image with BitmapUtils. It then packs the
 * original Bitmap size and a target bitmap from getTargetBitmap into a Bundle and passes that
 * Bundle to the base class's process call. VisionLayoutInfo converts the reply into a
 * VisionResult. Only the Bitmap of a VisionImage is read; byte arrays are never sent.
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
 * Obtain layout information.
 *
 */
public class RegionDetector extends VisionBinderClient {
    private static final String TAG = "RegionDetector";
    private static final String ENGINE_NAME = "vision_layout_engine";
    private static final int PREPARE_WAIT_TIME = 5 * 1000;
    /**
     * Detection waits 1 * 1000 = 1000, a fifth of the open wait.
     */
    private static final int DETECT_WAIT_TIME = 1 * 1000;
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private RegionDetector(Context context, int keepAliveTime, Map<Object, Object> initExtraInfo) {
        super(context, ENGINE_NAME, keepAliveTime, initExtraInfo);
        this.baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * Gets the detection capability.
     *
     * @param context Context
     * @return Detection capability
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility ability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + ability);
        return ability;
    }

    /**
     * Get detector instance
     *
     * @param context       Context
     * @param keepAliveTime The maximum survival time of the process, in seconds. The maximum value is 60 seconds.
     * @param businessName  Business Name
     * @param initExtraInfo Extended information
     * @return regionDetectClient
     */
    public static RegionDetector getClient(Context context, int keepAliveTime, String businessName,
                                           Map<Object, Object> initExtraInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Values above 60 are lowered to 60, and smaller or negative values pass unchanged.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // A null initExtraInfo is tolerated here: the business name is simply not recorded, and
        // null is passed to the base constructor.
        if (initExtraInfo != null) {
            initExtraInfo.put("businessName", businessName);
        }

        return new RegionDetector(context, keepAliveTime, initExtraInfo);
    }

    /**
     * Opens the service.
     *
     * @return int Boot result
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // open sends an empty Bundle with PREPARE_WAIT_TIME and returns the base class's result
        // code as-is.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * Close the service
     */
    public void close() {
        // A main-thread call logs a warning and then throws with no message, so the service is not
        // closed.
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }

    /**
     * Obtain layout information.
     *
     * @param inputImage Input image information
     * @return VisionResult<VisionLayoutInfo>
     */
    public VisionResult<VisionLayoutInfo> detect(VisionImage inputImage) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // A failed check and a failed bitmap conversion both yield code 200 with a null payload.
        if (!BitmapUtils.checkImageValid(inputImage)) {
            return new VisionResult<>(200, null);
        }

        Bundle bundle = getBundle(inputImage);
        if (bundle == null) {
            return new VisionResult<>(200, null);
        }

        Bundle resultBundle = super.process(bundle, DETECT_WAIT_TIME);
        return new VisionLayoutInfo().convertToVisionResult(resultBundle);
    }

    /**
     * getBitmap() is dereferenced without a null check, so inputImage must carry a Bitmap.
     * origin_width and origin_height come from the caller's Bitmap before getTargetBitmap runs, so
     * they can differ from the size of the bitmap actually sent.
     */
    private Bundle getBundle(VisionImage inputImage) {
        Bundle bundle = new Bundle();
        bundle.putInt("origin_width", inputImage.getBitmap().getWidth());
        bundle.putInt("origin_height", inputImage.getBitmap().getHeight());
        Bitmap targetBitmap = getTargetBitmap(inputImage);
        // A null target bitmap aborts the request, and detect then returns code 200 with no
        // payload.
        if (targetBitmap == null) {
            VisionLog.error(TAG, "target bitmap is null");
            return null;
        }
        bundle.putParcelable("bitmap_input", targetBitmap);
        VisionLog.debug(TAG, "target bitmap is " + targetBitmap.getWidth() + " * "
                + targetBitmap.getHeight());

        return bundle;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
