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
import com.hihonor.mcs.intelligence.visionkit.data.text.Text;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.Map;

/**
 * Binder client for block_detect_engine returning text blocks as Text. All calls except
 * getAvailability must run off the main thread.
 */
public class BlockDetector extends VisionBinderClient {

    private static final String TAG = "BlockDetector";

    private static final String ENGINE_NAME = "block_detect_engine";

    /**
     * Time waiting for model initialize if service is not ready.
     */
    private static final int PREPARE_WAIT_TIME = 5 * 1000;

    /**
     * The max value of keep-alive time, the unit is MINUTES.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Detection waits up to 10 s, twice the 5 s allowed for open.
     */
    private static final int MAX_OCR_DETECT_TIME = 10 * 1000;

    private BlockDetector(Context context, int keepAliveTime, Map<Object, Object> visionOptions) {
        super(context, ENGINE_NAME, keepAliveTime, visionOptions);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * get engine availability
     *
     * @param context Context
     * @return engine availability
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility code = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + code);
        return code;
    }

    /**
     * get block detect Client
     * This method call IPC. must call in sub thread.
     *
     * @param context       context
     * @param keepAliveTime keepAliveTime the keep-alive time, the unit is MINUTES.
     *                      This parameter cannot be empty, and it cannot be large than MAX_KEEP_ALIVE_TIME.
     * @param businessName  customer key
     * @param visionOptions extra info
     * @return BlockDetector client object
     */
    public static BlockDetector getClient(
            Context context, int keepAliveTime, String businessName, Map<Object, Object> visionOptions) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // A null visionOptions is accepted here and simply passed to the superclass without
        // businessName.
        if (visionOptions != null) {
            visionOptions.put("businessName", businessName);
        }
        return new BlockDetector(context, keepAliveTime, visionOptions);
    }

    /**
     * BlockDetector Open.
     *
     * @return Service error info
     */
    public int open() {
        // don't call vision api in main thread
        if (isMainThread()) {
            // Waits up to PREPARE_WAIT_TIME, 5 s, for the engine to get ready.
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * BlockDetector Close.
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }

    /**
     * invoke text blocks detect function.
     * This method call IPC. must call in sub thread.
     *
     * @param image VisionImage object
     * @return VisionResult using Text object.
     */
    public VisionResult<Text> textBlockDetect(VisionImage image) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // check image
        if (!BitmapUtils.checkImageValid(image)) {
            return new VisionResult<>(200, null);
        }
        Bundle data = getBundle(image);
        if (data == null) {
            return new VisionResult<>(200, null);
        }
        // transmit data and invoke super's method
        Bundle returnData = super.process(data, MAX_OCR_DETECT_TIME);
        // check result
        if (returnData == null || returnData.isEmpty()) {
            return new VisionResult<>(101, null);
        }
        return new Text().convertToVisionResult(returnData);
    }

    private Bundle getBundle(VisionImage image) {
        Bundle data = new Bundle();
        Bitmap targetBitmap = getTargetBitmap(image);
        // A target with zero width or height is treated like a missing one.
        if (targetBitmap == null || targetBitmap.getWidth() == 0 || targetBitmap.getHeight() == 0) {
            VisionLog.error(TAG, "target bitmap is null");
            return null;
        }
        // Origin size comes from the caller's bitmap while the sent bitmap is the target. The
        // service thus receives both sizes, and image.getBitmap() must be non-null by this point.
        data.putInt("origin_width", image.getBitmap().getWidth());
        data.putInt("origin_height", image.getBitmap().getHeight());
        data.putParcelable("bitmap_input", targetBitmap);
        VisionLog.debug(TAG, "target bitmap is " + targetBitmap.getWidth() + " * " + targetBitmap.getHeight());
        return data;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
