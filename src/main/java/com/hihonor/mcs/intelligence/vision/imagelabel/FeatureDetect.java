/*
 * Sends a feature-similarity request to the vision engine and returns the result either to the
 * blocking caller or through a callback. calculateSimilarity first validates the input, then
 * builds a service callback that writes into a shared FeatureResult and a one-element error array.
 * It serialises the InputFeature to JSON in a Bundle and passes the callback, the Bundle and a
 * VisionParam to getResult, which comes from VisionDetectBase. In sync mode the callback signals
 * the lock and condition held by that VisionParam. In async mode it forwards the outcome to the
 * caller's VisionCallback. The engine type, the configuration and the process mode are all read
 * from the current FeatureDetectConfiguration.
 */
package com.hihonor.mcs.intelligence.vision.imagelabel;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.pdk.utils.tools.GsonUtils;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.mcs.intelligence.vision.imagelabel.bean.FeatureResult;
import com.hihonor.mcs.intelligence.vision.imagelabel.bean.InputFeature;
import com.hihonor.mcs.intelligence.vision.imagelabel.config.FeatureDetectConfiguration;

import java.util.concurrent.TimeUnit;

/**
 * feature detector main api
 */
public class FeatureDetect extends VisionDetectBase {
    private static final String TAG = "FeatureDetect";

    /**
     * 10 * 1000 = 10000. It is paired with TimeUnit.MILLISECONDS when the VisionParam is built, so
     * the limit is 10 s.
     */
    private static final int MAX_DETECT_TIME = 10 * 1000;

    /**
     * This field is read again on every getEngineType, getConfiguration and process-mode lookup,
     * so setConfiguration affects the next request.
     */
    private FeatureDetectConfiguration mFeatureDetectConfiguration;

    /**
     * Feature Detect.
     */
    FeatureDetect() {
        mFeatureDetectConfiguration = new FeatureDetectConfiguration.Builder().build();
    }

    FeatureDetect(FeatureDetectConfiguration conf) {
        // The object is stored as given and must be non-null, because getEngineType and
        // calculateSimilarity dereference it.
        mFeatureDetectConfiguration = conf;
    }

    /**
     * get algorithm type
     *
     * @return algorithm type
     */
    @Override
    protected int getEngineType() {
        return mFeatureDetectConfiguration.getDetectType();
    }

    @Override
    protected int getAPIID() {
        // This is the same fixed id that FeatureDetector.getAvailability(Context) passes for its
        // local availability check.
        return 137218;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mFeatureDetectConfiguration;
    }

    /**
     * set feature detect configuration
     *
     * @param conf feature detect configuration
     */
    public void setConfiguration(FeatureDetectConfiguration conf) {
        mFeatureDetectConfiguration = conf;
    }

    /**
     * image feature similarity calculation interface, synchronous without callback, asynchronous with one.
     *
     * @param inputFeature input feature matrix map for calibration.
     * @param result       similarity output score map.
     * @param callback     to inform the result of similarity calculation.
     * @return 0 means success,others mean fail.
     */
    public int calculateSimilarity(InputFeature inputFeature, FeatureResult result, VisionCallback<FeatureResult> callback) {
        RunLog.i(TAG, "calculate similarity start");
        // With neither an output holder nor a callback there is nowhere to deliver a result, so
        // the method returns 200 before any engine call.
        if (result == null && callback == null) {
            return 200;
        }

        // The mode is chosen only by whether a callback is present. A non-null callback means
        // async, even if result is also supplied.
        boolean isAsync = callback != null;
        int resultCode = calculateSimilarityPrepare(inputFeature, callback, isAsync);
        if (resultCode != 0) {
            return resultCode;
        }
        RunLog.i(TAG, "calculate similarity prepare result code = " + resultCode);

        // The service callback fills this object in onResult, and it is later copied into the
        // caller's result.
        FeatureResult syncFeatureResult = new FeatureResult();
        // This is a one-element array so the anonymous callback can report an error code back to
        // this method, because captured locals must be effectively final.
        int[] callbackResultCode = new int[1];
        VisionParam visionParam = new VisionParam(MAX_DETECT_TIME, TimeUnit.MILLISECONDS);

        IAIPluginVisionCallback visionCallback =
                calculateSimilarityCallback(isAsync, syncFeatureResult, callback, visionParam, callbackResultCode);
        Bundle param = getSimilarityCalculateBundle(inputFeature);

        // This is the same visionParam whose lock and condition the sync callback signals.
        resultCode = getResult(isAsync, mFeatureDetectConfiguration.getProcessMode(), param, visionCallback, visionParam);

        if (resultCode != 0) {
            return resultCode;
        }

        // This holds the code from onError, or -1 for a bad bundle. It is checked after a
        // transport-level success so service errors still reach the caller.
        if (callbackResultCode[0] != 0) {
            return callbackResultCode[0];
        }

        // This is reached when a callback was given without an output holder.
        // callbackResultCode[0] is 0 here, so the method reports 0 and the result goes to the
        // callback.
        if (result == null) {
            RunLog.e(TAG, "feature result is null");
            return callbackResultCode[0];
        }
        result.setFeatureResult(syncFeatureResult);
        RunLog.i(TAG, "asyncResult calculateSimilarity success");
        return 0;
    }

