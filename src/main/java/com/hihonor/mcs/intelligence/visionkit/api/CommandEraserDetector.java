/*
 * Wraps a binder client for the command eraser engine: getClient builds a detector off the main
 * thread, open prepares the engine, and erasePasserBy or erase packs the image and an optional
 * mask into shared memory inside a request bundle. The request is sent without a built-in timeout,
 * and the calling thread blocks on CountDownLatch waits that the engine callback releases. The
 * intent-parameter path can report two results, a segmentation and then a repair, while the
 * EraserType path reports one. A SessionController tracks each request's session ID so that cancel
 * and close can mark it canceled and silence or replace its callback.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.os.Build;
import android.os.Bundle;
import android.os.SharedMemory;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.api.engine.IVisionResultCallback;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserType;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.SessionContext;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.SessionController;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser.CommandEraserInputParam;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser.CommandEraserResultCode;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser.MainCharacterRect;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.VisionSharedMemoryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 指令消除识别对象
 */
public class CommandEraserDetector extends VisionBinderClient {
    /**
     * 消除路人Key值，支持该能力时，返回key值
     */
    public static final String ABILITY_KEY_COMMAND_ERASER = "command_eraser_ability_key";

    /**
     * key值：主体个数
     */
    public static final String MAIN_CHARACTER_NUM = "main_character_num";

    /**
     * key值：主体矩形框，bundle列表
     */
    public static final String MAIN_CHARACTER_RECT_LIST = "main_character_rect_list";

    /**
     * key值：图片合规类型
     */
    public static final String IMAGE_SEC_TYPE = "eraser_image_sec_type";

    /**
     * key值：偏软色情标签占比
     */
    public static final String SEX_LABEL_RATE = "eraser_sex_label_rate";

    /**
     * key值：客户端的会话ID，有取消接口时，需要传入该会话ID
     */
    public static final String CLIENT_SESSION_ID = "eraser_client_session_id";

    /**
     * Empty model version handed to ResourceInfo in the constructor, so the resource is identified
     * by the engine name alone.
     */
    private static final String DEFAULT_MODEL_VERSION = "";

    private static final String ENGINE_NAME = "command_eraser_solution_engine";

    private static final String TAG = "CommandEraserDetector";

    /**
     * Wait passed to the base open call when the engine is prepared.
     */
    private static final int PREPARE_WAIT_TIME = 10000;

    /**
     * Upper bound, in seconds per the getClient doc, that getClient clamps the keep-alive value
     * to.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Seconds the single-result erase path waits for its one latch before giving up with 2011.
     */
    private static final int TIMEOUT_PASS_BY_ERASER = 41;

    /**
     * Seconds the intent-parameter path waits for the segmentation result.
     */
    private static final int TIMEOUT_PASS_BY_ERASER_MASK = 20;

    /**
     * Seconds the intent-parameter path then waits for the repair result. This wait starts only
     * after segmentation has been delivered, so the two waits together can total 40 seconds.
     */
    private static final int TIMEOUT_PASS_BY_ERASER_REPAIR = 20;

    // 缓存当前设备所支持的能力集合
    private static Map<String, FeatureAbility> abilities = new HashMap<>();

    /**
     * Shared by every request on this detector: each request registers its session ID and latches
     * here, and removes them in a finally block. cancel and close mark sessions canceled, and the
     * waiting threads check that mark.
     */
    private final SessionController sessionController;

