/*
 * Classifies images, and the theme of videos, through the plugin engine, filling a Label with
 * category, probability, object rectangles and label content. detect and detectVideoTheme follow
 * one flow: validate the input and configuration and call prepare(), build an input Bundle, then
 * pass it with a Binder callback to the base class getResult. Finally, they copy the callback's
 * result into the caller's Label. The callback parses a JSON string with Gson and records any
 * error code in a one-element array it shares with the calling method. The configuration's detect
 * type also selects the engine type and API id, so setConfiguration changes which engine is used.
 */
package com.hihonor.aipluginengine.vision.object;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.InputImage;
import com.hihonor.aipluginengine.vision.common.InputVideo;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.aipluginengine.vision.visionkit.object.Label;
import com.hihonor.aipluginengine.vision.visionkit.object.config.LabelConfiguration;

import java.util.concurrent.TimeUnit;

/*
 * 物体分类
 * 物体分类，图像中物体及位置
 *
 */
public class LabelDetector extends VisionDetectBase {
    private static final String TAG = "LabelDetector";

    /**
     * Bitmaps narrower or shorter than 12 pixels are rejected by checkImage.
     */
    private static final int IMAGE_MIN_WIDTH = 12;

    private static final int IMAGE_MIN_HEIGHT = 12;

    // 视频主题分类最大检测时间(秒)
    private static final int VIDEO_THEME_MAX_DETECT_TIME = 300;

    /**
     * getEngineType and getAPIID read this without a null check, while the prepare helpers do
     * check it.
     */
    private LabelConfiguration mLabelConfiguration;

    public LabelDetector() {
        mLabelConfiguration = new LabelConfiguration.Builder().build();
    }

    public LabelDetector(LabelConfiguration configuration) {
        mLabelConfiguration = configuration;
    }

    @Override
    public int getEngineType() {
        return mLabelConfiguration.getDetectType();
    }

    @Override
    protected int getAPIID() {
        // The API id follows the detect type: one specific type gets its own id, and every other
        // type gets the default.
        if (mLabelConfiguration.getDetectType() == 262146) {
            return 135170;
        }
        return 135169;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mLabelConfiguration;
    }

    /**
     * 设置配置
     */
    public void setConfiguration(LabelConfiguration configuration) {
        mLabelConfiguration = configuration;
    }

    /**
     * 图像类别检测
     *
     * @param inputImage 输入图像
     * @param labelResult 检测结果
     * @param callback 回调
     * @return 检测结果状态码 0 检测成功， 其它为检测失败
     */
    public int detect(InputImage inputImage, Label labelResult, VisionCallback<Label> callback) {
        RunLog.i(TAG, "label detector unsing plugin interface");
        // With neither an output Label nor a callback there is nowhere to deliver results, so the
        // call returns 200 at once.
        if (labelResult == null && callback == null) {
            return 200;
        }
        boolean isCallback = (callback != null);
        final int prepareResultCode = detectPrepare(inputImage, callback, isCallback);
        // No onError is sent here, because detectPrepare has already reported the failure to any
        // callback.
        if (prepareResultCode != 0) {
            return prepareResultCode;
        }
        RunLog.d(TAG, "prepare result code = " + prepareResultCode);
        Label asyncCallbackResults = new Label();
        final int[] callBackResultCode = {0};
        VisionParam visionParam = new VisionParam();
        IAIPluginVisionCallback visionCallback = getVisionCallback(isCallback, asyncCallbackResults, callback, visionParam, callBackResultCode);
        Bundle bundle = getBundle(inputImage);
        // The same visionParam is shared with the Binder callback, which signals it when no user
        // callback is given.
        final int resultCode = getResult(isCallback, mLabelConfiguration.getProcessMode(), bundle, visionCallback, visionParam);
        // A nonzero code from getResult takes precedence over an error code stored by onError.
        if (resultCode != 0) {
            return resultCode;
        } else if (callBackResultCode[0] != 0) {
            return callBackResultCode[0];
        }
        // 对入参labelResult赋值需要校验labelResult，
        if (labelResult == null) {
            RunLog.e(TAG,"labelResult is null");
            return callBackResultCode[0];
        }
        // The four fields are copied into the caller's existing object rather than replacing it,
        // since the caller keeps its own reference.
        labelResult.setCategory(asyncCallbackResults.getCategory());
        labelResult.setCategoryProbability(asyncCallbackResults.getCategoryProbability());
        labelResult.setObjectRects(asyncCallbackResults.getObjectRects());
        labelResult.setLabelContent(asyncCallbackResults.getLabelContent());
        return 0;
    }

