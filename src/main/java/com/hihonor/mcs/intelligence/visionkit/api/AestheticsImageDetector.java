/*
 * Client for an image aesthetics engine, reached over Binder through the VisionBinderClient base
 * class. getClient caps the keep-alive time, records the business name in the options map and
 * builds the detector; open then prepares the engine, detectImageAes runs a detection, and close
 * releases it. Every call except getAvailability and getModelVersion refuses to run on the main
 * thread. A detection checks the image, packs either a bitmap or raw bytes with their metadata
 * plus the configuration as JSON into a Bundle, and turns the reply into an AestheticsScore and a
 * result code.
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
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.aestheticsfull.AestheticsConfiguration;
import com.hihonor.mcs.intelligence.visionkit.data.aestheticsfull.AestheticsScore;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.util.Map;

public class AestheticsImageDetector extends VisionBinderClient {
    private static final String TAG = "AestheticsImageDetector";

    /**
     * The same name is given to the base client, to the ResourceInfo in baseBundle, and to the
     * availability lookup, so all three refer to one engine.
     */
    private static final String ENGINE_NAME = "aesthetics_image_engine";

    private static final String DEFAULT_MODEL_VERSION = "";

    /**
     * Time waiting for model initialize if service is not ready.
     */
    private static final int PREPARE_WAIT_TIME = 5 * 1000;

    /**
     * Time waiting for image detect, 5s.
     */
    private static final int DETECT_WAIT_TIME = 5 * 1000;

    /**
     * The max value of keep-alive time, the unit is MINUTES.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Puts a ResourceInfo for this engine into the inherited baseBundle under "resource_info",
     * once, at construction.
     */
    protected AestheticsImageDetector(Context context, int keepAliveTime, Map<Object, Object> visionOptions) {
        super(context, ENGINE_NAME, keepAliveTime, visionOptions);
        baseBundle.putParcelable(
                "resource_info",
                new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION));
        VisionLog.debug(TAG, "init aestheticsImageDetect");
    }

    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility code = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + code);
        return code;
    }

    /**
     * get AestheticsImageDetector Client
     *
     * @param context passed context
     * @param keepAliveTime the keep-alive time, the unit is MINUTES.
     *                      This parameter cannot be empty, and it cannot be large than MAX_KEEP_ALIVE_TIME.
     * @param businessName  customer key
     * @param visionOptions extra info
     * @return AestheticsImageDetector client object
     */
    public static AestheticsImageDetector getClient(
            Context context, int keepAliveTime, String businessName, Map<Object, Object> visionOptions) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Only the upper bound is enforced: 90 becomes 60, while zero or negative values are
        // passed on unchanged.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // The caller's map is changed in place; it must be non-null and mutable, or this put
        // throws.
        visionOptions.put("businessName", businessName);
        return new AestheticsImageDetector(context, keepAliveTime, visionOptions);
    }

    /**
     * AestheticsImageDetector Open
     *
     * @return Service error info
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Opens with an empty Bundle and waits up to PREPARE_WAIT_TIME, 5000 ms, for the engine to
        // become ready.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * get Model Version
     *
     * @return model version
     */
    public int getModelVersion() {
        // -1 means no ability Bundle was available or it lacked the version key.
        int version = -1;
        Bundle engineAbility = getEngineAbility();
        if (engineAbility != null) {
            version = engineAbility.getInt("aestheticsfull_model_version", -1);
        }
        return version;
    }

    /**
     * Method for detect image aesthetics info
     *
     * @param image  image to detect
     * @param config config for this detect
     * @return detect result of Aesthetics
     */
    public VisionResult<AestheticsScore> detectImageAes(VisionImage image, AestheticsConfiguration config) {
        VisionLog.info(TAG, "runMode detectImageAes PluginService");
        // Built before validation so that a rejected image returns code 200 with an empty score,
        // whereas a failed conversion below returns 200 with null.
        AestheticsScore result = new AestheticsScore();
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (!checkImageValid(image)) {
            return new VisionResult<>(200, result);
        }
        Bundle bundle = processInputData(image);
        if (bundle == null) {
            return new VisionResult<>(200, null);
        }
        //Add config object
        bundle.putString("ae_config", GsonUtil.getInstance().toJson(config));
        Bundle returnBundle = super.process(bundle, DETECT_WAIT_TIME);
        result = AestheticsScore.fromBundle(returnBundle);
        // 101 is the code reported when the reply carries no "resultCode".
        int code = returnBundle.getInt("resultCode", 101);
        return new VisionResult<>(code, result);
    }

    /**
     * When an image has both a bitmap and bytes, the bitmap wins and the bytes are ignored. A null
     * return means getTargetBitmap produced nothing.
     */
    private Bundle processInputData(VisionImage image) {
        Bundle bundle = new Bundle();
        if (image.getBitmap() != null) {
            Bitmap bitmap = getTargetBitmap(image);
            if (bitmap == null) {
                VisionLog.error(TAG, "inputBitmap getTargetBitmap is null");
                return null;
            }
            bundle.putParcelable("image_input", bitmap);
            VisionLog.debug(TAG, "target bitmap is " + bitmap.getWidth() + " * " + bitmap.getHeight());
        } else if (image.getByteArray() != null) {
            // Bytes that getBitmap cannot decode go to the engine as they are, with their metadata.
            bundle.putByteArray("input_image_byte_key", image.getByteArray());
            // These getMetadata calls rely on checkImageValid having already read the metadata for
            // any byte-array image.
            bundle.putInt("origin_width", image.getMetadata().getWidth());
            bundle.putInt("origin_height", image.getMetadata().getHeight());
            bundle.putInt("bitmap_format", image.getMetadata().getFormat());
        }
        return bundle;
    }

    /**
     * Byte-array images also need a non-zero width and height in their metadata; bitmap-only
     * images get no further check here.
     */
    private boolean checkImageValid(VisionImage image) {
        if (image == null) {
            VisionLog.error(TAG, "Input image is null");
            return false;
        }
        if (image.getByteArray() == null && image.getBitmap() == null) {
            VisionLog.error(TAG, "Input image is null");
            return false;
        }
        if (image.getByteArray() != null) {
            VisionImageMetadata metadata = image.getMetadata();
            if (metadata.getHeight() == 0 || metadata.getWidth() == 0) {
                VisionLog.error(TAG, "Input image metadata is null");
                return false;
            }
        }
        return true;
    }

    /**
     * AestheticsImageDetector Close
     */
    public void close() {
        // Unlike the other calls, the thread check logs a warning first and throws with no
        // message.
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
