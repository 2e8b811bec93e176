/*
 * Runs an image-eraser request on the plugin engine through VisionDetectBase. process checks the
 * image and mask shared memory and the metadata, calls prepare, packs the memory regions plus
 * width, height, format and the smart flag into a Bundle, and hands it with a plugin callback to
 * getResult in the configured process mode. In synchronous use the callback writes its outcome
 * into a shared EraserResult and a one-element code array, then signals the lock and condition
 * from the VisionParam passed to getResult; in asynchronous use it forwards the result or error to
 * the caller's VisionCallback. process returns 0 on success, 200 for invalid input, or a code from
 * prepare, getResult or the callback.
 */
package com.hihonor.mcs.intelligence.vision.image.imageeraser;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.common.VisionImageMetadata;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.mcs.intelligence.vision.image.imageeraser.bean.EraserResult;
import com.hihonor.mcs.intelligence.vision.image.imageeraser.config.ImageEraserConfiguration;

public class ImageEraserDetect extends VisionDetectBase {
    private static final String TAG = "ImageEraserDetect";

    /**
     * Plugin id returned by getAPIID.
     */
    private final int mPluginId = 133131;

    private ImageEraserConfiguration mImageEraserConfiguration;

    private Context mContext;

    /**
     * ImageEraser
     *
     * @param context Context
     */
    public ImageEraserDetect(Context context) {
        mContext = context;
        // Without a configuration, a default built by ImageEraserConfiguration.Builder is used.
        mImageEraserConfiguration = new ImageEraserConfiguration.Builder().build();
    }

    /**
     * ImageEraser
     *
     * @param context Context
     * @param imageEraserConfiguration ImageEraserConfiguration
     */
    public ImageEraserDetect(Context context, ImageEraserConfiguration imageEraserConfiguration) {
        mContext = context;
        // Stored as given; process reads its process mode, so it must be non-null before process
        // runs.
        mImageEraserConfiguration = imageEraserConfiguration;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mImageEraserConfiguration;
    }

    /**
     * process
     *
     * @param imageEraserImageSM SharedMemory
     * @param imageEraserImageMaskSM SharedMemory
     * @param imageEraserImage VisionImageMetadata
     * @param imageEraserIsSmartType boolean
     * @param eraserResult EraserResult
     * @param visionCallback VisionCallback<EraserResult>
     * @return int
     */
    public int process(SharedMemory imageEraserImageSM, SharedMemory imageEraserImageMaskSM,
            VisionImageMetadata imageEraserImage,
            boolean imageEraserIsSmartType, EraserResult eraserResult,
            VisionCallback<EraserResult> visionCallback) {
        RunLog.i(TAG, "start process method");
        // A non-null callback selects asynchronous mode for preparation, the plugin callback and
        // getResult.
        boolean isAsync = (visionCallback != null);

        // detectPrepare has already reported a failure to an async callback.
        int preResult = detectPrepare(imageEraserImageSM, imageEraserImageMaskSM, imageEraserImage,
                visionCallback, isAsync);
        if (preResult != 0) {
            return preResult;
        }
        EraserResult result = new EraserResult();
        // A one-element array lets the anonymous callback write its code back to this frame; it
        // starts at 0.
        int[] callBackResultCode = new int[] {0};
        VisionParam visionParam = new VisionParam();
        IAIPluginVisionCallback pluginCallback = getImageEraserCallback(isAsync, result,
                visionCallback, visionParam, callBackResultCode);
        Bundle imageEraserBundle = getImageEraserBundle(imageEraserImageSM,
                imageEraserImageMaskSM, imageEraserImage,
                imageEraserIsSmartType);
        int state = getResult(isAsync, mImageEraserConfiguration.getProcessMode(),
                imageEraserBundle, pluginCallback, visionParam);
        RunLog.i(TAG, "getResult method execute completed return result code");
        if (state != 0) {
            return state;
        }
        // A nonzero code from the plugin callback overrides a successful getResult state.
        if (callBackResultCode[0] != 0) {
            return callBackResultCode[0];
        }
        // With no caller object there is nothing to copy into, and the code returned is the 0
        // already checked above; otherwise the callback's result is copied into the caller's
        // object.
        if (eraserResult == null) {
            RunLog.i(TAG, " eraserResult is null");
            return callBackResultCode[0];
        } else {
            eraserResult.setResult(result);
        }
        return state;
    }