    /**
     * 视频主题检测
     *
     * @param inputVideo 检测的视频
     * @param labelResult 检测结果
     * @param callback 回调
     * @return 检测结果状态码 0 检测成功， 其它为检测失败
     */
    public int detectVideoTheme(InputVideo inputVideo, Label labelResult, VisionCallback<Label> callback) {
        RunLog.i(TAG, "detect video theme using plugin interface");
        if (labelResult == null && callback == null) {
            return 200;
        }

        boolean isCallback = (callback != null);
        final int prepareResultCode = detectVideoThemePrepare(inputVideo, callback, isCallback);
        if (prepareResultCode != 0) {
            return prepareResultCode;
        }

        RunLog.d(TAG, "prepare result code = " + prepareResultCode);
        Label asyncCallbackResults = new Label();
        final int[] callBackResultCode = {0};
        // Unlike image detection, which default-constructs its VisionParam, video theme detection
        // builds one with the 300-second maximum detect time.
        VisionParam visionParam = new VisionParam(VIDEO_THEME_MAX_DETECT_TIME, TimeUnit.SECONDS);
        IAIPluginVisionCallback visionCallback =
                getVisionCallback(isCallback, asyncCallbackResults, callback, visionParam, callBackResultCode);

        Bundle bundle = new Bundle();
        // Only the video path goes into the bundle; no frame data is sent.
        bundle.putString("video_input", inputVideo.getPath());
        final int resultCode = getResult(isCallback, mLabelConfiguration.getProcessMode(), bundle,
                visionCallback, visionParam);
        if (resultCode != 0) {
            return resultCode;
        } else if (callBackResultCode[0] != 0) {
            return callBackResultCode[0];
        }

        if (labelResult == null) {
            RunLog.e(TAG,"labelResult is null");
            return callBackResultCode[0];
        }
        labelResult.setCategory(asyncCallbackResults.getCategory());
        labelResult.setCategoryProbability(asyncCallbackResults.getCategoryProbability());
        labelResult.setObjectRects(asyncCallbackResults.getObjectRects());
        labelResult.setLabelContent(asyncCallbackResults.getLabelContent());
        return 0;
    }

    private IAIPluginVisionCallback getVisionCallback(final boolean isCallback, final Label asyncCallbackResults,
                                                      final VisionCallback<Label> callback,
                                                      final VisionParam visionParam, final int[] callBackResultCode) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                RunLog.d(TAG, "onResult");
                // The result arrives as a JSON string under "label". Gson maps it onto a temporary
                // Label whose fields are copied into asyncCallbackResults, the object the calling
                // method reads afterwards.
                String labelResult = bundle.getString("label");
                Label label = getGson().fromJson(labelResult, Label.class);
                asyncCallbackResults.setCategory(label.getCategory());
                asyncCallbackResults.setCategoryProbability(label.getCategoryProbability());
                asyncCallbackResults.setObjectRects(label.getObjectRects());
                asyncCallbackResults.setLabelContent(label.getLabelContent());
                // The status is reset to 0, so a success after an earlier onError still lets the
                // calling method proceed.
                callBackResultCode[0] = 0;
                if (isCallback) {
                    callback.onResult(asyncCallbackResults);
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }

            @Override
            public void onError(int i) throws RemoteException {
                RunLog.d(TAG, "onError");
                // The code is kept for detect or detectVideoTheme to return after getResult.
                callBackResultCode[0] = i;
                if (isCallback) {
                    callback.onError(i);
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }

        };
    }

    private boolean checkImage(InputImage inputImage) {
        // 仅当基础校验返回 210 时继续检查图片尺寸
        if (checkInputImage(inputImage) == 210) {
            // A bitmap is required, so an input with only a byte array fails here.
            if (inputImage == null || inputImage.getBitmap() == null || inputImage.getBitmap().isRecycled()
                    || inputImage.getBitmap().getHeight() < IMAGE_MIN_HEIGHT
                    || inputImage.getBitmap().getWidth() < IMAGE_MIN_WIDTH) {
                return false;
            }
            return true;
        }
        return false;
    }

    private int detectPrepare(InputImage inputImage, VisionCallback<Label> callback, boolean isCallback) {
        // Unlike the multi-object detector, this helper reports the failure to the callback
        // itself. Validation failures become 200, and prepare failures pass through unchanged.
        if (checkImage(inputImage) && mLabelConfiguration != null) {
            final int prepareResult = prepare();
            if (prepareResult == 0) {
                return 0;
            } else {
                if (isCallback) {
                    RunLog.e(TAG, "label detect can't start engine, try restart app, status " + prepareResult);
                    callback.onError(prepareResult);
                }
                return prepareResult;
            }
        } else {
            if (isCallback) {
                callback.onError(200);
            }
            return 200;
        }
    }

    private int detectVideoThemePrepare(InputVideo inputVideo, VisionCallback<Label> callback, boolean isCallback) {
        // The video check from the base class must return 210, and the configuration must be set,
        // before prepare() runs.
        if (checkInputVideo(inputVideo) == 210 && mLabelConfiguration != null) {
            final int prepareResult = prepare();
            if (prepareResult == 0) {
                return 0;
            } else {
                if (isCallback) {
                    RunLog.e(TAG, "label detect can't start engine, try restart app, status " + prepareResult);
                    callback.onError(prepareResult);
                }
                return prepareResult;
            }
        } else {
            if (isCallback) {
                callback.onError(200);
            }
            return 200;
        }
    }

    private Bundle getBundle(InputImage inputImage) {
        Bundle bundle = new Bundle();
        Bitmap targetBitmap = getTargetBitmap(inputImage);
        RunLog.d(TAG, "target bitmap is " + targetBitmap.getWidth() + " * " + targetBitmap.getHeight());
        // A non-ARGB_8888 bitmap is copied into a mutable ARGB_8888 bitmap before sending. A null
        // getConfig() also takes this path, because equals with null is false.
        if (!Bitmap.Config.ARGB_8888.equals(targetBitmap.getConfig())) {
            targetBitmap = targetBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        bundle.putParcelable("bitmap_input", targetBitmap);
        RunLog.d(TAG,"originX " + inputImage.getBitmap().getWidth()
                + " originY " + inputImage.getBitmap().getHeight());
        // originX and originY are read from the caller's input bitmap, not from targetBitmap.
        bundle.putInt("originX", inputImage.getBitmap().getWidth());
        bundle.putInt("originY", inputImage.getBitmap().getHeight());
        return bundle;
    }
}
