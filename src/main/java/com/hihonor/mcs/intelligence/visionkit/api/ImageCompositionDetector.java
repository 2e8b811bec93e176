/*
 * Wraps the image composition engine behind a binder client: getClient clamps the keep-alive time
 * and tags the caller's map with the business name, open connects, generalCompose or screenCompose
 * send one bitmap for cropping advice, and close releases the engine. Both compose methods follow
 * the same path: reject calls from the main thread, validate the image, run checkDetectParams,
 * build a Bundle holding the bitmap, an optional mask and a parameter parcel, and hand it to
 * process with a 5 s wait. Validation failures come back as a VisionResult with code 200 and no
 * payload, while engine replies are unpacked by CompositionResult.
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
import com.hihonor.mcs.intelligence.visionkit.data.composition.CompositionResult;
import com.hihonor.mcs.intelligence.visionkit.data.composition.CropRules;
import com.hihonor.mcs.intelligence.visionkit.data.composition.ImageCompositionParam;
import com.hihonor.mcs.intelligence.visionkit.data.composition.ScreenCompositionParam;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.util.Map;

/**
 * ImageComposition Engine Class, bound to the image_composition_engine.
 *
 */
public class ImageCompositionDetector extends VisionBinderClient {
    private static final String TAG = "ImageCompositionDetector";

    /**
     * Minimum short side, in pixels, for screenCompose: a 360x640 bitmap passes and 359x640 is
     * rejected.
     */
    private static final int SCREEN_COMPOSE_MIN_BITMAP_SIZE = 360;

    /**
     * Minimum short side for generalCompose; it is checked together with
     * IMAGE_COMPOSE_MIN_LONG_SIDE_SIZE, and both limits must hold.
     */
    private static final int IMAGE_COMPOSE_MIN_BITMAP_SIZE = 720;

    /**
     * Minimum long side for generalCompose: 720x960 passes, while 720x720 fails here even though
     * its short side is large enough.
     */
    private static final int IMAGE_COMPOSE_MIN_LONG_SIDE_SIZE = 960;

    /**
     * Upper bound applied by getClient; larger requests are lowered to 60, and values at or below
     * it pass unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private static final String DEFAULT_MODEL_VERSION = "";

    /**
     * Engine identifier shared by the base client, the ResourceInfo placed in baseBundle and the
     * getAvailability lookup.
     */
    private static final String ENGINE_NAME = "image_composition_engine";

    // 5s,The longest wait time for prepare plugin.
    private static final int PREPARE_WAIT_TIME = 5000;

    // 5s,The longest wait time for detect plugin.
    private static final int DETECT_WAIT_TIME = 5000;

