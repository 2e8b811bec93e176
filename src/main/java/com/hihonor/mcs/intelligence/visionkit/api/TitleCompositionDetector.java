/*
 * Client for a remote title-composition engine. It takes an image plus face boxes, a foreground
 * mask, text sizes and edge margins, and returns a composition result. getClient clamps the
 * keep-alive time and adds the business name to the caller's config, the constructor stores a
 * single ResourceInfo for the engine, open connects with a 5000 wait, and close releases the
 * server side. titleCompose runs only off the main thread: it validates input through
 * checkDetectParams, packs it with buildTitleComposBundle, sends it via process and lets
 * TitleCompositionResultInfo turn the reply into a VisionResult. Any failed check returns code 200
 * without contacting the engine.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.composition.TitleCompositionInputInfo;
import com.hihonor.mcs.intelligence.visionkit.data.composition.TitleCompositionResultInfo;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.util.Map;

/**
 * 标题构图检测工具类，提供标题构图检测能力。
 */
public class TitleCompositionDetector extends VisionBinderClient {
    private static final String TAG = "TitleCompositionDetector";

    private static final String ENGINE_NAME = "smart_title_engine";
    // 当前算子默认模型版本号
    private static final String DEFAULT_MODEL_VERSION = "";

    private static final int DETECT_WAIT_TIME = 5000;

    private static final int PREPARE_WAIT_TIME = 5000;

    // 单位为秒
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    // 标题构图要求短边大于或等于720像素，长边大于或等于960像素
    private static final int MIN_BITMAP_SIZE = 720;

    /**
     * The minimum allowed long side. A 720x960 image passes, while 720x959 is rejected.
     */
    private static final int MIN_LONG_SIDE_SIZE = 960;

    /**
     * Word sizes come in pairs, so the array length must be a non-zero multiple of 2.
     */
    private static final int WORD_SIZE_INT = 2;

    /**
     * Each face box uses 4 ints, so a faceRect with 8 entries describes two faces.
     */
    private static final int FACE_RECT_SIZE = 4;

    /**
     * The margin array must have exactly 4 entries, indexed by the four constants below.
     */
    private static final int PROTECT_EDGE_SIZE = 4;

    private static final int PROTECT_EDGE_LEFT = 0;

    private static final int PROTECT_EDGE_TOP = 1;

    private static final int PROTECT_EDGE_RIGHT = 2;

    private static final int PROTECT_EDGE_BOTTOM = 3;

    /**
     * Left plus right margins may total at most half the width, and top plus bottom at most half
     * the height.
     */
    private static final double PROTECT_EDGE_HALF = 0.5;

