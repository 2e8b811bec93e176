/*
 * Client for a remote image-composition engine that offers general crop composition, single-window
 * and multi-window screen composition, and title placement. Callers get an instance through
 * getClient, call open to connect and prepare the engine, and then call a compose method. Each
 * compose method validates its input, packs it into a Bundle under string keys, passes it to the
 * inherited process call, and converts the returned Bundle into a typed VisionResult. close ends
 * the session. Rejected input comes back as a result with code 200 and no data rather than an
 * exception, while several entry points throw IllegalThreadStateException when called on the main
 * thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ClientInfo;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.composition.CropRules;
import com.hihonor.mcs.intelligence.visionkit.data.composition.TitleCompositionResultInfo;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.composition.CompositionParameter;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.composition.CompositionSolutionResult;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.composition.DepthCompositionParameter;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.composition.ImageComposerUtil;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.composition.MultiCompositionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 图像构图建议API。
 */
public class ImageComposer extends VisionBinderClient {
    private static final String TAG = "ImageComposer";
    private static final String ENGINE_NAME = "image_composition_solution_engine";
    /**
     * Wait limit passed to every process call; open uses the shorter PREPARE_WAIT_TIME instead.
     */
    private static final int PROCESS_WAIT_TIME = 10 * 1000;
    private static final int PREPARE_WAIT_TIME = 5 * 1000;
    /**
     * Minimum bitmap size for screenCompose and multiScreenCompose. Width and height are checked
     * separately, so a 480x360 landscape bitmap fails because its height is below 480.
     */
    private static final int MIN_SCREEN_COMPOSE_WIDTH = 360;
    private static final int MIN_SCREEN_COMPOSE_HEIGHT = 480;

    /**
     * Model version placed into the resource_info parcel by the constructor.
     */
    private static final String DEFAULT_MODEL_VERSION = "";

    /**
     * Upper bound on keepAliveTime. getClient lowers a larger value to 60 and passes smaller
     * values through unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    /**
     * Used by isBitmapIllegal: the shorter side must reach 720 and the longer side 960 in either
     * orientation. For example, 960x720 passes, 720x959 fails and 1000x700 fails.
     */
    private static final int IMAGE_COMPOSE_MIN_SIZE = 720;
    private static final int IMAGE_COMPOSE_MAX_SIZE = 960;
    /**
     * Static cache shared by all instances. The first getAvailability call fills it with the keys
     * titleSmart, generalCompose and screenCompose, and later calls return the same map without
     * querying again.
     */
    private static Map<String, FeatureAbility> abilities = new HashMap<>();

    /**
     * 获取服务ability。
     *
     * @param context  存储APP（application）对象
     * @return ability map
     */
    public static Map<String, FeatureAbility> getAvailability(Context context) {
        // The detectors are queried only while the map is empty, so support states are captured
        // once per process.
        if (abilities.isEmpty()) {
            FeatureAbility engineAbility = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
            FeatureAbility titleAbility = TitleCompositionDetector.getAvailability(context);
            // titleSmart is SUPPORT only when both the engine and the title detector report
            // SUPPORT; any other combination maps to UN_SUPPORT.
            abilities.put("titleSmart", ((engineAbility == FeatureAbility.SUPPORT) && (titleAbility == FeatureAbility.SUPPORT))
                ? FeatureAbility.SUPPORT : FeatureAbility.UN_SUPPORT);

            FeatureAbility compositionAbility = ImageCompositionDetector.getAvailability(context);
            FeatureAbility aestheticsAbility = AestheticsImageDetector.getAvailability(context);
            // generalCompose additionally depends on the composition and aesthetics detectors, all
            // three of which must report SUPPORT.
            abilities.put("generalCompose", ((engineAbility == FeatureAbility.SUPPORT)
                    && (compositionAbility == FeatureAbility.SUPPORT)
                    && (aestheticsAbility == FeatureAbility.SUPPORT))
                ? FeatureAbility.SUPPORT : FeatureAbility.UN_SUPPORT);

            FeatureAbility segmentAbility = ImageSegmenter.getAvailability(context);
            // screenCompose needs everything generalCompose needs plus the segmenter. No key is
            // published for multiScreenCompose or titleSmartLayout on their own.
            abilities.put("screenCompose", ((engineAbility == FeatureAbility.SUPPORT)
                    && (compositionAbility == FeatureAbility.SUPPORT)
                    && (segmentAbility == FeatureAbility.SUPPORT)
                    && (aestheticsAbility == FeatureAbility.SUPPORT))
                ? FeatureAbility.SUPPORT : FeatureAbility.UN_SUPPORT);
        }
        VisionLog.info(TAG,
            "getAvailability, code = " + GsonUtil.getInstance().toJson(abilities));
        return abilities;
    }