    /**
     * Private, so instances come only from getClient, which has already clamped keepAliveTime and
     * stored the business name; the ResourceInfo is written into the inherited baseBundle under
     * resource_info.
     */
    private ImageCompositionDetector(Context context, int keepAliveTime, Map<Object, Object> extraInfo) {
        super(context, ENGINE_NAME, keepAliveTime, extraInfo);
        ResourceInfo info = new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION);
        baseBundle.putParcelable("resource_info", info);
    }

    /**
     * This interface is the preparation method of engine.
     */
    public static FeatureAbility getAvailability(Context context) {
        // Static query that needs no open connection; the result is only logged before it is
        // returned.
        FeatureAbility ability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability," + "code = " + ability);
        return ability;
    }

    /**
     * This interface is to create an ImageCompositionDetector.
     *
     * @param context The application context
     * @param keepAliveTime Set the task persistent time, The maximum value of this interface is 60 seconds.
     * @param businessName Service name, stored in extraInfo
     * @return ImageCompositionDetector.
     */
    public static ImageCompositionDetector getClient(Context context, int keepAliveTime, String businessName,
        Map<Object, Object> extraInfo) {
        // Rejects calls on the UI thread, as open, both compose methods and close also do.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // extraInfo must be non-null and modifiable, since the business name is written into the
        // caller's own map before it reaches the base client.
        extraInfo.put("businessName", businessName);
        return new ImageCompositionDetector(context, keepAliveTime, extraInfo);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * This interface is the connection method for creating engine.
     *
     * @return the result code of opening the engine.
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Opens with an empty request Bundle and waits at most PREPARE_WAIT_TIME ms; the returned
        // code comes straight from the base class.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * This interface is to set the cutting method for the image.
     *
     * @param visionImage input image
     * @param faceRect the face area of input image
     * @param imageMask the mask image of input image
     * @param scale the crop scaling factor
     * @param numInterest the number of interest area
     * @param cropRules the crop rules
     * @return the composition result
     */
    public VisionResult<CompositionResult> generalCompose(VisionImage visionImage, int[] faceRect, byte[] imageMask,
        String scale, int numInterest, int cropRules) {
        VisionLog.info(TAG, "start imageComposition detect");

        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Null or recycled images get code 200 rather than an exception, the same code
        // checkDetectParams returns.
        if (!BitmapUtils.checkImageValid(visionImage)) {
            VisionLog.error(TAG, "visionImage or bitmap is null or bitmap recycled");
            return new VisionResult<>(200, null);
        }
        Bitmap inputBitmap = visionImage.getBitmap();

        // false selects the general size rules (short side at least 720 and long side at least
        // 960) instead of the screen rule.
        int checkResult = checkDetectParams(inputBitmap, faceRect, imageMask, scale, false);
        if (checkResult != 0) {
            return new VisionResult<CompositionResult>(checkResult, null);
        }

        Bundle inputBundle =
            buildImageComposInputData(inputBitmap, faceRect, imageMask, scale, numInterest, cropRules);
        // Blocks for up to DETECT_WAIT_TIME ms; CompositionResult turns whatever Bundle comes back
        // into the result and its code.
        Bundle resultBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        CompositionResult result = new CompositionResult();
        return result.convertToVisionResult(resultBundle);
    }

    /**
     * This interface is to set the cutting method for the image.
     *
     * @param visionImage input image
     * @param screenCompositionParam the param of screen composition
     * @return the composition result
     */
    public VisionResult<CompositionResult> screenCompose(VisionImage visionImage,
        ScreenCompositionParam screenCompositionParam) {
        VisionLog.info(TAG, "start screenComposition detect");

        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // A null screenCompositionParam must be caught here because its getters are called right
        // below.
        if (!BitmapUtils.checkImageValid(visionImage) || screenCompositionParam == null) {
            VisionLog.error(TAG, "visionImage or screenCompositionParam is null");
            return new VisionResult<>(200, null);
        }
        Bitmap inputBitmap = visionImage.getBitmap();

        // Face rectangle, mask and scale come from the param object, and true selects the screen
        // rule of a 360-pixel short side.
        int checkResult = checkDetectParams(inputBitmap, screenCompositionParam.getFaceRect(),
            screenCompositionParam.getImageMask(), screenCompositionParam.getScale(), true);
        if (checkResult != 0) {
            return new VisionResult<CompositionResult>(checkResult, null);
        }

        // The mask is passed as its own argument because the builder clears it from the param
        // before parcelling.
        Bundle inputBundle = buildScreenComposInputData(inputBitmap,
            screenCompositionParam.getImageMask(), screenCompositionParam);
        Bundle resultBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        CompositionResult result = new CompositionResult();
        return result.convertToVisionResult(resultBundle);
    }

    /**
     * This interface is to release and disconnect the engine.
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }

        super.close(new Bundle());
    }

    private Bundle buildImageComposInputData(Bitmap inputBitmap, int[] faceRect, byte[] imageMask,
        String scale, int numInterest, int cropRules) {
        Bundle queryBundle = new Bundle();
        queryBundle.putParcelable("bitmap_input", inputBitmap);

        // An empty mask, which checkDetectParams allows, is left out with a warning; a non-empty
        // one, already checked to be width*height bytes, is handed to SharedMemoryUtil under
        // imageSegmentInputByteArray.
        if (imageMask.length > 0) {
            SharedMemoryUtil.putBytesToBundle(queryBundle, "imageSegmentInputByteArray",
                imageMask);
        } else {
            VisionLog.warn(TAG, "mask image size is < 0");
         }
        // cropRules travels inside ImageCompositionParam, while task_feature is always
        // CROP_RULES_NORMAL for this path.
        queryBundle.putParcelable("imageCompositionInputInfo",
            new ImageCompositionParam(faceRect, scale, numInterest, cropRules));
        queryBundle.putInt("task_feature", CropRules.CROP_RULES_NORMAL.getRule());
        VisionLog.debug(TAG, "getImageCompositionBundle method execute completed");
        return queryBundle;
    }

    private Bundle buildScreenComposInputData(Bitmap inputBitmap, byte[] imageMask,
        ScreenCompositionParam screenCompositionParam) {
        Bundle queryBundle = new Bundle();
        queryBundle.putParcelable("bitmap_input", inputBitmap);
        if (imageMask.length > 0) {
            SharedMemoryUtil.putBytesToBundle(queryBundle, "imageSegmentInputByteArray",
                imageMask);
        } else {
            VisionLog.warn(TAG, "mask image size is < 0");
        }

        // Clears the mask on the caller's object so the bytes travel only through the
        // shared-memory entry above; after the call the caller's ScreenCompositionParam no longer
        // holds its mask.
        screenCompositionParam.setImageMask(null);
        queryBundle.putParcelable("screenCompositionInputInfo", screenCompositionParam);
        // task_feature marks which composition task this Bundle carries: screen here, normal in
        // the general builder.
        queryBundle.putInt("task_feature", CropRules.CROP_RULES_SCREEN.getRule());
        VisionLog.debug(TAG, "getScreenCompositionBundle method execute completed");
        return queryBundle;
    }

    /**
     * Returns 0 when every check passes and 200 otherwise, logging which of the four checks
     * failed.
     */
    private int checkDetectParams(Bitmap inputBitmap, int[] faceRect, byte[] imageMask,
        String scale, boolean isCheckScreenParam) {
        // Screen requests test only the short side; general requests fail on a short side under
        // 720 or a long side under 960, so 800x900 fails on its long side.
        boolean isImageTooSmall = isCheckScreenParam
            ? Math.min(inputBitmap.getWidth(), inputBitmap.getHeight()) < SCREEN_COMPOSE_MIN_BITMAP_SIZE
            : Math.min(inputBitmap.getWidth(), inputBitmap.getHeight()) < IMAGE_COMPOSE_MIN_BITMAP_SIZE
                || Math.max(inputBitmap.getWidth(), inputBitmap.getHeight()) < IMAGE_COMPOSE_MIN_LONG_SIDE_SIZE;
        boolean isFacesEmpty = faceRect == null;
        // The mask may be empty or exactly one byte per pixel: a 1080x1920 image needs a
        // 2,073,600-byte mask, and any other non-zero length is rejected.
        boolean isMaskImageInvalid = imageMask == null
            || (imageMask.length != 0 && imageMask.length != inputBitmap.getWidth() * inputBitmap.getHeight());
        boolean isScaleEmpty = scale == null;

        if (isImageTooSmall || isFacesEmpty || isMaskImageInvalid || isScaleEmpty) {
            VisionLog.error(TAG, "checkDetectParams failed = "
                + "image: " + isImageTooSmall + "; "
                + "faces: " + isFacesEmpty + "; "
                + "maskImage: " + isMaskImageInvalid + "; "
                + "scale: " + isScaleEmpty);
            return 200;
        } else {
            return 0;
        }
    }
}
