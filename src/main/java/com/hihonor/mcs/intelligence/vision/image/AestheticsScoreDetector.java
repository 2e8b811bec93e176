/*
 * Scores an image's aesthetics through the vision plugin engine. In sync mode it fills an
 * AestheticsScoreInfo; in async mode it reports through a VisionCallback<Float>. detect first
 * checks the input and starts the engine with detectImagePrepare, then builds an engine callback
 * with getDetectImageCallback and packs the image into a Bundle with getBundle. It hands these to
 * the inherited getResult together with a VisionParam, whose lock and condition the callback
 * signals in sync mode. A one-element int array carries the engine's error code from the callback
 * back to detect, and the configuration field supplies both the process mode and the base Bundle.
 */
package com.hihonor.mcs.intelligence.vision.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.InputImage;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.mcs.intelligence.vision.VisionImage;
import com.hihonor.mcs.intelligence.vision.VisionImageMetadata;
import com.hihonor.mcs.intelligence.vision.image.config.AestheticsScoreConfiguration;
import com.hihonor.mcs.intelligence.vision.image.data.AestheticsScoreInfo;
import com.hihonor.mcs.intelligence.vision.utils.BundleParamsUtil;

/**
 * 功  能：美学评分检测引擎
 */
public class AestheticsScoreDetector extends VisionDetectBase {
    private static final String TAG = "AestheticsScoreDetector";

    /**
     * Holds the configuration that supplies the process mode and the base Bundle of every request.
     * It is replaced by a default when setConfiguration gets null, but the two-argument
     * constructor stores whatever it is given.
     */
    private AestheticsScoreConfiguration mAestheticsConfiguration;

    private static final int API_ID = 133125;
    /**
     * Pixel-count threshold in getBundle: 640x480 = 307200 is not above it, so the bytes go
     * inline, while 641x480 = 307680 is above it and is sent as a file descriptor.
     */
    private static final int MAX_BYTE_SIZE = 307200;
    /**
     * Returned unchanged by getEngineType; nothing in this class reassigns it.
     */
    private int mImageDetectType = 131073;

    private Context mContext;

    /**
     * AestheticsScoreDetector
     *
     * @param context context
     */
    public AestheticsScoreDetector(Context context) {
        this.mContext = context;
        this.mAestheticsConfiguration = new AestheticsScoreConfiguration.Builder().build();
    }

    /**
     * A null configuration is stored as is here; detectImagePrepare then rejects every detect call
     * with 200 until setConfiguration installs one.
     */
    public AestheticsScoreDetector(Context context, AestheticsScoreConfiguration configuration) {
        this.mContext = context;
        this.mAestheticsConfiguration = configuration;
    }

    @Override
    public int getEngineType() {
        return mImageDetectType;
    }

    @Override
    protected int getAPIID() {
        RunLog.d(TAG, "case4: getAPIID is " + API_ID);
        return API_ID;
    }

    @Override
    public AestheticsScoreConfiguration getConfiguration() {
        return mAestheticsConfiguration;
    }

    /**
     * 设置美学评分配置
     *
     * @param configuration 配置项
     */
    public void setConfiguration(AestheticsScoreConfiguration configuration) {
        if (configuration != null) {
            this.mAestheticsConfiguration = configuration;
        } else {
            this.mAestheticsConfiguration = new AestheticsScoreConfiguration.Builder().build();
            RunLog.w(TAG, "setConfiguration: configuration is null, using default value");
        }
    }

    /**
     * 美学评分检测
     *
     * @param image  输入图像
     * @param result 输出检测结果
     * @return 检测结果状态码
     */
    public int detect(VisionImage image, AestheticsScoreInfo result, VisionCallback<Float> scoreVisionCallback) {
        RunLog.i(TAG, "process mode is later");
        // With neither an output object nor a callback there is nowhere to deliver a score, so the
        // call is rejected with 200 before the engine is touched.
        if (result == null && scoreVisionCallback == null) {
            RunLog.e(TAG, "process mode is later");
            return 200;
        }
        // A non-null callback alone selects async mode; result may then be null, since the score
        // goes only to the callback.
        boolean isAsync = scoreVisionCallback == null ? false : true;
        int resultCode = detectImagePrepare(image, scoreVisionCallback, isAsync);
        // On failure detectImagePrepare has already reported the code to an async callback, so
        // this only returns it.
        if (resultCode != 0) {
            return resultCode;
        }
        RunLog.d(TAG, "prepare result code = " + resultCode);

        // A one-element array lets the anonymous callback write the engine's error code, because
        // captured locals must be effectively final.
        final int[] callBackResultCode = new int[1];
        VisionParam visionParam = new VisionParam();

        IAIPluginVisionCallback mIAIPluginVisionCallback
            = getDetectImageCallback(isAsync, result, scoreVisionCallback, visionParam, callBackResultCode);

        RunLog.d(TAG, "detectImage, isAsync = " + isAsync);
        Bundle bundle = getBundle(image);
        int waitResultCode = getResult(isAsync, mAestheticsConfiguration.getProcessMode(),
            bundle, mIAIPluginVisionCallback, visionParam);
        RunLog.d(TAG, "detectImage waitResultCode is " + waitResultCode);

        // A nonzero code from getResult takes precedence; otherwise the code the callback recorded
        // decides, and 0 means the score was delivered.
        if (waitResultCode != 0) {
            return waitResultCode;
        } else if (callBackResultCode[0] != 0) {
            return callBackResultCode[0];
        }

        return 0;
    }

