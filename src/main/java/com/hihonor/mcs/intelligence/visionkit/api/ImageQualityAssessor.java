/*
 * Wraps an image quality assessment service reached through VisionBinderClient, backed by one of
 * two engines: the newer image_quality_engine or the older quality_inspect_engine. getClient picks
 * the engine from its reported availability. open() checks availability again and clears
 * isOldAbility only when the new engine is supported. imageQualityAssess turns a VisionImage into
 * a request Bundle whose keys and pixel layout depend on that flag. It then calls process() and
 * maps the reply into ImageQualityInfo. Because isOldAbility starts true, open() has to run before
 * imageQualityAssess for new-engine encoding to be chosen.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagequality.ImageQualityInfo;
import com.hihonor.mcs.intelligence.visionkit.data.qualityinspect.ImageQuality;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.BundleParamsUtil;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.util.Locale;
import java.util.Map;

/**
 * ImageQualityAssessor class
 *
 */
public class ImageQualityAssessor extends VisionBinderClient {
    private static final String TAG = "ImageQualityAssessor";

    /**
     * Model-name key used to read the new engine's version; only consulted when the new engine
     * reports SUPPORT.
     */
    private static final String MODEL_VERSION_KEY = "image_quality_model_version";

    /**
     * Version sent inside the ResourceInfo that every constructed client puts in baseBundle.
     */
    private static final String DEFAULT_MODEL_VERSION = "";

    /**
     * image_quality_engine
     */
    private static final String ENGINE_NAME = "image_quality_engine";

    /**
     * quality_inspect_engine
     */
    private static final String OLD_ENGINE_NAME = "quality_inspect_engine";

    /**
     * 001.001.000
     */
    private static final String OLD_MODEL_VERSION = "001.001.000";


    /**
     * Wait value handed to process() for each assessment request.
     */
    private static final int DETECT_WAIT_TIME = 5000;

    /**
     * Wait value handed to open() when preparing the engine.
     */
    private static final int PREPARE_WAIT_TIME = 5000;

    /**
     * Upper cap for keepAliveMin in getClient; smaller values, including zero or negatives, pass
     * through unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * old inspect func
     */
    private static final int IMAGE_QUALITY_INSPECT_FUNC = 0;

    /**
     * pixel count above which the image bytes are passed through shared memory
     */
    private static final int MAX_BYTE_SIZE = 300 * 1024;

    /**
     * max edge length accepted by the new ability without the stricter aspect ratio limit
     */
    private static final int MAX_EDGE_LENGTH = 5000;

    /**
     * aspect ratio limit for images with an edge longer than MAX_EDGE_LENGTH
     */
    private static final int LONG_EDGE_SCALE = 3;

    /**
     * aspect ratio limit for all images of the new ability
     */
    private static final int SHORT_EDGE_SCALE = 5;


    /**
     * Instances come from getClient, which passes the chosen engine name; that same name is
     * recorded in the resource_info parcelable on the inherited baseBundle.
     */
    protected ImageQualityAssessor(Context context, String engineName, int time, Map<Object, Object> additionalInfo) {
        super(context, engineName, time, additionalInfo);
        baseBundle.putParcelable("resource_info", new ResourceInfo(engineName, DEFAULT_MODEL_VERSION));
    }

    /**
     * true while the old quality inspect engine is used
     */
    private boolean isOldAbility = true;

    /**
     * getAvailability
     *
     **/
    public static FeatureAbility getAvailability(Context context) {
        // The new engine is returned only when it reports SUPPORT; any other status falls through
        // to the old engine's status, which is returned as is, even if that is also unsupported.
        FeatureAbility status = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability, code = " + status);
        if (status == FeatureAbility.SUPPORT) {
            return status;
        } else {
            FeatureAbility oldAbility = EngineInfoUtil.getAvailability(context, OLD_ENGINE_NAME);
            VisionLog.info(TAG, "Latest algo ability not support, old ability: " + oldAbility);
            return oldAbility;
        }
    }

