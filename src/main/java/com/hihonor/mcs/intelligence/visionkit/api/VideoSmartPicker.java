/*
 * Wraps a remote vision engine, "video_smart_picker_solution_engine", with three kinds of request:
 * analysing a whole video, getting one feature vector per time-stamped clip, and assessing one
 * preview frame. A caller gets an instance from getClient off the main thread, then calls open
 * before sending requests and close when done. Each request packs its inputs into a Bundle, calls
 * super.process under the shared processLock with its own timeout, and turns the reply Bundle into
 * a VisionResult. getAvailability builds a per-feature support map on its first call and keeps it
 * in a static field shared by every instance.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ClientInfo;
import com.hihonor.mcs.intelligence.visionkit.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker.VideoClipParameter;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker.VideoFeatureType;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker.bean.AssessResult;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker.bean.ClipTimeStamp;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker.bean.VideoClipResult;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker.util.DealBundleUtil;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.PluginMetaDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能推荐客户端
 */
public class VideoSmartPicker extends VisionBinderClient {
    private static final String TAG = "VideoSmartPicker";
    private static final String ENGINE_NAME = "video_smart_picker_solution_engine";
    /**
     * Wait values passed to super.open and super.process; the 600000 used for whole-video analysis
     * is also the cap that getClient applies to the caller's keep-alive waitTime.
     */
    private static final int PREPARE_WAIT_TIME = 6700;
    private static final int DETECT_TIME_OUT = 4000;
    private static final int DETECT_VIDEO_ANALYSE_TIME_OUT = 600000;
    private static final int DETECT_VIDEO_CLIP_TIME_OUT = 120000;
    private static final int MAX_KEEP_ALIVE_TIME = 600000;
    /**
     * getVideoClipVector rejects a list whose size is greater than or equal to this, so at most 99
     * clips are accepted per call.
     */
    private static final int MAX_CLIP_LIST_NUM = 100;
    /**
     * Static, so it is shared across all instances; once filled with any entry, getAvailability
     * returns this same map object without checking support again.
     */
    private static Map<String, FeatureAbility> abilities = new HashMap<>();
    private final Object processLock = new Object();
    /**
     * May be the caller's own list from extraInfo, held by reference; videoClipDetect clears and
     * refills it, so that caller's list changes too.
     */
    private ArrayList<String> mFeatureList = new ArrayList<>();
    /**
     * Defaults stay in effect unless extraInfo holds an Integer under the matching key; any other
     * type is ignored.
     */
    private int mRunMode = 1;
    private int mVideoDecoderMode = 2;

    private VideoSmartPicker(Context context, int waitTime, Map<Object, Object> map) {
        super(context, ENGINE_NAME, waitTime, map);
        // Relies on baseBundle already holding a ClientInfo under "client_info" once super(...)
        // returns; its client id is reused to build the resource info.
        ClientInfo info = baseBundle.getParcelable("client_info");
        baseBundle.putParcelable("resource_info", new ResourceInfo(info.getClientId(), ""));
        if (map != null) {
            Object videoClipRunMode = map.get("video_clip_run_mode");
            Object videoDecoderMode = map.get("video_decoder_mode");
            Object featureList = map.get("bundle_key_detect_feature");
            if (videoClipRunMode instanceof Integer) {
                mRunMode = (Integer)videoClipRunMode;
            }
            if (videoDecoderMode instanceof Integer) {
                mVideoDecoderMode = (Integer)videoDecoderMode;
            }
            // The cast is unchecked: only the ArrayList type is tested, not the element type.
            if (featureList instanceof ArrayList) {
                mFeatureList = (ArrayList<String>)featureList;
            }
        }
    }

