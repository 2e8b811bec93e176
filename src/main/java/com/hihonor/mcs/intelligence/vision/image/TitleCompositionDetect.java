/*
 * Runs title-composition detection on a bitmap through the vision plugin service, in blocking or
 * callback mode. detect first checks every input in detectPrepare, which also calls the base
 * prepare. It then builds a binder callback, packs the image, face rectangles, word sizes, protect
 * margins and mask into a Bundle, and hands both to the base getResult. The callback reports back
 * through a one-element resultCode array it shares with detect. In blocking mode it copies fields
 * into the caller's result object and signals the lock held in the shared VisionParam; in callback
 * mode it forwards to the caller's VisionCallback.
 */
package com.hihonor.mcs.intelligence.vision.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.aipluginengine.vision.visionkit.utils.JsonUtil;
import com.hihonor.mcs.intelligence.vision.VisionImage;
import com.hihonor.mcs.intelligence.vision.image.bean.TitleCompositionInputInfo;
import com.hihonor.mcs.intelligence.vision.image.bean.TitleCompositionResultInfo;
import com.hihonor.mcs.intelligence.vision.image.config.TitleCompositionConfiguration;
import com.hihonor.mcs.intelligence.vision.utils.BundleParamsUtil;

public class TitleCompositionDetect extends VisionDetectBase {
    private static final String TAG = "TitleCompositionDetect";

    /**
     * Kept for BundleParamsUtil, which turns the mask bytes into a ParcelFileDescriptor in
     * getSmartTitleBundle.
     */
    private Context mContext;

    /**
     * Returned by getConfiguration, and detect reads its process mode. The two-argument
     * constructor accepts null here, and detectPrepare then rejects every call.
     */
    private TitleCompositionConfiguration mTitleCompositionConfiguration;

    /**
     * Word sizes come in pairs, so isWordSizeArrIllegal requires an array length that is even and
     * not zero.
     */
    private static final int WORD_SIZE_INT = 2;

    /**
     * The protect margins on one axis may together take at most half of the bitmap's width or
     * height.
     */
    private static final double PROTECT_EDGE_HALF = 0.5;

    private static final int PROTECT_EDGE_SIZE = 4;

    /**
     * Indices into the four-element protect-edge array, in the order left, top, right, bottom.
     */
    private static final int PROTECT_EDGE_LEFT = 0;

    private static final int PROTECT_EDGE_TOP = 1;

    private static final int PROTECT_EDGE_RIGHT = 2;

    private static final int PROTECT_EDGE_BOTTOM = 3;

    private static final int INT_DIGIT_16 = 16;

    private static final int INT_DIGIT_8 = 8;

    private static final int LONG_INT_DIGIT = 0xff;

    private static final int INT_DIGIT_24 = 24;

    /**
     * checkImage rejects any bitmap under 360 pixels wide or 540 pixels high.
     */
    private static final int MIN_BITMAP_HEIGHT = 540;

    private static final int MIN_BITMAP_WIDTH = 360;

    /**
     * Face rectangles are stored flat at four ints each, so a valid faceRect length is a multiple
     * of 4.
     */
    private static final int FACE_RECT_SIZE = 4;

    /**
     * Reported to the base class through getAPIID.
     */
    private final int mPluginId = 133130;

    /**
     * @param context 应用上下文
     */
    public TitleCompositionDetect(Context context) {
        this.mContext = context;
        // Falls back to whatever an untouched Builder produces.
        mTitleCompositionConfiguration =
            new TitleCompositionConfiguration.Builder().build();
    }

    /**
     * @param context 应用上下文
     * @param configuration TitleCompositionConfiguration
     */
    public TitleCompositionDetect(Context context, TitleCompositionConfiguration configuration) {
        this.mContext = context;
        this.mTitleCompositionConfiguration = configuration;
    }

    /**
     * @return VisionConfiguration
     */
    @Override
    protected VisionConfiguration getConfiguration() {
        return mTitleCompositionConfiguration;
    }

