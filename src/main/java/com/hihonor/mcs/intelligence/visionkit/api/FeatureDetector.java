package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.FeatureResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.InputFeature;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.Map;

/**
 * A Client used to calculate similarity of labeled images.
 */
public class FeatureDetector extends VisionBinderClient {
    /**
     * Engine name used for the base client, the resource info and the availability query. No
     * sub-service key is set in getClient, unlike the face quality client.
     */
    private static final String ENGINE_NAME = "image_feature_engine"; // 算法名称

    private static final String DEFAULT_MODEL_VERSION = "";

    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private static final int PREPARE_WAIT_TIME = 5000;

    private static final int DETECT_WAIT_TIME = 5000;

    private static final String TAG = "FeatureDetector";

    private FeatureDetector(Context context, int keepAliveTime, Map<Object, Object> map) {
        super(context, ENGINE_NAME, keepAliveTime, map);
        baseBundle.putParcelable("resource_info",
                new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION));
    }

    /**
     * Check the capabilities of the current device.
     *
     * @param context The current context of the application or service.
     * @return FeatureAbility The result of the check.
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility code = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + code);
        return code;
    }

    /**
     * Get an instance of the feature detection client.
     *
     * @param context       The current context of the application or service.
     * @param keepAliveTime The time to keep the client alive.
     * @param type          The business name.
     * @param map           The extension Map supplement some parameter settings.
     * @return FeatureDetector
     */
    public static FeatureDetector getClient(Context context, int keepAliveTime, String type, Map<Object, Object> map) {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Keep-alive time is clamped to at most 60, so 90 becomes 60. Lower values, including zero
        // or negative ones, are kept.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // This writes into the caller's map and overwrites any existing "businessName". A null map
        // throws NullPointerException.
        map.put("businessName", type);
        return new FeatureDetector(context, keepAliveTime, map);
    }

    /**
     * Start a service. Synchronous method call. It is recommended to execute it in the thread of the thread pool.
     *
     * @return int The service status after startup.
     */
    public int open() {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle bundle = new Bundle();
        // This blocks for up to PREPARE_WAIT_TIME (5000) while the session is prepared.
        return super.open(bundle, PREPARE_WAIT_TIME);
    }

    /**
     * Clear the current service.
     */
    public void close() {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        Bundle bundle = new Bundle();
        super.close(bundle);
    }

    /**
     * Label similarity calculation.
     *
     * @param inputFeature Feature parameters.
     * @return The similarity result. It can only be used in sub thread.
     */
    public VisionResult<FeatureResult> calculateSimilarity(InputFeature inputFeature) {
        VisionLog.debug(TAG, "start image remove similarity");
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // A null input, null data or empty data all return code 200 with no result instead of
        // reaching the service.
        if (inputFeature == null || inputFeature.getData() == null || inputFeature.getData().size() == 0) {
            VisionLog.error(TAG, "inputFeature is null");
            return new VisionResult<FeatureResult>(200, null);
        }
        // This blocks for up to DETECT_WAIT_TIME (5000) waiting for the service reply.
        Bundle resultBundle = super.process(getSimilarityCalculateBundle(inputFeature), DETECT_WAIT_TIME);
        return new FeatureResult().convertToVisionResult(resultBundle);
    }

    /**
     * Bundles used in the calculation of similarity are constructed from inputFeature.
     *
     * @param inputFeature Feature parameters.
     * @return Bundle Used to send data to the service.
     */
    private Bundle getSimilarityCalculateBundle(InputFeature inputFeature) {
        Bundle bundle = new Bundle();
        // The whole InputFeature is sent as one JSON string, so its field names form the wire
        // format and renaming them changes what the service receives.
        bundle.putString("label_calculate_similarity_input", new Gson().toJson(inputFeature));
        // Function selector 5 picks similarity calculation within the image label engine.
        bundle.putInt("image_label_detect_fuc", 5);
        return bundle;
    }

    /**
     * Return the tag of clients.
     *
     * @return tag string
     */
    @Override
    protected String getTag() {
        return TAG;
    }
}
