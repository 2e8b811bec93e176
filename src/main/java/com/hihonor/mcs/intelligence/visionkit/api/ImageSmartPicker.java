/*
 * Client for a bound vision engine that ranks a set of photos and analyses face attributes in one
 * image. getClient builds an instance off the main thread with a capped keep-alive; open, the two
 * request methods, cancel and close then go through the inherited binder calls. startCuratePhotos
 * writes the photo list as JSON into a shared-memory region and sends it with the selection
 * settings. It then frees the region, decodes the JSON result from shared memory in the reply, and
 * sorts it by score. faceAttributeAnalyze sends the bitmap and the face list directly in the
 * bundle and decodes a JSON reply. getAvailability merges several engine checks into one cached,
 * class-wide map.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.smartpicker.FaceAttributeResult;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.smartpicker.ImageFeatureType;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.smartpicker.SelectParameter;
import com.hihonor.mcs.intelligence.visionkit.data.face.Face;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.ImageCurationSharedMemoryTool;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.PhotoCurationItemResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.PhotoData;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.lang.reflect.Type;
import java.nio.BufferOverflowException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 智能选图：相册精选与人脸属性分析
 */
public class ImageSmartPicker extends VisionBinderClient {
    private static final String TAG = "ImageSmartPicker";

    /**
     * Wait argument for the inherited open call; DETECT_TIME_OUT below is the one passed to each
     * process call in this class.
     */
    private static final int PREPARE_WAIT_TIME = 5000;

    private static final int DETECT_TIME_OUT = 1000;

    /**
     * Upper bound that getClient applies to the requested keep-alive; smaller values, including
     * zero or negatives, pass unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private static final String ENGINE_NAME = "image_smart_picker_solution_engine";

    /**
     * Static, so all instances and callers share the one map filled on the first getAvailability
     * call; getAvailability returns this map itself, so any change a caller makes to it is seen by
     * later callers.
     */
    private static Map<String, FeatureAbility> abilities = new HashMap<>();