    /**
     * Stores the authorization flag and the engine's ResourceInfo in the inherited baseBundle,
     * after super has set up the binder client for ENGINE_NAME.
     */
    private CommandEraserDetector(Context context, boolean isAuthorization, int keepAliveTimeout,
        Map<Object, Object> options) {
        super(context, ENGINE_NAME, keepAliveTimeout, options);
        sessionController = new SessionController();

        baseBundle.putBoolean("isAuthorization", isAuthorization);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION));
    }

    /**
     * 根据当前设备获取识别能力接口
     *
     * @param context 上下文
     * @return 返回设备所支持的能力集合
     */
    public static Map<String, FeatureAbility> getAvailabilities(Context context) {
        // The result is computed once per process. After the map holds an entry, even UN_SUPPORT,
        // later calls return the cached map without querying either source again.
        if (abilities.isEmpty()) {
            FeatureAbility preCode = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
            FeatureAbility localCode = EraserCloudDetector.getAvailability(context);
            abilities.put(ABILITY_KEY_COMMAND_ERASER, getFeatureAbility(preCode, localCode));
        }
        return abilities;
    }

    /**
     * Support needs both sources to agree. For example, engine SUPPORT with cloud UN_SUPPORT
     * yields UN_SUPPORT.
     */
    private static FeatureAbility getFeatureAbility(FeatureAbility preCode, FeatureAbility localCode) {
        if (preCode == FeatureAbility.SUPPORT && localCode == FeatureAbility.SUPPORT) {
            return FeatureAbility.SUPPORT;
        } else {
            return FeatureAbility.UN_SUPPORT;
        }
    }

    /**
     * 获取识别对象，不允许在主线程调用
     *
     * @param context         上下文
     * @param keepAliveTimout 后台保活时长，最大60秒
     * @param businessName    业务名称
     * @param options         接口调用的可选参数，由实现类定义支持的选项，未定义则传null
     * @return 识别对象
     */
    public static CommandEraserDetector getClient(Context context, int keepAliveTimout, String businessName,
        Map<Object, Object> options) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Values above 60 are cut to 60, so 90 becomes 60. Values of 60 or less, including zero or
        // negatives, pass through unchanged.
        keepAliveTimout = keepAliveTimout <= MAX_KEEP_ALIVE_TIME ? keepAliveTimout : MAX_KEEP_ALIVE_TIME;

        // 从options中读取isAuthorization
        boolean isAuthorization = false;
        // Only a real Boolean is honored. A String "true" or a missing key leaves authorization
        // false.
        if (options != null && options.containsKey("isAuthorization")) {
            Object res = options.getOrDefault("isAuthorization", Boolean.FALSE);
            if (res instanceof Boolean) {
                isAuthorization = (boolean) res;
            }
        }
        // A caller-supplied map is changed in place, because businessName is put into it. Only a
        // null map is replaced with a new one.
        if (options == null) {
            options = new HashMap<>();
        }
        // businessName放入options
        options.put("businessName", businessName);
        return new CommandEraserDetector(context, isAuthorization, keepAliveTimout, options);
    }

    /**
     * 调用引擎开启能力，不允许主线程调用
     * 默认超时时间{@link #PREPARE_WAIT_TIME}
     *
     * @return 返回码
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Starts the engine with an empty request bundle and blocks for up to PREPARE_WAIT_TIME.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * 消除路人接口
     *
     * @param inputImage 输入图像
     * @param param 输入参数
     * @param resultCallback 回调函数
     * @param bundle 服务约定可选参数
     */
    public void erasePasserBy(VisionImage inputImage, CommandEraserInputParam param,
        final IVisionResultCallback<EraserResult> resultCallback, Bundle bundle) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (resultCallback == null) {
            VisionLog.error(TAG, "resultCallback is null");
            return;
        }
        // Validation and the shared-memory copies happen here. A null return means nothing was
        // sent, and the caller receives 3001.
        Bundle extraBundle = processCommandEraserInputData(inputImage, param, bundle);
        if (extraBundle == null) {
            resultCallback.onError(3001);
            return;
        }

        // Two separate latches let the engine deliver segmentation and repair in either order, and
        // the waiting thread handles them in sequence.
        final CountDownLatch segmentLatch = new CountDownLatch(1);
        final CountDownLatch repairLatch = new CountDownLatch(1);
        final String sessionId = param.getSessionId();
        // If the controller refuses the session, the image and mask already placed in shared
        // memory are released before 3001 is reported. Otherwise they would stay allocated,
        // because the request is never sent.
        if (!sessionController.addSession(sessionId, new SessionContext(segmentLatch, repairLatch))) {
            VisionSharedMemoryUtil.releaseMemory(extraBundle.getParcelable("client_image"));
            VisionSharedMemoryUtil.releaseMemory(extraBundle.getParcelable("client_mask"));
            resultCallback.onError(3001);
            return;
        }
        // One-element arrays let the anonymous callback replace the results while the waiting
        // thread reads them. They start as empty EraserResult objects so that the later reads of
        // the code never see null.
        final EraserResult[] segmentResult = {new EraserResult()};
        final EraserResult[] repairResult = {new EraserResult()};
        super.processWithoutTimeout(extraBundle, new IVisionResultCallback<Bundle>() {
            @Override
            public void onResult(Bundle eraserResultBundle) {
                VisionResult<EraserResult> visionResult =
                    new EraserResult().convertToVisionResult(eraserResultBundle);
                // A null conversion is reported as 1010 on both sides and releases both waits.
                if (visionResult == null) {
                    segmentResult[0].setResultCode(1010);
                    repairResult[0].setResultCode(1010);
                    segmentLatch.countDown();
                    repairLatch.countDown();
                    return;
                }
                // A response with a code but no payload cannot be told apart as segmentation or
                // repair, so its code is copied to both and both waits end.
                if (visionResult.getResult() == null) {
                    segmentResult[0].setResultCode(visionResult.getResultCode());
                    repairResult[0].setResultCode(visionResult.getResultCode());
                    segmentLatch.countDown();
                    repairLatch.countDown();
                    return;
                }
                // 1 表示分割结果，其余为修复结果
                if (visionResult.getResult().getDetectResultType() == 1) {
                    segmentResult[0] = visionResult.getResult();
                    segmentLatch.countDown();
                } else {
                    repairResult[0] = visionResult.getResult();
                    repairLatch.countDown();
                }
            }

            @Override
            public void onError(int code) {
                // The engine's error code is mapped to this API's result code range, and the
                // mapped code fails both stages at once.
                int eraserResultCode = CommandEraserResultCode.convertVisionEngineCode(code);
                VisionLog.error(TAG, "eraser pass by error,eraserResultCode:" + eraserResultCode
                    + " when processPassByEraser");
                segmentResult[0] = new EraserResult(eraserResultCode);
                repairResult[0] = new EraserResult(eraserResultCode);
                segmentLatch.countDown();
                repairLatch.countDown();
            }
        });
        try {
            // A segmentation timeout reports 2011 and skips the repair wait. The finally block
            // still removes the session.
            if (!segmentLatch.await(TIMEOUT_PASS_BY_ERASER_MASK, TimeUnit.SECONDS)) {
                resultCallback.onError(2011);
                VisionLog.error(TAG, "erase passerby mask detect time out");
                return;
            }
            // A session canceled during segmentation ends silently, and the caller gets no
            // callback for either stage.
            if (isCancelCallback(sessionId)) {
                return;
            }
            // A successful segmentation is passed to the caller through onResult right away. The
            // same callback can therefore receive onResult twice, once for segmentation and once
            // for repair.
            if (segmentResult[0].getResultCode() == 0) {
                resultCallback.onResult(segmentResult[0]);
            } else {
                resultCallback.onError(segmentResult[0].getResultCode());
            }
            if (segmentResult[0].getResultCode() != 0) {
                VisionLog.error(TAG, "segment is error, no need to wait repair result");
                return;
            }
            // Reached only when segmentation succeeded. A failed segmentation has already been
            // reported and returned above.
            if (!repairLatch.await(TIMEOUT_PASS_BY_ERASER_REPAIR, TimeUnit.SECONDS)) {
                resultCallback.onError(2011);
                VisionLog.error(TAG, "erase passerby repair detect time out");
                return;
            }
            // Copies the alpha flag and color space of the input onto the repaired bitmap before
            // delivery. This takes effect only on a successful result.
            updateRepairImageMetadataByClientImage(inputImage.getBitmap(), repairResult[0]);
            // A cancel that arrives during the repair wait silences the repair callback, while the
            // segmentation result has already gone out.
            if (!isCancelCallback(sessionId)) {
                if (repairResult[0].getResultCode() == 0) {
                    resultCallback.onResult(repairResult[0]);
                } else {
                    resultCallback.onError(repairResult[0].getResultCode());
                }
            }
        } catch (InterruptedException e) {
            VisionLog.error(TAG, "erase pass by exception," + e.getMessage());
            resultCallback.onError(2013);
        } finally {
            // Runs on every exit after addSession succeeded, including timeouts, cancellation and
            // interruption, so the session ID can be registered again.
            sessionController.removeSession(sessionId);
        }
    }

    /**
     * Builds the request for the intent-parameter path. Each rejection returns null before
     * anything reaches the engine, and a partial shared-memory allocation is released on failure.
     */
    private Bundle processCommandEraserInputData(VisionImage inputImage, CommandEraserInputParam param,
        Bundle clientExtraBundle) {
        if (!CommandEraserInputParam.isValid(param) || clientExtraBundle == null) {
            VisionLog.error(TAG, "param is invalid when processCommandEraserInputData");
            return null;
        }
        if (!BitmapUtils.checkImageValid(inputImage) || !isImageFormatValid(inputImage.getBitmap())) {
            VisionLog.error(TAG, "image is invalid when processCommandEraserInputData");
            return null;
        }
        Bundle extraBundle = new Bundle();
        SharedMemory sharedMemoryMask;
        // A main-character count of -1 sends no mask at all. Any other count needs a non-empty
        // human mask.
        if (param.getIntentInfo().getMainCharacterNum() == -1) {
            VisionLog.warn(TAG, "no run pass by recognition,mainCharacterNum is -1");
            sharedMemoryMask = null;
        } else {
            byte[] mask = param.getIntentInfo().getHumanMask();
            if (mask == null || mask.length == 0) {
                VisionLog.error(TAG, "mask is invalid when processCommandEraserInputData");
                return null;
            }
            // The shared-memory name comes from a fixed prefix plus the new bundle's hash code,
            // while the bundle key stays the plain "client_mask".
            String maskKey = "client_mask" + extraBundle.hashCode();
            sharedMemoryMask = VisionSharedMemoryUtil.putBytesToBundle(extraBundle,
                maskKey, "client_mask", mask);
            if (sharedMemoryMask == null) {
                VisionLog.error(TAG, "sharedMemoryMask is invalid when processCommandEraserInputData");
                return null;
            }
        }
        // The image is copied after the mask, so a failure here must release the mask that already
        // succeeded. The mask may be null when the count was -1.
        SharedMemory sharedMemoryImage = VisionSharedMemoryUtil.convertBitmapToBytesAndPutToBundle(extraBundle,
            inputImage.getBitmap(), "client_image", false);
        if (sharedMemoryImage == null) {
            VisionSharedMemoryUtil.releaseMemory(sharedMemoryMask);
            VisionLog.error(TAG, "sharedMemoryImage is invalid when processCommandEraserInputData");
            return null;
        }
        // Function value -1 marks this intent-parameter request, where the EraserType path sends
        // 0.
        extraBundle.putBundle("eraser_extra_bundle", clientExtraBundle);
        extraBundle.putInt("command_eraser_engine_function", -1);
        extraBundle.putInt("origin_width", inputImage.getBitmap().getWidth());
        extraBundle.putInt("origin_height", inputImage.getBitmap().getHeight());
        // putAll runs last, so any key from the parameter bundle that shares a name with one set
        // above replaces it.
        extraBundle.putAll(CommandEraserInputParam.toBundle(param));
        return extraBundle;
    }

    /**
     * 消除接口
     *
     * @param inputImage 输入图像
     * @param segMask 输入mask
     * @param eraserType 消除类型
     * @param resultCallback 回调函数
     * @param bundle 服务约定可选参数
     */
    public void erase(VisionImage inputImage, VisionImage segMask, EraserType eraserType,
        final IVisionResultCallback<EraserResult> resultCallback, Bundle bundle) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (resultCallback == null) {
            VisionLog.error(TAG, "resultCallback is null");
            return;
        }
        // Only PASSER_BY_YOYO is accepted. Any other type, including null, fails with 3001 without
        // touching the engine.
        if (eraserType == EraserType.PASSER_BY_YOYO) {
            erasePasserBy(inputImage, segMask, eraserType, resultCallback, bundle);
        } else {
            VisionLog.error(TAG, "eraserType is invalid");
            resultCallback.onError(3001);
        }
    }

    private void erasePasserBy(VisionImage inputImage, VisionImage segMask, EraserType eraserType,
        final IVisionResultCallback<EraserResult> resultCallback, Bundle bundle) {
        if (resultCallback == null) {
            VisionLog.error(TAG, "resultCallback is invalid when processPassByEraser");
            return;
        }
        // Validation of the type-specific bundle keys and the shared-memory copies happen here. A
        // null result means nothing was allocated that still needs releasing.
        Bundle extraBundle = processCommandEraserInputData(inputImage, segMask, eraserType, bundle);
        if (extraBundle == null) {
            resultCallback.onError(3001);
            return;
        }
        final CountDownLatch eraserPassByLatch = new CountDownLatch(1);
        // The session ID is read before the bundle is validated for its type. A missing ID reaches
        // addSession as null, and a refused session ends with 3001.
        String sessionId = bundle.getString(CLIENT_SESSION_ID);
        if (!sessionController.addSession(sessionId, new SessionContext(eraserPassByLatch, null))) {
            VisionSharedMemoryUtil.releaseMemory(extraBundle.getParcelable("client_image"));
            VisionSharedMemoryUtil.releaseMemory(extraBundle.getParcelable("client_mask"));
            resultCallback.onError(3001);
            return;
        }
        // Starts as null. processEraserResult turns a result that is still null into 3003.
        final EraserResult[] erasePassByResult = {null};
        super.processWithoutTimeout(extraBundle, new IVisionResultCallback<Bundle>() {
            @Override
            public void onResult(Bundle eraserResultBundle) {
                VisionResult<EraserResult> visionResult = new EraserResult()
                    .convertToVisionResult(eraserResultBundle);
                // A zero-code response becomes the result. A nonzero code, or a conversion that
                // returns null, is kept as a failure carrying that code or 1010.
                if (visionResult == null || visionResult.getResultCode() != 0) {
                    VisionLog.error(TAG, "eraser pass by fail and count down");
                    erasePassByResult[0] = new EraserResult(
                        visionResult == null ? 1010 : visionResult.getResultCode());
                } else {
                    VisionLog.info(TAG, "eraser pass by success and count down");
                    erasePassByResult[0] = visionResult.getResult();
                }
                eraserPassByLatch.countDown();
            }

            @Override
            public void onError(int code) {
                int eraserResultCode = CommandEraserResultCode.convertVisionEngineCode(code);
                // An engine error on a canceled session is rewritten to 3002, which
                // processEraserResult delivers to no one.
                if (isCancelCallback(sessionId)) {
                    eraserResultCode = 3002;
                }
                VisionLog.error(TAG, "eraser pass by error,eraserResultCode:" + eraserResultCode
                    + " when processPassByEraser");
                erasePassByResult[0] = new EraserResult(eraserResultCode);
                eraserPassByLatch.countDown();
            }
        });
        try {
            // On timeout the result becomes 2011. The return still runs the finally block, so the
            // caller is told through processEraserResult.
            if (!eraserPassByLatch.await(TIMEOUT_PASS_BY_ERASER, TimeUnit.SECONDS)) {
                erasePassByResult[0] = new EraserResult(2011);
                VisionLog.error(TAG, "erase pass by detect time out");
                return;
            }
            // A cancel during the wait overrides even a successful engine result with 3002, so
            // nothing is delivered.
            if (isCancelCallback(sessionId)) {
                erasePassByResult[0] = new EraserResult(3002);
            }
            updateRepairImageMetadataByClientImage(inputImage.getBitmap(), erasePassByResult[0]);
        } catch (InterruptedException e) {
            VisionLog.error(TAG, "erase pass by exception," + e.getMessage());
            erasePassByResult[0] = new EraserResult(2013);
        } finally {
            sessionController.removeSession(sessionId);
            // Every outcome of this path reaches the caller here, after the session is removed.
            // The only exception is the 3002 cancel code, which is dropped silently.
            processEraserResult(resultCallback, erasePassByResult[0]);
        }
    }

    /**
     * Builds the request for the EraserType path. It checks the client bundle's keys for both
     * presence and exact type, and only then allocates shared memory.
     */
    private Bundle processCommandEraserInputData(VisionImage inputImage, VisionImage segMask,
        EraserType eraserType, Bundle clientExtraBundle) {
        if (clientExtraBundle == null) {
            VisionLog.error(TAG, "bundle is invalid when processCommandEraserInputData");
            return null;
        }
        if (eraserType == null) {
            VisionLog.error(TAG, "eraserType is invalid when processCommandEraserInputData");
            return null;
        }
        if (!BitmapUtils.checkImageValid(inputImage) || !isImageFormatValid(inputImage.getBitmap())) {
            VisionLog.error(TAG, "image is invalid when processCommandEraserInputData");
            return null;
        }
        if (eraserType == EraserType.PASSER_BY_YOYO) {
            // Bundle.get with instanceof is used because getInt would return 0 for a missing key.
            // Here a missing or non-Integer value is rejected instead.
            Object mainCharacterNum = clientExtraBundle.get(MAIN_CHARACTER_NUM);
            if (!(mainCharacterNum instanceof Integer)) {
                VisionLog.error(TAG,
                    "bundle key MAIN_CHARACTER_NUM type is invalid when processCommandEraserInputData");
                return null;
            }
            int mainCharacterNumTemp = (int) mainCharacterNum;
            ArrayList<Bundle> mainCharacterRectList =
                clientExtraBundle.getParcelableArrayList(MAIN_CHARACTER_RECT_LIST);
            if (!isMainCharacterBundleListValid(mainCharacterRectList, mainCharacterNumTemp)) {
                return null;
            }

            Object imageSecType = clientExtraBundle.get(IMAGE_SEC_TYPE);
            if (!(imageSecType instanceof Integer)) {
                VisionLog.error(TAG,
                    "bundle key IMAGE_SEC_TYPE type is invalid when processCommandEraserInputData");
                return null;
            }
            int imageSecTypeTemp = (int) imageSecType;
            Object sexLabelRate = clientExtraBundle.get(SEX_LABEL_RATE);
            // Only a boxed Float passes. A rate stored with putDouble is rejected.
            if (!(sexLabelRate instanceof Float)) {
                VisionLog.error(TAG,
                    "bundle key SEX_LABEL_RATE type is invalid when processCommandEraserInputData");
                return null;
            }
            float sexLabelRateTemp = (float) sexLabelRate;

            // getString returns null for a missing or non-String value, so the instanceof check
            // rejects both. An empty string passes with only a warning.
            Object clientSessionId = clientExtraBundle.getString(CLIENT_SESSION_ID);
            if (!(clientSessionId instanceof String)) {
                VisionLog.error(TAG,
                    "bundle key eraser_client_session_id type is invalid when processCommandEraserInputData");
                return null;
            }
            String clientSessionIdTemp = (String) clientSessionId;
            VisionLog.info(TAG, "clientSessionId:" + clientSessionIdTemp + ",imageSecType:" + imageSecTypeTemp
                + ",sexLabelRate:" + sexLabelRateTemp + ",eraserType:" + eraserType
                + " when processPassByEraserInputData");
            if (TextUtils.isEmpty(clientSessionIdTemp)) {
                VisionLog.warn(TAG, "clientSessionId is empty when processCommandEraserInputData");
            }
            // The ID is copied under "clientSessionId", the same key that cancel() sends to the
            // engine, so a cancel request can be matched to this request's bundle.
            clientExtraBundle.putString("clientSessionId", clientSessionIdTemp);
            Bundle extraBundle = new Bundle();
            SharedMemory sharedMemoryMask;
            // As in the intent path, a count of -1 skips the mask. Otherwise the segmentation
            // mask's byte array must pass the byte-array check.
            if (mainCharacterNumTemp == -1) {
                VisionLog.warn(TAG, "no run pass by recognition,mainCharacterNum is -1");
                sharedMemoryMask = null;
            } else {
                if (!BitmapUtils.checkImageByteArrayValid(segMask)) {
                    VisionLog.error(TAG, "mask is invalid when processCommandEraserInputData");
                    return null;
                }
                String maskKey = "client_mask" + extraBundle.hashCode();
                sharedMemoryMask = VisionSharedMemoryUtil.putBytesToBundle(extraBundle,
                    maskKey, "client_mask", segMask.getByteArray());
                if (sharedMemoryMask == null) {
                    VisionLog.error(TAG,
                        "sharedMemoryMask is invalid when processCommandEraserInputData");
                    return null;
                }
            }
            SharedMemory sharedMemoryImage = VisionSharedMemoryUtil.convertBitmapToBytesAndPutToBundle(
                extraBundle, inputImage.getBitmap(), "client_image", false);
            if (sharedMemoryImage == null) {
                VisionSharedMemoryUtil.releaseMemory(sharedMemoryMask);
                VisionLog.error(TAG,
                    "sharedMemoryImage is invalid when processCommandEraserInputData");
                return null;
            }
            // The type index and function value 0 tell the engine this request comes from the
            // EraserType path.
            extraBundle.putInt("eraser_type", eraserType.getIndex());
            extraBundle.putBundle("eraser_extra_bundle", clientExtraBundle);
            extraBundle.putInt("command_eraser_engine_function", 0);
            extraBundle.putInt("origin_width", inputImage.getBitmap().getWidth());
            extraBundle.putInt("origin_height", inputImage.getBitmap().getHeight());
            return extraBundle;
        }

        VisionLog.error(TAG, "eraserType is invalid when processCommandEraserInputData");
        return null;
    }

    /**
     * Checks that the rectangle bundles agree with the declared count. A list of 2 with one null
     * entry gives rectList size 1, not 2, and fails. A null list passes only when the count is 0
     * or less. An empty non-null list passes only with count 0, so count -1 with an empty list
     * fails.
     */
    private boolean isMainCharacterBundleListValid(ArrayList<Bundle> mainCharacterRectList,
        int mainCharacterNum) {
        List<MainCharacterRect> rectList = new ArrayList<>();
        if (mainCharacterRectList != null && mainCharacterRectList.size() > 0) {
            mainCharacterRectList.stream().forEach(rectBundle -> {
                if (rectBundle != null) {
                    rectList.add(new MainCharacterRect().fromBundle(rectBundle));
                } else {
                    VisionLog.error(TAG, "rectBundle is empty when isMainCharacterBundleListValid");
                }
            });
            if (rectList.size() != mainCharacterRectList.size()) {
                return false;
            }
        }
        if (mainCharacterRectList == null && mainCharacterNum > 0) {
            VisionLog.error(TAG, "mainCharacterBundleList or mainCharacterNum is invalid");
            return false;
        }
        if (mainCharacterRectList != null && mainCharacterNum != mainCharacterRectList.size()) {
            VisionLog.error(TAG, "mainCharacterBundleList or mainCharacterNum is not equal");
            return false;
        }
        return true;
    }

    /**
     * Supplies this class's log tag to the base client.
     */
    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 取消请求
     *
     * @param clientSessionId 客户端的会话ID
     * @return 返回码
     */
    public int cancel(String clientSessionId) {
        // Marks the local session canceled before asking the engine to stop. A thread still
        // waiting then suppresses or replaces its callback even if the engine's cancel fails. The
        // return code comes from the base client.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        sessionController.cancelSession(clientSessionId);
        Bundle requestBundle = new Bundle();
        requestBundle.putString("clientSessionId", clientSessionId);
        return super.cancel(requestBundle);
    }

    /**
     * Applies only to a successful result with a valid bitmap. It then copies the input's alpha
     * flag and, from API level Q onward, its color space, skipping the color space if
     * setColorSpace rejects it.
     */
    private void updateRepairImageMetadataByClientImage(Bitmap clientImage, EraserResult eraserResult) {
        if (!isRepairBitmapValid(eraserResult)) {
            return;
        }

        // 更新透明度标记
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            boolean hasAlpha = clientImage.hasAlpha();
            eraserResult.getBitmap().setHasAlpha(hasAlpha);
            VisionLog.debug(TAG, "setHasAlpha done");
        }

        // 更新色彩空间
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ColorSpace clientImageColorSpace = clientImage.getColorSpace();
            if (clientImageColorSpace != null) {
                try {
                    eraserResult.getBitmap().setColorSpace(clientImageColorSpace);
                    VisionLog.debug(TAG, "setColorSpace done");
                } catch (IllegalArgumentException e) {
                    VisionLog.error(TAG, "set color space exception");
                }
            } else {
                VisionLog.warn(TAG, "client image color space is empty");
            }
        }
    }

    /**
     * A nonzero code or an invalid bitmap means there is nothing to adjust.
     */
    private boolean isRepairBitmapValid(EraserResult eraserResult) {
        if (eraserResult == null || eraserResult.getResultCode() != 0) {
            return false;
        }
        return BitmapUtils.checkImageValid(eraserResult.getBitmap());
    }

    /**
     * Routes the single result to the caller. A null result gives 3003, a zero code with an
     * unusable bitmap gives 3004, and 3002 is dropped silently. Any other code goes to onError
     * unchanged.
     */
    private void processEraserResult(IVisionResultCallback<EraserResult> resultCallback,
        EraserResult eraserResult) {
        if (eraserResult == null || resultCallback == null) {
            VisionLog.error(TAG,
                "eraserResult or callback is null,resultCode:" + 3003);
            Optional.ofNullable(resultCallback)
                .ifPresent(callback -> callback.onError(3003));
            return;
        }
        if (eraserResult.getResultCode() == 0) {
            if (BitmapUtils.checkImageValid(eraserResult.getBitmap())) {
                VisionLog.info(TAG, "return result to client call back success");
                resultCallback.onResult(eraserResult);
            } else {
                VisionLog.error(TAG,
                    "call back error,image is invalid,resultCode:" + 3004);
                resultCallback.onError(3004);
            }
        } else {
            if (eraserResult.getResultCode() == 3002) {
                // 用户取消的场景下不用返回调用方
                VisionLog.warn(TAG, "client cancel detect");
            } else {
                VisionLog.error(TAG, "call back error,error code:" + eraserResult.getResultCode());
                resultCallback.onError(eraserResult.getResultCode());
            }
        }
    }

    /**
     * 会话是否已取消
     */
    private boolean isCancelCallback(String sessionId) {
        // Reports whether cancel or close has marked this session ID in the shared controller.
        return sessionController.isSessionCanceled(sessionId);
    }

    /**
     * 关闭识别对象，会取消所有会话，不允许在主线程调用
     */
    public void close() {
        // Cancels every registered session first, so threads still waiting see the cancel mark
        // when they resume, and then closes the base client with an empty bundle.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "cancel all session");
        sessionController.cancelAllSession();
        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }

    // only support ARGB_8888
    private boolean isImageFormatValid(Bitmap bitmap) {
        if (!BitmapUtils.checkImageValid(bitmap)) {
            VisionLog.error(TAG, "bitmap is invalid when check bitmap format");
            return false;
        }

        // Any other config, such as RGB_565, is rejected, and the caller then receives 3001
        // through the null request bundle.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            VisionLog.info(TAG, "bitmap format is invalid when check bitmap format");
            return false;
        }

        return true;
    }
}