    /**
     * On the first call, each feature is SUPPORT only when both the solution engine and that
     * feature's detector report SUPPORT. Later calls return the cached map even if device support
     * has changed.
     */
    public static Map<String, FeatureAbility> getAvailability(Context context) {
        if (!abilities.isEmpty()) {
            return abilities;
        }

        // 获取Vision方案能力
        FeatureAbility solutionAbility = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        // LABEL and AESTHETIC each come from a single detector combined with the solution engine's
        // support.
        FeatureAbility ability = ImageLabelDetector.getAvailability(context);
        abilities.put(VideoFeatureType.LABEL.getFeatureName(), getFeatureAbility(solutionAbility, ability));
        ability = AestheticsScoreDetector.getAvailability(context);
        abilities.put(VideoFeatureType.AESTHETIC.getFeatureName(), getFeatureAbility(solutionAbility, ability));
        ability = CameraAlgoWrapDetector.getAvailability(context);
        // Chip-algorithm entries are added only when the camera-algorithm detector and the
        // solution engine both report SUPPORT; otherwise FACE, AGE, SUBJECT, MIRROR and ACTION get
        // no entry from this path.
        if (getFeatureAbility(solutionAbility, ability) == FeatureAbility.SUPPORT) {
            getChipAlgoEnginAbilityMap(abilities);
        }
        ability = QualityInspector.getAvailability(context);
        // Runs after the chip-algorithm entries, so this value replaces any IMAGE_CLARITY entry
        // set by the "ImgQua" check. Clarity and shake share the QualityInspector result.
        abilities.put(VideoFeatureType.IMAGE_CLARITY.getFeatureName(), getFeatureAbility(solutionAbility, ability));
        abilities.put(VideoFeatureType.IMAGE_SHAKE.getFeatureName(), getFeatureAbility(solutionAbility, ability));
        ability = ImageFeatureExtractor.getAvailability(context);
        abilities.put(VideoFeatureType.CLIP_VECTOR.getFeatureName(), getFeatureAbility(solutionAbility, ability));
        Map<String, FeatureAbility> faceMapAbilities = FaceDetector.getAbility(context);
        // Added last, so any key it shares with earlier entries takes the face detector's value.
        abilities.putAll(faceMapAbilities);
        return abilities;
    }

    // 获取芯片算法是否存在的支持情况
    private static void getChipAlgoEnginAbilityMap(Map<String, FeatureAbility> abilities) {
        // Only ever writes SUPPORT; an algorithm missing from the list leaves its features without
        // an entry here, not set to UN_SUPPORT.
        List<String> algoList = PluginMetaDataUtil.getSupportedChipAlgoList();
        if (algoList.contains("ImgQua")) {
            abilities.put(VideoFeatureType.IMAGE_CLARITY.getFeatureName(), FeatureAbility.SUPPORT);
        }
        if (algoList.contains("FaceDetection")) {
            abilities.put(VideoFeatureType.FACE.getFeatureName(), FeatureAbility.SUPPORT);
            abilities.put(VideoFeatureType.AGE.getFeatureName(), FeatureAbility.SUPPORT);
        }
        if (algoList.contains("HumanDetection")) {
            abilities.put(VideoFeatureType.SUBJECT.getFeatureName(), FeatureAbility.SUPPORT);
        }
        if (algoList.contains("ShotChangeDetection")) {
            abilities.put(VideoFeatureType.MIRROR.getFeatureName(), FeatureAbility.SUPPORT);
        }
        if (algoList.contains("SsmMomentDetection")) {
            abilities.put(VideoFeatureType.ACTION.getFeatureName(), FeatureAbility.SUPPORT);
        }
    }

    /**
     * Logical AND of the two abilities. For example, SUPPORT with SUPPORT gives SUPPORT, while
     * SUPPORT with UN_SUPPORT, or with a null value, gives UN_SUPPORT.
     */
    private static FeatureAbility getFeatureAbility(FeatureAbility solutionAbility, FeatureAbility ability) {
        if ((solutionAbility == FeatureAbility.SUPPORT) && (ability == FeatureAbility.SUPPORT)) {
            return FeatureAbility.SUPPORT;
        }
        return FeatureAbility.UN_SUPPORT;
    }

    /**
     * extraInfo must be non-null and writable, because "businessName" is put into the caller's map
     * before it reaches the constructor. A waitTime of 900000, for example, is reduced to 600000.
     */
    public static VideoSmartPicker getClient(Context context, int waitTime, String businessName,
                                             Map<Object, Object> extraInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (waitTime > MAX_KEEP_ALIVE_TIME) {
            waitTime = MAX_KEEP_ALIVE_TIME;
        }
        extraInfo.put("businessName", businessName);
        return new VideoSmartPicker(context, waitTime, extraInfo);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * open engine
     *
     * @return result code, 0 for success
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Each call passes an empty Bundle with the fixed 6700 prepare wait; the result code comes
        // straight from the base class.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * close
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Sends an empty Bundle; no result is returned to the caller.
        super.close(new Bundle());
    }

