/*
 * Client for an engine that returns one aesthetics score per image, talking to the vision service
 * over Binder through VisionBinderClient. getClient caps the keep-alive time and records the
 * business name; open readies the engine, aestheticsScore runs a request, and close releases it,
 * each refusing the main thread. A request is validated, then packed as raw bytes when they are
 * present with valid metadata, or else as a bitmap. Large byte payloads are handed over through a
 * ParcelFileDescriptor instead of inline, with the size limit taken from the engine's ability
 * Bundle when it has one. The reply's float becomes code 0 with the score, or 101 with null when
 * no score arrives.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.BundleParamsUtil;

import java.util.Map;

public class AestheticsScoreDetector extends VisionBinderClient {
    private static final String ENGINE_NAME = "aesthetics_score_engine";

    private static final String TAG = "AestheticsScoreDetector";

    /**
     * The max value of keep-alive time, the unit is MINUTES.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Used as the float -1.0f, the same sentinel later compared against the reply value.
     */
    private static final int ERROR_RESULT_CODE = -1;
    /**
     * Compared against the pixel count width × height, not the byte length. It is an instance
     * field, so a "max_byte_size" value read from the engine stays in effect for later calls on
     * this client.
     */
    private int maxByteSize = 300 * 1024;

    private AestheticsScoreDetector(Context context, int keepAliveTime, Map<Object, Object> visionOptions) {
        super(context, ENGINE_NAME, keepAliveTime, visionOptions);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility code = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + code);
        return code;
    }

    /**
     * get AestheticsScoreDetector Client
     *
     * @param context passed context
     * @param keepAliveTime the keep-alive time, the unit is MINUTES.
     *                     This parameter cannot be empty, and it cannot be large than MAX_KEEP_ALIVE_TIME.
     * @param businessName  customer key
     * @param visionOptions extra info
     * @return AestheticsScoreDetector client object
     */
    public static AestheticsScoreDetector getClient(Context context,
                                                    int keepAliveTime,
                                                    String businessName,
                                                    Map<Object, Object> visionOptions) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Values above 60 are cut to 60; lower values, including zero or negative ones, are kept.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // The options map must be non-null and mutable, since the business name is written into
        // it.
        visionOptions.put("businessName", businessName);
        return new AestheticsScoreDetector(context, keepAliveTime, visionOptions);
    }

    /**
     * AestheticsScoreDetector Open
     *
     * @return Service error info
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Opens with an empty Bundle and waits up to 5000 ms for the engine.
        return super.open(new Bundle(), 5 * 1000);
    }

    /**
     * Aesthetics Score by Service
     *
     * @param image image to detect score
     * @return detect scores
     */
    public VisionResult<Float> aestheticsScore(VisionImage image) {
        VisionLog.info(TAG, "aestheticsScore in");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (!checkImageValid(image)) {
            return new VisionResult<>(200, null);
        }
        Bundle bundle = getBundle(image);

        float scoresResult = ERROR_RESULT_CODE;
        if (bundle == null) {
            return new VisionResult<>(200, null);
        }
        if (bundle.isEmpty()) {
            return new VisionResult<>(200, null);
        }
        // Scoring allows only 1000 ms, far less than the 5000 ms given to open.
        Bundle bundleRet = super.process(bundle, 1000);

        if (bundleRet != null) {
            scoresResult = bundleRet.getFloat("aesthetics_score_output", -1.0f);
        }
        // Covers both a null reply and a reply without "aesthetics_score_output": each leaves
        // -1.0f in place and is reported as 101.
        if (scoresResult == -1.0f) {
            return new VisionResult<>(101, null);
        }
        return new VisionResult<>(0, scoresResult);
    }

    private boolean checkImageValid(VisionImage image) {
        if (image == null) {
            return false;
        }
        // Non-empty bytes take priority and are validated by their metadata size alone; a bitmap
        // is checked only when there are no usable bytes.
        if (image.getByteArray() != null && image.getByteArray().length > 0) {
            VisionImageMetadata imageMetadata = image.getMetadata();
            boolean checkParamVaild = VisionImageMetadata.checkMetadataSizeValid(imageMetadata);
            VisionLog.info(TAG, "AestheticsScore detector detectImage using plugin interface, isSizeAvailable: "
                + checkParamVaild);
            if (!checkParamVaild) {
                return false;
            }
        } else if (BitmapUtils.checkImageValid(image)) {
            VisionLog.warn(TAG, "checkImageValid success");
        } else {
            VisionLog.warn(TAG, "checkImageValid fail");
            return false;
        }
        return true;
    }

    /**
     * The byte path needs non-empty bytes and metadata that passes checkMetadataFormatValid; if
     * either fails, a bitmap is used when present. With neither, the Bundle holds only the
     * function key.
     */
    private Bundle getBundle(VisionImage image) {
        Bundle bundle = new Bundle();
        if (image == null) {
            VisionLog.info(TAG, "image is null");
            return bundle;
        }
        // Tells the engine which function to run; it is written before any image data.
        bundle.putString("input_function_key", "fun_value_aesthetics_score");
        if (image.getByteArray() != null && image.getByteArray().length > 0 &&
            VisionImageMetadata.checkMetadataFormatValid(image.getMetadata())) {
            VisionLog.info(TAG, "getByteArray in");
            byte[] data = image.getByteArray();
            if (image.getMetadata() != null) {
                bundle.putInt("origin_width", image.getMetadata().getWidth());
                bundle.putInt("origin_height", image.getMetadata().getHeight());
                bundle.putInt("bitmap_format", image.getMetadata().getFormat());
                // NV21 data is replaced by the array from nv21ToNv12, while "bitmap_format" still
                // records the caller's original format.
                if (image.getMetadata().getFormat() == ImageFormat.NV21) {
                    data = BundleParamsUtil.nv21ToNv12(image.getByteArray());
                }
                // Fetched again on every request, so the limit follows the engine's current
                // ability Bundle.
                Bundle abilityBundle = getEngineAbility();
                if (abilityBundle != null) {
                    maxByteSize = abilityBundle.getInt("max_byte_size", maxByteSize);
                }
                // With the default limit of 307200, 640 × 480 = 307200 is not greater and goes
                // inline as bytes, while 1280 × 720 = 921600 goes through a file descriptor built
                // from the same data.
                if (image.getMetadata().getWidth() * image.getMetadata().getHeight() > maxByteSize) {
                    ParcelFileDescriptor parcelFileDescriptor = BundleParamsUtil
                        .getParcelFileDescriptor(appContext, data);
                    bundle.putParcelable("parcel_file_descriptor", parcelFileDescriptor);
                } else {
                    bundle.putByteArray("input_image_byte_key", data);
                }
            }
        } else if (image.getBitmap() != null) {
            VisionLog.info(TAG, "getBitmap in");
            Bitmap bitmap = getTargetBitmap(image);
            if (bitmap == null) {
                VisionLog.error(TAG, "inputBitmap getTargetBitmap is null");
                return null;
            }
            // On this path the dimensions come from the target bitmap returned by getTargetBitmap,
            // not from the caller's original bitmap.
            bundle.putInt("origin_width", bitmap.getWidth());
            bundle.putInt("origin_height", bitmap.getHeight());
            bundle.putParcelable("input_image_key", bitmap);
        } else {
            VisionLog.info(TAG, "inputBitmap is null");
        }
        return bundle;
    }

    /**
     * AestheticsScoreDetector Close
     */
    public void close() {
        // Logs "close" only after the main-thread check has passed.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
