/*
 * Runs smart-composition detection on the vision plugin engine and returns bounding boxes. The
 * first detect takes explicit face rectangle, mask, scale, crop count and crop rule. The second
 * detect takes a ScreenCompositionParam, whose extra screen, clock and body-ratio settings also go
 * to the engine, and it returns a depth-of-field flag as well. Each path validates inputs and
 * starts the engine in its own prepare method, builds an engine callback that collects boxes into
 * a list owned by detect, and packs a Bundle. It then calls the inherited getResult with a
 * VisionParam whose lock and condition the callback signals in sync mode. A one-element int array
 * carries the callback's error code back, and the static isDepthOfFiled field carries the screen
 * flag from the callback to detect.
 */
package com.hihonor.mcs.intelligence.vision.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.reflect.TypeToken;
import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.visionkit.common.BoundingBox;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.mcs.intelligence.vision.VisionImage;
import com.hihonor.mcs.intelligence.vision.image.bean.ImageCompositionInfo;
import com.hihonor.mcs.intelligence.vision.image.bean.ScreenCompositionParam;
import com.hihonor.mcs.intelligence.vision.image.bean.ScreenCompositionResult;
import com.hihonor.mcs.intelligence.vision.image.config.ImageCompositionConfiguration;
import com.hihonor.mcs.intelligence.vision.utils.BundleParamsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功  能：智能构图检测实现类
 */
public class ImageCompositionDetect extends VisionDetectBase {
    private static final String TAG = "ImageCompositionDetect";
    private final int mPluginId = 133126;
    private ImageCompositionConfiguration mImageCompositionConfiguration;
    private Context mContext;

    /**
     * Minimum bitmap size checked by checkImage: a 960x720 landscape bitmap fails, because its
     * height of 720 is under 960 even though its width passes.
     */
    private final int MIN_BITMAP_WIDTH = 720;
    private final int MIN_BITMAP_HEIGHT = 960;
    /**
     * Static, so it is shared by every instance. It is written by the screen callback's onResult
     * and read by the screen detect after getResult returns.
     */
    private static boolean isDepthOfFiled;

    public ImageCompositionDetect(Context context) {
        mContext = context;
        ImageCompositionConfiguration defaultConfig = new ImageCompositionConfiguration.Builder().build();
        mImageCompositionConfiguration = defaultConfig;
    }

    /**
     * A null configuration is stored unchanged and makes both prepare methods return 200.
     */
    public ImageCompositionDetect(
        Context context, ImageCompositionConfiguration configuration) {
        mContext = context;
        mImageCompositionConfiguration = configuration;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mImageCompositionConfiguration;
    }

    @Override
    protected int getAPIID() {
        return 133126;
    }

    @Override
    protected int getEngineType() {
        return 131078;
    }

