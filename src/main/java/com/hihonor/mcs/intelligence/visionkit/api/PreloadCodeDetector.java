/*
 * Provides preload-code decoding through the VisionBinderClient base class. Every public entry
 * point except getAvailability throws IllegalThreadStateException on the main thread. A caller
 * gets an instance from the static factory, opens it, sends images for decoding and closes it. The
 * constructor seeds the inherited baseBundle with a resource descriptor for the engine. Each
 * decode request is checked locally and turned into a Bundle that holds a Bitmap, a raw byte array
 * with its size, or both. That Bundle goes to the base class's process call, and
 * PreLoadCodeResults converts the reply Bundle back into a VisionResult.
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
import com.hihonor.mcs.intelligence.visionkit.data.preloadcode.PreLoadCodeResults;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.Map;

/**
 * Preload code decoding capability class
 *
 */
public class PreloadCodeDetector extends VisionBinderClient {
    private static final String TAG = "PreloadCodeDetector";
    private static final String ENGINE_NAME = "preload_code_engine";
    /**
     * The same 5 * 1000 = 5000 value is passed as the wait for opening and for each decode
     * request.
     */
    private static final int PREPARE_WAIT_TIME = 5 * 1000;
    private static final int DETECT_WAIT_TIME = 5 * 1000;
    /**
     * Upper bound, in seconds according to the getClient docs, applied to the keep-alive time a
     * caller asks for.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private PreloadCodeDetector(Context context, int keepAliveTime, Map<Object, Object> initExtraInfo) {
        super(context, ENGINE_NAME, keepAliveTime, initExtraInfo);
        // The resource descriptor is set once per instance on the shared baseBundle, not per
        // request, and its second argument is left empty.
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
        VisionLog.debug(TAG, "init PreloadScanCode");
    }

    /**
     * Get the availability of the detector
     *
     * @param context context
     * @return Detect availability
     */
    public static FeatureAbility getAvailability(Context context) {
        // The lookup needs only the engine name, so availability can be checked before any
        // instance is created or opened.
        FeatureAbility ability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + ability);
        return ability;
    }

    /**
     * Get detector instance
     *
     * @param context        context
     * @param keepAliveTime  Detector hold duration, in seconds, the maximum is 60 seconds
     * @param businessName   business Name
     * @param initExtraInfo  extra param
     * @return PreloadCodeDetector Instance
     */
    public static PreloadCodeDetector getClient(Context context, int keepAliveTime, String businessName,
                                                Map<Object, Object> initExtraInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Only the upper end is clamped, so 90 becomes 60, while zero or negative values pass
        // through unchanged.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // initExtraInfo must be non-null and writable, because the business name is written into
        // the caller's own map before it reaches the constructor.
        initExtraInfo.put("businessName", businessName);
        return new PreloadCodeDetector(context, keepAliveTime, initExtraInfo);
    }

    /**
     * open the service in blocking mode
     *
     * @return int This indicates whether the service is successfully started.
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Each open sends an empty Bundle with PREPARE_WAIT_TIME, and the base class's int result
        // is returned unchanged.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * Perform preload code decoding
     *
     * @param image Image information
     * @return VisionResult<PreLoadCodeResults> preload code decoding results
     */
    public VisionResult<PreLoadCodeResults> preloadDecode(VisionImage image) {
        VisionLog.info(TAG, "runMode preloadDecode PluginService");
        PreLoadCodeResults preLoadCodeResults = new PreLoadCodeResults();
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // An invalid image yields code 200 with an empty PreLoadCodeResults, but a failed
        // conversion below yields code 200 with a null payload, so callers must handle both
        // shapes.
        if (!checkImageValid(image)) {
            return new VisionResult<>(200,
                    preLoadCodeResults);
        }

        // processInputData returns null only when a Bitmap input cannot be turned into a target
        // bitmap.
        Bundle bundle = processInputData(image);
        if (bundle == null) {
            return new VisionResult<>(200, null);
        }
        Bundle resultBundle = super.process(bundle, DETECT_WAIT_TIME);

        // A fresh PreLoadCodeResults does the conversion; the instance created at the top serves
        // only the invalid-image return.
        return new PreLoadCodeResults().convertToVisionResult(resultBundle);
    }

    /**
     * An image passes if it has a byte array or a Bitmap. Only byte-array images must also carry a
     * non-zero width and height in their metadata, because raw bytes have no size of their own.
     * For example, a 0 x 480 byte image is rejected, while a Bitmap-only image skips the metadata
     * check.
     */
    private boolean checkImageValid(VisionImage image) {
        if (image == null || (image.getByteArray() == null && image.getBitmap() == null)) {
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

    private Bundle processInputData(VisionImage inputImage) {
        Bundle inputBundle = new Bundle();
        // The function selector sent by this detector is always 0.
        inputBundle.putInt("key_preload_code_func", 0);
        // Both branches can run. If an image has a Bitmap and a byte array, the byte-array branch
        // runs second and leaves preloadCodeInputImgFormat at 1, while both inputs stay in the
        // Bundle.
        if (inputImage.getBitmap() != null) {
            inputBundle.putInt("preloadCodeInputImgFormat", 0);
            // getTargetBitmap belongs to the base class, and a null result aborts the whole
            // request.
            Bitmap targetBitmap = getTargetBitmap(inputImage);
            if (targetBitmap == null) {
                VisionLog.error(TAG, "inputBitmap getTargetBitmap is null");
                return null;
            }
            inputBundle.putParcelable("bitmap_input", targetBitmap);
            VisionLog.debug(TAG, "target bitmap is " + targetBitmap.getWidth() + " * "
                + targetBitmap.getHeight());
        }

        if (inputImage.getByteArray() != null) {
            inputBundle.putInt("preloadCodeInputImgFormat", 1);
            inputBundle.putByteArray("preloadCodeByteArrayNv21", inputImage.getByteArray());
            inputBundle.putInt("preloadCodeByteArrayWidth",
                inputImage.getMetadata().getWidth());
            inputBundle.putInt("preloadCodeByteArrayHeight",
                inputImage.getMetadata().getHeight());
            VisionLog.debug(TAG, "target image is " + inputImage.getMetadata().getWidth() + " * "
                + inputImage.getMetadata().getHeight());
        }

        return inputBundle;
    }

    /**
     * off the detector
     */
    public void close() {
        // close also refuses the main thread, but it logs a warning first and throws with no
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
