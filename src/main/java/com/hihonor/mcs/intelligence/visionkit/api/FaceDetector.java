/*
 * Provides a client for the face detect engine, which can load several detection features in one
 * session. getClient refuses main-thread calls and returns null for an empty feature list. It
 * expands the face_detect_feature_all shortcut into the poster and plain detect features, and
 * registers each feature as a resource. detect validates the image and previous-frame rectangles,
 * copies the bitmap into shared memory, and adds the image size, any known faces and the requested
 * features. It then sends everything through the inherited process call with a short wait, frees
 * the shared memory, and converts each returned bundle into a Face, dropping those that do not
 * convert.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SharedMemory;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.face.Face;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.VectorTools;
import com.hihonor.mcs.intelligence.visionkit.utils.VisionSharedMemoryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * FaceDetector
 *
 * Function : FaceDetector
 * Used : Face module
 *
 */
public class FaceDetector extends VisionBinderClient {
    private static final String TAG = "FaceDetector";

    /**
     * detect landmark
     */
    private static final String FACE_LANDMARK_DETECT_FEATURE = "face_landmark_detect_feature";

    /**
     * FaceDetector start FACE_ATTRIBUTE_EMB_DETECT_FEATURE
     */
    private static final String FACE_ATTRIBUTE_EMB_DETECT_FEATURE =
            "face_attribute_EMB_detect_feature";

    /**
     * FaceDetector start FACE_QUALITY_DETECT_FEATURE
     */
    public static final String FACE_QUALITY_DETECT_FEATURE = "face_quality_detect_feature";

    /**
     * FaceDetector start FACE_DETECT_FEATURE
     */
    public static final String FACE_DETECT_FEATURE = "face_detect_feature";

    /**
     * FaceDetector start FACE_DETECT_FEATURE_ALL
     */
    public static final String FACE_DETECT_FEATURE_ALL = "face_detect_feature_all";

    /**
     * FaceDetector start FACE_POSTER_DETECT_FEATURE
     */
    public static final String FACE_POSTER_DETECT_FEATURE = "face_poster_detect_feature";

    /**
     * FaceDetector start FACE_FEATURE_EXTRACT_FEATURE
     */
    public static final String FACE_FEATURE_EXTRACT_FEATURE = "face_feature_extract_feature";

    /**
     * FaceDetector start FACE_ATTRIBUTE_RGA_DETECT_FEATURE
     */
    public static final String FACE_ATTRIBUTE_RGA_DETECT_FEATURE =
            "face_attribute_RGA_detect_feature";

    private static final String DEFAULT_VERSION = "";

    private static final int DEFAULT_PREPARE_TIME = 5 * 1000;

    /**
     * Wait limit for one detect call: 1 * 1000, a fifth of the open wait.
     */
    private static final int DEFAULT_PROCESS_TIME = 1 * 1000;

    /**
     * Name given to the shared memory region that carries the input bitmap.
     */
    private static final String SHARE_MEMORY_NAME = "face_detect_share_memory";

    /**
     * Keep-alive ceiling. getClient turns a request of 90 into 60 and passes 30 through unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private static final String FEATURE_VERSION_KEY = "face_detect_engine_feature_version";

    private FaceDetector(Context applicationContext, String featureName, int keepAliveTime,
                         List<String> feature, Map<Object, Object> params) {
        super(applicationContext, featureName, keepAliveTime, params);
        ArrayList<ResourceInfo> resourceInfoList = new ArrayList<>();
        // One ResourceInfo per feature, in list order, all with the same default version.
        // Duplicate names in features produce duplicate entries.
        feature.forEach(resource -> resourceInfoList.add(new ResourceInfo(resource, DEFAULT_VERSION)));
        baseBundle.putParcelableArrayList("resource_info_list", resourceInfoList);
    }

    /**
     * Get ability of visionKit
     *
     * @param context application context
     * @return FeatureAbility of each feature
     */
    public static Map<String, FeatureAbility> getAbility(Context context) {
        // Availability is reported per feature of face_detect_engine, keyed by feature name.
        return EngineInfoUtil.getMulAvailability(context, "face_detect_engine");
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
     * @param features           Features
     * @param params             params
     * @return FaceDetector, or null if features is empty
     */
    public static FaceDetector getClient(Context applicationContext, int maxKeepAliveTime,
            String businessName, List<String> features, HashMap<Object, Object> params) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // A null or empty feature list returns null instead of throwing, so callers must check the
        // client before using it.
        if (features == null || features.isEmpty()) {
            return null;
        }
        int keepAliveTime = maxKeepAliveTime > MAX_KEEP_ALIVE_TIME
                ? MAX_KEEP_ALIVE_TIME
                : maxKeepAliveTime;
        // The business name is written into the caller's map only when the map is non-null.
        if (params != null) {
            params.put("businessName", businessName);
        }
        // This changes the caller's list before the constructor reads it. A list that contains the
        // shortcut must therefore be modifiable, because add and remove are called on it.
        replaceFaceDetectFeatureAll(features);
        return new FaceDetector(applicationContext, "face_detect_engine", keepAliveTime, features, params);
    }

    /**
     * Example: [face_detect_feature_all, face_quality_detect_feature] becomes
     * [face_quality_detect_feature, face_poster_detect_feature, face_detect_feature]. Added
     * features go to the end, features already present are not added twice, and remove(Object)
     * deletes only the first copy of the shortcut.
     */
    private static void replaceFaceDetectFeatureAll(List<String> features) {
        if (features.contains(FACE_DETECT_FEATURE_ALL)) {
            VisionLog.info(TAG, "feature contain FACE_DETECT_FEATURE_ALL");
            if (!features.contains(FACE_POSTER_DETECT_FEATURE)) {
                features.add(FACE_POSTER_DETECT_FEATURE);
            }
            if (!features.contains(FACE_DETECT_FEATURE)) {
                features.add(FACE_DETECT_FEATURE);
            }
            features.remove(FACE_DETECT_FEATURE_ALL);
        }
    }

