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
import com.hihonor.mcs.intelligence.visionkit.data.faceenhance.FaceData;
import com.hihonor.mcs.intelligence.visionkit.data.faceenhance.FaceEnhanceParameter;
import com.hihonor.mcs.intelligence.visionkit.data.faceenhance.FaceEnhanceResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A Client used to detect face quality information of image.
 */
public class FaceQualityDetector extends VisionBinderClient {
    /**
     * Engine name passed to the base client, written into the resource info and used to query
     * device availability, so all three must match the service-side engine.
     */
    private static final String ENGINE_NAME = "face_quality_detect_engine";

    private static final String DEFAULT_MODEL_VERSION = "";

    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private static final int PREPARE_WAIT_TIME = 5000;

    private static final int DETECT_WAIT_TIME = 5000;

    private static final String TAG = "FaceQualityDetector";

    /**
     * Private so that instances are made only through getClient, which clamps the keep-alive time
     * and fills the map first.
     */
    private FaceQualityDetector(Context context, int keepAliveTime, Map<Object, Object> map) {
        super(context, ENGINE_NAME, keepAliveTime, map);
        // Every request from this client carries this resource info in the base bundle, in
        // addition to the per-call bundle.
        baseBundle.putParcelable("resource_info",
                new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION));
    }

    /**
     * Query face quality detection ability of current device.
     *
     * @param context System environment information
     * @return FeatureAbility status information
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility code = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + code);
        return code;
    }

    /**
     * Get an instance of the face quality detection client.
     *
     * @param context       System environment information
     * @param keepAliveTime keep alive time
     * @param type          business name
     * @param map           extend information
     * @return FaceQualityDetector
     */
    public static FaceQualityDetector getClient(
            Context context,
            int keepAliveTime,
            String type,
            Map<Object, Object> map) {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Keep-alive time is capped at 60. Smaller and negative values pass through unchanged, so
        // 120 becomes 60 while 10 stays 10.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // The caller's map is changed in place, and an existing "businessName" or "serviceNameKey"
        // entry is overwritten. A null map causes a NullPointerException here.
        map.put("businessName", type);
        // Face quality detection is routed through the face enhance sub-service, which is why the
        // request uses face enhance bundle keys and result types.
        map.put("serviceNameKey", ServiceManager.VisionSubService.VISION_FACE_ENHANCE_SERVICE);
        return new FaceQualityDetector(context, keepAliveTime, map);
    }

    /**
     * Used to prepare detect session.
     * To prevent performance errors, we recommend executing the method in the thread pool.
     *
     * @return int The return code
     */
    public int open() {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle bundle = new Bundle();
        return super.open(bundle, PREPARE_WAIT_TIME);
    }

    /**
     * Detect the quality of the given faces in the image.
     * To prevent performance errors, we recommend executing the method in the thread pool.
     *
     * @param visionImage       the image information
     * @param faceInfo          detect faces information
     * @param faceEnhanceParameters parameters which is used to adjust function
     * @return the result of the image detect
     */
    public VisionResult<FaceEnhanceResult> detect(VisionImage visionImage, List<FaceData> faceInfo, FaceEnhanceParameter faceEnhanceParameters) {
        VisionLog.info(TAG, "start faceQuality detect have faceInfo");
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // An invalid image does not throw. It returns a result with code 200 and no data.
        if (!BitmapUtils.checkImageValid(visionImage)) {
            VisionLog.error(TAG, "visionImage is null");
            return new VisionResult<>(200, null);
        }
        Bitmap image = visionImage.getBitmap();
        // use default params when faceEnhanceParameters is null
        if (faceEnhanceParameters == null) {
            VisionLog.warn(TAG, "inputParams is null and use default params");
            faceEnhanceParameters = new FaceEnhanceParameter();
        }
        Bundle bundle = faceEnhanceParameters.convertToBundle();
        // The list is copied into an ArrayList, so any List implementation is accepted. A null list
        // is put as is.
        bundle.putParcelableArrayList("face_data_list", faceInfo == null ? null : new ArrayList<>(faceInfo));
        bundle.putParcelable("face_enhance_bitmap", image);
        // Process type 2 picks quality detection within the face enhance service. The same keys
        // with a different type would request another operation.
        bundle.putInt("face_enhance_process_type", 2);
        // This blocks for up to DETECT_WAIT_TIME (5000), which is why calls from the main thread
        // are rejected.
        Bundle resultBundle = super.process(bundle, DETECT_WAIT_TIME);
        return new FaceEnhanceResult().convertToVisionResult(resultBundle);
    }

    /**
     * used to terminate the detect session and release all objects.
     * It is called only after the detection is complete
     */
    public void close() {
        if (VisionBinderClient.isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        Bundle bundle = new Bundle();
        super.close(bundle);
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