    /**
     * 构图检测方法
     *
     * @param inputImage    输入
     * @param faceRect      人脸框数组
     * @param inputImageMap 输入imageMap信息
     * @param constraint    构图部位
     * @param cropRatio     感兴趣区域数量
     * @param cropRule      裁剪规则
     * @param outputResults 同步模式下的输出结果
     * @param VisionCallBack 异步回调
     * @return 检测结果状态码
     */
    public int detect(VisionImage inputImage, int[] faceRect, byte[] inputImageMap, String constraint,
        int cropRatio, int cropRule, List<BoundingBox> outputResults,
        VisionCallback<List<BoundingBox>> VisionCallBack) {
        RunLog.i(TAG, "start detect method");

        // A non-null callback alone selects async mode; outputResults is then optional.
        boolean isAsync = VisionCallBack == null ? false : true;
        final int prepareResultCode = detectPrepare(inputImage, faceRect,
            inputImageMap, constraint, VisionCallBack, isAsync);
        // detectPrepare has already reported a failure to an async callback.
        if (prepareResultCode != 0) {
            return prepareResultCode;
        }
        // Filled by the engine callback and only copied into outputResults after all status checks
        // pass.
        List<BoundingBox> mBoundingBoxes = new ArrayList<>();
        final int[] callBackResultCode = new int[1];
        VisionParam visionParam = new VisionParam();
        IAIPluginVisionCallback mIAIPluginVisionCallback = getImageCompositionCallback(isAsync, mBoundingBoxes,
            VisionCallBack, visionParam, callBackResultCode);
        Bundle imageCompositionBundle =
            getImageCompositionBundle(inputImage, faceRect, inputImageMap, constraint, cropRatio, cropRule);
        // getResult gets the VisionParam that the callback signals, which links the sync wait to
        // the engine's reply.
        int waitResultCode = getResult(isAsync, mImageCompositionConfiguration.getProcessMode(),
            imageCompositionBundle, mIAIPluginVisionCallback, visionParam);

        RunLog.i(TAG, "getResult method execute completed return result code");
        // A nonzero code from getResult takes precedence over the code the callback stored; an
        // async caller has already had a callback error through onError.
        if (waitResultCode != 0) {
            return waitResultCode;
        } else if (callBackResultCode[0] != 0) {
            return callBackResultCode[0];
        }
        // When outputResults is null this still returns success, because callBackResultCode[0] is
        // 0 once both checks above pass.
        if (outputResults != null) {
            outputResults.addAll(mBoundingBoxes);
        } else {
            RunLog.i(TAG, " BoundingBox is null");
            return callBackResultCode[0];
        }
        return waitResultCode;
    }

    /**
     * detect
     *
     * @param image              VisionImage
     * @param screenCompResult   ScreenCompositionResult
     * @param screenCompParam    ScreenCompositionParam
     * @param visionCallBack     VisionCallBack
     * @return code
     */
    public int detect(VisionImage image, ScreenCompositionResult screenCompResult,
        ScreenCompositionParam screenCompParam,
        VisionCallback<ScreenCompositionResult> visionCallBack) {
        RunLog.i(TAG, "start detect screen Composition method");

        boolean isAsync = visionCallBack == null ? false : true;
        // The parameter object is checked first because its face rectangle, mask and scale are
        // read straight after.
        if (screenCompParam == null) {
            RunLog.e(TAG, "screenCompositionParam is null");
            if (isAsync) {
                visionCallBack.onError(200);
            }
            return 200;
        }
        int[] faceRect = screenCompParam.getFaceRect();
        byte[] inputImageMap = screenCompParam.getImageMask();
        String constraint = screenCompParam.getScale();
        // The values pulled from screenCompParam go through the same null and mask checks as the
        // first detect.
        final int prepareResultCode = detectScreenPrepare(image, faceRect, inputImageMap, constraint, visionCallBack,
            isAsync);
        if (prepareResultCode != 0) {
            RunLog.i(TAG, "prepare failed Code=" + prepareResultCode);
            return prepareResultCode;
        }

        List<BoundingBox> mBoundingBoxes = new ArrayList<>();
        final int[] callBackResultCode = new int[1];
        VisionParam visionParam = new VisionParam();
        IAIPluginVisionCallback mIAIPluginVisionCallback = getScreenCompositionCallback(isAsync, mBoundingBoxes,
            visionCallBack, visionParam, callBackResultCode);
        Bundle imageCompositionScreenBundle =
            getComposScreenBundle(image, faceRect, inputImageMap, constraint, screenCompParam);
        int waitResultCode = getResult(isAsync, mImageCompositionConfiguration.getProcessMode(),
            imageCompositionScreenBundle, mIAIPluginVisionCallback, visionParam);
        RunLog.i(TAG, "getResult method execute completed return result code");
        // An async caller has already had each failure through the engine callback's onError.
        if (waitResultCode != 0) {
            RunLog.e(TAG, "get resultCode =" + callBackResultCode[0]);
            return waitResultCode;
        } else if (callBackResultCode[0] != 0) {
            RunLog.e(TAG, "callback result Error Code=" + callBackResultCode[0]);
            return callBackResultCode[0];
        }
        // A sync caller without a result object gets 0 here, since any callback error has already
        // been returned above.
        if (screenCompResult == null && !isAsync) {
            RunLog.e(TAG, "screenCompositionResult and callback is null");
            return callBackResultCode[0];
        }
        // A non-null result object is filled in either mode, using the static flag that the
        // callback set during this request.
        if (screenCompResult != null) {
            RunLog.d(TAG, "set screenCompositionResult isDepthOfFiled:" + isDepthOfFiled
                + " boundingBoxes size=" + mBoundingBoxes.size());
            screenCompResult.setDepthOfFiled(isDepthOfFiled);
            screenCompResult.setBoundingBoxes(mBoundingBoxes);
        }
        // An async caller gets its result only from the engine callback.
        return waitResultCode;
    }