    /**
     * calculate Similarity
     *
     * @param toBeComparedFeature toBeComparedFeature
     * @param comparingFeature    comparingFeature
     * @return float
     */
    public static float calculateSimilarity(List<Float> toBeComparedFeature,
            List<Float> comparingFeature) {
        // Delegates the similarity computation for the two feature vectors to VectorTools.
        return VectorTools.calculateSimilarity(toBeComparedFeature, comparingFeature);
    }

    /**
     * detect faces
     *
     * @param image          image
     * @param inputFace      inputFace
     * @param feature        feature
     * @param faceSimilarity previous frame face rect
     * @return The list of detected face which contains all the feature requested.
     */
    public VisionResult<List<Face>> detect(VisionImage image, List<Face> inputFace,
            List<String> feature, HashMap<String, Rect> faceSimilarity) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Any of these yields code 200 with a null result before anything reaches the engine: an
        // invalid image, a null faceSimilarity, a null bitmap, or a shared memory failure.
        Optional<Bundle> inputOptional = processInputData(image, inputFace, feature, faceSimilarity);
        if (!inputOptional.isPresent()) {
            VisionLog.warn(TAG, "param is error");
            return new VisionResult<>(200, null);
        }
        // Blocks for up to DEFAULT_PROCESS_TIME.
        Bundle resultBundle = super.process(inputOptional.get(), DEFAULT_PROCESS_TIME);
        // release memory
        VisionSharedMemoryUtil
            .releaseMemory((SharedMemory) inputOptional.get().getParcelable("input_image_key"));
        // The shared memory above is freed under the same input_image_key used when packing,
        // whether or not the engine replied.
        VisionResult<List<Face>> results = new VisionResult<>();
        // A missing reply is reported as 101, the same code the engine uses for failure, so
        // callers cannot tell the two cases apart.
        if (resultBundle == null) {
            VisionLog.warn(TAG, "face detect bundle result is null");
            results.setResultCode(101);
            return results;
        }
        // Any code other than 101 is kept, and parsing continues, so a face list may be returned
        // alongside that code.
        int code = resultBundle.getInt("resultCode");
        results.setResultCode(code);
        if (code == 101) {
            VisionLog.warn(TAG, "face detect result failed");
            return results;
        }
        // This key must match the engine's output key exactly, including its mixed case. A missing
        // list is also reported as 101.
        ArrayList<Bundle> resultList = resultBundle.getParcelableArrayList("outPut_face_detect");
        VisionLog.info(TAG, "resultList: " + resultList);
        if (resultList == null) {
            VisionLog.warn(TAG, "face detect result list is null");
            results.setResultCode(101);
            return results;
        }
        // A face whose conversion gives a null result is skipped. The returned list can therefore
        // be shorter than the engine's list, while the result code stays as the engine set it.
        List<Face> faceResult = new ArrayList<>(resultList.size());
        for (int i = 0; i < resultList.size(); i++) {
            Bundle bundleItem = resultList.get(i);
            VisionResult<Face> visionItem = new Face().convertToVisionResult(bundleItem);
            if (visionItem.getResult() != null) {
                faceResult.add(visionItem.getResult());
            }
        }
        results.setResult(faceResult);
        return results;
    }

    private Optional<Bundle> processInputData(VisionImage visionImage,
            List<Face> inputFace, List<String> feature, HashMap<String, Rect> faceSimilarity) {
        if (!BitmapUtils.checkImageValid(visionImage)) {
            VisionLog.warn(TAG, "param  vision image is error");
            return Optional.empty();
        }
        // faceSimilarity is required even when empty, whereas inputFace may be null.
        if (faceSimilarity == null) {
            VisionLog.warn(TAG, "param old faces is null");
            return Optional.empty();
        }
        Bitmap croppedBitmap = visionImage.getBitmap();
        if (croppedBitmap == null) {
            VisionLog.error(TAG, "bitmap is null");
            return Optional.empty();
        }
        Bundle inputData = new Bundle();
        // The bitmap's data is placed in shared memory under input_image_key. A null return means
        // nothing was allocated, and the call is rejected.
        SharedMemory memory = VisionSharedMemoryUtil
                .putBitmapAndSizeToBundle(inputData, croppedBitmap, "input_image_key",
                        SHARE_MEMORY_NAME, false);
        if (memory == null) {
            VisionLog.warn(TAG, "share memory is null");
            return Optional.empty();
        }
        // The bitmap's own width and height are sent as fix_width and fix_height.
        inputData.putInt("fix_width", croppedBitmap.getWidth());
        inputData.putInt("fix_height", croppedBitmap.getHeight());
        // Known faces are attached only when the list is non-empty. Otherwise the input_face_key
        // entry is absent from the bundle.
        if (inputFace != null && !inputFace.isEmpty()) {
            ArrayList<Bundle> faceInfos = new ArrayList<>(inputFace.size());
            inputFace.forEach(face -> faceInfos.add(face.convertToBundle()));
            inputData.putParcelableArrayList("input_face_key", faceInfos);
        }
        // The per-call feature list gets the same shortcut expansion in place. It must be non-null
        // and, if it contains the shortcut, modifiable.
        replaceFaceDetectFeatureAll(feature);
        // The list is copied into an ArrayList because putStringArrayList only accepts that type.
        inputData.putStringArrayList("input_detect_feature", new ArrayList<>(feature));
        // The previous-frame rectangles travel, keyed by name, in the input_extra_info entry.
        inputData.putSerializable("input_extra_info", faceSimilarity);
        return Optional.of(inputData);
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