    /**
     * Expects the inherited baseBundle, after super(...), to hold a ClientInfo under client_info.
     * Its client id is reused to build the resource_info parcel that accompanies requests.
     */
    private ImageComposer(Context context, int keepAliveTime, Map<Object, Object> extraInfo) {
        super(context, ENGINE_NAME, keepAliveTime, extraInfo);
        ClientInfo clientInfo = baseBundle.getParcelable("client_info");

        baseBundle.putParcelable("resource_info",
            new ResourceInfo(clientInfo.getClientId(), DEFAULT_MODEL_VERSION));
    }

    /**
     * 获取ImageComposer实例。
     *
     * @param context       存储APP（application）对象
     * @param keepAliveTime 保活时间，最大值为60
     * @param businessName  业务名称
     * @param extraInfo     附加信息
     * @return ImageComposer实例
     */
    public static ImageComposer getClient(Context context, int keepAliveTime, String businessName,
        Map<Object, Object> extraInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // The businessName entry is written into the caller's own map before it reaches the
        // constructor, so the map passed in must be mutable and is changed by this call.
        extraInfo.put("businessName", businessName);
        return new ImageComposer(context, keepAliveTime, extraInfo);
    }

    /**
     * remote service 初始化连接的接口，并初始化算法引擎。
     *
     * @return code
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Connects with an empty Bundle and waits up to PREPARE_WAIT_TIME. It must succeed before
        // any compose method is used.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * process 方法。
     *
     * @param frame 用于检测的图片
     * @param xScale 缩放比例x
     * @param yScale 缩放比例y
     * @param rules crop rules
     * @param ratio opt predict ratio
     * @param topFaceRect top faceRect int[x,y,x,y]
     * @return VisionResult
     */
    public VisionResult<CompositionSolutionResult> generalCompose(VisionImage frame, int xScale, int yScale,
        CropRules rules, float ratio, int[] topFaceRect) {
        VisionLog.info(TAG, "start image composer process have cropRules");

        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // The frame check runs before isBitmapIllegal, so the size test only reads dimensions of a
        // bitmap that BitmapUtils accepted.
        if (!BitmapUtils.checkImageValid(frame) || isBitmapIllegal(frame.getBitmap())) {
            VisionLog.error(TAG, "visionImage or bitmap is illegal.");
            return new VisionResult<>(200, null);
        }
        if (xScale <= 0 || yScale <= 0) {
            VisionLog.error(TAG, "imageScale is <= 0 not satisfy normal scaling");
            return new VisionResult<>(200, null);
        }
        // A ratio of -1 is let through as a distinct value alongside the range [0, 1]. For
        // example, 0.5 passes, while 1.2 and -0.5 are rejected.
        if (ratio != -1 && (ratio < 0 || ratio > 1)) {
            VisionLog.error(TAG, "image ratio is < 0 or ratio > 1 not satisfy crop ratio");
            return new VisionResult<>(200, null);
        }

        // A null face list becomes an empty array, which passes the next check because 0 % 4 == 0,
        // so the engine receives no faces.
        if (topFaceRect == null) {
            topFaceRect = new int[0];
        }
        // Each face takes four ints, so 8 values describe two faces and 6 values are rejected.
        if ((topFaceRect.length % 4) != 0) {
            VisionLog.error(TAG, "topFaceRect data size not satisfy");
            return new VisionResult<>(200, null);
        }

        Bitmap bitmap = frame.getBitmap();
        // The source size is recorded before resizing, so the engine receives both the
        // standard-size bitmap and the original dimensions.
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        Bundle inputBundle = new Bundle();
        inputBundle.putParcelable("bitmap_input", ImageComposerUtil.resizeToStandardSize(bitmap));
        inputBundle.putInt("bitmap_source_width", sourceWidth);
        inputBundle.putInt("bitmap_source_height", sourceHeight);
        // Both scale parts travel as one space-separated string; xScale 16 and yScale 9 become "16
        // 9".
        inputBundle.putString("cropImageScale", xScale + " " + yScale);
        inputBundle.putInt("cropImageRules", rules.getRule());
        inputBundle.putFloat("ratio", ratio);
        inputBundle.putIntArray("topFaceRect", topFaceRect);
        // Blocks for up to PROCESS_WAIT_TIME; the returned Bundle is decoded by
        // CompositionSolutionResult into the VisionResult.
        Bundle bundle = super.process(inputBundle, PROCESS_WAIT_TIME);
        return new CompositionSolutionResult().convertToVisionResult(bundle);
    }