    private int detectScreenPrepare(VisionImage inputImage, int[] faceRect, byte[] inputImageMap,
        String constraint, VisionCallback<ScreenCompositionResult> VisionCallBack, boolean isAsync) {
        RunLog.d(TAG, "detectPrepare screenCompose method start");
        // checkImage is reached only for a non-null image, because the || stops at inputImage ==
        // null.
        boolean isInputIllegal = inputImage == null || !checkImage(inputImage) || mImageCompositionConfiguration == null;

        boolean isFacesIllegal = faceRect == null;

        // a non-empty mask must match the bitmap's pixel count
        boolean isImageMaskIllegal = inputImageMap == null || (inputImageMap.length != 0
            && (inputImage == null || inputImage.getBitmap() == null
            || inputImageMap.length != inputImage.getBitmap().getWidth() * inputImage.getBitmap().getHeight()));

        boolean isScaleIllegal = constraint == null;
        // Each failed check is logged by name, and every rejection returns 200 and also sends it
        // to an async callback.
        if (isInputIllegal || isFacesIllegal || isImageMaskIllegal
            || isScaleIllegal) {
            RunLog.e(TAG, "detect ScreenCompose prepare fail: isInputIllegal:" + isInputIllegal
                + " isFacesIllegal:" + isFacesIllegal
                + " isImageMaskIllegal:" + isImageMaskIllegal
                + " isScaleIllegal:" + isScaleIllegal);
            if (isAsync) {
                VisionCallBack.onError(200);
            }
            return 200;
        } else {
            // The engine is started only once all inputs pass, so a bad request never calls
            // prepare.
            final int waitPrepareResult = prepare();
            if (waitPrepareResult != 0) {
                if (isAsync) {
                    RunLog.e(TAG,
                        "detect prepare can't start engine, try restart app, " + "status " + waitPrepareResult);
                    VisionCallBack.onError(waitPrepareResult);
                }
                RunLog.i(TAG, "detectPrepare method execute completed return result code:" + waitPrepareResult);
                return waitPrepareResult;
            }
        }
        return 0;
    }

    private int detectPrepare(VisionImage inputImage, int[] faceRect, byte[] inputImageMap,
        String constraint, VisionCallback<List<BoundingBox>> VisionCallBack, boolean isAsync) {
        // Same checks as detectScreenPrepare, but for the list-typed callback of the first detect
        // and with less logging.
        boolean isInputIllegal = inputImage == null || !checkImage(inputImage) || mImageCompositionConfiguration == null;
        boolean isFacesIllegal = faceRect == null;
        boolean isImageMaskIllegal = inputImageMap == null || (inputImageMap.length != 0
            && (inputImage == null || inputImage.getBitmap() == null
            || inputImageMap.length != inputImage.getBitmap().getWidth() * inputImage.getBitmap().getHeight()));
        boolean isScaleIllegal = constraint == null;
        if (isInputIllegal || isFacesIllegal || isImageMaskIllegal || isScaleIllegal) {
            if (isAsync) {
                VisionCallBack.onError(200);
            }
            return 200;
        } else {
            final int waitPrepareResult = prepare();
            if (waitPrepareResult != 0) {
                if (isAsync) {
                    RunLog.e(TAG,
                        "detect prepare can't start engine, try restart app, " + "status " + waitPrepareResult);
                    VisionCallBack.onError(waitPrepareResult);
                }
                RunLog.i(TAG, "detectPrepare method execute completed return result code:" + waitPrepareResult);
                return waitPrepareResult;
            }
        }
        return 0;
    }