    private ImageSmartPicker(Context context, int waitTime, Map<Object, Object> dataMap) {
        super(context, ENGINE_NAME, waitTime, dataMap);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * 获取能力集合：face_solution、image_curation 以及 FaceDetector 提供的人脸能力，
     * 结果在首次查询后缓存
     *
     * @param context context
     * @return 能力集合
     */
    public static Map<String, FeatureAbility> getAvailability(Context context) {
        // Filled only while empty: after the first run the map holds at least the two entries put
        // below, so later calls skip every engine query and return the cached values even if
        // availability has since changed.
        if (abilities.isEmpty()) {
            FeatureAbility code = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
            FeatureAbility cameraAlgoWrapAbility = CameraAlgoWrapDetector.getAvailability(context);
            // Face solution counts as supported only when both this engine and the camera-algo
            // wrapper report SUPPORT; any other pair, e.g. SUPPORT with UN_SUPPORT, yields
            // UN_SUPPORT.
            FeatureAbility solution =
                code == FeatureAbility.SUPPORT && cameraAlgoWrapAbility == FeatureAbility.SUPPORT
                    ? FeatureAbility.SUPPORT : FeatureAbility.UN_SUPPORT;
            abilities.put(ImageFeatureType.FACE_SOLUTION.getFeatureName(), solution);
            FeatureAbility curationAbility = ImageCurationDetector.getAvailability(context);
            FeatureAbility imageCuration =
                code == FeatureAbility.SUPPORT && curationAbility == FeatureAbility.SUPPORT
                    ? FeatureAbility.SUPPORT : FeatureAbility.UN_SUPPORT;
            abilities.put(ImageFeatureType.IMAGE_CURATION.getFeatureName(), imageCuration);
            // FaceDetector's entries are added last, so a key it shares with the two entries above
            // would replace them.
            Map<String, FeatureAbility> abilityMap = com.hihonor.mcs.intelligence
                .visionkit.api.FaceDetector.getAbility(context);
            abilities.putAll(abilityMap);
        }
        return abilities;
    }

    /**
     * getClient
     *
     * @param context Context
     * @param maxKeepAliveTime maxKeepAliveTime
     * @param businessName businessName
     * @param info info
     * @return ImageSmartPicker
     */
    public static ImageSmartPicker getClient(Context context, int maxKeepAliveTime,
                                             String businessName, Map<Object, Object> info) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        int maxKeepTime = maxKeepAliveTime;
        // Caps only from above: 120 becomes 60, while 30 stays 30.
        if (maxKeepAliveTime > MAX_KEEP_ALIVE_TIME) {
            maxKeepTime = MAX_KEEP_ALIVE_TIME;
        }
        // info must be non-null, because the business name is written straight into it; the
        // caller's own map is changed and then handed to the base client.
        info.put("businessName", businessName);
        return new ImageSmartPicker(context, maxKeepTime, info);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * open connection
     *
     * @return code
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // open uses PREPARE_WAIT_TIME, the longer of this class's two waits.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * cancel
     *
     * @return code
     */
    public int cancel() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "cancel");
        return super.cancel(new Bundle());
    }

    /**
     * release connection
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        super.close(new Bundle());
    }

    /**
     * startCuratePhotos
     *
     * @param photoDataList photoDataList
     * @param selectParameter selectParameter
     * @return curation results
     */
    public VisionResult<List<PhotoCurationItemResult>> startCuratePhotos(
        List<PhotoData> photoDataList, SelectParameter selectParameter) {
        // The request bundle carries a shared-memory region that is released right after process
        // returns and before any early return below, whatever the reply.
        Bundle inputBundle = getCurateInputBundle(photoDataList, selectParameter);
        Bundle bundle = super.process(inputBundle, DETECT_TIME_OUT);
        // If building the request failed, the bundle has no memory entry and nothing is released
        // here.
        Parcelable requestMemory = inputBundle.getParcelable("smart_picker_bundle_photoData");
        if (requestMemory instanceof SharedMemory) {
            SharedMemoryUtil.releaseMemory((SharedMemory) requestMemory);
        }
        if (bundle == null) {
            VisionLog.error(TAG, "ResultCallback bundle is null");
            return new VisionResult<>(101, null);
        }
        // Bundle.getInt returns 0 for a missing key, so a reply without resultCode is treated as
        // success.
        int resultCode = bundle.getInt("resultCode");
        if (resultCode != 0) {
            return new VisionResult<>(resultCode, null);
        }
        Parcelable parcelable = bundle.getParcelable("smart_piker_bundle_imageCurationResult");
        if (parcelable == null) {
            VisionLog.info(TAG, "shared memory is null");
            return new VisionResult<>(101, null);
        }
        try {
            if (parcelable instanceof SharedMemory) {
                VisionLog.info(TAG, "reading curation result from memo");
                String json =
                    ImageCurationSharedMemoryTool.readMemo((SharedMemory) parcelable);
                // Gson needs the TypeToken to keep the element type of the generic list.
                Type type = new TypeToken<List<PhotoCurationItemResult>>() {}.getType();
                List<PhotoCurationItemResult> photoCurationItemResults =
                    GsonUtil.getInstance().fromJson(json, type);
                // A null or empty decoded list is still reported as success, with code 0 and no
                // data.
                if (photoCurationItemResults == null || photoCurationItemResults.size() == 0) {
                    VisionLog.info(TAG, "null result");
                    return new VisionResult<>(0, null);
                }
                List<PhotoCurationItemResult> result = processResult(
                    selectParameter, photoCurationItemResults);
                return new VisionResult<>(0, result);
            }
        } catch (ErrnoException e) {
            VisionLog.error(TAG, "read memo exception");
        }
        // Reached when the result parcelable is not a SharedMemory or reading it fails; resultCode
        // is 0 here, so the caller gets success with null data.
        return new VisionResult<>(resultCode, null);
    }

    /**
     * 人脸属性分析
     *
     * @param image image
     * @param analysisInfo analysisInfo
     * @return faceAttrResults
     */
    public VisionResult<List<FaceAttributeResult>> faceAttributeAnalyze(VisionImage image,
                                                                        List<Face> analysisInfo) {
        // Both input checks return 200 before any request is sent.
        if (!BitmapUtils.checkImageValid(image)) {
            VisionLog.error(TAG, "input bitmap is null");
            return new VisionResult<>(200, null);
        }
        if (analysisInfo == null || analysisInfo.isEmpty()) {
            VisionLog.error(TAG, "input face is null");
            return new VisionResult<>(200, null);
        }
        Bundle inputBundle = new Bundle();
        // Unlike curation, the bitmap travels inside the bundle instead of through shared memory,
        // and the faces go as a JSON string.
        inputBundle.putParcelable("bitmap_input", image.getBitmap());
        inputBundle.putString("bundle_key_face_analyzer_info", GsonUtil.toJson(analysisInfo));
        ArrayList<String> featureArray = new ArrayList<>();
        featureArray.add(ImageFeatureType.FACE_SOLUTION.getFeatureName());
        // The feature list names FACE_SOLUTION, the same key getAvailability reports for this
        // ability.
        inputBundle.putStringArrayList("bundle_key_detect_feature", featureArray);

        Bundle bundle = super.process(inputBundle, DETECT_TIME_OUT);
        if (bundle == null) {
            VisionLog.error(TAG, "onResult bundle is null");
            return new VisionResult<>(101, null);
        }
        int resultCode = bundle.getInt("resultCode");
        if (resultCode != 0) {
            VisionLog.error(TAG, "faceAttributeAnalyze fail, error:" + resultCode);
            return new VisionResult<>(resultCode, null);
        }
        String resultJson = bundle.getString("bundle_key_face_analyzer_result");
        // A missing or empty result string maps to 101, the same code as a missing reply.
        if (TextUtils.isEmpty(resultJson)) {
            VisionLog.error(TAG, "faceAttributeAnalyze fail, error:" + resultCode);
            return new VisionResult<>(101, null);
        }
        Type type = new TypeToken<List<FaceAttributeResult>>() {}.getType();
        List<FaceAttributeResult> faceAttrResults = GsonUtil.getInstance().fromJson(resultJson, type);
        if (faceAttrResults != null) {
            return new VisionResult<>(0, faceAttrResults);
        }
        // -1 is returned only when Gson decodes the result text to null.
        return new VisionResult<>(-1, null);
    }

    /**
     * Builds the curation request: the photo list goes as UTF-8 JSON into a new shared-memory
     * region, while the selection settings and the locale's country code go as plain strings.
     * selectParameter must be non-null because its locale is read first; a null locale sends an
     * empty country. If creating or writing the region fails, the region is released and an empty
     * bundle is returned, since every put comes after the write.
     */
    private Bundle getCurateInputBundle(List<PhotoData> photoDataList, SelectParameter selectParameter) {
        Bundle inputBundle = new Bundle();
        String photoDataString = GsonUtil.getInstance().toJson(photoDataList);
        String selectParameterString = GsonUtil.getInstance().toJson(selectParameter);
        SharedMemory memory = null;
        Locale locale = selectParameter.getLocale();
        String countryIso = locale == null ? "" : locale.getCountry();
        try {
            // The region size is fixed at 5242880 bytes, whatever the size of the photo list.
            memory = SharedMemory.create("ImageSmartPickerRequestSharedMemory", 5242880);
            SharedMemoryUtil.writeToMemo(photoDataString.getBytes(StandardCharsets.UTF_8), memory);
            inputBundle.putParcelable("smart_picker_bundle_photoData", memory);
            inputBundle.putString("smart_picker_bundle_selectParameter", selectParameterString);
            inputBundle.putString("smart_picker_country_string", countryIso);

            ArrayList<String> featureArray = new ArrayList<>();
            featureArray.add(ImageFeatureType.IMAGE_CURATION.getFeatureName());
            inputBundle.putStringArrayList("bundle_key_detect_feature", featureArray);

        } catch (ErrnoException | BufferOverflowException e) {
            VisionLog.error(TAG, "Failed to send photoDataList,share memory error, errMsg: %s"
                + e.getMessage());
            if (memory != null) {
                SharedMemoryUtil.releaseMemory(memory);
            }
        }
        return inputBundle;
    }

    /**
     * Sorts the decoded list in place, highest score first, and returns that same list. The key is
     * faceBeautyScore when addWeight is set, otherwise scoreTotal; e.g. scoreTotal values 0.4,
     * 0.9, 0.7 come back as 0.9, 0.7, 0.4.
     */
    private List<PhotoCurationItemResult> processResult(
        SelectParameter selectParameter, List<PhotoCurationItemResult> photoCurationItemResults) {
        // This is true when selection is enabled and auto-remove is off; both branches below sort
        // the same way and differ only in the log text.
        boolean isEnabledWithoutAutoRemove = selectParameter.isEnable() && !selectParameter.isAutoRemove();
        if (isEnabledWithoutAutoRemove) {
            if (selectParameter.isAddWeight()) {
                VisionLog.info(TAG, "sensitive label flag is opening and faceBeautyScore first");
                photoCurationItemResults.sort(Comparator.comparingDouble(
                    PhotoCurationItemResult::getFaceBeautyScore).reversed());
            } else {
                VisionLog.info(TAG, "sensitive label flag is opening and allScore first");
                photoCurationItemResults.sort(
                    Comparator.comparingDouble(PhotoCurationItemResult::getScoreTotal).reversed());
            }
        } else {
            if (selectParameter.isAddWeight()) {
                VisionLog.info(TAG, "faceBeautyScore first");
                photoCurationItemResults.sort(Comparator.comparingDouble(
                    PhotoCurationItemResult::getFaceBeautyScore).reversed());
            } else {
                VisionLog.info(TAG, "allScore first");
                photoCurationItemResults.sort(
                    Comparator.comparingDouble(PhotoCurationItemResult::getScoreTotal).reversed());
            }
        }
        return photoCurationItemResults;
    }
}