    /**
     *AOD 主屏构图推荐接口。
     *
     * @param frame VisionImage
     * @param compositionParam 构图所需参数
     * @return VisionResult
     */
    public VisionResult<CompositionSolutionResult> screenCompose(
            VisionImage frame, CompositionParameter compositionParam) {
        VisionLog.info(TAG, "start screen composer process V2");

        if ((frame == null) || (compositionParam == null)) {
            VisionLog.error(TAG, "visionImage or compositionParameter is null");
            return new VisionResult<>(200, null);
        }

        DepthCompositionParameter depthOfFiledParam = compositionParam.getDepthOfFiledParameter();
        if (depthOfFiledParam == null) {
            VisionLog.error(TAG, "depthCompositionParameter is null");
            return new VisionResult<>(200, null);
        }

        Bitmap bitmap = frame.getBitmap();
        // The bitmap is checked only here and is not resized, so it goes to the engine at its full
        // size, unlike in generalCompose.
        if ((bitmap == null) || (bitmap.isRecycled())
                || (bitmap.getWidth() < MIN_SCREEN_COMPOSE_WIDTH)
                || (bitmap.getHeight() < MIN_SCREEN_COMPOSE_HEIGHT)) {
            VisionLog.error(TAG, "bitmap is null or bitmap is illegal");
            return new VisionResult<>(200, null);
        }

        int screenWidth = compositionParam.getDisplayWidth();
        int screenHeight = compositionParam.getDisplayHeight();
        if ((screenWidth <= 0) || (screenHeight <= 0)) {
            VisionLog.error(TAG, "screenSize is <= 0 not satisfy normal scaling");
            return new VisionResult<>(200, null);
        }

        // -1 is accepted as well as values in [0, 1]
        float overlapRatio = depthOfFiledParam.getMaxOverlapRatio();
        if ((overlapRatio != -1) && ((overlapRatio < 0) || (overlapRatio > 1))) {
            VisionLog.error(TAG, "image overlapRatio is < 0 or overlapRatio > 1 not satisfy crop ratio");
            return new VisionResult<>(200, null);
        }

        Rect clockRect = depthOfFiledParam.getDepthOfFiledRect();
        // A rect whose four edges are all zero is treated as unset. A single nonzero edge is
        // enough to pass, for example left 0, top 0, right 0, bottom 10.
        if ((clockRect == null)
                || ((clockRect.left == 0) && (clockRect.right == 0) && (clockRect.top == 0) && (clockRect.bottom == 0))) {
            VisionLog.error(TAG, "clockRect is null or data is error");
            return new VisionResult<>(200, null);
        }

        float maxMagnifyFactor = depthOfFiledParam.getMaxMagnifyFactor();
        if (maxMagnifyFactor <= 0) {
            VisionLog.error(TAG, "maxMagnifyFactor is illegal");
            return new VisionResult<>(200, null);
        }

        // Window-specific fields come from the shared helper, while the crop rule, segmentation
        // options, task feature and bitmap are added here for the single window.
        Bundle inputBundle = buildScreenComposeInputBundle(screenWidth, screenHeight, maxMagnifyFactor, clockRect,
                overlapRatio, compositionParam, depthOfFiledParam);
        // The crop rule is fixed to CROP_RULES_SCREEN here, whereas multiScreenCompose derives it
        // from each parameter's getCropRules.
        inputBundle.putInt("cropImageRules", CropRules.CROP_RULES_SCREEN.getRule());
        inputBundle.putInt("segment_post_proc_type", depthOfFiledParam.getPostProcType());
        inputBundle.putBoolean("filterMaskWithComplexity", depthOfFiledParam.getFilterMaskWithComplexity());
        // screenCompose sends task_feature 16, multiScreenCompose sends 128 and titleSmartLayout
        // sends 32.
        inputBundle.putInt("task_feature", 16);
        inputBundle.putParcelable("bitmap_input", bitmap);

        Bundle bundle = super.process(inputBundle, PROCESS_WAIT_TIME);

        return new CompositionSolutionResult().convertToVisionResult(bundle);
    }