    private int detectPrepare(SharedMemory imageEraserImageSM,
            SharedMemory imageEraserImageMaskSM, VisionImageMetadata imageEraserImage,
            VisionCallback<EraserResult> visionCallback, boolean isAsync) {
        // All three checks are made first so any one failure gives code 200.
        boolean isMaskMemoryNull = imageEraserImageMaskSM == null;
        boolean isImageMemoryNull = imageEraserImageSM == null;
        boolean isMetadataIllegal = isVisionImageMetadataIllegal(imageEraserImage);
        if (isMaskMemoryNull || isImageMemoryNull || isMetadataIllegal) {
            // In async mode visionCallback is non-null, so the error is also reported through it.
            if (isAsync) {
                visionCallback.onError(200);
            }
            return 200;
        }
        // A nonzero code from the base class prepare means the engine could not start, and it is
        // returned unchanged.
        int state = prepare();
        if (state != 0) {
            if (isAsync) {
                RunLog.e(TAG, "detect prepare can't start engine, try restart app, status " + state);
                visionCallback.onError(state);
            }
            RunLog.i(TAG, "detectPrepare method execute completed return result code:" + state);
            return state;
        }
        return 0;
    }

    private boolean isVisionImageMetadataIllegal(VisionImageMetadata imageEraserImage) {
        if (imageEraserImage == null) {
            return true;
        }
        // && binds tighter than ||, so the metadata is illegal when height or width is not
        // positive, or when the format is neither 41 nor 42. Example: 640 by 480 with format 41
        // passes; the same size with format 40 fails.
        return imageEraserImage.getHeight() <= 0
                || imageEraserImage.getWidth() <= 0
                || imageEraserImage.getFormat() != 41
                && imageEraserImage.getFormat() != 42;
    }

    private Bundle getImageEraserBundle(SharedMemory imageEraserImageSM,
            SharedMemory imageEraserImageMaskSM, VisionImageMetadata imageEraserImage,
            boolean imageEraserIsSmartType) {
        Bundle bundle = new Bundle();
        // SharedMemory exists only from API 27, so on older releases the two memory keys are left
        // out of the Bundle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            bundle.putParcelable("image_eraser_share_memory_image", imageEraserImageSM);
            bundle.putParcelable("image_eraser_share_memory_image_mask", imageEraserImageMaskSM);
        }
        bundle.putInt("origin_width", imageEraserImage.getWidth());
        bundle.putInt("origin_height", imageEraserImage.getHeight());
        bundle.putInt("bitmap_format", imageEraserImage.getFormat());
        bundle.putBoolean("image_eraser_is_smart_type", imageEraserIsSmartType);
        RunLog.i(TAG, "getImageEraserBundle method execute completed");
        return bundle;
    }

    @Override
    protected int getAPIID() {
        return mPluginId;
    }

    @Override
    protected int getEngineType() {
        return 131079;
    }

    /**
     * getImageEraserCallback
     *
     * @param visionCallback VisionCallback<EraserResult>
     * @return IAIPluginVisionCallback
     */
    private IAIPluginVisionCallback getImageEraserCallback(VisionCallback<EraserResult> visionCallback) {
        // Forwards the parsed result, which may be null, or the error code straight to
        // visionCallback without storing anything.
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(final Bundle bundle) throws RemoteException {
                RunLog.i(TAG, "onResult method");
                EraserResult result = null;
                if (bundle != null) {
                    result = EraserResult.fromBundle(bundle);
                }
                if (result == null) {
                    RunLog.e(TAG, "IAIPluginVisionCallback obtain bundle failed");
                }
                visionCallback.onResult(result);
                RunLog.i(TAG, "VisionCallback onResult method execute completed return result");
            }

            @Override
            public void onError(final int errorCode) throws RemoteException {
                RunLog.e(TAG, "onError");
                visionCallback.onError(errorCode);
                RunLog.i(TAG, "VisionCallback onError method execute completed return result code");
            }
        };
    }

    private IAIPluginVisionCallback getImageEraserCallback(final boolean isAsync,
            final EraserResult eraserResult,
            final VisionCallback<EraserResult> visionCallBack,
            final VisionParam visionParam,
            final int[] callBackResultCode) {
        // Used by process; the Bundle is parsed into the shared eraserResult so a synchronous
        // caller can read it after the signal.
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(final Bundle bundle) throws RemoteException {
                RunLog.i(TAG, "onResult method");
                EraserResult result = null;
                if (bundle != null) {
                    result = EraserResult.fromBundle(bundle);
                }
                if (result == null) {
                    RunLog.e(TAG, "IAIPluginVisionCallback obtain bundle failed");
                }
                eraserResult.setResult(result);
                // A success resets the code so process sees 0.
                callBackResultCode[0] = 0;
                if (isAsync) {
                    visionCallBack.onResult(eraserResult);
                    RunLog.i(TAG, "VisionCallback onResult method execute "
                             + "completed return result");
                } else {
                    // Wakes the synchronous caller waiting on the same lock and condition held by
                    // visionParam.
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }

            @Override
            public void onError(final int errorCode) throws RemoteException {
                RunLog.e(TAG, "onError");
                // Stored so process returns the plugin's error code instead of 0.
                callBackResultCode[0] = errorCode;
                if (isAsync) {
                    visionCallBack.onError(errorCode);
                    RunLog.i(TAG, "VisionCallback onError method execute "
                            + "completed return result code");
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }
        };
    }
}
