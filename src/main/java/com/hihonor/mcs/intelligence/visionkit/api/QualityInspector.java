/*
 * Scores image quality, either clarity or video shake, through the VisionBinderClient base class.
 * Both scoring calls share one path. They check the image with BitmapUtils, build a request Bundle
 * whose function value is 0 for clarity and 1 for shake, and pass it to the base class's process
 * call with DETECT_WAIT_TIME. ImageQuality then turns the reply into a VisionResult. Pixel data
 * comes from the image's byte array when its metadata format is 17 or 1048594, and otherwise from
 * its Bitmap, which is converted with bitmapToNv21 and then nv21ToNv12. Images above a pixel
 * threshold travel through shared memory rather than inside the Bundle.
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
import com.hihonor.mcs.intelligence.visionkit.data.qualityinspect.ImageQuality;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.BundleParamsUtil;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.util.Map;

/**
 * Delivering images to the image quality detection engine and returning quality detection results
 *
 */
public class QualityInspector extends VisionBinderClient {
    private static final String TAG = "QualityInspector";
    private static final String ENGINE_NAME = "quality_inspect_engine";
    /**
     * Pixel-count threshold of 640 * 480 = 307200; larger images are sent through shared memory.
     */
    private static final int MAX_BYTE_SIZE = 640 * 480;
    private static final int PREPARE_WAIT_TIME = 5 * 1000;
    /**
     * Each scoring call waits 1000, against 5000 for opening.
     */
    private static final int DETECT_WAIT_TIME = 1000;
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    private QualityInspector(Context context, int keepAliveTime, Map<Object, Object> initExtraInfo) {
        super(context, ENGINE_NAME, keepAliveTime, initExtraInfo);
        this.baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * Get detect availability
     *
     * @param context context
     * @return Detect availability
     */
    public static FeatureAbility getAvailability(Context context) {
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
     * @return qualityInspectorclient
     */
    public static QualityInspector getClient(Context context, int keepAliveTime, String businessName,
        Map<Object, Object> initExtraInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Keep-alive requests above 60 are cut to 60, and all others pass unchanged.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }

        // initExtraInfo must be non-null and writable, because the business name is stored into
        // the caller's map.
        initExtraInfo.put("businessName", businessName);
        return new QualityInspector(context, keepAliveTime, initExtraInfo);
    }

    /**
     * Opens the service
     *
     * @return int Open result
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * Close the service
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }

        super.close(new Bundle());
    }

    /**
     * Obtains the clarity score
     *
     * @param inputImage input image
     * @return VisionResult<ImageQuality>  Synchronization quality acquisition information
     */
    public VisionResult<ImageQuality> getVideoClarity(VisionImage inputImage) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // An invalid image and a failed Bundle build both return code 200 with a null payload.
        if (!BitmapUtils.checkImageAllValid(inputImage)) {
            return new VisionResult<>(200, null);
        }

        // Function 0 selects clarity. isLastFrame is fixed to false here, and getBundle does not
        // write it for this function.
        Bundle bundle = getBundle(inputImage, false, 0);

        if (bundle == null) {
            return new VisionResult<>(200, null);
        }

        Bundle resultBundle = super.process(bundle, DETECT_WAIT_TIME);
        return new ImageQuality().convertToVisionResult(resultBundle);
    }

    /**
     * Get video shake score
     *
     * @param inputImage  input image
     * @param isLastFrame whether this is the last frame
     * @return VisionResult<ImageQuality>  Synchronous image quality acquisition information
     */
    public VisionResult<ImageQuality> getVideoShakeScore(VisionImage inputImage, boolean isLastFrame) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        if (!BitmapUtils.checkImageAllValid(inputImage)) {
            return new VisionResult<>(200, null);
        }

        // For shake scoring, the caller's isLastFrame flag is forwarded and written as
        // "is_last_frame".
        Bundle bundle = getBundle(inputImage, isLastFrame, 1);

        if (bundle == null) {
            return new VisionResult<>(200, null);
        }

        Bundle resultBundle = super.process(bundle, DETECT_WAIT_TIME);
        return new ImageQuality().convertToVisionResult(resultBundle);
    }

    private Bundle getBundle(VisionImage visionImage, boolean isLastFrame, int imageQualityInspect) {
        Bundle bundle = new Bundle();
        byte[] byteArray;
        // A null image gives null, which both callers turn into a code 200 result.
        if (visionImage == null) {
            return null;
        }

        // 1 is the shake score run type
        if (imageQualityInspect == 1) {
            bundle.putBoolean("is_last_frame", isLastFrame);
        }

        bundle.putInt("image_quality_inspect_func", imageQualityInspect);
        // The byte-array path is taken only for a non-empty array in an accepted format; otherwise
        // a Bitmap is used if present. An image whose bytes are in another format but which also
        // has a Bitmap falls through to the Bitmap path.
        if (visionImage.getByteArray() != null && visionImage.getByteArray().length > 0
            && judgementFormat(visionImage.getMetadata())) {
            byteArray = visionImage.getByteArray();
            if (visionImage.getMetadata() != null) {
                bundle.putInt("origin_width", visionImage.getMetadata().getWidth());
                bundle.putInt("origin_height", visionImage.getMetadata().getHeight());
                // Format 17 bytes pass through nv21ToNv12 before sending, while format 1048594
                // bytes are sent unchanged.
                if (visionImage.getMetadata().getFormat() == 17) {
                    byteArray = BundleParamsUtil.nv21ToNv12(visionImage.getByteArray());
                }
                // The size test uses width times height, not the byte length. A 640 x 480 image
                // (307200) goes inline under "input_image_byte_key", while 641 x 480 (307680) goes
                // through shared memory.
                if (visionImage.getMetadata().getWidth() * visionImage.getMetadata().getHeight() > MAX_BYTE_SIZE) {
                    SharedMemoryUtil.putBytesToBundle(
                            bundle, "image_quality_share_memory", byteArray);
                } else {
                    bundle.putByteArray("input_image_byte_key", byteArray);
                }
                return bundle;
            }
        } else if (visionImage.getBitmap() != null) {
            VisionLog.info(TAG, "getBitmap in");
            // The reported origin size is that of the target bitmap from getTargetBitmap, not the
            // caller's Bitmap.
            Bitmap targetBitmap = getTargetBitmap(visionImage);
            if (targetBitmap != null) {
                bundle.putInt("origin_width", targetBitmap.getWidth());
                bundle.putInt("origin_height", targetBitmap.getHeight());
                // Bitmaps are always converted to NV21 and then passed through nv21ToNv12, so they
                // end up in the same form as format 17 byte input after conversion.
                byteArray = BundleParamsUtil.nv21ToNv12(BitmapUtils.bitmapToNv21(targetBitmap,
                    targetBitmap.getWidth(), targetBitmap.getHeight()));
                if (targetBitmap.getWidth() * targetBitmap.getHeight() > MAX_BYTE_SIZE) {
                    SharedMemoryUtil.putBytesToBundle(
                            bundle, "image_quality_share_memory", byteArray);
                } else {
                    bundle.putByteArray("input_image_byte_key", byteArray);
                }

                return bundle;
            }
        }

        // Reached when neither path yields data, such as an unaccepted format with no Bitmap, or a
        // null target bitmap.
        return null;
    }

    /**
     * Only formats 17 and 1048594 are accepted, and null metadata counts as not accepted.
     */
    private boolean judgementFormat(VisionImageMetadata visionImageMetadata) {
        if (visionImageMetadata == null) {
            return false;
        }

        return visionImageMetadata.getFormat() == 17
            || visionImageMetadata.getFormat() == 1048594;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