    // 构造 构图算法 输入数据包
    private Bundle buildScreenComposeInputBundle(
            int screenWidth, int screenHeight, float maxMagnifyFactor,
            Rect clockRect, float overlapRatio,
            CompositionParameter compositionParam,
            DepthCompositionParameter depthOfFiledParam) {
        // Builds the per-window part of a screen request. It holds no bitmap, crop rule,
        // segmentation options or task feature, which callers add themselves, so the same layout
        // serves both single-window and multi-window requests.
        Bundle inputBundle = new Bundle();
        inputBundle.putString("cropImageScale", ImageComposerUtil.calScaleSize(screenWidth, screenHeight));
        inputBundle.putIntArray("topFaceRect",
                ImageComposerUtil.faceRectToArray(compositionParam.getTopFaceRect()));
        // Screen size travels as a space-separated string, for example "1080 2400" for a 1080x2400
        // display.
        inputBundle.putString("crop_screen_info", screenWidth + " " + screenHeight);
        inputBundle.putInt("crop_screen_min_size",
                ImageComposerUtil.calDisplayMinSize(screenWidth, screenHeight, maxMagnifyFactor));
        inputBundle.putIntArray("crop_clock_rect", ImageComposerUtil.getClockRectArr(clockRect));
        inputBundle.putFloat("crop_over_lap_ratio", overlapRatio);
        inputBundle.putBoolean("crop_force_compose", depthOfFiledParam.getForceCompose());
        inputBundle.putFloat("crop_body_ratio", depthOfFiledParam.getMinBodyKeepRatio());
        inputBundle.putInt("depth_composition_crop_type", depthOfFiledParam.getCropType());
        // The clock style is always sent as 0.
        inputBundle.putInt("crop_clock_style", 0);
        return inputBundle;
    }

