/*
 * Provides a client for the face cluster engine, with two operations: clustering faces, and
 * computing group features for an album. Callers get an instance from getClient, call open, run
 * cluster or calculateGroupFeature as often as needed, and then call close. Every one of these
 * public calls runs off the main thread. Both operations go through one private cluster routine.
 * It serializes the input to bytes and copies them into shared memory. It then tags the bundle
 * with an action chosen by the album flag, sends it through the inherited process call, and frees
 * the shared memory once process returns. The constructor registers this engine as the only entry
 * in the inherited baseBundle's resource list.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;
import android.os.SharedMemory;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.cluster.FaceClusterData;
import com.hihonor.mcs.intelligence.visionkit.data.cluster.FaceClusterResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.tool.FaceGsonUtil;
import com.hihonor.mcs.intelligence.visionkit.utils.VisionSharedMemoryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * FaceCluster
 *
 * Function : FaceCluster
 * Used : Face module
 *
 */
public class FaceCluster extends VisionBinderClient {
    /**
     * actionAlbum
     */
    public static final String DETECT_ALBUM = "action_album";

    /**
     * actionDetectCluster
     */
    public static final String DETECT_CLUSTER = "action_detect_cluster";

    private static final String TAG = "FaceCluster";

    /**
     * Engine name that serves as the feature name passed to the superclass, as the only resource
     * entry, and as the availability lookup key.
     */
    private static final String DEFAULT_FEATURE = "face_cluster_engine";

    private static final String DEFAULT_VERSION = "";

    private static final int DEFAULT_PREPARE_TIME = 5000;

    /**
     * Wait limit for one clustering call: 900 * 1000, which is 180 times the 5000 used for open.
     */
    private static final int MAX_CLUSTER_WAIT_TIME = 900 * 1000;

    /**
     * Upper bound on keep-alive. getClient clamps any larger request, so 120 becomes 60, while
     * smaller values pass through unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private static final String FEATURE_VERSION_KEY = "face_cluster_engine_feature_version";

    private FaceCluster(Context applicationContext, String featureName, int keepAliveTime,
                        Map<Object, Object> params) {
        super(applicationContext, featureName, keepAliveTime, params);
        // The resource list always holds exactly one entry, this engine, stored under the
        // resource_info_list key of the inherited baseBundle.
        ArrayList<ResourceInfo> resourceInfoList = new ArrayList<>();
        resourceInfoList.add(new ResourceInfo(DEFAULT_FEATURE, DEFAULT_VERSION));
        baseBundle.putParcelableArrayList("resource_info_list", resourceInfoList);
    }

    /**
     * Get ability of visionKit
     *
     * @param context application context
     * @return FeatureAbility
     */
    public static FeatureAbility getAbility(Context context) {
        // Availability is looked up for this single engine, so one FeatureAbility is returned
        // rather than a map.
        return EngineInfoUtil.getAvailability(context, DEFAULT_FEATURE);
    }

    /**
     * Get all ability by bundle
     *
     * @return Bundle
     */
    @Override
    public Bundle getEngineAbility() {
        return super.getEngineAbility();
    }

    /**
     * Get Version of module
     *
     * @param context application context
     * @return Version
     */
    public static Map<String, String> getFeatureVersion(Context context) {
        return EngineInfoUtil.getFeatureVersion(context, FEATURE_VERSION_KEY);
    }

    /**
     * getClient
     *
     * @param applicationContext ApplicationContext
     * @param maxKeepAliveTime   subEngine MaxKeepAliveTime
     * @param businessName       business name
     * @param params             params
     * @return FaceCluster
     */
    public static FaceCluster getClient(Context applicationContext, int maxKeepAliveTime,
                                        String businessName, HashMap<Object, Object> params) {
        // Main-thread calls fail fast with IllegalThreadStateException before any other work is
        // done.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        int keepAliveTime = Math.min(maxKeepAliveTime, MAX_KEEP_ALIVE_TIME);
        // The caller's map is changed in place. With null params the business name is not
        // recorded, and null is handed to the superclass.
        if (params != null) {
            params.put("businessName", businessName);
        }
        return new FaceCluster(applicationContext, DEFAULT_FEATURE, keepAliveTime, params);
    }