    /**
     * @param visionImage 宿主提供的图像信息
     * @param faceRect 人脸的坐标位置
     * @param mask 人像轮廓分割情况的mask
     * @param wordSizeArr 取色字的尺寸
     * @param protectEdgeSize 保护边距的位置与尺寸
     * @param info 识别结果对象
     * @param callback 结果回调
     * @return 识别执行状态码
     */
    public int detect(VisionImage visionImage, int[] faceRect, byte[] mask, int[] wordSizeArr,
                      int[] protectEdgeSize, TitleCompositionResultInfo info,
                      VisionCallback<TitleCompositionResultInfo> callback) {
        RunLog.i(TAG, "start detect method");
        // A non-null callback selects asynchronous mode, where results go to the callback and the
        // onResult branch never writes into info.
        boolean isAsync = callback != null;
        // A failed check or prepare returns its code here. In async mode detectPrepare has already
        // passed that code to callback.onError.
        int prepareResult = detectPrepare(visionImage, faceRect, mask, wordSizeArr, protectEdgeSize, callback, isAsync);
        if (prepareResult != 0) {
            return prepareResult;
        }
        // Blocking mode has nowhere to put results without info, so it fails with 200 before any
        // service call.
        if (!isAsync && info == null) {
            RunLog.i(TAG, " resultInfo is null");
            return 200;
        }

        // This is a one-element array so that the anonymous callback, which can only capture
        // effectively final variables, can store a code that this method reads after getResult.
        int[] resultCode = new int[1];
        VisionParam visionParam = new VisionParam();
        IAIPluginVisionCallback iaiPluginVisionCallback =
                getTitleCompositionCallback(isAsync, info, callback, visionParam, resultCode);

        Bundle bundle = getSmartTitleBundle(visionImage, faceRect, mask, wordSizeArr, protectEdgeSize);
        prepareResult = getResult(isAsync, mTitleCompositionConfiguration.getProcessMode(), bundle,
            iaiPluginVisionCallback, visionParam);
        RunLog.i(TAG, "getResult method execute completed return result code");
        // getResult's own code wins first, then the code the callback stored, and otherwise 0. For
        // example, in blocking mode a service onError(5) after a successful getResult makes detect
        // return 5.
        if (prepareResult != 0) {
            return prepareResult;
        }
        if (resultCode[0] != 0) {
            return resultCode[0];
        }
        // Both codes are already known to be 0 here, so both branches return 0.
        if (info == null) {
            RunLog.i(TAG, " TitleCompositionResultInfo is null");
            return resultCode[0];
        }
        return prepareResult;
    }

    /**
     * 获取智能标题的数据包对象
     *
     * @param visionImage 宿主提供的图像信息
     * @param faceRect 人脸的坐标位置
     * @param mask 人像轮廓分割情况的mask
     * @param wordSizeArr 取色字的尺寸
     * @param protectEdgeSize 保护边距的位置与尺寸
     * @return 数据包Bundle
     */
    private Bundle getSmartTitleBundle(VisionImage visionImage, int[] faceRect, byte[] mask,
                                       int[] wordSizeArr, int[] protectEdgeSize) {
        // checkImage has already required a non-null bitmap. The empty-mask branch below relies on
        // that for its width and height.
        Bitmap bitmap = visionImage.getBitmap();
        TitleCompositionInputInfo titleCompositionInputInfo = new TitleCompositionInputInfo();
        if (bitmap != null) {
            titleCompositionInputInfo.setImgSrc(bitmap);
        }
        // Empty arrays are left unset rather than stored. An empty faceRect passes validation as
        // zero faces.
        if (faceRect.length > 0) {
            titleCompositionInputInfo.setFaceRects(faceRect);
        }
        if (wordSizeArr.length > 0) {
            titleCompositionInputInfo.setWordSizeArr(wordSizeArr);
        }
        if (protectEdgeSize.length > 0) {
            titleCompositionInputInfo.setProtectEdgeSize(protectEdgeSize);
        }
        Bundle bundle = titleCompositionInputInfo.toBundle();
        if (mask.length == 0) {
            // 未提供mask时使用与图片同尺寸的空mask
            byte[] maskByte = new byte[bitmap.getWidth() * bitmap.getHeight()];
            // For example, a 720 x 1280 bitmap gives 921,600 zero bytes, one per pixel, sent under
            // the same key a supplied mask uses.
            ParcelFileDescriptor pfd = BundleParamsUtil.getParcelFileDescriptor(mContext, maskByte);
            bundle.putParcelable("smart_title_mask_bitmap", pfd);
        } else {
            ParcelFileDescriptor pfd = BundleParamsUtil.getParcelFileDescriptor(mContext, mask);
            bundle.putParcelable("smart_title_mask_bitmap", pfd);
        }
        RunLog.i(TAG, "getSmartTitleBundle method execute completed" + bundle.size());
        return bundle;
    }