    /**
     * AOD 主屏多窗口构图推荐接口。
     *
     * @param frame VisionImage
     * @param compositionParam 构图所需参数, 应当有多组
     * @return VisionResult
     */
    public VisionResult<MultiCompositionResult> multiScreenCompose(
            VisionImage frame, List<CompositionParameter> compositionParam) {
        VisionLog.info(TAG, "start screen multi composer process ");
        // An empty list passes this check. The loop then runs zero times and the engine receives
        // an empty multi_compose_bundle list with default segmentation values.
        if ((frame == null) || (compositionParam == null)) {
            VisionLog.error(TAG, "visionImage or compositionParameter is null or empty");
            return new VisionResult<>(200, null);
        }

        Bitmap bitmap = frame.getBitmap();
        if ((bitmap == null) || (bitmap.isRecycled())
                || (bitmap.getWidth() < MIN_SCREEN_COMPOSE_WIDTH)
                || (bitmap.getHeight() < MIN_SCREEN_COMPOSE_HEIGHT)) {
            VisionLog.error(TAG, "bitmap is null or bitmap is illegal");
            return new VisionResult<>(200, null);
        }

        // One outer Bundle carries the bitmap a single time, and every window's parameters are
        // nested inside it as a list.
        Bundle inputBundle = new Bundle();
        inputBundle.putParcelable("bitmap_input", bitmap);
        ArrayList<Bundle> multiInputBundle = new ArrayList<>();

        HashSet<Integer> cropRules = new HashSet<>();
        HashSet<Integer> postProcTypes = new HashSet<>();
        HashSet<Boolean> filterMasks = new HashSet<>();

        // Each window is validated with the same rules as screenCompose. The first invalid window
        // aborts the whole call before any request is sent.
        for (CompositionParameter param : compositionParam) {
            DepthCompositionParameter depthOfFiledParam = param.getDepthOfFiledParameter();
            if (depthOfFiledParam == null) {
                VisionLog.error(TAG, "depthCompositionParameter is null");
                return new VisionResult<>(200, null);
            }
            int screenWidth = param.getDisplayWidth();
            int screenHeight = param.getDisplayHeight();
            if ((screenWidth <= 0) || (screenHeight <= 0)) {
                VisionLog.error(TAG, "screenSize is <= 0 not satisfy normal scaling");
                return new VisionResult<>(200, null);
            }

            // -1 is accepted as well as values in [0, 1]
            float overlapRatio = depthOfFiledParam.getMaxOverlapRatio();
            if ((overlapRatio != -1) && ((overlapRatio < 0) || (overlapRatio > 1))) {
                VisionLog.error(TAG, "image overlapRatio is < 0 or overlapRatio > 1 not satisfy crop ratio");
                return new VisionResult<>(200, null);
            }

            Rect clockRect = depthOfFiledParam.getDepthOfFiledRect();
            if ((clockRect == null)
                    || ((clockRect.left == 0) && (clockRect.right == 0) && (clockRect.top == 0)
                    && (clockRect.bottom == 0))) {
                VisionLog.error(TAG, "clockRect is null or data is error");
                return new VisionResult<>(200, null);
            }

            float maxMagnifyFactor = depthOfFiledParam.getMaxMagnifyFactor();
            if (maxMagnifyFactor <= 0) {
                VisionLog.error(TAG, "maxMagnifyFactor is illegal");
                return new VisionResult<>(200, null);
            }

            // Sets keep only distinct values, so their sizes later reveal whether all windows
            // agree on these segmentation settings.
            cropRules.add(param.getCropRules().getRule());
            postProcTypes.add(depthOfFiledParam.getPostProcType());
            filterMasks.add(depthOfFiledParam.getFilterMaskWithComplexity());

            Bundle flushInputBundle = buildScreenComposeInputBundle(screenWidth, screenHeight, maxMagnifyFactor,
                    clockRect, overlapRatio, param, depthOfFiledParam);
            multiInputBundle.add(flushInputBundle);
        }

        inputBundle.putParcelableArrayList("multi_compose_bundle", multiInputBundle);
        // Segmentation runs once for the shared bitmap, so its crop rule, post-processing type and
        // mask filter must be single values rather than one per window.
        buildSegmentParam(inputBundle, cropRules, postProcTypes, filterMasks);
        inputBundle.putInt("task_feature", 128);
        Bundle bundle = super.process(inputBundle, PROCESS_WAIT_TIME);

        return new MultiCompositionResult().convertToVisionResult(bundle);
    }

