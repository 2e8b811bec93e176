/*
 * Erases a masked area of an image through a vision engine reached via the binder base class, and
 * blocks the calling worker thread until the engine answers. getClient builds an instance, open
 * prepares the engine, and close cancels every session and shuts it down. erase checks the
 * caller's bundle and bitmaps, copies the image and mask into shared memory in a new Bundle,
 * registers a session, starts processing, and then waits on latches. The engine callback stores
 * each result in a one-element array shared with the waiting thread. A SMART erase yields a
 * segment result and then a repair result; a NORMAL erase yields only a repair result.
 * sessionController holds each request's latches and cancel state, so cancel and close turn
 * results that arrive later into code 30002, which is not passed to the client.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.SharedMemory;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.mcs.intelligence.visionkit.api.engine.IVisionResultCallback;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserAbilityConfig;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserResultCode;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserType;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.RepairLatchParams;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.SessionContext;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.SessionController;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.VisionSharedMemoryUtil;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This api provides client a more convenient way to erase the img.
 */
public class EraserFeatureExtractor extends VisionBinderClient {
    /**
     * Bundle key of the client session id.
     */
    public static final String CLIENT_SESSION_ID = "eraser_client_session_id";

    /**
     * Bundle key of the image security type, the value must be an Integer.
     */
    public static final String IMAGE_SEC_TYPE = "eraser_image_sec_type";

    /**
     * Bundle key of the sex label rate, the value must be a Float.
     */
    public static final String SEX_LABEL_RATE = "eraser_sex_label_rate";

    /**
     * erase engine start pos
     */
    public static final String START_POS = "eraser_start_pos";

    /**
     * Key of the vision share service provider type.
     */
    public static final String SERVICE_PROVIDER_TYPE = "service_provider_type";

    /**
     * erase engine end pos
     */
    public static final String END_POS = "eraser_end_pos";

    private static final String TAG = "EraserFeatureExtractor";

    /**
     * Wait value handed to the base open call; the base class decides how it is applied.
     */
    private static final int PREPARE_WAIT_TIME = 10 * 1000;

    private static final String ENGINE_NAME = "eraser_feature_solution_engine";

    private static final String DEFAULT_MODEL_VERSION = "";

    /**
     * Upper bound for keepAliveTime in getClient: a request of 90 becomes 60, while smaller values
     * pass through unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Return codes of putStartAndEndPositionToInputBundle; processEraserInputData treats anything
     * other than PUT_SUCCESS as failure and returns null.
     */
    private static final int PUT_FAILED = -1;

    private static final int PUT_SUCCESS = 0;

    /**
     * Seconds setSegmentLatchWait waits for the segment result of a SMART erase.
     */
    private static final int TIMEOUT_SEGMENT = 23;
    
    /**
     * Repair wait in seconds for a SMART erase when IS_CHINA_VERSION is true.
     */
    private static final int TIMEOUT_SMART_REPAIR = 23;

    /**
     * Repair wait when IS_CHINA_VERSION and IS_HONOR_ABILITY are both false; it is used for both
     * eraser types.
     */
    private static final int TIMEOUT_SMART_REPAIR_OVS = 71;

    /**
     * Repair wait for SMART when IS_CHINA_VERSION is false and IS_HONOR_ABILITY is true.
     */
    private static final int TIMEOUT_SMART_REPAIR_OVS_HONOR = 43;

    /**
     * Repair wait for NORMAL when IS_CHINA_VERSION is true.
     */
    private static final int TIMEOUT_REPAIR = 43;

    /**
     * Starting value of the repair timeout in setRepairLatchWait; every branch there replaces it.
     */
    private static final int TIMEOUT_NORMAL_REPAIR_OVS = 71;

    /**
     * Repair wait for NORMAL when IS_CHINA_VERSION is false and IS_HONOR_ABILITY is true.
     */
    private static final int TIMEOUT_NORMAL_REPAIR_OVS_HONOR = 63;

    /**
     * Read once when the class loads; it is true only when the region property equals CN exactly,
     * and it picks the timeout set in setRepairLatchWait.
     */
    private static final boolean IS_CHINA_VERSION = 
            "CN".equals(SystemPropertiesEx.get("ro.product.locale.region"));


