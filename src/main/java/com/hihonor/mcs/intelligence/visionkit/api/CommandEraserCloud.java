/*
 * A client for a cloud erasing engine, reached through VisionBinderClient. getClient builds an
 * instance, open loads the engine, and erase, genMask and repair each send one request; cancel and
 * close end work. Each of the three request methods validates its inputs, packs the image and
 * masks into SharedMemory segments inside a request Bundle, and calls process with
 * DETECT_WAIT_TIME. It then releases those segments and turns the output Bundle into a
 * VisionResult through EraserResult. Every public method except getAvailability throws
 * IllegalThreadStateException when called on the main thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SharedMemory;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserType;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser.MainCharacterRect;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.VisionSharedMemoryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandEraserCloud extends VisionBinderClient {
    /**
     * Wait value that open passes to the base open call when loading the engine.
     */
    private static final int PREPARE_WAIT_TIME = 10000;
    /**
     * Wait value that erase, genMask and repair pass to the base process call.
     */
    private static final int DETECT_WAIT_TIME = 41000;
    /**
     * Upper cap applied to keepAliveTime in getClient; smaller values, including zero or
     * negatives, pass through unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    private static final String TAG = "CommandEraserCloud";
    private static final String ENGINE_NAME = "command_eraser_cloud_engine";

    /**
     * 客户端生成的sessionId
     */
    public static final String CLIENT_SESSION_ID = "clientSessionId";

    /**
     * 图片敏感类型
     */
    public static final String IMAGE_SEC_TYPE = "eraser_image_sec_type";

    /**
     * sexLabelRate
     */
    public static final String SEX_LABEL_RATE = "eraser_sex_label_rate";

    /**
     * 主体的个数
     */
    public static final String MAIN_CHARACTER_NUM = "main_character_num";

    /**
     * 主体包围框list
     */
    public static final String MAIN_CHARACTER_RECT_LIST = "main_character_rect_list";

    /**
     * Stores the authorization flag in baseBundle, which is inherited from VisionBinderClient,
     * next to the engine name and keep-alive time given to the base constructor.
     */
    private CommandEraserCloud(Context context, boolean isAuthorization, int keepAliveTime, Map<Object, Object> extraInfo) {
        super(context, ENGINE_NAME, keepAliveTime, extraInfo);
        this.baseBundle.putBoolean("isAuthorization", isAuthorization);
    }

    /**
     * 获取引擎可用性
     * @param context 上下文
     * @return 可用性
     */
    public static FeatureAbility getAvailability(Context context) {
        // Availability is looked up by ENGINE_NAME alone, so no instance or open call is needed
        // before asking.
        FeatureAbility featureAbility = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + featureAbility);
        return featureAbility;
    }

    /**
     * 获取实例
     * @param context 上下文
     * @param keepAliveTime 保活时间
     * @param businessName 业务名
     * @param extraInfo 额外信息
     * @return client实例
     */
    public static CommandEraserCloud getClient(Context context, int keepAliveTime, String businessName, Map<Object, Object> extraInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Clamps the keep-alive time: a request of 90 becomes 60, while 30 stays 30.
        int tempKeepAliveTime = keepAliveTime > MAX_KEEP_ALIVE_TIME ? MAX_KEEP_ALIVE_TIME : keepAliveTime;
        boolean isAuthorization = false;
        if (extraInfo != null && extraInfo.containsKey("isAuthorization")) {
            // Only a real Boolean value counts; a value such as the string "true" leaves
            // isAuthorization false.
            Object authorizationValue = extraInfo.getOrDefault("isAuthorization", false);
            if (authorizationValue instanceof Boolean) {
                isAuthorization = (boolean) authorizationValue;
            }
        }
        // A null extraInfo is replaced by a new map before businessName is written; a non-null map
        // must be mutable.
        if (extraInfo == null) {
            extraInfo = new HashMap<>();
        }
        // Any caller-supplied "businessName" entry in extraInfo is overwritten with the
        // businessName parameter.
        extraInfo.put("businessName", businessName);
        return new CommandEraserCloud(context, isAuthorization, tempKeepAliveTime, extraInfo);
    }

    /**
     * 加载引擎
     * @return errorCode
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Sends an empty Bundle. Engine loading waits with PREPARE_WAIT_TIME rather than the
        // longer request wait.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * 一指消(特定类型消除)
     * @param image 输入图
     * @param mask mask
     * @param eraserType 消除类型
     * @param clientExtraBundle 额外参数
     * @return visionResult
     */
    public VisionResult<EraserResult> erase(VisionImage image, VisionImage mask,
                                            EraserType eraserType, Bundle clientExtraBundle) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // A null result covers every validation or shared-memory failure. The builder has already
        // released any segment it created, so nothing is leaked on this path.
        Bundle bundle = processInputData(image, mask, eraserType, clientExtraBundle);
        if (bundle == null) {
            return new VisionResult<>(3001, null);
        }
        // Marks the request with function value 0, under a key different from the one genMask and
        // repair use.
        bundle.putInt("command_eraser_engine_function", 0);

        // The builder returns only the Bundle, so the segments are read back from it. They are
        // released after process returns, because the engine reads them during the call.
        SharedMemory inputImage = bundle.getParcelable("client_image");
        SharedMemory inputMask = bundle.getParcelable("client_mask");

        // Blocks the calling thread until the engine answers or DETECT_WAIT_TIME passes. This is
        // why the main thread is refused.
        Bundle outputBundle = super.process(bundle, DETECT_WAIT_TIME);
        VisionSharedMemoryUtil.releaseMemory(inputImage);
        VisionSharedMemoryUtil.releaseMemory(inputMask);

        // The output Bundle is handed over as-is; EraserResult decides the result code and
        // payload.
        return new EraserResult().convertToVisionResult(outputBundle);
    }

    /**
     * 从云侧获取mask
     * @param image 输入图
     * @param mask mask
     * @param eraserType 消除类型
     * @param clientExtraBundle 额外参数(sessionId)
     * @return visionResult
     */
    public VisionResult<EraserResult> genMask(VisionImage image, VisionImage mask,
                                              EraserType eraserType, Bundle clientExtraBundle) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Same validation and packing as erase, so the main-character count, image security type,
        // label rate and session id are all required here too.
        Bundle bundle = processInputData(image, mask, eraserType, clientExtraBundle);
        if (bundle == null) {
            VisionLog.error(TAG, "input bundle is null");
            return new VisionResult<>(3001, null);
        }
        // Function value 1 under "eraser_engine_function" selects mask generation; repair uses
        // value 2 under the same key.
        bundle.putInt("eraser_engine_function", 1);

        SharedMemory inputImage = bundle.getParcelable("client_image");
        SharedMemory inputMask = bundle.getParcelable("client_mask");

        Bundle outputBundle = super.process(bundle, DETECT_WAIT_TIME);
        VisionSharedMemoryUtil.releaseMemory(inputImage);
        VisionSharedMemoryUtil.releaseMemory(inputMask);

        return new EraserResult().convertToVisionResult(outputBundle);
    }

    /**
     * 云侧补洞
     * @param image 输入图
     * @param renderMask renderMask
     * @param humanMask 人像mask (byte[])
     * @param eraserType 消除类型
     * @param clientExtraBundle 额外参数(sessionId)
     * @return visionResult
     */
    public VisionResult<EraserResult> repair(VisionImage image, VisionImage renderMask, byte[] humanMask,
                                             EraserType eraserType, Bundle clientExtraBundle) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Repair has its own builder. It needs a non-empty humanMask byte array and skips the
        // main-character checks that erase and genMask apply.
        Bundle bundle = processRepairInputData(image, renderMask, humanMask, eraserType, clientExtraBundle);
        if (bundle == null) {
            VisionLog.error(TAG, "input bundle is null");
            return new VisionResult<>(3001, null);
        }
        // Function value 2 under "eraser_engine_function" selects the repair request.
        bundle.putInt("eraser_engine_function", 2);

        // The repair bundle stores its mask under "client_render_mask" and the human mask under
        // "cloud_human_mask", so both segments are read back here and released by these calls.
        SharedMemory inputImage = bundle.getParcelable("client_image");
        SharedMemory inputMask = bundle.getParcelable("client_render_mask");
        SharedMemory inputHumanMask = bundle.getParcelable("cloud_human_mask");

        Bundle outputBundle = super.process(bundle, DETECT_WAIT_TIME);
        VisionSharedMemoryUtil.releaseMemory(inputImage);
        VisionSharedMemoryUtil.releaseMemory(inputMask);
        VisionSharedMemoryUtil.releaseMemory(inputHumanMask);

        return new EraserResult().convertToVisionResult(outputBundle);
    }

    /**
     * 释放资源
     */
    public void close() {
        // The engine is released with an empty Bundle; no session id is sent, unlike cancel.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }

    /**
     * 取消
     * @param clientSessionId 客户端生成的sessionId
     * @return errorCode
     */
    public int cancel(String clientSessionId) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.debug(TAG,"start cancel,"+ CLIENT_SESSION_ID +":"+clientSessionId);
        Bundle bundle = new Bundle();
        // Sends only the session id, under the same key the request builders use for it, so the
        // engine can match it to a running request.
        bundle.putString(CLIENT_SESSION_ID,clientSessionId);
        return super.cancel(bundle);
    }

    /**
     * Accepts only ARGB_8888 bitmaps that also pass BitmapUtils.checkImageValid; an RGB_565
     * bitmap, for example, is rejected.
     */
    private boolean isImageFormatValid(Bitmap bitmap) {
        if (!BitmapUtils.checkImageValid(bitmap)) {
            VisionLog.error(TAG, "bitmap is invalid when check bitmap format");
            return false;
        }
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return true;
        }
        VisionLog.info(TAG, "bitmap format is invalid when check bitmap format");
        return false;
    }

    /**
     * Builds the repair request. Both the image and the render mask are converted from bitmaps,
     * while humanMask is copied as raw bytes. If a step fails, segments created earlier in this
     * method are released before null is returned.
     */
    private Bundle processRepairInputData(VisionImage image, VisionImage renderMask, byte[] humanMask,
                                          EraserType eraserType, Bundle clientExtraBundle) {
        if (!isInputParamsValid(image, renderMask, eraserType, clientExtraBundle)) {
            return null;
        }
        // A null or zero-length human mask is refused before any shared memory is allocated.
        if (humanMask == null || humanMask.length == 0) {
            return null;
        }
        // Bundle.get returns the boxed value, so only an int stored as Integer passes; a value put
        // with putLong fails this check.
        if (!(clientExtraBundle.get(IMAGE_SEC_TYPE) instanceof Integer)) {
            VisionLog.error(TAG, "bundle key IMAGE_SEC_TYPE type is invalid when processInputData");
            return null;
        }
        int imageSecType = (int) clientExtraBundle.get(IMAGE_SEC_TYPE);
        // Needs a Float; a value stored with putDouble is rejected here.
        if (!(clientExtraBundle.get(SEX_LABEL_RATE) instanceof Float)) {
            VisionLog.error(TAG, "bundle key SEX_LABEL_RATE type is invalid when processInputData");
            return null;
        }
        float sexLabelRate = (float) clientExtraBundle.get(SEX_LABEL_RATE);
        // getString returns null when the key is missing, and null is never an instance of String.
        // A missing session id therefore stops here, and an empty one is caught below.
        if (!(clientExtraBundle.getString(CLIENT_SESSION_ID) instanceof String)) {
            VisionLog.error(TAG, "bundle key " + CLIENT_SESSION_ID + " type is invalid when processInputData");
            return null;
        }
        String sessionId = clientExtraBundle.getString(CLIENT_SESSION_ID);
        VisionLog.info(TAG, "clientSessionId:" + sessionId + ",imageSecType:" + imageSecType +
                ",sexLabelRate:" + sexLabelRate + ",eraserType:" + eraserType + " when processInputData");
        if (TextUtils.isEmpty(sessionId)) {
            VisionLog.error(TAG, CLIENT_SESSION_ID + " is empty");
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(CLIENT_SESSION_ID, sessionId);

        // input render mask and image
        SharedMemory sharedMemoryMask = VisionSharedMemoryUtil.convertBitmapToBytesAndPutToBundle(bundle, renderMask.getBitmap(),
                "client_render_mask", false);
        if (sharedMemoryMask == null) {
            VisionLog.error(TAG, "sharedMemoryMask is invalid when processInputData");
            return null;
        }
        SharedMemory sharedMemoryImage = VisionSharedMemoryUtil.convertBitmapToBytesAndPutToBundle(bundle, image.getBitmap(),
                "client_image", false);
        if (sharedMemoryImage == null) {
            VisionSharedMemoryUtil.releaseMemory(sharedMemoryMask);
            VisionLog.error(TAG, "sharedMemoryImage is invalid when processInputData");
            return null;
        }
        // The human-mask segment's name is this key followed by the hash code of the freshly
        // created request bundle.
        String CLOUD_HUMAN_MASK = "cloud_human_mask";
        SharedMemory sharedMemorySegment = VisionSharedMemoryUtil.putBytesToBundle(bundle, CLOUD_HUMAN_MASK + bundle.hashCode(),
                CLOUD_HUMAN_MASK, humanMask);
        // At this point the render-mask and image segments already exist, so both must be freed
        // before returning null.
        if (sharedMemorySegment == null) {
            VisionSharedMemoryUtil.releaseMemory(sharedMemoryMask);
            VisionSharedMemoryUtil.releaseMemory(sharedMemoryImage);
            VisionLog.error(TAG, "sharedMemorySegment is invalid when processInputData");
            return null;
        }
        // The engine receives the eraser type as its index, not the enum.
        bundle.putInt("eraser_type", eraserType.getIndex());
        // The whole client bundle is nested in the request, so the engine also receives the
        // session id and the fields checked above.
        bundle.putBundle("eraser_extra_bundle", clientExtraBundle);
        bundle.putInt("origin_width", image.getBitmap().getWidth());
        bundle.putInt("origin_height", image.getBitmap().getHeight());
        // Render-mask dimensions are sent separately from the image size because the two bitmaps
        // are not required to match.
        bundle.putInt("render_mask_width", renderMask.getBitmap().getWidth());
        bundle.putInt("render_mask_height", renderMask.getBitmap().getHeight());
        return bundle;
    }

    /**
     * Builds the request for erase and genMask. The image is converted from a bitmap, while the
     * mask is copied from its byte array and only when mainCharacterNum is not -1.
     */
    private Bundle processInputData(VisionImage image, VisionImage mask, EraserType eraserType,
                                    Bundle clientExtraBundle) {
        if (!isInputParamsValid(image, mask, eraserType, clientExtraBundle)) {
            return null;
        }
        // The count is required even when no recognition ran; in that case it must be the Integer
        // -1.
        if (!(clientExtraBundle.get(MAIN_CHARACTER_NUM) instanceof Integer)) {
            VisionLog.error(TAG, "bundle key MAIN_CHARACTER_NUM type is invalid when processInputData");
            return null;
        }
        int mainCharacterNum = (int) clientExtraBundle.get(MAIN_CHARACTER_NUM);
        // -1 means recognition was not run, so there is no main character list to check
        if (mainCharacterNum != -1 &&
                !isMainCharacterBundleListValid(clientExtraBundle.getParcelableArrayList(MAIN_CHARACTER_RECT_LIST), mainCharacterNum)) {
            return null;
        }

        if (!(clientExtraBundle.get(IMAGE_SEC_TYPE) instanceof Integer)) {
            VisionLog.error(TAG, "bundle key IMAGE_SEC_TYPE type is invalid when processInputData");
            return null;
        }
        int imageSecType = (int) clientExtraBundle.get(IMAGE_SEC_TYPE);
        if (!(clientExtraBundle.get(SEX_LABEL_RATE) instanceof Float)) {
            VisionLog.error(TAG, "bundle key SEX_LABEL_RATE type is invalid when processInputData");
            return null;
        }
        float sexLabelRate = (float) clientExtraBundle.get(SEX_LABEL_RATE);
        if (!(clientExtraBundle.getString(CLIENT_SESSION_ID) instanceof String)) {
            VisionLog.error(TAG, "bundle key " + CLIENT_SESSION_ID + " type is invalid when processInputData");
            return null;
        }
        String sessionId = clientExtraBundle.getString(CLIENT_SESSION_ID);
        VisionLog.info(TAG, "clientSessionId:" + sessionId + ",imageSecType:" + imageSecType +
                ",sexLabelRate:" + sexLabelRate + ",eraserType:" + eraserType + " when processInputData");
        // The session id is required to be non-empty because cancel identifies a request by this
        // value.
        if (TextUtils.isEmpty(sessionId)) {
            VisionLog.error(TAG, CLIENT_SESSION_ID + " is empty");
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(CLIENT_SESSION_ID, sessionId);
        SharedMemory sharedMemoryMask = null;
        // With -1 no mask segment is created and "client_mask" is absent from the bundle, so the
        // mask argument is not checked at all.
        if (mainCharacterNum == -1) {
            VisionLog.warn(TAG, "no run pass by recognition,mainCharacterNum is -1");
        } else {
            // The mask is checked as a byte array here, unlike the image, which is checked as a
            // bitmap.
            if (!BitmapUtils.checkImageByteArrayValid(mask)) {
                VisionLog.error(TAG, "mask is invalid when processInputData");
                return null;
            }
            sharedMemoryMask = VisionSharedMemoryUtil.putBytesToBundle(bundle, "client_mask" + bundle.hashCode(),
                    "client_mask", mask.getByteArray());
            if (sharedMemoryMask == null) {
                VisionLog.error(TAG, "sharedMemoryMask is invalid when processInputData");
                return null;
            }
        }

        SharedMemory sharedMemoryImage = VisionSharedMemoryUtil.convertBitmapToBytesAndPutToBundle(bundle, image.getBitmap(),
                "client_image", false);
        // Only the mask segment can exist here, and in the -1 case sharedMemoryMask is still null.
        if (sharedMemoryImage == null) {
            VisionSharedMemoryUtil.releaseMemory(sharedMemoryMask);
            VisionLog.error(TAG, "sharedMemoryImage is invalid when processInputData");
            return null;
        }
        bundle.putInt("eraser_type", eraserType.getIndex());
        bundle.putBundle("eraser_extra_bundle", clientExtraBundle);
        bundle.putInt("origin_width", image.getBitmap().getWidth());
        bundle.putInt("origin_height", image.getBitmap().getHeight());
        return bundle;
    }

    /**
     * Checks that the rectangle list agrees with the reported count. For example, with three
     * bundles where one is null, only two rectangles are parsed, 2 does not equal 3, and the check
     * fails. With a null list and a count of 2 it fails, and with an empty list and a count of 2
     * it fails because the sizes differ. A null list with a count of 0 passes.
     */
    private boolean isMainCharacterBundleListValid(ArrayList<Bundle> mainCharacterBundleList, int mainCharacterNum) {
        List<MainCharacterRect> mainCharacterRectList = new ArrayList<>();
        if (mainCharacterBundleList != null && mainCharacterBundleList.size() > 0) {
            // Each non-null bundle is parsed into a MainCharacterRect; a null entry is only
            // logged, which is why the size comparison below follows.
            mainCharacterBundleList.stream().forEach(r -> {
                if (r != null) {
                    MainCharacterRect mainCharacterRect = new MainCharacterRect().fromBundle(r);
                    mainCharacterRectList.add(mainCharacterRect);
                } else {
                    VisionLog.error(TAG, "rectBundle is empty when isMainCharacterBundleListValid");
                }
            });
            if (mainCharacterRectList.size() != mainCharacterBundleList.size()) {
                return false;
            }
        }
        if (mainCharacterBundleList == null && mainCharacterNum > 0) {
            VisionLog.error(TAG, "mainCharacterBundleList or mainCharacterNum is invalid");
            return false;
        }
        if (mainCharacterBundleList != null && mainCharacterNum != mainCharacterBundleList.size()) {
            VisionLog.error(TAG, "mainCharacterBundleList or mainCharacterNum is not equal");
            return false;
        }
        return true;
    }

    /**
     * Checks run in this order: the extra bundle, the eraser type, the image, and then the allowed
     * types. Only PASSER_BY_YOYO and PASSER_BY_GALLERY are accepted.
     */
    private boolean isInputParamsValid(VisionImage image, VisionImage mask, EraserType eraserType,
                                       Bundle clientExtraBundle) {
        if (clientExtraBundle == null) {
            VisionLog.error(TAG, "bundle is invalid when isInputParamsValid");
            return false;
        }
        if (eraserType == null) {
            VisionLog.error(TAG, "eraserType is invalid when isInputParamsValid");
            return false;
        }
        if (isInputImageInvalid(image)) {
            VisionLog.error(TAG, "image is invalid when isInputParamsValid");
            return false;
        }
        if (eraserType != EraserType.PASSER_BY_YOYO && eraserType != EraserType.PASSER_BY_GALLERY) {
            VisionLog.error(TAG, "eraserType is invalid when isInputParamsValid");
            return false;
        }
        return true;
    }

    // returns true when the image is NOT usable
    private boolean isInputImageInvalid(VisionImage image) {
        // Both checks must pass: the VisionImage check first, then the ARGB_8888 check on its
        // bitmap. The second check is skipped when the first fails.
        return !(BitmapUtils.checkImageValid(image) && isImageFormatValid(image.getBitmap()));
    }

    /**
     * Supplies this class's log tag to the VisionBinderClient base class.
     */
    @Override
    protected String getTag() {
        return TAG;
    }
}
