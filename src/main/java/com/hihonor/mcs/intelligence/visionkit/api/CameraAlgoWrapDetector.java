/*
 * Wraps a camera algorithm engine behind a blocking client. getClient builds an instance with a
 * capped keep-alive time, and each request goes out as a Bundle through the inherited process call
 * with a fixed wait. The prepare, detect and release requests share one key layout: the uuid under
 * "chip_algorithm_uuid", and "chip_algorithm_detect_func" set to 3, 1 or 2 to pick the operation.
 * Each request method turns a missing reply into an error code rather than throwing.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.CameraAlgoWrapInput;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.CameraAlgoWrapResult;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.util.TransObjectBundleUtil;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.Map;

/**
 * camera algo wrap 引擎功能类
 */
public class CameraAlgoWrapDetector extends VisionBinderClient {

    private static final String TAG = "CameraAlgoWrapDetector";
    private static final String ENGINE_NAME = "camera_algo_wrap_engine";
    /**
     * Timeout passed to every open and process call in this class.
     */
    private static final int WAIT_TIME = 10000;
    /**
     * Upper bound for the keep-alive time; getClient clamps larger values, so 120 becomes 60,
     * while smaller or negative values pass unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Only getClient calls this constructor. The resource info carries an empty version string
     * because this engine takes no model version.
     */
    private CameraAlgoWrapDetector(Context context, int time, Map<Object, Object> infoMap) {
        super(context, ENGINE_NAME, time, infoMap);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * getAvailability
     *
     * @param context context
     * @return FeatureAbility FeatureAbility
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility result = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + result);
        return result;
    }

    /**
     * getClient
     *
     * @param context context
     * @param time    time
     * @param businessName businessName
     * @param infoMap infoMap
     * @return CameraAlgoWrapDetector
     */
    public static CameraAlgoWrapDetector getClient(Context context, int time, String businessName,
            Map<Object, Object> infoMap) {
        // The remote calls block while waiting for the engine, so getClient and most instance
        // methods reject the main thread.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (time > MAX_KEEP_ALIVE_TIME) {
            time = MAX_KEEP_ALIVE_TIME;
        }
        // Writes into the caller's map, so infoMap must be non-null and is changed by this call.
        infoMap.put("businessName", businessName);
        return new CameraAlgoWrapDetector(context, time, infoMap);
    }

    /**
     * open
     *
     * @return int
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), WAIT_TIME);
    }

    /**
     * close
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            // Unlike the other checks, this one logs a warning and throws with no message.
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }

    /**
     * prepareAbility
     *
     * @param uuid uuid
     * @param feature feature
     * @return int
     */
    public int prepareAbility(String uuid, int feature) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // A null or empty uuid is rejected before any remote call and returns 200, the
        // parameter-error code noted in this method.
        if (TextUtils.isEmpty(uuid)) {
            VisionLog.error(TAG, "uuid is empty when prepareAbility.");
            return 200; //build params result
        }
        Bundle bundle = new Bundle();
        bundle.putInt("detect_type", feature);
        bundle.putString("chip_algorithm_uuid", uuid);
        // Function value 3 marks this request as prepare; detect uses 1 and release uses 2.
        bundle.putInt("chip_algorithm_detect_func", 3);
        Bundle resultBundle = super.process(bundle, WAIT_TIME);
        // A missing reply and a reply without "resultCode" both give 101.
        return resultBundle != null ? resultBundle.getInt("resultCode", 101) : 101;
    }

    /**
     * releaseAbility
     *
     * @param uuid uuid
     * @return int
     */
    public int releaseAbility(String uuid) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (TextUtils.isEmpty(uuid)) {
            VisionLog.error(TAG, "uuid is empty when releaseAbility.");
            return 200;
        }
        Bundle bundle = new Bundle();
        bundle.putString("chip_algorithm_uuid", uuid);
        // Release sends no detect_type, only the uuid and function value 2.
        bundle.putInt("chip_algorithm_detect_func", 2);
        Bundle resultBundle = super.process(bundle, WAIT_TIME);
        return resultBundle != null ? resultBundle.getInt("resultCode", 101) : 101;
    }

    /**
     * 算法检测接口
     *
     * @param uuid uuid
     * @param feature feature
     * @param cameraMoveInput 算法输入
     * @return VisionResult<CameraAlgoWrapResult>
     */
    public VisionResult<CameraAlgoWrapResult> detect(String uuid, int feature,
            CameraAlgoWrapInput cameraMoveInput) {
        VisionLog.info(TAG, "start detect");
        // params conversion
        int resultCode = -1;
        if (cameraMoveInput == null) {
            VisionLog.error(TAG, "cameraMoveInput is null.");
            // A null input is rejected before any remote call; the uuid is passed on unchecked.
            return new VisionResult<>(200, null);
        }
        CameraAlgoWrapResult result = null;
        Bundle resultBundle = super.process(getDetectBundle(uuid, feature, cameraMoveInput),
                WAIT_TIME);
        if (resultBundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so a reply without a code reads as
            // 0.
            resultCode = resultBundle.getInt("resultCode");
            // The result object is read from the reply whatever the result code is.
            result = TransObjectBundleUtil.getCameraMoveResultFromBundle(resultBundle);
        } else {
            VisionLog.error(TAG, "detect fail.");
        }
        return new VisionResult<>(resultCode, result);
    }

    /**
     * Builds the detect request. It starts from the input's own converted bundle only when the
     * image buffer is non-empty; otherwise it starts from an empty bundle that carries just the
     * routing keys. Those keys are written last, so they overwrite any same-named entries that
     * come from the input.
     */
    private Bundle getDetectBundle(String uuid, int detectType, CameraAlgoWrapInput input) {
        Bundle bundle = new Bundle();
        // input is non-null here because detect returns early on null.
        if (input.getImageBuffer() != null && input.getImageBuffer().length > 0) {
            bundle = TransObjectBundleUtil.putCameraMoveInput(input);
        }
        bundle.putInt("detect_type", detectType);
        bundle.putString("chip_algorithm_uuid", uuid);
        bundle.putInt("chip_algorithm_detect_func", 1);
        return bundle;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