    /**
     * Requires a bitmap of at least 720 wide and 960 high; a byte-only VisionImage always fails
     * here.
     */
    private boolean checkImage(VisionImage image) {
        Bitmap bitmap = image.getBitmap();
        if (bitmap == null) {
            RunLog.e(TAG, "bitmap is null");
            return false;
        }
        if (bitmap.getWidth() < MIN_BITMAP_WIDTH || bitmap.getHeight() < MIN_BITMAP_HEIGHT) {
            RunLog.e(TAG, "bitmap is illegal");
            return false;
        }
        return true;
    }

    /**
     * Runs only after detectPrepare passed, so inputImage, its bitmap, faceRect, the mask and
     * constraint are all non-null here.
     */
    private Bundle getImageCompositionBundle(VisionImage inputImage, int[] faceRect, byte[] inputImageMap,
        String constraint, int cropRatio, int cropRule) {
        Bundle bundleDate = new Bundle();
        Bitmap inputBitment = inputImage.getBitmap();
        if (inputBitment != null) {
            bundleDate.putParcelable("bitmap_input", inputBitment);
        }

        ImageCompositionInfo imageCompositionInputInfo = new ImageCompositionInfo();
        imageCompositionInputInfo.setFaceRect(faceRect);
        imageCompositionInputInfo.setScale(constraint);

        // An empty mask is simply left out; a non-empty one is written through
        // getParcelFileDescriptor and sent as a descriptor rather than raw bytes.
        if (inputImageMap.length > 0) {
            bundleDate.putParcelable("imageCompositionInputByteArray",
                BundleParamsUtil.getParcelFileDescriptor(mContext, inputImageMap));
        }
        // Face rectangle and scale travel together as one JSON string built by getGson from an
        // ImageCompositionInfo.
        bundleDate.putString("imageCompositionInputInfo", getGson().toJson(imageCompositionInputInfo));
        // cropRatio is sent under the number-of-interest key, and cropRule under the crop-rule
        // key.
        bundleDate.putInt("image_composition_num_interest", cropRatio);
        bundleDate.putInt("image_composition_crop_rule", cropRule);
        RunLog.i(TAG, "getImageCompositionBundle method execute completed");
        return bundleDate;
    }

    private Bundle getComposScreenBundle(VisionImage inputImage, int[] faceRect,
        byte[] inputImageMap, String constraint, ScreenCompositionParam screenCompParam) {
        Bundle bundleDate = new Bundle();
        Bitmap inputBitment = inputImage.getBitmap();
        // Unlike the first path, a recycled bitmap is left out of the Bundle.
        if (inputBitment != null && !inputBitment.isRecycled()) {
            bundleDate.putParcelable("bitmap_input", inputBitment);
        }

        ImageCompositionInfo imageCompositionInputInfo = new ImageCompositionInfo();
        imageCompositionInputInfo.setFaceRect(faceRect);
        imageCompositionInputInfo.setScale(constraint);
        if (inputImageMap.length > 0) {
            bundleDate.putParcelable("imageCompositionInputByteArray",
                BundleParamsUtil.getParcelFileDescriptor(mContext, inputImageMap));
        }

        bundleDate.putString("imageCompositionInputInfo", getGson().toJson(imageCompositionInputInfo));
        // From here every value comes directly from screenCompParam, so its getters decide what
        // the engine receives.
        bundleDate.putInt("image_composition_num_interest", screenCompParam.getNumInterest());
        bundleDate.putInt("image_composition_crop_rule", screenCompParam.getCropRule());
        bundleDate.putString("image_composition_screen_info", screenCompParam.getScreenInfo());
        bundleDate.putInt("image_composition_min_size", screenCompParam.getScreenSizeMin());
        bundleDate.putIntArray("image_composition_clock_rect", screenCompParam.getClockRect());
        bundleDate.putInt("image_composition_clock_style", screenCompParam.getClockStyle());
        bundleDate.putFloat("image_composition_over_lap_ratio", screenCompParam.getClockOverLayRatio());
        bundleDate.putBoolean("image_composition_force_compose", screenCompParam.isForceComp());
        bundleDate.putFloat("image_composition_min_body_ratio", screenCompParam.getGivenMinBodyRatio());
        RunLog.i(TAG, "getImageCompositionScreenBundle method execute completed");
        return bundleDate;
    }