    /**
     * Set once in the constructor from the business extra info, and read only by
     * setRepairLatchWait to choose timeouts when IS_CHINA_VERSION is false.
     */
    private boolean IS_HONOR_ABILITY;

    /**
     * Registry of this instance's sessions, keyed by client session id; it holds each session's
     * latches and cancel state, and erase, cancel and close all use it.
     */
    private final SessionController sessionController = new SessionController();

    /**
     * Private, so instances come only from getClient, which caps keepAliveTime and adds
     * businessName first. Puts the engine name and an empty model version into the inherited
     * baseBundle as resource_info.
     */
    private EraserFeatureExtractor(Context context, int keepAliveTime, Map<Object, Object> businessExtraInfo) {
        super(context, ENGINE_NAME, keepAliveTime, businessExtraInfo);
        baseBundle.putParcelable("resource_info",
            new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION));
        this.IS_HONOR_ABILITY = EraserAbilityConfig.isHonorAbility(businessExtraInfo);
    }

    /**
     * Get availability of the eraser engine, checked further by the cloud detector when the engine is supported.
     *
     * @param context the app container.
     * @return FeatureAbility of the eraser feature.
     */
    public static FeatureAbility getAvailability(Context context) {
        // The local engine check runs first; the cloud detector is asked only when that check
        // gives SUPPORT, so any other local answer is returned as it is.
        FeatureAbility result = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        if (result == FeatureAbility.SUPPORT) {
            result = EraserCloudDetector.getAvailability(context);
        }
        VisionLog.info(TAG, "getAvailability,code = " + result);
        return result;
    }

    /**
     * Get feature client instance with specified options.
     *
     * @param context the app container.
     * @param keepAliveTime the vision process keep warm interval, max is 60 s.
     * @param feature business name of the caller.
     * @param extraInfo extra info of the business
     * @return eraser feature client
     */
    public static EraserFeatureExtractor getClient(Context context, int keepAliveTime, String feature,
        Map<Object, Object> extraInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // The clamp works from above only: 120 becomes 60, while 0 or a negative value goes to the
        // base class unchanged.
        int realKeepAliveTime = keepAliveTime;
        if (realKeepAliveTime > MAX_KEEP_ALIVE_TIME) {
            realKeepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // Writes into the caller's map, so the caller's extraInfo keeps the businessName entry
        // afterwards; the constructor also reads IS_HONOR_ABILITY from this same map.
        extraInfo.put("businessName", feature);
        return new EraserFeatureExtractor(context, realKeepAliveTime, extraInfo);
    }

    /**
     * Open eraserFeatureExtractor, must be called in worker thread.
     * Such as handler or non-main thread.Throw IllegalThreadStateException if call in main thread.
     *
     * @return open eraser engine result.
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Each open sends a fresh empty Bundle together with PREPARE_WAIT_TIME.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Erase image, must be called in worker thread, Throw IllegalThreadStateException if call in main thread.
     *
     * @param image the image to erase.
     * @param mask the mask of the area to erase.
     * @param eraserType client must make sure the algorithm type is valid.
     * @param resultCallback callback of eraser result.
     * @param extraInfo input extra info
     */
    public void erase(VisionImage image, VisionImage mask, EraserType eraserType,
        IVisionResultCallback<EraserResult> resultCallback, Bundle extraInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // With no callback there is nowhere to report a failure, so the call only logs and
        // returns.
        if (resultCallback == null) {
            VisionLog.error(TAG, "resultCallback is null");
            return;
        }
        // Null covers every validation failure: bad bundle types, a wrong bitmap config, missing
        // positions, an unsupported type or failed shared memory. All of them report 3001.
        Bundle inputBundle = processEraserInputData(image, mask, eraserType, extraInfo);
        if (inputBundle == null) {
            resultCallback.onError(3001);
            return;
        }
        // This call blocks until the results arrive, a wait times out or the thread is
        // interrupted.
        processEraseAndResultCallback(eraserType, resultCallback, inputBundle, image.getBitmap());
    }

    /**
     * Runs one erase request on the calling thread. It registers a session, starts engine
     * processing, and waits on the segment latch (SMART only) and then the repair latch, passing
     * each stored result to the client. A SMART request can therefore reach the client twice,
     * first with the segment result and then with the repair result.
     */
    private void processEraseAndResultCallback(EraserType eraserType,  IVisionResultCallback<EraserResult> resultCallback,
        Bundle inputBundle, Bitmap clientImage) {
        if (resultCallback == null) {
            VisionLog.error(TAG, "resultCallback is invalid when processEraseAndResultCallback");
            return;
        }
        if (inputBundle == null || eraserType == null || !BitmapUtils.checkImageValid(clientImage)) {
            VisionLog.error(TAG, "input params is invalid");
            resultCallback.onError(3001);
            return;
        }
        // Two latches of count one: the engine callback counts them down, and this thread waits on
        // them.
        CountDownLatch segmentCountDownLatch = new CountDownLatch(1);
        CountDownLatch repairCountDownLatch = new CountDownLatch(1);
        // One-element arrays let the anonymous callback, running on another thread, hand results
        // to this waiting thread; element 0 stays null until a result arrives.
        EraserResult[] processSegmentResult = new EraserResult[]{null};
        EraserResult[] processRepairResult = new EraserResult[]{null};
        // This bundle only carries the session id and type index into getEraserCallback; it is not
        // sent to the engine.
        Bundle callbackClientParam = new Bundle();
        String clientSessionId = inputBundle.getString(CLIENT_SESSION_ID);
        callbackClientParam.putString(CLIENT_SESSION_ID, clientSessionId);
        callbackClientParam.putInt("eraser_type", eraserType.getIndex());
        IVisionResultCallback<Bundle> processCallback
            = getEraserCallback(callbackClientParam, clientSessionId, segmentCountDownLatch,
                repairCountDownLatch, processSegmentResult, processRepairResult);
        // Like the earlier invalid input check, returning here reports 3001 to the client.
        if (processCallback == null) {
            VisionLog.error(TAG, "processCallback is invalid");
            resultCallback.onError(3001);
            return;
        }
        // Processing starts before any wait, and the base class applies no timeout here; the latch
        // waits below are the only time limits.
        super.processWithoutTimeout(inputBundle, processCallback);
        try {
            // Only SMART has a segment stage; for NORMAL the segment latch is never awaited.
            if (eraserType == EraserType.SMART) {
                setSegmentLatchWait(clientSessionId, resultCallback, segmentCountDownLatch, repairCountDownLatch,
                    processSegmentResult);
            }
            // Gathers what setRepairLatchWait needs: the callback, session id, SMART flag, both
            // result arrays, the repair latch and the client image used to align the result's
            // metadata.
            RepairLatchParams repairLatchParams = new RepairLatchParams.Builder(resultCallback)
                .setSessionId(clientSessionId).setSmartEraser(eraserType == EraserType.SMART)
                .setProcessSegmentResult(processSegmentResult)
                .setProcessRepairResult(processRepairResult).setRepairCountDownLatch(repairCountDownLatch)
                .setImage(clientImage).build();
            // Runs even after a segment timeout or failure. In those cases the repair latch is
            // already counted down, so the wait returns at once and the segment error holds back a
            // second callback.
            setRepairLatchWait(repairLatchParams);
            // The session is dropped once both waits have returned, whether the result was
            // delivered, timed out or canceled.
            sessionController.removeSession(clientSessionId);
        } catch (InterruptedException e) {
            VisionLog.error(TAG, "eraser exception," + e.getMessage());
            // An interrupt during either wait reports 2013.
            resultCallback.onError(2013);
        }
    }

    /**
     * Builds the engine callback for one session and registers the session's latches. It returns
     * null when isInputValid fails or the session cannot be added.
     */
    private IVisionResultCallback<Bundle> getEraserCallback(Bundle callbackClientParam, String clientSessionId,
        CountDownLatch segmentCountDownLatch, CountDownLatch repairCountDownLatch,
        EraserResult[] processSegmentResult, EraserResult[] processRepairResult) {
        if (!isInputValid(callbackClientParam, clientSessionId, segmentCountDownLatch,
            repairCountDownLatch, processSegmentResult, processRepairResult)) {
            return null;
        }
        // addSession failing, for example when the session id is already in use, yields null and
        // the caller reports 3001 to the client callback.
        if (!sessionController.addSession(clientSessionId, new SessionContext(segmentCountDownLatch,
            repairCountDownLatch))) {
            return null;
        }
        // Kept as an int so the callback can compare it with EraserType.SMART.getIndex().
        int eraserType = callbackClientParam.getInt("eraser_type");
        return new IVisionResultCallback<Bundle>() {
            @Override
            public void onResult(Bundle bundle) {
                VisionResult<EraserResult> result = new EraserResult().convertToVisionResult(bundle);
                // For SMART, the first result that arrives while no segment result is stored
                // counts as the segment result. Every later result, and every result for NORMAL,
                // counts as the repair result.
                if (eraserType == EraserType.SMART.getIndex() && processSegmentResult[0] == null) {
                    // Cancel overrides the engine's outcome: a canceled session stores 30002 and
                    // also releases the repair latch, so no repair wait follows.
                    if (isCancelCallback(clientSessionId)) {
                        processSegmentResult[0] = new EraserResult(30002);
                        repairCountDownLatch.countDown();
                    } else if (result != null && result.getResultCode() == 0) {
                        VisionLog.info(TAG, "segment success and count down");
                        processSegmentResult[0] = result.getResult();
                    } else {
                        VisionLog.error(TAG, "segment fail and count down");
                        // A failed or unreadable segment also releases the repair latch, so the
                        // repair wait ends at once; 1010 is used when convertToVisionResult
                        // returned null.
                        processSegmentResult[0] = new EraserResult(result != null
                            ? result.getResultCode() : 1010);
                        repairCountDownLatch.countDown();
                    }
                    segmentCountDownLatch.countDown();
                } else {
                    // Every repair outcome, cancel included, ends with the repair latch counted
                    // down so setRepairLatchWait can go on.
                    if (isCancelCallback(clientSessionId)) {
                        processRepairResult[0] = new EraserResult(30002);
                    } else if (result != null && result.getResultCode() == 0) {
                        VisionLog.info(TAG, "repair success and count down");
                        processRepairResult[0] = result.getResult();
                    } else {
                        VisionLog.info(TAG, "repair fail and count down");
                        processRepairResult[0] = new EraserResult(result != null ? result.getResultCode()
                            : 1010);
                    }
                    repairCountDownLatch.countDown();
                }
            }

            @Override
            public void onError(int errorCode) {
                // Engine codes are mapped to eraser codes first; a canceled session replaces that
                // with 30002, which processEraserResult only logs.
                int eraserResultCode = EraserResultCode.convertVisionEngineCode(errorCode);
                if (isCancelCallback(clientSessionId)) {
                    eraserResultCode = 30002;
                }
                VisionLog.error(TAG, "eraser error,eraserResultCode:" + eraserResultCode + " when erase");
                // Uses the same stage choice as onResult. An error always releases the repair
                // latch, even in the segment stage, so no repair wait follows a segment error.
                if (eraserType == EraserType.SMART.getIndex() && processSegmentResult[0] == null) {
                    VisionLog.error(TAG, "segment onError and count down");
                    processSegmentResult[0] = new EraserResult(eraserResultCode);
                    segmentCountDownLatch.countDown();
                } else {
                    VisionLog.error(TAG, "repair onError and count down");
                    processRepairResult[0] = new EraserResult(eraserResultCode);
                }
                repairCountDownLatch.countDown();
            }
        };
    }

    /**
     * To cancel process, client would like to cancel must call this method
     *
     * @param sessionId this indicate which session need to cancel.
     * @return the cancel result of the session
     */
    public int cancel(String sessionId) {
        // The result comes from sessionController. The erase path reads the cancel state through
        // isCancelCallback, both in the engine callback and after each latch wait, and turns
        // results into 30002, which the client does not receive.
        return sessionController.cancelSession(sessionId);
    }

    /**
     * Rejects null latches, null or empty result arrays and a null or empty session id before any
     * session is registered.
     */
    private boolean isInputValid(Bundle callbackClientParam, String clientSessionId, CountDownLatch segmentCountDownLatch,
        CountDownLatch repairCountDownLatch, EraserResult[] processSegmentResult, EraserResult[] processRepairResult) {
        if ((callbackClientParam == null && processSegmentResult == null) || processSegmentResult.length == 0
            || segmentCountDownLatch == null) {
            VisionLog.error(TAG, "process segment params is invalid");
            return false;
        }
        if (clientSessionId == null || clientSessionId.isEmpty()) {
            VisionLog.error(TAG, "session id is invalid.");
            return false;
        }
        if (processRepairResult == null || processRepairResult.length == 0
            || repairCountDownLatch == null) {
            VisionLog.error(TAG, "process repair params is invalid");
            return false;
        }
        return true;
    }

    /**
     * Waits for the repair stage and delivers its result. With IS_CHINA_VERSION the wait is 23 s
     * for SMART and 43 s for NORMAL. Otherwise it is 71 s for either type without
     * IS_HONOR_ABILITY, or 43 s for SMART and 63 s for NORMAL with it.
     */
    private void setRepairLatchWait(RepairLatchParams repairLatchParams) throws InterruptedException {
        VisionLog.info(TAG, "setRepairLatchWait entry");
        if (repairLatchParams == null || repairLatchParams.getCallback() == null) {
            VisionLog.error(TAG, "params or resultCallback is invalid");
            return;
        }
        if (isRepairLatchParamIllegal(repairLatchParams.getRepairCountDownLatch(),
            repairLatchParams.getRepairResult(), repairLatchParams.getClientImage())) {
            VisionLog.error(TAG, "repair latch param is invalid");
            // A missing latch, an empty result array or an invalid client image is reported as
            // 30003 before any wait.
            repairLatchParams.getCallback().onError(30003);
            return;
        }
        int timeout = TIMEOUT_NORMAL_REPAIR_OVS;
        if (IS_CHINA_VERSION) {
            timeout = TIMEOUT_REPAIR;
            if (repairLatchParams.isSmartEraser()) {
                timeout = TIMEOUT_SMART_REPAIR;
            }
        } else if (!IS_HONOR_ABILITY) {
            timeout = TIMEOUT_SMART_REPAIR_OVS;
        } else {
            timeout = repairLatchParams.isSmartEraser() ? TIMEOUT_SMART_REPAIR_OVS_HONOR : TIMEOUT_NORMAL_REPAIR_OVS_HONOR;
        }
        // A timeout reports 2011 through processTimeoutCallback and ignores any stored result.
        if (!repairLatchParams.getRepairCountDownLatch().await(timeout, TimeUnit.SECONDS)) {
            processTimeoutCallback(repairLatchParams.getCallback(), "smart repair time out");
        } else if (!repairLatchParams.isSmartEraser() || !isSegmentResultError(repairLatchParams.getSegmentResult())) {
            EraserResult eraserResult = null;
            // Cancel is checked again after the wait, because a cancel can come after the engine
            // has stored a successful repair.
            if (isCancelCallback(repairLatchParams.getSessionId())) {
                eraserResult = new EraserResult(30002);
            } else {
                eraserResult = repairLatchParams.getRepairResult()[0];
            }
            // Metadata is aligned before delivery, so the client gets the result with its own
            // image's alpha and color space.
            updateRepairImageMetadataByClientImage(repairLatchParams.getClientImage(), eraserResult);
            processEraserResult(repairLatchParams.getCallback(), eraserResult);
        } else {
            VisionLog.error(TAG, "segment error,stop mask result call back");
        }
    }

    /**
     * The image output from the engine may not have the same attributes as the client's image,
     * align its alpha and color space here
     *
     * @param clientImage the client picture
     * @param eraserResult the result from erase
     */
    private void updateRepairImageMetadataByClientImage(Bitmap clientImage, EraserResult eraserResult) {
        // Only a successful result with a valid bitmap is changed; error results pass through
        // untouched.
        if (!isRepairBitmapValid(eraserResult)) {
            return;
        }
        // setHasAlpha needs API 12 and setColorSpace needs API 29, hence the two version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            boolean hasAlpha = clientImage.hasAlpha();
            eraserResult.getBitmap().setHasAlpha(hasAlpha);
            VisionLog.debug(TAG, "setHasAlpha done");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ColorSpace colorSpace = clientImage.getColorSpace();
            if (colorSpace != null) {
                try {
                    eraserResult.getBitmap().setColorSpace(colorSpace);
                    VisionLog.debug(TAG, "setColorSpace done");
                } catch (IllegalArgumentException e) {
                    VisionLog.error(TAG, "set color space exception");
                }
            } else {
                VisionLog.warn(TAG, "client image color space is empty");
            }
        }
    }

    private static boolean isRepairLatchParamIllegal(CountDownLatch repairCountDownLatch,
        EraserResult[] processRepairResult, Bitmap clientImage) {
        return (repairCountDownLatch == null) || isRepairResultIllegal(processRepairResult)
            || !BitmapUtils.checkImageValid(clientImage);
    }

    private static boolean isRepairResultIllegal(EraserResult[] processRepairResult) {
        return processRepairResult == null || processRepairResult.length == 0;
    }

    /**
     * Used only to decide whether the metadata alignment applies.
     */
    private boolean isRepairBitmapValid(EraserResult repairResult) {
        return repairResult != null && repairResult.getResultCode() == 0
            && BitmapUtils.checkImageValid(repairResult.getBitmap());
    }

    /**
     * Waits up to TIMEOUT_SEGMENT seconds for the SMART segment result and hands it to the client.
     * On timeout it reports 2011 and counts the repair latch down itself. The repair wait that
     * follows then returns at once and, with no stored segment result, sends nothing.
     */
    private void setSegmentLatchWait(String clientSessionId,  IVisionResultCallback<EraserResult> resultCallback,
        CountDownLatch segmentCountDownLatch, CountDownLatch repairCountDownLatch, EraserResult[] processSegmentResult)
        throws InterruptedException {
        VisionLog.info(TAG, "setSegmentLatchWait entry");
        if (resultCallback == null) {
            VisionLog.error(TAG, "resultCallback is invalid");
            return;
        }
        if (processSegmentResult != null && processSegmentResult.length != 0 && segmentCountDownLatch != null
            && repairCountDownLatch != null) {
            if (!segmentCountDownLatch.await(TIMEOUT_SEGMENT, TimeUnit.SECONDS)) {
                processTimeoutCallback(resultCallback, "smart segment time out");
                repairCountDownLatch.countDown();
            } else {
                EraserResult eraserResult = null;
                if (isCancelCallback(clientSessionId)) {
                    eraserResult = new EraserResult(30002);
                } else {
                    eraserResult = processSegmentResult[0];
                }
                processEraserResult(resultCallback, eraserResult);
            }
        } else {
            VisionLog.error(TAG, "processSegmentResult or countDownLatch is invalid");
        }
    }

    /**
     * Reports 2011 for a timeout. 30003 is used instead when logMsg is empty, and nothing is
     * reported without a callback.
     */
    private void processTimeoutCallback( IVisionResultCallback<EraserResult> resultCallback, String logMsg) {
        if (resultCallback == null || TextUtils.isEmpty(logMsg)) {
            VisionLog.error(TAG, "resultCallback or logMsg is invalid when processTimeoutCallback");
            Optional.ofNullable(resultCallback)
                .ifPresent(callback -> callback.onError(30003));
            return;
        }
        VisionLog.error(TAG, logMsg);
        resultCallback.onError(2011);
    }

    /**
     * Sends a stored result to the client. A success with a valid bitmap goes to onResult, and a
     * success with an invalid bitmap becomes 30004. 30002 is only logged, any other code goes to
     * onError unchanged, and a null result becomes 30003.
     */
    private void processEraserResult( IVisionResultCallback<EraserResult> resultCallback,
        EraserResult result) {
        if (result == null || resultCallback == null) {
            VisionLog.error(TAG, "eraserResult or callback is null,resultCode:" + 30003);
            Optional.ofNullable(resultCallback)
                .ifPresent(callback -> callback.onError(30003));
        } else {
            if (result.getResultCode() == 0 && BitmapUtils.checkImageValid(result.getBitmap())) {
                VisionLog.info(TAG, "return result to client call back success");
                resultCallback.onResult(result);
            } else if (result.getResultCode() == 0 && !BitmapUtils.checkImageValid(result.getBitmap())) {
                VisionLog.error(TAG, "call back error,image is invalid,resultCode:" + 30004);
                resultCallback.onError(30004);
            } else if (result.getResultCode() == 30002) {
                VisionLog.warn(TAG, "client cancel detect");
            } else {
                VisionLog.error(TAG, "call back error,error code:" + result.getResultCode());
                resultCallback.onError(result.getResultCode());
            }
        }
    }

    private boolean isCancelCallback(String clientSessionId) {
        return sessionController.isSessionCanceled(clientSessionId);
    }

    /**
     * A missing result or a non-zero code counts as a segment error; setRepairLatchWait uses this
     * to hold back the repair callback for SMART.
     */
    private boolean isSegmentResultError(EraserResult[] processSegmentResult) {
        return (processSegmentResult == null) || processSegmentResult.length == 0 || (processSegmentResult[0] == null)
            || processSegmentResult[0].getResultCode() != 0;
    }

    /**
     * Cancel all sessions and close eraserFeatureExtractor.
     * must call in worker thread.Throw IllegalThreadStateException if call in main thread.
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "cancel all session");
        // Sessions are canceled before the base close runs.
        sessionController.cancelAllSession();
        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }

    /**
     * Image check used by processEraserInputData; a bitmap that fails BitmapUtils.checkImageValid
     * is rejected before its config is read.
     */
    private boolean isImageFormatValid(Bitmap bitmap) {
        if (!BitmapUtils.checkImageValid(bitmap)) {
            VisionLog.error(TAG, "bitmap is invalid when check bitmap format");
            return false;
        }
        // now only support ARGB_8888 type
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            VisionLog.info(TAG, "bitmap format is invalid when check bitmap format");
            return false;
        }
        return true;
    }

    /**
     * Mask counterpart of isImageFormatValid: the mask must be a valid ALPHA_8 bitmap.
     */
    private boolean isMaskFormatValid(Bitmap bitmap) {
        if (!BitmapUtils.checkImageValid(bitmap)) {
            VisionLog.error(TAG, "bitmap is invalid when check bitmap format");
            return false;
        }
        // now only support ALPHA_8 type
        if (bitmap.getConfig() != Bitmap.Config.ALPHA_8) {
            VisionLog.info(TAG, "bitmap format is invalid when check bitmap format");
            return false;
        }
        return true;
    }

    /**
     * Checks the caller's bundle and images and builds a new Bundle for the engine; the caller's
     * bundle is only read. The checks go in this order: extra types, bitmaps, positions, eraser
     * type, then shared memory, and any failure returns null.
     */
    private Bundle processEraserInputData(VisionImage image, VisionImage mask,
        EraserType eraserType, Bundle bundle) {
        if (bundle == null || eraserType == null) {
            VisionLog.error(TAG, "bundle or eraserType is invalid when processEraserInputData");
            return null;
        }
        // The instanceof test makes a missing key fail the same way as a wrong type; an int stored
        // as a Long, for example, is rejected.
        Object imageSecTypeObj = bundle.get(IMAGE_SEC_TYPE);
        if (!(imageSecTypeObj instanceof Integer)) {
            VisionLog.error(TAG, "bundle key IMAGE_SEC_TYPE type is invalid when processEraserInputData");
            return null;
        }
        int imageSecType = (int) imageSecTypeObj;
        Object sexLabelRateObj = bundle.get(SEX_LABEL_RATE);
        if (!(sexLabelRateObj instanceof Float)) {
            VisionLog.error(TAG, "bundle key SEX_LABEL_RATE type is invalid when processEraserInputData");
            return null;
        }
        float sexLabelRate = (float) sexLabelRateObj;
        VisionLog.info(TAG, "imageSecType:" + imageSecType + " eraserType:" + eraserType.getIndex()
            + " when processEraserInputData");
        // Image and mask are checked separately, and their sizes are not compared here.
        if (!BitmapUtils.checkImageValid(image) || !isImageFormatValid(image.getBitmap())
            || !BitmapUtils.checkImageValid(mask) || !isMaskFormatValid(mask.getBitmap())) {
            VisionLog.error(TAG, "image or mask is invalid when processEraserInputData");
            return null;
        }
        Bundle extraInfo = new Bundle();
        if (putStartAndEndPositionToInputBundle(bundle, extraInfo) != PUT_SUCCESS) {
            return null;
        }
        // engine function: 0 for smart repair, 1 for normal repair
        if (eraserType == EraserType.SMART) {
            extraInfo.putInt("eraser_engine_function", 0);
        } else if (eraserType == EraserType.NORMAL) {
            extraInfo.putInt("eraser_engine_function", 1);
        } else {
            VisionLog.error(TAG, "eraserType is not support when processEraserInputData");
            return null;
        }
        // Both bitmaps go into shared memory referenced from extraInfo; each call uses the same
        // string for both key arguments.
        SharedMemory sharedMemoryImage = VisionSharedMemoryUtil.putBitmapAndSizeToBundle(extraInfo,
            image.getBitmap(), "eraser_solution_client_image",
            "eraser_solution_client_image", false);
        SharedMemory sharedMemoryMask = VisionSharedMemoryUtil.putBitmapAndSizeToBundle(extraInfo,
            mask.getBitmap(), "eraser_solution_client_mask",
            "eraser_solution_client_mask", false);
        if (sharedMemoryImage == null || sharedMemoryMask == null) {
            VisionLog.error(TAG, "sharedMemoryImage or sharedMemoryImage is invalid when processEraserInputData");
            return null;
        }
        String clientSessionId = bundle.getString(CLIENT_SESSION_ID);
        // An empty session id is only logged here, but getEraserCallback later rejects it, so that
        // request ends with error 3001.
        if (TextUtils.isEmpty(clientSessionId)) {
            VisionLog.warn(TAG, "clientSessionId is empty");
        }
        // The session id, security type and rate are copied into the engine bundle last, so the
        // engine gets the checked values and not the caller's bundle.
        extraInfo.putString(CLIENT_SESSION_ID, clientSessionId);
        extraInfo.putInt(IMAGE_SEC_TYPE, imageSecType);
        extraInfo.putFloat(SEX_LABEL_RATE, sexLabelRate);
        return extraInfo;
    }

    /**
     * Both positions must be Point values; if either is missing, the whole request fails with
     * PUT_FAILED.
     */
    private int putStartAndEndPositionToInputBundle(Bundle inputBundle, Bundle extraInfo) {
        Point startPosition = getPointFromBundle(inputBundle, START_POS);
        Point endPosition = getPointFromBundle(inputBundle, END_POS);
        if (startPosition == null || endPosition == null) {
            VisionLog.error(TAG, " startPosition or endPosition is invalid when processEraserInputData");
            return PUT_FAILED;
        }
        VisionLog.info(TAG, " startPosition:" + startPosition.toString()
            + " endPosition:" + endPosition.toString());
        extraInfo.putParcelable(START_POS, startPosition);
        extraInfo.putParcelable(END_POS, endPosition);
        return PUT_SUCCESS;
    }

    /**
     * Returns null for a missing key or for any value that is not a Point, such as a PointF.
     */
    private Point getPointFromBundle(Bundle inputBundle, String bundleKey) {
        Object object = inputBundle.get(bundleKey);
        if (!(object instanceof Point)) {
            VisionLog.error(TAG, "extraInfo,bundle key " + bundleKey + " type is invalid when getPointFromBundle");
            return null;
        }
        return (Point) object;
    }
}