    /**
     * 通过byte数组转化为int数组
     *
     * @param bitmap bitmap
     * @param mask byte数组
     * @return int数组
     */
    public int[] byteArrToIntArr(Bitmap bitmap, byte[] mask) {
        // Expands each mask byte into an opaque grey ARGB pixel. mask must hold at least
        // width*height entries.
        int[] intMask = new int[bitmap.getWidth() * bitmap.getHeight()];
        for (int i = 0; i < intMask.length; i++) {
            // For example, mask byte -128 becomes 128 (0x80) after & 0xff, giving pixel
            // 0xff808080. The & 0xff stops sign extension from filling the upper bits.
            intMask[i] = 0xff000000 | (mask[i] & 0xff) << INT_DIGIT_16
                | (mask[i] & 0xff) << INT_DIGIT_8
                | (mask[i] & 0xff);
        }
        return intMask;
    }

    /**
     * detect方法参数校验
     *
     * @param visionImage 宿主提供的图像信息
     * @param faceRect    人脸的坐标位置
     * @param mask        人像轮廓分割情况的mask
     * @param wordSize    取色字的尺寸
     * @param protectEdge 保护边距的位置与尺寸
     * @param callback    结果回调
     * @param isAsync 是否为异步回调模式
     * @return 是否校验通过的结果码
     */
    private int detectPrepare(VisionImage visionImage, int[] faceRect, byte[] mask,
                              int[] wordSize, int[] protectEdge,
                              VisionCallback<TitleCompositionResultInfo> callback, boolean isAsync) {
        boolean isIllegalMask = mask == null;
        // Order matters: checkImage runs first and || short-circuits, so isProtectEdgeSizeIllegal
        // only reads a bitmap already known to be non-null.
        if (!checkImage(visionImage) || isFacesIllegal(faceRect) || isIllegalMask
            || isWordSizeArrIllegal(wordSize)
            || isProtectEdgeSizeIllegal(visionImage, protectEdge) || mTitleCompositionConfiguration == null) {
            if (isAsync) {
                callback.onError(200);
            }
            RunLog.e(TAG, "detectPrepare input prams is illegal");
            return 200;
        }

        // prepare comes from the base class and runs on every detect call once the inputs pass. A
        // non-zero code is sent to an async callback and also returned.
        int prepareResult = prepare();
        if (prepareResult == 0) {
            return 0;
        } else {
            if (isAsync) {
                callback.onError(prepareResult);
            }
            RunLog.e(TAG,
                "detectPrepare method execute completed return result code:" + prepareResult);
            return prepareResult;
        }
    }

    /**
     * 判断保护边距是否有效
     *
     * @param visionImage 宿主提供的图像信息
     * @param array 保护边距的位置与尺寸
     * @return 是否无效
     */
    private static boolean isProtectEdgeSizeIllegal(VisionImage visionImage, int[] array) {
        // Left must equal right, so doubling left is the same as left plus right. For example, a
        // 720 x 1280 bitmap allows left and right up to 180 each and top plus bottom up to 640. A
        // length other than 4 is rejected before any index is read.
        return array == null || array.length != PROTECT_EDGE_SIZE
            || array[PROTECT_EDGE_LEFT] != array[PROTECT_EDGE_RIGHT]
            || array[PROTECT_EDGE_LEFT] + array[PROTECT_EDGE_LEFT] > visionImage.getBitmap().getWidth() * PROTECT_EDGE_HALF
            || array[PROTECT_EDGE_TOP] + array[PROTECT_EDGE_BOTTOM] > visionImage.getBitmap().getHeight() * PROTECT_EDGE_HALF;
    }

    /**
     * 判断人脸坐标数组是否有效
     *
     * @param faces 人脸的坐标位置
     * @return 是否无效
     */
    private static boolean isFacesIllegal(int[] faces) {
        // An empty array passes, since 0 % 4 == 0, while length 6 fails.
        return faces == null || faces.length % FACE_RECT_SIZE != 0;
    }