    private int calculateSimilarityPrepare(InputFeature inputFeature, VisionCallback<FeatureResult> callback, boolean isAsync) {
        // A null input, null data or empty data each give 200. isAsync implies that callback is
        // non-null, so an async caller gets both onError and the return code.
        if ((inputFeature == null) || (inputFeature.getData() == null) || (inputFeature.getData().size() == 0)) {
            if (isAsync) {
                callback.onError(200);
            }
            return 200;
        }

        return 0;
    }

    private IAIPluginVisionCallback calculateSimilarityCallback(boolean isAsync, FeatureResult syncFeatureResult,
            VisionCallback<FeatureResult> visionCallback, VisionParam visionParam, int[] callbackResultCode) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                RunLog.i(TAG, "getVisionCallback on result");
                if (bundle == null) {
                    // Only the error code is set here. The sync waiter is still signalled below,
                    // or the async callback gets the error.
                    callbackResultCode[0] = -1;
                } else {
                    String data = bundle.getString("label_similarity_removal");
                    // Bundle.getInt returns 0 for a missing key, so an absent result_code still
                    // counts as success if non-empty JSON is present.
                    if (bundle.getInt("result_code") == 0 && data != null && !TextUtils.isEmpty(data)) {
                        // The JSON is parsed with the base class's Gson and copied into the shared
                        // object rather than replacing it, so this method sees the data.
                        FeatureResult result = FeatureDetect.this.getGson().fromJson(data, FeatureResult.class);
                        syncFeatureResult.setFeatureResult(result);
                    } else {
                        RunLog.e(TAG, "get result from bundle failed!");
                        callbackResultCode[0] = -1;
                    }
                }
                // A sync caller is woken on both success and failure. An async caller gets exactly
                // one of onError(-1) or onResult.
                if (!isAsync) {
                    signal(visionParam.getLock(), visionParam.getCondition());
                } else {
                    RunLog.i(TAG, "calculate similarity callback onResult");
                    // A bundle error set above is reported to the async caller through onError.
                    if (callbackResultCode[0] != 0) {
                        visionCallback.onError(-1);
                    } else {
                        visionCallback.onResult(syncFeatureResult);
                    }
                }
            }

            @Override
            public void onError(int resultCode) throws RemoteException {
                RunLog.e(TAG, "getVisionCallback on error");
                // The service code is stored so that a sync caller returns it from the
                // callbackResultCode check.
                callbackResultCode[0] = resultCode;
                if (isAsync) {
                    visionCallback.onError(resultCode);
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }
        };
    }

    private Bundle getSimilarityCalculateBundle(InputFeature inputFeature) {
        Bundle bundle = new Bundle();
        RunLog.d(TAG, "getSimilarityCalculateBundle ");
        // The input is sent as JSON under this key, and the reply is read back from
        // "label_similarity_removal" in onResult.
        bundle.putString("label_similarity_removal_input", GsonUtils.createInstanceByDefault().toJson(inputFeature));
        // This fixed selector value is sent with every similarity request.
        bundle.putInt("key_label_detect_func", 1);
        return bundle;
    }
}