    private IAIPluginVisionCallback getImageCompositionCallback(boolean isAsync,
        List<BoundingBox> mBoundingBox, VisionCallback<List<BoundingBox>> VisionCallBack,
        VisionParam visionParam, int[] callBackResultCode) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                RunLog.i(TAG, "onResult method");
                // The engine's boxes arrive as a JSON list under "imageCompositionResultInfo"; an
                // absent or null result becomes an empty list, so success is still reported.
                List<BoundingBox> bodyKeyPointList = getGson()
                    .fromJson(bundle.getString("imageCompositionResultInfo"),
                        new TypeToken<List<BoundingBox>>() {
                        }.getType());
                if (bodyKeyPointList == null) {
                    RunLog.e(TAG, "IAIPluginVisionCallback obtain bundle failed");
                    bodyKeyPointList = new ArrayList<>();
                }
                // Adds into the list that detect owns and later copies into outputResults; the
                // async callback receives this same list.
                mBoundingBox.addAll(bodyKeyPointList);
                // The code is written before signal, so the waiting side reads the final value.
                callBackResultCode[0] = 0;
                if (isAsync) {
                    VisionCallBack.onResult(mBoundingBox);
                    RunLog.i(TAG, "VisionCallback onResult method execute completed return result");
                } else {
                    // Signals the lock and condition of the VisionParam that detect passed to
                    // getResult.
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                RunLog.e(TAG, "onError");
                // The error code is stored in both modes, so a sync detect returns it after being
                // signalled.
                callBackResultCode[0] = errorCode;
                if (isAsync) {
                    VisionCallBack.onError(errorCode);
                    RunLog.i(TAG, "VisionCallback onError method execute completed return result code");
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }
        };
    }

    private IAIPluginVisionCallback getScreenCompositionCallback(boolean isAsync,
        List<BoundingBox> mBoundingBox, VisionCallback<ScreenCompositionResult> VisionCallBack,
        VisionParam visionParam, int[] callBackResultCode) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                RunLog.i(TAG, "onResult method");
                List<BoundingBox> bodyKeyPointList = getGson()
                    .fromJson(bundle.getString("imageCompositionResultInfo"),
                        new TypeToken<List<BoundingBox>>() {
                        }.getType());
                if (bodyKeyPointList == null) {
                    RunLog.e(TAG, "IAIPluginVisionCallback obtain bundle failed");
                    bodyKeyPointList = new ArrayList<>();
                }
                // The flag defaults to false when the key is absent. It is written to the static
                // field before the result object is built.
                isDepthOfFiled = bundle.getBoolean("image_composition_is_depth_filed", false);
                mBoundingBox.addAll(bodyKeyPointList);
                ScreenCompositionResult resultData =
                    new ScreenCompositionResult(mBoundingBox, isDepthOfFiled);
                callBackResultCode[0] = 0;
                if (isAsync) {
                    VisionCallBack.onResult(resultData);
                    RunLog.i(TAG, "VisionCallback onResult method execute completed return result");
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                RunLog.e(TAG, "onError");
                callBackResultCode[0] = errorCode;
                if (isAsync) {
                    VisionCallBack.onError(errorCode);
                    RunLog.i(TAG, "VisionCallback onError method execute completed return result code");
                } else {
                    // Wakes the sync detect, which then returns the stored errorCode.
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }
        };
    }
}