    private Optional<Bundle> processClusterInputData(FaceClusterData faceClusterData,
                                                     boolean isAlbum) {
        // Null data, or data whose face feature list is empty, yields an empty Optional. The
        // cluster routine turns that into result code 200 without contacting the engine.
        if (!checkDataValid(faceClusterData)) {
            VisionLog.warn(TAG, "face cluster data is empty");
            return Optional.empty();
        }
        // A failed serialization is passed on as a null byte array. If putBytesToSharedMemory then
        // returns null, the input is rejected.
        byte[] bytes = FaceGsonUtil.toBytes(faceClusterData).orElse(null);
        SharedMemory shareMemory = VisionSharedMemoryUtil.putBytesToSharedMemory(TAG, bytes);
        if (shareMemory == null) {
            VisionLog.warn(TAG, "share memory is null");
            return Optional.empty();
        }
        Bundle inputData = new Bundle();
        // The cluster routine reads the shared memory back under this same key to release it, so
        // the two keys must stay identical.
        inputData.putParcelable("input_face_cluster_key", shareMemory);
        // The flag chooses the engine action: true sends action_album (from
        // calculateGroupFeature), and false sends action_detect_cluster (from cluster).
        inputData.putString("input_function_key", isAlbum ? DETECT_ALBUM : DETECT_CLUSTER);
        return Optional.of(inputData);
    }

    private boolean checkDataValid(FaceClusterData faceClusterData) {
        return faceClusterData != null && faceClusterData.getFaceFeature().size() != 0;
    }

    /**
     * cluster
     *
     * @param faceClusterData faceClusterData
     * @return obtain cluster result if cluster succeeded.
     */
    public VisionResult<FaceClusterResult> cluster(FaceClusterData faceClusterData) {
        return cluster(faceClusterData, false);
    }

    /**
     * calculate group feature
     *
     * @param faceClusterData faceClusterData
     * @return obtain cluster result if cluster succeeded.
     */
    public VisionResult<FaceClusterResult> calculateGroupFeature(FaceClusterData faceClusterData) {
        return cluster(faceClusterData, true);
    }

    private VisionResult<FaceClusterResult> cluster(FaceClusterData faceClusterData,
                                                    boolean isAlbum) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, String.format(Locale.ROOT, "cluster start; isAlbum: %s", isAlbum));
        Optional<Bundle> processInput = processClusterInputData(faceClusterData, isAlbum);
        // Rejected input never reaches the engine. The caller gets a result that carries only code
        // 200.
        if (!processInput.isPresent()) {
            VisionLog.warn(TAG, "cluster process cluster input data is null");
            VisionResult<FaceClusterResult> errorResult = new VisionResult<>();
            errorResult.setResultCode(200);
            return errorResult;
        }
        // The call blocks for up to MAX_CLUSTER_WAIT_TIME while the engine reads the shared
        // memory.
        Bundle outputData = super.process(processInput.get(), MAX_CLUSTER_WAIT_TIME);
        // The memory is freed only after process has returned, so the engine still has it for the
        // whole call. It is freed whether or not a result came back.
        VisionSharedMemoryUtil
            .releaseMemory((SharedMemory) processInput.get().getParcelable("input_face_cluster_key"));
        // Turning the raw output into a result, including when outputData is null, is left to
        // FaceClusterResult.
        return new FaceClusterResult().convertToVisionResult(outputData);
    }

    /**
     * call open
     *
     * @return opCode
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Opens with an empty bundle and waits up to DEFAULT_PREPARE_TIME.
        return super.open(new Bundle(), DEFAULT_PREPARE_TIME);
    }

    /**
     * get Tag
     *
     * @return log Tag
     */
    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * call close
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        super.close(new Bundle());
    }
}