    private IAIPluginVisionCallback getDetectImageCallback(boolean isAsync, AestheticsScoreInfo result,
        VisionCallback<Float> scoreVisionCallback, VisionParam visionParam, int[] callBackResultCode) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                RunLog.d(TAG, "detectImage: onResult image");
                // A missing Bundle is routed through onError with -1, so it is recorded and
                // delivered exactly like an engine error.
                if (bundle == null) {
                    RunLog.d(TAG, "detectImage: BundleKey.AE_RESULT string is null!!");
                    onError(-1);
                    return;
                }
                callBackResultCode[0] = 0;
                // Reads the score under the "ae_result" key; in sync mode it is written into
                // result before the waiting side is signalled.
                float resultScore = bundle.getFloat("ae_result");
                if (isAsync) {
                    scoreVisionCallback.onResult(resultScore);
                } else {
                    result.setAestheticsScoreResult(resultScore);
                    // Signals the lock and condition of the same VisionParam that detect passed to
                    // getResult.
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                RunLog.d(TAG, "detectImage: onError");
                callBackResultCode[0] = errorCode;
                if (isAsync) {
                    scoreVisionCallback.onError(errorCode);
                } else {
                    // In sync mode the error code stored above is what detect returns after being
                    // signalled.
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }
        };
    }

    private int detectImagePrepare(VisionImage image, VisionCallback<Float> scoreVisionCallback, boolean isAsync) {
        // Every rejection here returns 200 and also sends 200 to an async callback, so callers see
        // the same code on both paths.
        if (image == null || mAestheticsConfiguration == null) {
            if (isAsync) {
                scoreVisionCallback.onError(200);
            }
            return 200;
        }
        // Without image bytes the bitmap is validated instead; any checkInputImage result other
        // than 210 is treated as illegal, including when the image has no bitmap and getInputImage
        // yields null.
        if (image.getByteArray() == null || image.getByteArray().length <= 0) {
            boolean isImageIllegal = checkInputImage(getInputImage(image), false)
                != 210;
            RunLog.i(TAG, "AestheticsScore detector detectImage using plugin interface, isImageIllegal: "
                + isImageIllegal);
            if (isImageIllegal) {
                if (isAsync) {
                    scoreVisionCallback.onError(200);
                }
                return 200;
            }
        } else {
            // With image bytes only the metadata is checked: it must exist and have positive width
            // and height, so 0x480 or missing metadata gives 200.
            boolean isSizeAvailable = judgementSize(image.getMetadata());
            RunLog.i(TAG, "AestheticsScore detector detectImage using plugin interface, isSizeAvailable: "
                + isSizeAvailable);
            if (isSizeAvailable == false) {
                if (isAsync) {
                    scoreVisionCallback.onError(200);
                }
                return 200;
            }
        }
        // The engine is started only after the input passed, and its nonzero status is returned as
        // is.
        int status = prepare();
        if (status != 0) {
            if (isAsync) {
                RunLog.e(TAG, "aesthetics score detect can't start engine, try restart app, status " + status);
                scoreVisionCallback.onError(status);
            }
            return status;
        }
        return 0;
    }

    private InputImage getInputImage(VisionImage image) {
        Bitmap bitmap = null;
        if (image != null && image.getBitmap() != null) {
            bitmap = image.getBitmap();
            return InputImage.fromBitmap(bitmap);
        }
        return null;
    }

    private Bundle getBundle(VisionImage image) {
        // Request keys are added to the Bundle that the configuration's getParam returns.
        Bundle bundle = mAestheticsConfiguration.getParam();
        if (image == null) {
            return bundle;
        }
        // Bytes are used only when their metadata format passes judgementFormat; otherwise the
        // code falls through to the bitmap branch, and with no bitmap either the Bundle carries
        // only the configuration's params.
        if (image.getByteArray() != null && image.getByteArray().length > 0) {
            if (judgementFormat(image.getMetadata())) {
                byte[] processBytes = image.getByteArray();
                if (image.getMetadata() != null) {
                    int width = image.getMetadata().getWidth();
                    int height = image.getMetadata().getHeight();
                    bundle.putInt("origin_width", width);
                    bundle.putInt("origin_height", height);
                    bundle.putInt("bitmap_format", image.getMetadata().getFormat());
                    // Format 17 bytes are converted with nv21ToNv12 before sending, while
                    // "bitmap_format" still records the caller's format.
                    if (image.getMetadata().getFormat() == 17) {
                        processBytes = BundleParamsUtil.nv21ToNv12(image.getByteArray());
                    }
                    // The width-by-height product from the metadata, not the array length, selects
                    // between a file descriptor and an inline byte array.
                    if (width * height > MAX_BYTE_SIZE) {
                        bundle.putParcelable("PARCEL_FILE_DESCRIPTOR",
                            BundleParamsUtil.getParcelFileDescriptor(mContext, processBytes));
                    } else {
                        bundle.putByteArray("imageCompositionInputByteArray", processBytes);
                    }
                    return bundle;
                }
            }
        }
        if (image.getBitmap() != null) {
            InputImage inputImage = getInputImage(image);
            // The bitmap is passed through getTargetBitmap before being stored under
            // "bitmap_input".
            bundle.putParcelable("bitmap_input", getTargetBitmap(inputImage));
        }
        return bundle;
    }

    /**
     * Accepts only formats 17 and 1048594; null metadata counts as unsupported.
     */
    private boolean judgementFormat(VisionImageMetadata metadata) {
        if (metadata == null) {
            return false;
        }
        return metadata.getFormat() == 17
            || metadata.getFormat() == 1048594;
    }

    private boolean judgementSize(VisionImageMetadata metadata) {
        if (metadata == null) {
            return false;
        }
        return metadata.getWidth() > 0 && metadata.getHeight() > 0;
    }
}