    /**
     * getModelVersion
     *
     **/
    public static String getModelVersion(Context context) {
        // Reports the fixed old version whenever the new engine is not SUPPORT, without checking
        // whether the old engine is available either.
        FeatureAbility status = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability, code = " + status);
        if (status == FeatureAbility.SUPPORT) {
            return EngineInfoUtil.getModelVersionFromModelName(context, MODEL_VERSION_KEY);
        }
        return OLD_MODEL_VERSION;
    }


    /**
     * getClient
     *
     * @param context      context
     * @param keepAliveMin keepAliveMin
     * @param info         business name
     * @param infoMap      additionalInfo
     * @return ImageQualityAssessor
     **/
    public static ImageQualityAssessor getClient(Context context,
                                                 int keepAliveMin,
                                                 String info,
                                                 Map<Object, Object> infoMap) {
        // Every public instance entry point and getClient refuse to run on the main thread,
        // because the binder calls block for up to their wait values.
        if (isMainThread()){
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Example: keepAliveMin 90 becomes 60, while 30 stays 30.
        int time = keepAliveMin;
        if (keepAliveMin > MAX_KEEP_ALIVE_TIME) {
            time = MAX_KEEP_ALIVE_TIME;
        }
        // Writes into the caller's map, so infoMap must be non-null and mutable; the same map
        // becomes the client's additionalInfo.
        infoMap.put("businessName", info);
        FeatureAbility status = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        if (status == FeatureAbility.SUPPORT) {
            VisionLog.info(TAG, "image quality support, return qualityAssessor");
            // serviceNameKey is only added for the new engine; the old-engine client is built
            // without it.
            infoMap.put("serviceNameKey", ServiceManager.VisionSubService.VISION_QUALITY_SERVICE);
            return new ImageQualityAssessor(context, ENGINE_NAME, time, infoMap);
        } else {
            VisionLog.info(TAG, "quality inspector support, return qualityInspector");
            return new ImageQualityAssessor(context, OLD_ENGINE_NAME, time, infoMap);
        }
    }

    /**
     * open
     **/
    public int open() {
        if (isMainThread()){
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // This is the only place isOldAbility changes, and it only ever goes from true to false.
        FeatureAbility status = EngineInfoUtil.getAvailability(appContext, ENGINE_NAME);
        if (status == FeatureAbility.SUPPORT) {
            VisionLog.info(TAG, "new ability is support");
            isOldAbility = false;
        }
        Bundle data = new Bundle();
        VisionLog.debug(TAG, "image quality start to prepare");
        return super.open(data, PREPARE_WAIT_TIME);
    }

    /**
     * close
     **/
    public void close() {
        if (isMainThread()){
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close image quality assess");
        super.close(new Bundle());
    }

    /**
     * process data
     **/
    public VisionResult<ImageQualityInfo> imageQualityAssess(VisionImage visionImage) {
        VisionLog.debug(TAG, "start image quality assess");
        if (isMainThread()){
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Invalid input and an unencodable image both yield result code 200 with a null payload,
        // before any binder call is made.
        if (!BitmapUtils.checkImageAllValid(visionImage)) {
            VisionLog.error(TAG, "input data is invalid");
            return new VisionResult<ImageQualityInfo>(200, null);
        }
        Bundle input = getBundle(visionImage);
        // Every failure path in getBundle and its helpers returns before adding any key, so an
        // empty bundle reliably signals rejected input.
        if (input.isEmpty()) {
            VisionLog.error(TAG, "input data can not trans to bundle");
            return new VisionResult<ImageQualityInfo>(200, null);
        }
        VisionLog.debug(TAG, "start to process");
        Bundle output = super.process(input, DETECT_WAIT_TIME);
        // The old engine's reply is parsed with the old ImageQuality model first and then
        // reshaped, so callers always receive ImageQualityInfo.
        if (isOldAbility) {
            VisionLog.debug(TAG, "use qualityInspector, convert data to ImageQualityInfo");
            return convertOldToNew(new ImageQuality().convertToVisionResult(output));
        }
        // new ability
        return new ImageQualityInfo().convertToVisionResult(output);
    }

    private Bundle getBundle(VisionImage visionImage) {
        Bundle bundle = new Bundle();
        if (visionImage == null) {
            return bundle;
        }
        // When a usable bitmap is present it takes priority, and the byte array is ignored even if
        // it is also set.
        if (visionImage.getBitmap() != null
                && visionImage.getBitmap().getHeight() >= 0
                && visionImage.getBitmap().getWidth() >= 0
                && !visionImage.getBitmap().isRecycled()) {
            // bitmap first
            putBitmapToBundle(bundle, visionImage);
        } else {
            // The byte path needs a non-empty array plus metadata whose format is NV21 or 1048594;
            // anything else leaves the bundle empty.
            if (visionImage.getByteArray() != null && visionImage.getByteArray().length > 0
                    && judgementFormat(visionImage.getMetadata())) {
                putByteArrayToBundle(bundle, visionImage);
            } else {
                VisionLog.error(TAG, "input can not get");
            }
        }
        return bundle;
    }

    /**
     * The new engine receives the bitmap object directly, but only if it passes the aspect-ratio
     * check. The old engine instead gets converted NV12 bytes, and requests carry the inspect
     * function marker.
     */
    private void putBitmapToBundle(Bundle bundle, VisionImage visionImage) {
        int originWidth = visionImage.getBitmap().getWidth();
        int originHeight = visionImage.getBitmap().getHeight();
        if (!isOldAbility && checkImageValid(originWidth, originHeight)) {
            VisionLog.debug(TAG, String.format(Locale.ENGLISH, "new quality, input format bitmap, width: [%d], height: [%d]",
                    originWidth, originHeight));
            bundle.putParcelable("bitmap_input", visionImage.getBitmap());
        } else {
            // use old ability
            if (!isOldAbility) {
                // new ability but params invalid
                VisionLog.error(TAG, "new quality, but input invalid");
                // A new-engine bitmap that fails checkImageValid is not retried on the old path;
                // the bundle stays empty and the caller gets code 200.
                return;
            } else {
                // old ability
                Bitmap bitmap = getTargetBitmap(visionImage);
                // Dimensions are re-read from the bitmap returned by getTargetBitmap, so the
                // reported origin size matches the bytes actually sent.
                if (!BitmapUtils.checkImageValid(bitmap)) {
                    VisionLog.error(TAG, "old quality, input invalid");
                    return;
                }
                originWidth = bitmap.getWidth();
                originHeight = bitmap.getHeight();
                VisionLog.debug(TAG, String.format(Locale.ENGLISH, "old quality, input format bitmap, width: [%d], height: [%d]",
                        originWidth, originHeight));
                final byte[] inputBuffer = BundleParamsUtil.nv21ToNv12(
                        BitmapUtils.bitmapToNv21(bitmap, originWidth, originHeight));
                // The threshold compares pixel count, not buffer length. Example: 640x480 = 307200
                // is not above 300*1024, so the bytes go inline; 641x480 = 307680 goes through
                // shared memory.
                if (originWidth * originHeight > MAX_BYTE_SIZE) {
                    SharedMemoryUtil.putBytesToBundle(bundle, "image_quality_share_memory", inputBuffer);
                } else {
                    bundle.putByteArray("input_image_byte_key", inputBuffer);
                }
                bundle.putInt("image_quality_inspect_func", IMAGE_QUALITY_INSPECT_FUNC);
            }
        }
        // Reached only after a successful branch, so width and height accompany either the
        // new-engine bitmap or the old-engine bytes.
        bundle.putInt("origin_width", originWidth);
        bundle.putInt("origin_height", originHeight);
    }



    /**
     * Width and height come from metadata rather than the buffer; the buffer is assumed to match
     * them, and it is passed on by the same pixel-count threshold as the bitmap path.
     */
    private void putByteArrayToBundle(Bundle bundle, VisionImage visionImage) {
        int width = visionImage.getMetadata().getWidth();
        int height = visionImage.getMetadata().getHeight();
        byte[] inputBuffer = visionImage.getByteArray();
        // The old path is taken for the old engine, and also when the new engine is active but the
        // size check fails; in that second case the else branch below rejects it.
        if (visionImage.getMetadata() == null || isOldAbility || !checkImageValid(width, height)) {
            // use old ability
            if (visionImage.getMetadata() != null && isOldAbility) {
                // For the old engine only NV21 input is reordered; format 1048594 bytes are sent
                // as given.
                if (visionImage.getMetadata().getFormat() == ImageFormat.NV21) {
                    // nv21 to nv12
                    inputBuffer = BundleParamsUtil.nv21ToNv12(inputBuffer);
                }
                bundle.putInt("image_quality_inspect_func", IMAGE_QUALITY_INSPECT_FUNC);
            } else {
                VisionLog.error(TAG, "input format is byte, but metadata or scale is illegal");
                return;
            }
        } else {
            // use new ability
            if (visionImage.getMetadata().getFormat() == 1048594) {
                // nv12 to nv21
                final byte[] inputNV21 = new byte[Double.valueOf(width * height * 1.5).intValue()];
                BundleParamsUtil.nV12ToNV21(inputBuffer, inputNV21, width, height);
                inputBuffer = inputNV21;
            }
        }
        // Uses the same pixel threshold as the bitmap path, e.g. 1000x800 = 800000 goes through
        // shared memory.
        if (width * height > MAX_BYTE_SIZE) {
            SharedMemoryUtil.putBytesToBundle(bundle, "image_quality_share_memory", inputBuffer);
        } else {
            bundle.putByteArray("input_image_byte_key", inputBuffer);
        }
        bundle.putInt("origin_width", width);
        bundle.putInt("origin_height", height);
    }

    /**
     * new algo supports images with both edges up to 5000 or an aspect ratio up to 3,
     * and in any case an aspect ratio up to 5
     */
    private boolean checkImageValid(int width, int height) {
        // Ratios use integer division, which truncates. Example: 6000x1500 has an edge over 5000
        // and 6000/1500 = 4 > 3, so it fails. 4000x900 gives 4, which is at most 5, so it passes.
        // 5999x1000 also passes because 5999/1000 truncates to 5.
        if (width > MAX_EDGE_LENGTH || height > MAX_EDGE_LENGTH) {
            if (width / height > LONG_EDGE_SCALE || height / width > LONG_EDGE_SCALE) {
                return false;
            }
        }
        // scale test
        if (width / height > SHORT_EDGE_SCALE || height / width > SHORT_EDGE_SCALE) {
            return false;
        }
        return true;
    }


    /**
     * Same format rule as the byte path uses; null metadata is treated as unsupported instead of
     * throwing.
     */
    private boolean judgementFormat(VisionImageMetadata metadata) {
        if (metadata == null) {
            return false;
        }
        return metadata.getFormat() == ImageFormat.NV21
                || metadata.getFormat() == 1048594;
    }

    /**
     * A null reply maps to code 101, and a missing result or non-zero code keeps the old code;
     * both carry an empty ImageQualityInfo. On success the old clarity value becomes the score and
     * code 0 is kept.
     */
    private VisionResult<ImageQualityInfo> convertOldToNew(VisionResult<ImageQuality> imageQuality) {
        ImageQualityInfo imageQualityInfo = new ImageQualityInfo();
        if (imageQuality == null) {
            VisionLog.error(TAG, "image quality return null");
            return new VisionResult<ImageQualityInfo>(101, new ImageQualityInfo());
        }
        if (imageQuality.getResult() == null
                || imageQuality.getResultCode() != 0) {
            VisionLog.error(TAG, "qualityInspector result error");
            return new VisionResult<ImageQualityInfo>(imageQuality.getResultCode(), new ImageQualityInfo());
        }
        imageQualityInfo.setScore(imageQuality.getResult().getClarity());
        return new VisionResult<ImageQualityInfo>(imageQuality.getResultCode(), imageQualityInfo);
    }

    /**
     * Returns the same tag this class uses for its own log calls.
     */
    @Override
    protected String getTag() {
        return TAG;
    }
}