    // 重叠窗口多数据分割参数统一
    private void buildSegmentParam(
            Bundle inputBundle, HashSet<Integer> cropRules, HashSet<Integer> postProcTypes,
            HashSet<Boolean> filterMasks) {
        // These defaults apply whenever the windows do not agree.
        int cropRule = CropRules.CROP_RULES_SCREEN.getRule();
        int postProcType = 0;
        boolean filterMask = false;

        // Values are taken from the windows only when every set holds exactly one element. If two
        // windows use post-processing types 1 and 2, that set has size 2, and all three fields
        // fall back to the defaults, including fields the windows agreed on. Empty sets, from an
        // empty list, also fall back to the defaults.
        if ((cropRules.size() == 1) && (postProcTypes.size() == 1) && (filterMasks.size() == 1)) {
            cropRule = cropRules.iterator().next();
            postProcType = postProcTypes.iterator().next();
            filterMask = filterMasks.iterator().next();
        } else {
            VisionLog.warn(TAG, "segment params is difference and use default value");
        }

        inputBundle.putInt("cropImageRules", cropRule);
        inputBundle.putInt("segment_post_proc_type", postProcType);
        inputBundle.putBoolean("filterMaskWithComplexity", filterMask);
    }

    /**
     * 标题构图接口。
     *
     * @param frame          用于运算的业务图片
     * @param wordSizeArr    每行文字宽高
     * @param protectEdgeSize 自感应保护边（left，right, top, bottom）
     * @return VisionResult
     */
    public VisionResult<TitleCompositionResultInfo> titleSmartLayout(VisionImage frame, int[][] wordSizeArr,
        int[] protectEdgeSize) {
        VisionLog.info(TAG, "start smart title process");

        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (!BitmapUtils.checkImageValid(frame) || isBitmapIllegal(frame.getBitmap())) {
            VisionLog.error(TAG, "visionImage or bitmap is illegal.");
            return new VisionResult<>(200, null);
        }
        // Rejects both null and zero rows before flattening.
        if (wordSizeArr == null || wordSizeArr.length == 0) {
            VisionLog.error(TAG, "wordSizeArr size is 0 or is null ");
            return new VisionResult<>(200, null);
        }
        // A null result from the flattening helper is taken as malformed row data and rejected.
        int[] wordAtr = ImageComposerUtil.convertArr2DTo1D(wordSizeArr);
        if (wordAtr == null) {
            VisionLog.error(TAG, "wordSizeArr size is non-even number");
            return new VisionResult<>(200, null);
        }

        // The helper returns true when the protect edges are invalid for this bitmap, so true here
        // means reject.
        if (ImageComposerUtil.checkProtectEdgeParam(protectEdgeSize, frame.getBitmap())) {
            VisionLog.error(TAG, "protectEdgeSize error");
            return new VisionResult<>(200, null);
        }

        Bundle inputBundle = new Bundle();
        inputBundle.putParcelable("bitmap_input", frame.getBitmap());
        inputBundle.putIntArray("smart_title_word_size_arr", wordAtr);
        // Edge sizes are sent as given, in the order left, right, top, bottom described in the
        // method's documentation.
        inputBundle.putIntArray("smart_title_protect_edge_size", protectEdgeSize);
        inputBundle.putInt("task_feature", 32);

        Bundle bundle = super.process(inputBundle, PROCESS_WAIT_TIME);
        return new TitleCompositionResultInfo().convertToVisionResult(bundle);
    }

    // bitmap size for input param check
    private boolean isBitmapIllegal(Bitmap bitmap) {
        // The sides are compared by length rather than by width and height, so portrait and
        // landscape images of the same size are judged the same way.
        int minSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int maxSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
        boolean result = (minSize < IMAGE_COMPOSE_MIN_SIZE) || (maxSize < IMAGE_COMPOSE_MAX_SIZE);
        if (result) {
            VisionLog.error(TAG, "bitmap size is " + bitmap.getWidth() + ", " + bitmap.getHeight());
        }
        return result;
    }

    /**
     * Sends an empty Bundle to end the session. Like open, it throws when called on the main
     * thread, but it logs a warning first.
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        // Returns the same TAG used by this class's own log calls.
        return TAG;
    }
}
