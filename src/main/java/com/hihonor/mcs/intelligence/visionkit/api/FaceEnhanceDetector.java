/*
 * Provides a client for the face enhance engine, routed to the face enhance sub-service that
 * getClient writes into the params. Callers create it off the main thread, open it, call
 * enhanceFace, and close it. enhanceFace validates the image, falls back to default parameters
 * when none are given, and packs the parameters, the evaluation list and the bitmap into one
 * bundle with process type 4. It then sends the bundle through the inherited process call and
 * leaves interpretation of the reply to FaceEnhanceResult. Unlike the other face clients, this one
 * puts the bitmap directly in the bundle instead of copying it to shared memory. It also registers
 * its resource as a single resource_info entry rather than a list.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.faceenhance.FaceEnhanceParameter;
import com.hihonor.mcs.intelligence.visionkit.data.faceenhance.FaceEnhanceResult;
import com.hihonor.mcs.intelligence.visionkit.data.faceenhance.FaceEvaluationResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * FaceEnhanceDetector
 *
 * Function : FaceEnhanceDetector
 * Used : Face enhance module
 *
 */
public class FaceEnhanceDetector extends VisionBinderClient {
    private static final String TAG = "FaceEnhanceDetector";

    /**
     * One name serves as the superclass feature name, the resource name, and the availability
     * lookup key.
     */
    private static final String ENGINE_NAME = "face_enhance_engine";

    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Wait limit for one enhancement call; it equals the open wait of 5 * 1000.
     */
    private static final int ENHANCE_WAIT_TIME = 5 * 1000;

    private static final int PREPARE_WAIT_TIME = 5 * 1000;

    private static final String DEFAULT_MODEL_VERSION = "";

    private FaceEnhanceDetector(Context appContext, int keepAliveTime, Map<Object, Object> params) {
        super(appContext, ENGINE_NAME, keepAliveTime, params);
        // The resource is stored as one Parcelable under resource_info, not as a one-element list.
        ResourceInfo resourceInfo = new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION);
        baseBundle.putParcelable("resource_info", resourceInfo);
    }

    /**
     * Get ability of visionKit
     *
     * @param context application context
     * @return FeatureAbility
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility featureAbility = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        // The looked-up ability is logged before being returned unchanged.
        VisionLog.info(TAG, "getAvailability,code = " + featureAbility);
        return featureAbility;
    }

    /**
     * getClient
     *
     * @param appContext application context
     * @param maxKeepAliveTime Maximum lifetime of the instance object
     * @param businessName business name
     * @param params params
     * @return FaceEnhanceDetector
     */
    public static FaceEnhanceDetector getClient(Context appContext, int maxKeepAliveTime,
                                                String businessName, Map<Object, Object> params) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Same clamp as the other clients: 100 becomes 60 and 20 stays 20.
        int keepAliveTime = maxKeepAliveTime > MAX_KEEP_ALIVE_TIME
            ? MAX_KEEP_ALIVE_TIME : maxKeepAliveTime;
        // params must be non-null, because it is written without a check. The caller's map gains
        // the business name and the service name key.
        params.put("businessName", businessName);
        // The serviceNameKey entry selects the face enhance sub-service for this client.
        params.put("serviceNameKey", ServiceManager.VisionSubService.VISION_FACE_ENHANCE_SERVICE);
        return new FaceEnhanceDetector(appContext, keepAliveTime, params);
    }

    /**
     * open Face enhance module
     *
     * @return open result code
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * Perform face enhancement
     *
     * @param visionImage       visionImage
     * @param faceEvaluationResultList    faceEvaluationResultList
     * @param faceEnhanceParameter    faceEnhanceParameter
     * @return face enhancement result.
     */
    public VisionResult<FaceEnhanceResult> enhanceFace(VisionImage visionImage,
                                                       List<FaceEvaluationResult> faceEvaluationResultList,
                                                       FaceEnhanceParameter faceEnhanceParameter) {
        VisionLog.info(TAG, "start enhanceFace have faceInfo");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // An invalid image returns code 200 with a null result before any bundle is built.
        if (!BitmapUtils.checkImageValid(visionImage)) {
            VisionLog.error(TAG, "visionImage is null");
            return new VisionResult<>(200, null);
        }
        Bitmap bitmap = visionImage.getBitmap();
        FaceEnhanceParameter inputParams = faceEnhanceParameter;
        // Passing null parameters is allowed; a default FaceEnhanceParameter is built in its
        // place.
        if (inputParams == null) {
            VisionLog.warn(TAG, "inputParams is null and use default params");
            inputParams = new FaceEnhanceParameter();
        }
        // pack
        Bundle inputBundle = inputParams.convertToBundle();
        // The list is copied into an ArrayList, so any List implementation is accepted.
        inputBundle.putParcelableArrayList("face_evaluation_result_list",
            faceEvaluationResultList == null ? null : new ArrayList<>(faceEvaluationResultList));
        // The bitmap is stored directly as a Parcelable in the bundle, so its data is parceled
        // with the call rather than sent through shared memory.
        inputBundle.putParcelable("face_enhance_bitmap", bitmap);
        // The process type is fixed at 4 for every call made through this method.
        inputBundle.putInt("face_enhance_process_type", 4);
        // process
        Bundle resultBundle = super.process(inputBundle, ENHANCE_WAIT_TIME);
        // Turning the reply into a result, including when resultBundle is null, is left to
        // FaceEnhanceResult.
        return new FaceEnhanceResult().convertToVisionResult(resultBundle);
    }

    /**
     * close Face enhance module
     */
    public void close() {
        // Unlike the other clients, the warning here is logged, and the thrown exception carries
        // no message.
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }

    /**
     * get TAG
     *
     * @return TAG
     */
    @Override
    protected String getTag() {
        return TAG;
    }
}