    /**
     * 判断取色字的尺寸是否有效
     *
     * @param wordSizeArr 取色字的尺寸
     * @return 是否无效
     */
    private static boolean isWordSizeArrIllegal(int[] wordSizeArr) {
        // Unlike faces, an empty array fails here. Lengths 2 and 4 pass and length 3 fails.
        return wordSizeArr == null || wordSizeArr.length == 0 || wordSizeArr.length % WORD_SIZE_INT != 0;
    }

    /**
     * 判断图片是否符合，大小等条件
     *
     * @param visionImage 宿主提供的图像信息
     * @return false为有问题，true为没问题
     */
    private boolean checkImage(VisionImage visionImage) {
        Bitmap bitmap = visionImage.getBitmap();
        // A recycled bitmap is rejected because its pixels can no longer be read.
        if (bitmap == null || bitmap.isRecycled()) {
            RunLog.e(TAG, "bitmap is null or recycler");
            return false;
        }
        if (bitmap.getWidth() < MIN_BITMAP_WIDTH || bitmap.getHeight() < MIN_BITMAP_HEIGHT) {
            RunLog.e(TAG, "bitmap is illegal");
            return false;
        }
        // Only ARGB_8888 passes. For example, a 1080 x 1920 RGB_565 bitmap is refused even though
        // its size is large enough.
        return bitmap.getConfig() == Bitmap.Config.ARGB_8888;
    }

    /**
     * @param isAsync 是否为异步回调模式
     * @param result TitleCompositionResultInfo
     * @param callback VisionCallback
     * @param visionParam VisionParam
     * @param resultCode 错误码
     * @return IAIPluginVisionCallback
     */
    private IAIPluginVisionCallback getTitleCompositionCallback(
        final boolean isAsync, final TitleCompositionResultInfo result,
        final VisionCallback<TitleCompositionResultInfo> callback, final VisionParam visionParam,
        final int[] resultCode) {
        // A binder stub, so that the remote service can call back into this process.
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                RunLog.i(TAG, "onResult method");
                if (bundle == null) {
                    RunLog.e(TAG, "IAIPluginVisionCallback obtain bundle failed");
                    // A missing bundle is turned into onError(-1), so callers see it on the same
                    // path as a service error.
                    onError(-1);
                    return;
                }
                TitleCompositionResultInfo titleCompositionResultInfo = TitleCompositionResultInfo.fromBundle(bundle);
                if (titleCompositionResultInfo == null) {
                    RunLog.e(TAG, "IAIPluginVisionCallback obtain bundle failed");
                }
                RunLog.e(TAG, JsonUtil.beanToJson(titleCompositionResultInfo));
                // Success is recorded before notifying, so blocking detect reads 0 after the
                // signal.
                resultCode[0] = 0;
                if (isAsync) {
                    callback.onResult(titleCompositionResultInfo);
                    RunLog.i(TAG, "VisionCallback onResult method execute completed return result");
                } else {
                    // Copies fields into the caller's object instead of replacing it, because the
                    // caller holds that reference.
                    result.setBestIndex(titleCompositionResultInfo.getBestIndex());

                    result.setLocationX(titleCompositionResultInfo.getLocationX());
                    result.setLocationY(titleCompositionResultInfo.getLocationY());
                    result.setWordR(titleCompositionResultInfo.getWordR());
                    result.setWordG(titleCompositionResultInfo.getWordG());
                    result.setWordB(titleCompositionResultInfo.getWordB());
                    result.setShadowTag(titleCompositionResultInfo.getShadowTag());

                    // Signals the lock and condition of the visionParam that detect handed to
                    // getResult.
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                RunLog.e(TAG, "onError");
                // The code is stored before the signal below, so blocking detect returns it.
                resultCode[0] = errorCode;
                if (isAsync) {
                    callback.onError(errorCode);
                    RunLog.i(TAG, "VisionCallback onError method execute completed return result code");
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }
        };
    }

    /**
     * 获取服务编码
     *
     * @return 编码
     */
    @Override
    protected int getAPIID() {
        return mPluginId;
    }

    /**
     * 引擎类型
     *
     * @return 引擎类型
     */
    @Override
    protected int getEngineType() {
        // A fixed engine type reported to the base class.
        return 131079;
    }
}