    /**
     * cancel process
     *
     * @return result code, 0 for success
     */
    public int cancel() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "cancel");
        // Cancels through the base class; getVideoClipVector also calls this path itself when the
        // engine reports code 102.
        return super.cancel(new Bundle());
    }

    /**
     * 视频推荐检测
     *
     * @param videoClipParameter 封装好的请求参数
     * @return 视频检测结果
     */
    public VisionResult<VideoClipResult> videoClipDetect(VideoClipParameter videoClipParameter) {
        VisionLog.info(TAG, "start video smart picker process");
        // A null parameter or an empty path returns code 200 without contacting the engine.
        if (videoClipParameter == null || TextUtils.isEmpty(videoClipParameter.getVideoPath())) {
            VisionLog.error(TAG, "parameter is null");
            return new VisionResult<>(200, null);
        }
        Bundle input = new Bundle();
        input.putString("videoPath", videoClipParameter.getVideoPath());
        // Serialises this call with the other process calls on this instance and guards the update
        // of the shared mFeatureList.
        synchronized (processLock) {
            // Only a non-empty list replaces the stored features. For example, a call with [a, b]
            // followed by a call with an empty list sends [a, b] both times.
            if (videoClipParameter.getFeatureList() != null && !videoClipParameter.getFeatureList().isEmpty()) {
                mFeatureList.clear();
                mFeatureList.addAll(videoClipParameter.getFeatureList());
            }
            // The value from getFrameNum is sent as the frame rate.
            input.putFloat("frame_rate", videoClipParameter.getFrameNum());
            input.putInt("video_clip_run_mode", mRunMode);
            input.putInt("video_decoder_mode", mVideoDecoderMode);
            input.putLong("decode_offset_start_time_ms", videoClipParameter.getStartTimeMs());
            input.putLong("decode_offset_end_time_ms", videoClipParameter.getEndTimeMs());
            input.putBoolean("bundle_key_need_all_frame_result",
                    videoClipParameter.getNeedAllFrameAnalyseResult());
            // Sends the instance's list, which holds either the features from the constructor or
            // those from the latest non-empty request.
            input.putStringArrayList("bundle_key_detect_feature", mFeatureList);
            Bundle resultBundle = super.process(input, DETECT_VIDEO_ANALYSE_TIME_OUT);
            VideoClipResult result = new VideoClipResult();
            // All parsing, including any failure code in the reply, is left to VideoClipResult.
            return result.convertToVisionResult(resultBundle);
        }
    }

    /**
     * 获取输入片段的向量
     *
     * @param videoPath 原视频路径
     * @param clipList  待处理的小视频片段片段 输入片段的时间戳、
     * @return 每个片段的向量
     */
    public VisionResult<HashMap<ClipTimeStamp, ImageFeatureVector>> getVideoClipVector(String videoPath,
                                                                                       List<ClipTimeStamp> clipList) {
        VisionLog.info(TAG, "start get video clip vector");
        // A null or empty path, or a null or empty clip list, returns 200 before any work is done.
        if (videoPath == null || videoPath.isEmpty() || clipList == null || clipList.isEmpty()) {
            VisionLog.error(TAG, "videoPath or clipList should not be null");
            return new VisionResult<>(200, null);
        }
        if (clipList.size() >= MAX_CLIP_LIST_NUM) {
            VisionLog.error(TAG, "input too much video clip");
            return new VisionResult<>(200, null);
        }
        synchronized (processLock) {
            // Requests only CLIP_VECTOR for these clips and does not read or change mFeatureList.
            Bundle bundle = super.process(dealInputToBundle(videoPath, clipList), DETECT_VIDEO_CLIP_TIME_OUT);
            if (bundle == null) {
                VisionLog.error(TAG, "ResultCallback bundle is null");
                return new VisionResult<>(101, null);
            }
            // Code 0 means success, 102 is mapped to a cancel plus 2115, and any other code is
            // returned unchanged with no data.
            int resultCode = bundle.getInt("resultCode");
            if (resultCode == 0) {
                ArrayList<Bundle> clipTimeResultTotal = bundle.getParcelableArrayList(
                        "bundlekey_video_clip_result_total");
                if (clipTimeResultTotal == null) {
                    VisionLog.error(TAG, "clipTimeResultTotal is null");
                    return new VisionResult<>(101, null);
                }
                List<ImageFeatureVector> clipVectorList = new ArrayList<>();
                // Builds one vector per returned Bundle, kept in the engine's reply order.
                for (Bundle encodeBundle : clipTimeResultTotal) {
                    clipVectorList.add(DealBundleUtil.getFeatureVectorFromBundle(encodeBundle));
                }
                // The pairing below is by position, so the reply must hold exactly one vector per
                // requested clip; any count mismatch returns 101.
                if (clipVectorList.size() != clipList.size()) {
                    VisionLog.error(TAG, "some error, clipList size != clipVectorList size");
                    return new VisionResult<>(101, null);
                }
                // If two clips in the list are equal as map keys, the later vector replaces the
                // earlier one, so the map can hold fewer entries than clipList.
                HashMap<ClipTimeStamp, ImageFeatureVector> results = new HashMap<>();
                for (int i = 0; i < clipList.size(); i++) {
                    results.put(clipList.get(i), clipVectorList.get(i));
                }
                return new VisionResult<>(0, results);
            } else if (resultCode == 102) {
                // Stops the engine task before reporting, then returns 2115 to the caller.
                super.cancel(new Bundle());
                return new VisionResult<>(2115, null);
            } else {
                return new VisionResult<>(resultCode, null);
            }
        }
    }

    /**
     * Builds one Bundle per clip with its start and end milliseconds, copied as given and kept in
     * list order, so the reply vectors can be matched back by index.
     */
    private Bundle dealInputToBundle(String videoPath, List<ClipTimeStamp> clipList) {
        Bundle input = new Bundle();
        ArrayList<Bundle> clipTimeStampBundles = new ArrayList<>();
        for (ClipTimeStamp clipTimeStamp : clipList) {
            Bundle timeStampBundle = new Bundle();
            long start = clipTimeStamp.getStartTimeMs();
            long end = clipTimeStamp.getEndTimeMs();
            timeStampBundle.putLong("bundle_key_clip_timestamp_start", start);
            timeStampBundle.putLong("bundle_key_clip_timestamp_end", end);
            clipTimeStampBundles.add(timeStampBundle);
        }
        input.putString("videoPath", videoPath);
        ArrayList<String> featureList = new ArrayList<>();
        // The only feature requested for this operation.
        featureList.add(VideoFeatureType.CLIP_VECTOR.getFeatureName());
        input.putStringArrayList("bundle_key_detect_feature", featureList);
        input.putParcelableArrayList("bundle_key_clip_timestamp_total", clipTimeStampBundles);
        return input;
    }

    /**
     * 单帧拍摄评估
     *
     * @param frameId       帧ID
     * @param timeStamp     帧时间戳
     * @param featureList   检测特征列表
     * @param visionImage   预览帧
     * @return 单帧共计评估结果
     */
    public VisionResult<AssessResult> startFrameAnalyze(long frameId, long timeStamp,
            ArrayList<String> featureList, VisionImage visionImage) {
        synchronized (processLock) {
            // Validation runs inside the lock; an invalid image or an empty feature list returns
            // 200 without calling the engine.
            if (!checkVisionImageValid(visionImage)) {
                return new VisionResult<>(200, null);
            }
            if (featureList == null || featureList.isEmpty()) {
                return new VisionResult<>(200, null);
            }
            // Copies the caller's list so that appending FRAME_ANALYZE does not change it. For
            // example, [LABEL] is sent as [LABEL's name, FRAME_ANALYZE's name].
            ArrayList<String> detectFeatureList = new ArrayList<>(featureList);
            detectFeatureList.add(VideoFeatureType.FRAME_ANALYZE.getFeatureName());
            Bundle bundle = createBundleOfVisionImage(visionImage);
            bundle.putLong("bundle_key_video_picker_frame_id", frameId);
            bundle.putLong("bundle_key_video_picker_time_stamp", timeStamp);
            bundle.putStringArrayList("bundle_key_detect_feature", detectFeatureList);
            // Uses the shortest timeout of the three process calls.
            Bundle resultBundle = super.process(bundle, DETECT_TIME_OUT);
            AssessResult result = new AssessResult();
            return result.convertToVisionResult(resultBundle);
        }
    }

    /**
     * An image passes only when it is non-null, has metadata, and has a byte array with at least
     * one byte; each failure logs its own message.
     */
    private boolean checkVisionImageValid(VisionImage visionImage) {
        if (visionImage == null) {
            VisionLog.error(TAG, "visionImage is null or configuration is null");
            return false;
        }
        if (visionImage.getMetadata() == null) {
            VisionLog.error(TAG, "visionImage metaData is null");
            return false;
        }
        if (visionImage.getByteArray() == null || visionImage.getByteArray().length <= 0) {
            VisionLog.error(TAG, "byteArray is null");
            return false;
        }
        return true;
    }

    /**
     * Callers must pass an image that checkVisionImageValid accepted, because this reads
     * getMetadata() without a null check. Width, height, format and rotation are sent as separate
     * ints beside the raw bytes.
     */
    private Bundle createBundleOfVisionImage(VisionImage visionImage) {
        Bundle input = new Bundle();
        input.putByteArray("smart_picker_bytearray_nv12", visionImage.getByteArray());
        input.putInt("smart_picker_bytearray_width", visionImage.getMetadata().getWidth());
        input.putInt("smart_picker_bytearray_height", visionImage.getMetadata().getHeight());
        input.putInt("smart_picker_image_format", visionImage.getMetadata().getFormat());
        input.putInt("smart_picker_image_rotation", visionImage.getMetadata().getRotation());
        return input;
    }
}