    private TitleCompositionDetector(Context context,
        int keepAliveTime, Map<Object, Object> initConfigInfo) {
        super(context, ENGINE_NAME, keepAliveTime, initConfigInfo);
        // Uses the engine name itself as the feature name, so this client always requests exactly
        // one resource.
        ResourceInfo resourceInfo = new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION);
        baseBundle.putParcelable("resource_info", resourceInfo);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 获取当前设备的构图检测能力
     *
     * @param context 调用方模块上下文
     *
     * @return FeatureAbility 能力枚举类
     */
    public static FeatureAbility getAvailability(Context context) {
        // Unlike TextMatcher there is no cache, so each call queries the engine again.
        FeatureAbility availability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + availability);
        return availability;
    }

    /**
     * 创建构图检测客户端
     *
     * @param context       调用方模块上下文
     * @param keepAliveTime 算子保活时间(单位s)，[0, 60]， 0代表立即释放
     * @param businessName  业务名
     * @param configInfo    初始化配置信息
     *
     * @return TitleCompositionDetector 实例
     */
    public static TitleCompositionDetector getClient(Context context, int keepAliveTime, String businessName,
        Map<Object, Object> configInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Values above 60 are clamped, so 120 becomes 60; smaller values are passed through
        // unchanged.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // Mutates the caller's map, which must be non-null and writable.
        configInfo.put("businessName", businessName);
        return new TitleCompositionDetector(context, keepAliveTime, configInfo);
    }

    /**
     * 初始化标题构图检测客户端
     *
     * @return 返回码
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * 标题构图检测
     *
     * @param visionImage 加载的位图
     * @param faceRect    人脸包围框，每个人脸占4个元素，数组长度为4的倍数
     * @param imageMask   前景 mask，为空数组时按 宽 * 高 的全零 mask 处理
     * @param wordSizeArr 每一段文本的文字大小，数组长度为2的倍数
     * @param protectEdgeSize 需要留边的四边像素大小，EdgeSize[0/1/2/3]对应左/上/右/下，数组长度固定为4
     *
     * @return TitleCompositionResultInfo 检测结果
     */
    public VisionResult<TitleCompositionResultInfo> titleCompose(VisionImage visionImage, int[] faceRect,
        byte[] imageMask, int[] wordSizeArr, int[] protectEdgeSize) {
        VisionLog.info(TAG, "start imageComposition detect");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Only the basic image check runs here; the size and array rules are applied in
        // checkDetectParams below.
        if (!BitmapUtils.checkImageValid(visionImage)) {
            VisionLog.error(TAG, "visionImage is null");
            return new VisionResult<>(200, null);
        }
        Bitmap bitmap = visionImage.getBitmap();
        // Validation runs before any bundle is built, so buildTitleComposBundle can rely on
        // non-null arrays.
        int errorCode = checkDetectParams(bitmap, faceRect, imageMask, wordSizeArr, protectEdgeSize);
        if (errorCode != 0) {
            return new VisionResult<>(errorCode, null);
        }

        // 封装算法输入包
        Bundle imageCompositionBundle =
            buildTitleComposBundle(bitmap, faceRect, imageMask, wordSizeArr, protectEdgeSize);
        // 执行
        Bundle resultBundle = process(imageCompositionBundle, DETECT_WAIT_TIME);
        // A fresh result holder parses the reply bundle, covering both the result code and the
        // payload.
        TitleCompositionResultInfo resultInfo = new TitleCompositionResultInfo();
        return resultInfo.convertToVisionResult(resultBundle);
    }

    /**
     * 释放标题构图检测客户端占用的资源
     *
     * <p>请在不需要使用标题构图检测的时候调用该方法，以释放标题构图检测占用的相应资源。
     * 释放标题构图检测占用的资源之后，需要再次使用时，请重新创建实例并初始化，主线程禁止调用，如果
     * 调用将抛出 IllegalThreadStateException 异常</p>
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }

        // 释放服务端资源
        super.close(new Bundle());
    }

    private Bundle buildTitleComposBundle(Bitmap inputBitmap, int[] faceRect, byte[] imageMask, int[] wordSizeArr,
        int[] protectEdgeSize) {
        // Reports failure with null instead of an error code; titleCompose has already checked the
        // image before reaching this point.
        if (inputBitmap == null || inputBitmap.isRecycled()) {
            VisionLog.error(TAG, "bitmap is null or is recycled.");
            return null;
        }
        TitleCompositionInputInfo titleComposInputInfo = new TitleCompositionInputInfo();
        titleComposInputInfo.setImgSrc(inputBitmap);
        // Empty face and word arrays are left unset instead of being passed as zero-length arrays.
        if (faceRect.length > 0) {
            titleComposInputInfo.setFaceRects(faceRect);
        }
        if (wordSizeArr.length > 0) {
            titleComposInputInfo.setWordSizeArr(wordSizeArr);
        }
        if (protectEdgeSize.length > 0) {
            titleComposInputInfo.setProtectEdgeSize(protectEdgeSize);
        }
        // 将数据转换为bundle传递给算子层
        Bundle imageCompositionBundle = titleComposInputInfo.convertToBundle();
        if (imageMask.length == 0) {
            // mask 为空数组时，传入长度为 宽 * 高 的全零 mask
            byte[] zeroMask = new byte[inputBitmap.getWidth() * inputBitmap.getHeight()];
            // The mask travels through shared memory helpers rather than as a plain byte array in
            // the bundle.
            SharedMemoryUtil.putBytesToBundle(imageCompositionBundle, "smart_title_mask_bitmap", zeroMask);
        } else {
            SharedMemoryUtil.putBytesToBundle(imageCompositionBundle, "smart_title_mask_bitmap", imageMask);
        }
        VisionLog.info(TAG, "getSmartTitleBundle method execute completed");
        return imageCompositionBundle;
    }

    // 校验传入的图像等信息是否合法，主要包括图片尺寸、人脸框、前景mask、文字大小
    private int checkDetectParams(Bitmap inputBitmap, int[] faceRect, byte[] imageMask,
        int[] wordSizeArr, int[] protectEdgeSize) {
        // The orientation does not matter: 720x960 and 960x720 both pass, while 700x1000 fails on
        // the short side and 720x959 fails on the long side.
        boolean errImage = Math.min(inputBitmap.getWidth(), inputBitmap.getHeight()) < MIN_BITMAP_SIZE
            || (Math.max(inputBitmap.getWidth(), inputBitmap.getHeight()) < MIN_LONG_SIDE_SIZE);
        // A null mask is rejected, but an empty one is accepted and later replaced by an all-zero
        // mask.
        boolean errMask = imageMask == null;
        boolean errFaces = isFacesIllegal(faceRect);
        boolean errWordSizeArr = isWordSizeArrIllegal(wordSizeArr);
        boolean errEdgeSize = isProtectEdgeSizeIllegal(inputBitmap, protectEdgeSize);
        // All checks are evaluated and logged together, so the log shows every failing input at
        // once.
        if (errImage || errFaces || errMask || errWordSizeArr || errEdgeSize) {
            VisionLog.error(TAG, "checkDetectParams failed = image: " + errImage
                + "; faces: " + errFaces + "; maskImage: " + errMask + "; wordSizeArr: " + errWordSizeArr
                + "; isProtectEdgeSizeIllegal: " + errEdgeSize);
            // Returns 200 for any failure, matching the invalid-input code used elsewhere, and 0
            // when all checks pass.
            return 200;
        }
        return 0;
    }

    private boolean isProtectEdgeSizeIllegal(Bitmap inputBitmap, int[] protectEdgeSize) {
        // Left must equal right, so doubling the left margin gives the horizontal total. On a
        // 720-wide image, margins of 180 give 360, which is not above 360 and passes, while 181
        // gives 362 and fails.
        return protectEdgeSize == null || protectEdgeSize.length != PROTECT_EDGE_SIZE
                || protectEdgeSize[PROTECT_EDGE_LEFT] != protectEdgeSize[PROTECT_EDGE_RIGHT]
                || protectEdgeSize[PROTECT_EDGE_LEFT] + protectEdgeSize[PROTECT_EDGE_LEFT]
                > inputBitmap.getWidth() * PROTECT_EDGE_HALF
                || protectEdgeSize[PROTECT_EDGE_TOP] + protectEdgeSize[PROTECT_EDGE_BOTTOM]
                > inputBitmap.getHeight() * PROTECT_EDGE_HALF;
    }

    private boolean isFacesIllegal(int[] faceRect) {
        // An empty array passes because 0 is a multiple of 4, which means an image with no faces
        // is allowed.
        return faceRect == null || faceRect.length % FACE_RECT_SIZE != 0;
    }

    private boolean isWordSizeArrIllegal(int[] wordSizeArr) {
        // Unlike faces, at least one word-size pair is required.
        return wordSizeArr == null || wordSizeArr.length == 0
                || wordSizeArr.length % WORD_SIZE_INT != 0;
    }
}
