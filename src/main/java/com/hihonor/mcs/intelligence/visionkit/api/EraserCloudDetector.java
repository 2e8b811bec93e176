/*
 * Client for a cloud image-eraser engine, built on VisionBinderClient and bound to the engine name
 * image_eraser_cloud_engine. A caller gets an instance through getClient, then uses open, genMask
 * or repairImage, cancel and close, each from a non-main thread. Both processing calls build one
 * input Bundle in processEraserInputData. That method checks the images and the typed values in
 * the caller's extra bundle, copies both bitmaps into shared memory, and adds sizes and flags. The
 * Bundle then goes to the inherited process with a wait time, and EraserResult converts the reply
 * into a VisionResult. repairImage chooses its wait time from the region property read at class
 * load and the per-instance IS_HONOR_ABILITY flag.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SharedMemory;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserAbilityConfig;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserType;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.VisionSharedMemoryUtil;

import java.util.Map;

public class EraserCloudDetector extends VisionBinderClient {

    /**
     * Wait passed to process by genMask. repairImage also uses it for region-CN NORMAL erasing,
     * and through SMART_REPAIR_WAIT_TIME_OVS_HONOR for flagged SMART erasing outside that region.
     */
    private static final int DETECT_WAIT_TIME = 41000;

    /**
     * Wait passed to the inherited open.
     */
    private static final int PREPARE_WAIT_TIME = 10000;

    private static final String TAG = "EraserCloudDetector";

    /**
     * The next five constants feed the wait-time choice in repairImage, one per region, flag and
     * eraser-type combination.
     */
    private static final int NORMAL_REPAIR_TIME = 71000;

    private static final int SMART_ERASER_REPAIR_WAIT_TIME = 22000;

    private static final int SMART_ERASER_REPAIR_WAIT_TIME_OVS = 51000;

    private static final int SMART_REPAIR_WAIT_TIME_OVS_HONOR = DETECT_WAIT_TIME;

    private static final int NORMAL_REPAIR_WAIT_TIME_OVS_HONOR = 61 * 1000;

    /**
     * Evaluated once when the class loads. When the region property equals "CN", repairImage takes
     * its first branch and the IS_HONOR_ABILITY flag is not consulted.
     */
    private static final boolean IS_CHINA_VERSION = "CN".equals(
        SystemPropertiesEx.get("ro.product.locale.region"));

    /**
     * Return codes of putStartAndEndPositionToInputBundle; only PUT_SUCCESS lets
     * processEraserInputData go on.
     */
    private static final int PUT_FAILED = -1;

    private static final String ENGINE_NAME = "image_eraser_cloud_engine";

    private static final int PUT_SUCCESS = 0;

    /**
     * Upper bound applied in getClient, so a request of 120 becomes 60; smaller values, negative
     * ones included, pass through unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Prefix for the log messages about bad bundle values; its trailing space separates it from
     * the text that follows.
     */
    private static final String BUNDLE_KEY = "bundle key ";

    /**
     * startPosition key
     */
    public static final String START_POS = "eraser_start_pos";

    /**
     * endPosition key
     */
    public static final String END_POS = "eraser_end_pos";

    /**
     * client session id
     */
    public static final String CLIENT_SESSION_ID = "eraser_client_session_id";

    /**
     * Image security level
     */
    public static final String IMAGE_SEC_TYPE = "eraser_image_sec_type";

    /**
     * LABEL_RATE
     */
    public static final String SEX_LABEL_RATE = "eraser_sex_label_rate";

    /**
     * ERASER_FOREGROUND
     */
    public static final String ERASER_FOREGROUND = "eraser_foreground_label";

    /**
     * ERASER_BACKGROUND
     */
    public static final String ERASER_BACKGROUND = "eraser_background_label";

    /**
     * the body position information of the third-party mask model
     */
    public static final String CORP_IMAGE_START_POSITION = "eraser_corp_image_start_position";

    /**
     * the mask type of the third-party mask model
     */
    public static final String MASK_TYPE = "eraser_mask_type";

    /**
     * the mask_content of the third-party mask model
     */
    public static final String HUMAN_MASK = "human_mask";

    /**
     * ERASER_BODY_EDIT
     */
    public static final String ERASER_BODY_EDIT = "eraser_body_edit";

    /**
     * SERVICE_PROVIDER_TYPE
     */
    public static final String SERVICE_PROVIDER_TYPE = "service_provider_type";

    /**
     * Model version sent with the ResourceInfo that the constructor places in baseBundle.
     */
    private static final String DEFAULT_MODEL_VERSION = "";
    // 是否为荣耀能力
    private boolean IS_HONOR_ABILITY;

    /**
     * Private, so instances come only from getClient. The ResourceInfo is added to the inherited
     * baseBundle after the super constructor has run.
     */
    private EraserCloudDetector(Context context, int keepAliveTime, Map<Object, Object> param) {
        super(context, ENGINE_NAME, keepAliveTime, param);
        baseBundle.putParcelable("resource_info",
            new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION));
        // Read once per instance from the same map that getClient filled; repairImage consults it
        // only outside region CN.
        IS_HONOR_ABILITY = EraserAbilityConfig.isHonorAbility(param);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * getAvailability
     *
     * @param context Process context
     */
    public static FeatureAbility getAvailability(Context context) {
        // Availability is looked up by engine name alone and, unlike the other public methods, has
        // no main-thread check.
        FeatureAbility code = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + code);
        return code;
    }

    /**
     * EraserCloudDetector
     *
     * @param context Process context
     */
    public static EraserCloudDetector getClient(Context context, int keepAliveTime,
        String businessName, Map<Object, Object> extraInfo) {
        // getClient and every public instance method throw IllegalThreadStateException when called
        // on the main thread.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // Writes into the caller's own map, so the caller's extraInfo gains a businessName entry;
        // a null map fails here with a NullPointerException.
        extraInfo.put("businessName", businessName);
        return new EraserCloudDetector(context, keepAliveTime, extraInfo);
    }

    /**
     * open
     *
     * @return open client code
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Opens with an empty Bundle and the PREPARE_WAIT_TIME wait.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * genMask
     *
     * @param image    image
     * @param mask     mask
     * @param eraType  eraType
     * @param extra    extra
     * @return VisionResult
     */
    public VisionResult<EraserResult> genMask(VisionImage image, VisionImage mask,
        EraserType eraType, Bundle extra) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Function 0 selects mask generation, which requires the start and end points in extra.
        Bundle input = processEraserInputData(image, mask, eraType, 0, extra);
        if (input == null) {
            // 3001 is returned for every failure in input preparation; the specific reason appears
            // only in the log.
            return new VisionResult<>(3001, null);
        }
        Bundle res = super.process(input, DETECT_WAIT_TIME);
        // A fresh EraserResult converts the raw reply Bundle into the typed result.
        return new EraserResult().convertToVisionResult(res);
    }

    /**
     * repairImage
     *
     * @param image    original image
     * @param mask     mask
     * @param eraType  eraType
     * @param extra    extra
     * @return VisionResult
     */
    public VisionResult<EraserResult> repairImage(VisionImage image, VisionImage mask,
        EraserType eraType, Bundle extra) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        int waitTime;
        // Function 1 selects repair; for SMART it requires the body-edit, crop-position, mask-type
        // and human-mask values.
        Bundle input = processEraserInputData(image, mask, eraType, 1, extra);
        if (input == null) {
            return new VisionResult<>(3001, null);
        }
        // Worked cases: region CN with SMART waits 22000; outside CN with the flag set and NORMAL
        // waits 61000; outside CN without the flag and SMART waits 51000.
        if (IS_CHINA_VERSION) {
            waitTime = eraType == EraserType.SMART ? SMART_ERASER_REPAIR_WAIT_TIME : DETECT_WAIT_TIME;
        } else if (IS_HONOR_ABILITY) {
            waitTime = eraType == EraserType.SMART
                ? SMART_REPAIR_WAIT_TIME_OVS_HONOR : NORMAL_REPAIR_WAIT_TIME_OVS_HONOR;
        } else {
            waitTime = eraType == EraserType.SMART ? SMART_ERASER_REPAIR_WAIT_TIME_OVS : NORMAL_REPAIR_TIME;
        }
        Bundle res = super.process(input, waitTime);
        return new EraserResult().convertToVisionResult(res);
    }

    /**
     * cancel
     */
    public void cancel() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Cancellation carries no parameters, only an empty Bundle.
        super.cancel(new Bundle());
    }

    /**
     * close
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        // Closes with an empty Bundle; this class adds nothing beyond the log line.
        super.close(new Bundle());
    }

    /**
     * Accepts only a bitmap that passes checkImageValid and uses ARGB_8888, so an RGB_565 bitmap
     * is rejected. The format failure is logged at info level rather than error.
     */
    private boolean isImageFormatValid(Bitmap source) {
        if (!BitmapUtils.checkImageValid(source)) {
            VisionLog.error(TAG, "bitmap is invalid when check bitmap format");
            return false;
        }
        Bitmap.Config config = source.getConfig();
        if (config != Bitmap.Config.ARGB_8888) {
            VisionLog.info(TAG, "bitmap format is invalid when check bitmap format");
            return false;
        }
        return true;
    }

    /**
     * processEraserInputData
     *
     * @param image    image
     * @param mask     mask
     * @param eraType  eraType
     * @param function function
     * @param extra    extra
     * @return Bundle
     */
    private Bundle processEraserInputData(VisionImage image, VisionImage mask, EraserType eraType,
                                          int function, Bundle extra) {
        // Checks run in a fixed order and stop at the first failure. Generic checks come first,
        // then IMAGE_SEC_TYPE must be an Integer and SEX_LABEL_RATE a Float; a Double rate fails
        // the instanceof test.
        if (!isInputParamsValid(image, mask, eraType, function, extra)) {
            return null;
        }
        Object imageSecTypeObj = extra.get(IMAGE_SEC_TYPE);
        if (!(imageSecTypeObj instanceof Integer)) {
            VisionLog.error(TAG,
                BUNDLE_KEY + "IMAGE_SEC_TYPE type is invalid when processEraserInputData");
            return null;
        }
        int imageSecType = (int) imageSecTypeObj;

        Object sexLabelRateObj = extra.get(SEX_LABEL_RATE);
        if (!(sexLabelRateObj instanceof Float)) {
            VisionLog.error(TAG,
                BUNDLE_KEY + "SEX_LABEL_RATE type is invalid when processEraserInputData");
            return null;
        }
        float sexLabelRate = (float) sexLabelRateObj;
        VisionLog.info(TAG, "imageSecType:" + imageSecType + ",sexLabelRate:" + sexLabelRate
            + ",eraserType:" + eraType + "when processEraserInputData");
        Bundle input = new Bundle();
        // Foreground and background labels are optional and are sent as empty strings when absent.
        input.putString(ERASER_FOREGROUND, extra.getString(ERASER_FOREGROUND, ""));
        input.putString(ERASER_BACKGROUND, extra.getString(ERASER_BACKGROUND, ""));
        // Only genMask needs the start and end points; repair skips this step entirely.
        if (function == 0 && putStartAndEndPositionToInputBundle(extra, input) != PUT_SUCCESS) {
            return null;
        }
        // Only SMART repair needs these values, and any one missing or of the wrong type rejects
        // the whole request.
        if (function == 1 && eraType == EraserType.SMART) {
            Object hasEditedObj = extra.get(ERASER_BODY_EDIT);
            if (!(hasEditedObj instanceof Boolean)) {
                VisionLog.error(TAG,
                    BUNDLE_KEY + ERASER_BODY_EDIT + " type is invalid when processEraserInputData");
                return null;
            }
            boolean hasEdited = (boolean) hasEditedObj;
            input.putBoolean(ERASER_BODY_EDIT, hasEdited);
            Point corpImagePosition = getPointFromBundle(extra, CORP_IMAGE_START_POSITION);
            if (corpImagePosition == null) {
                return null;
            }
            VisionLog.info(TAG, "corpImagePosition:" + corpImagePosition.toString());
            input.putParcelable(CORP_IMAGE_START_POSITION, corpImagePosition);
            Object maskType = extra.get(MASK_TYPE);
            if (!(maskType instanceof Integer)) {
                VisionLog.error(TAG,
                        BUNDLE_KEY + MASK_TYPE + " type is invalid when getPointFromBundle");
                return null;
            }
            input.putInt(MASK_TYPE, (int) maskType);

            byte[] humanMarks = extra.getByteArray(HUMAN_MASK);
            if (humanMarks == null || humanMarks.length == 0) {
                VisionLog.error(TAG, "human mask is empty");
                return null;
            }
            // The human-mask bytes are placed in shared memory and referenced from input. The
            // shared-memory name includes input.hashCode(), and the bundle key is fixed.
            SharedMemory humanSM = VisionSharedMemoryUtil.putBytesToBundle(input,
                    "eraser_result_human_mask_key" + input.hashCode(),
                    "eraser_result_human_mask_key", humanMarks);
            if (humanSM == null) {
                VisionLog.error(TAG, "humanSM is invalid when processEraserInputData");
                return null;
            }
        }
        // Both bitmaps are converted into shared memory and referenced from input; if either
        // conversion returns null the whole input is discarded.
        SharedMemory sharedMemoryImage = VisionSharedMemoryUtil.convertBitmapToBytesAndPutToBundle(
            input, image.getBitmap(), "eraser_cloud_client_image", false);
        SharedMemory sharedMemoryMask = VisionSharedMemoryUtil.convertBitmapToBytesAndPutToBundle(
            input, mask.getBitmap(), "eraser_cloud_client_mask", false);
        if (sharedMemoryImage == null || sharedMemoryMask == null) {
            VisionLog.error(TAG,
                "sharedMemoryImage or sharedMemoryMask is invalid when processEraserInputData");
            return null;
        }
        // A missing session id only logs a warning, and the null or empty value is still put into
        // the bundle.
        String clientSessionId = extra.getString(CLIENT_SESSION_ID);
        if (TextUtils.isEmpty(clientSessionId)) {
            VisionLog.warn(TAG, "clientSessionId is empty");
        }
        input.putInt("eraser_engine_function", function);
        input.putInt("eraser_type", eraType.getIndex());
        input.putString(CLIENT_SESSION_ID, clientSessionId);
        // Mask and image sizes are sent separately because no check here requires them to match.
        input.putInt("eraser_cloud_client_mask_width", mask.getBitmap().getWidth());
        input.putInt("eraser_cloud_client_mask_height", mask.getBitmap().getHeight());
        input.putInt("origin_width", image.getBitmap().getWidth());
        input.putInt("origin_height", image.getBitmap().getHeight());
        // These literal keys equal the values of IMAGE_SEC_TYPE and SEX_LABEL_RATE, so the checked
        // values travel under the same keys the caller used.
        input.putInt("eraser_image_sec_type", imageSecType);
        input.putFloat("eraser_sex_label_rate", sexLabelRate);
        return input;
    }

    private int putStartAndEndPositionToInputBundle(Bundle extra, Bundle input) {
        // Both points are read before the test, so a missing start and a missing end each log
        // their own error.
        Point startPosition = getPointFromBundle(extra, START_POS);
        Point endPosition = getPointFromBundle(extra, END_POS);
        if (startPosition != null && endPosition != null) {
            VisionLog.info(TAG, " startPosition:" + startPosition.toString() + " endPosition:" + endPosition.toString());
            input.putParcelable(START_POS, startPosition);
            input.putParcelable(END_POS, endPosition);
        } else {
            VisionLog.error(TAG, " startPosition or endPosition is invalid when processEraserInputData");
            return PUT_FAILED;
        }
        return PUT_SUCCESS;
    }

    /**
     * isInputParamsValid
     *
     * @param image        image
     * @param mask         mask
     * @param eraType      eraType
     * @param eraFunction  eraFunction
     * @param bundle       bundle
     * @return boolean
     */
    private boolean isInputParamsValid(VisionImage image, VisionImage mask, EraserType eraType,
        int eraFunction, Bundle bundle) {
        // A null extra is rejected first, which lets processEraserInputData read extra afterwards
        // without a null check.
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is invalid when isInputParamsValid");
            return false;
        }
        if (eraType == null) {
            VisionLog.error(TAG, "eraserType is invalid when isInputParamsValid");
            return false;
        }
        if (isInputImageInvalid(image, mask)) {
            VisionLog.error(TAG, "image is mask is invalid when isInputParamsValid");
            return false;
        }
        // Callers in this class pass only the literals 0 and 1; any other value is rejected.
        if (eraFunction != 1 && eraFunction != 0) {
            VisionLog.error(TAG, "eraserFunc is invalid when isInputParamsValid");
            return false;
        }
        // Any EraserType other than SMART and NORMAL is rejected, so the wait-time choice in
        // repairImage only sees those two.
        if (eraType != EraserType.SMART && eraType != EraserType.NORMAL) {
            VisionLog.error(TAG, "eraserType is invalid when isInputParamsValid");
            return false;
        }
        return true;
    }

    /**
     * Returns true when the inputs are invalid. The caller rejects the request on true. Only the
     * image must be ARGB_8888; the mask gets only the generic validity check.
     */
    private boolean isInputImageInvalid(VisionImage image, VisionImage mask) {
        // Short-circuit order matters: image.getBitmap() is reached only after
        // checkImageValid(image) has passed.
        return !BitmapUtils.checkImageValid(image) || !isImageFormatValid(image.getBitmap())
            || !BitmapUtils.checkImageValid(mask);
    }

    /**
     * Returns the value only when it is a Point. An absent key gives null from bundle.get, which
     * fails instanceof and is logged as an invalid type.
     */
    private Point getPointFromBundle(Bundle bundle, String key) {
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is invalid when getPointFromBundle");
            return null;
        }
        Object objPoint = bundle.get(key);
        if (!(objPoint instanceof Point)) {
            VisionLog.error(TAG, BUNDLE_KEY + key + " type is invalid when getPointFromBundle");
            return null;
        }
        return (Point) objPoint;
    }
}
