/*
 * Sends single frames to a vision plugin for clarity or shake inspection and returns the result
 * either synchronously or through a callback. Both public inspection methods follow the same path.
 * They check the input, build an IAIPluginVisionCallback that fills or creates an ImageQuality,
 * and pack the image and settings into a Bundle with getBundle. Both are then passed to the base
 * class getResult with the configured process mode. The callback records its status in a
 * one-element int array that the method reads after getResult returns, and in synchronous mode it
 * signals the lock and condition held in the shared VisionParam.
 */
package com.hihonor.mcs.intelligence.vision.image;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.mcs.intelligence.vision.VisionImage;
import com.hihonor.mcs.intelligence.vision.VisionImageMetadata;
import com.hihonor.mcs.intelligence.vision.image.qualityinspect.bean.ImageQuality;
import com.hihonor.mcs.intelligence.vision.image.qualityinspect.config.QualityInspectConfiguration;
import com.hihonor.mcs.intelligence.vision.utils.BundleParamsUtil;

/**
 * 图片质量检测外部类
 */
public class QualityInspect extends VisionDetectBase {
    private static final String TAG = "QualityInspect";
    private static final int PLUGIN_ID = 133127;
    /**
     * Pixel-count threshold, 640 * 480 = 307200, above which image bytes travel through a
     * ParcelFileDescriptor instead of inline in the Bundle.
     */
    private static final int MAX_BYTE_SIZE = 640 * 480;
    private Context mContext;
    private QualityInspectConfiguration mConfiguartion;

    /**
     * QualityInspect的构造器
     */
    public QualityInspect(Context context) {
        mContext = context;
        // With no configuration supplied, a default built from an empty builder is used, so
        // getParam and getProcessMode still have a source.
        mConfiguartion = new QualityInspectConfiguration.Builder().build();
    }

    /**
     * QualityInspect的构造器
     *
     * @param context 上下文
     * @param configuration 配置文件
     */
    public QualityInspect(Context context, QualityInspectConfiguration
        configuration) {
        mContext = context;
        mConfiguartion = configuration;
    }

    /**
     * 获取业务配置信息
     *
     * @return 业务配置信息
     */
    @Override
    protected VisionConfiguration getConfiguration() {
        return mConfiguartion;
    }

    /**
     * 获取图片清晰度
     *
     * @param visionImage VisionImage
     * @return 结果错误码
     */
    public int getVideoClarity(VisionImage visionImage, ImageQuality imageQuality,
        VisionCallback<ImageQuality> calback) {
        if (visionImage == null) {
            RunLog.e(TAG, "visionImage is null");
            return 200;
        }
        // A null callback selects synchronous mode, where the result is copied into imageQuality,
        // so at least one of the two must be non-null or 200 is returned.
        if (imageQuality == null && calback == null) {
            return 200;
        }
        boolean isAsync = calback != null;
        // One-element array so the anonymous callback, which may only capture effectively final
        // locals, can still record a status code for this method to read.
        int[] callbackResultCode = new int[1];
        VisionParam visionParam = new VisionParam();
        IAIPluginVisionCallback videoInspectCallback = getVisionCallback(isAsync, imageQuality, calback,
            visionParam, callbackResultCode);
        Bundle visionParams = getBundle(visionImage, false, 0);
        // A non-zero code from getResult is returned first; otherwise the code the callback
        // recorded is returned, which is its onError code or -1 for a null result Bundle.
        int errorCode = getResult(isAsync, mConfiguartion.getProcessMode(), visionParams, videoInspectCallback,
            visionParam);
        if (errorCode != 0) {
            return errorCode;
        }
        if (callbackResultCode[0] != 0) {
            return callbackResultCode[0];
        }
        return 0;
    }

    /**
     * 获取视频抖动分数
     *
     * @param visionImage       VisionImage
     * @param isLastDetectFrame 是否是导入数据的最后一帧
     * @param imageQuality      图像质量信息
     * @param calback           calback
     * @return 接口错误码
     */
    public int getVideoShakeScore(VisionImage visionImage, boolean isLastDetectFrame, ImageQuality imageQuality,
        VisionCallback<ImageQuality> calback) {
        // Here a null configuration is also rejected with 200, since getBundle and getProcessMode
        // both read it.
        if (visionImage == null || mConfiguartion == null) {
            RunLog.e(TAG, "visionImage is null");
            return 200;
        }
        if (imageQuality == null && calback == null) {
            return 200;
        }
        boolean isAsync = calback != null;
        int[] callbackResultCode = new int[1];
        VisionParam visionParam = new VisionParam();
        IAIPluginVisionCallback videoInspectCallback = getVisionCallback(isAsync, imageQuality, calback,
            visionParam, callbackResultCode);
        // inspectType 1 selects shake inspection, the only mode in which the last-frame flag is
        // written to the Bundle.
        Bundle visionParams = getBundle(visionImage, isLastDetectFrame, 1);
        int errorCode = getResult(isAsync, mConfiguartion.getProcessMode(), visionParams, videoInspectCallback,
            visionParam);
        if (errorCode != 0) {
            return errorCode;
        }
        if (callbackResultCode[0] != 0) {
            return callbackResultCode[0];
        }
        return 0;
    }

    /**
     * swig传参获取
     *
     * @param visionImage VisionImage对象
     * @param isLastDetectFrame 是否是最后一帧
     * @param inspectType ImageQuality:清晰度检测为 0； 抖动检测为 1
     * @return 处理结果
     */
    private Bundle getBundle(VisionImage visionImage, boolean isLastDetectFrame, int inspectType) {
        // Starts from the configuration's parameter Bundle and adds the per-call keys; a null
        // image gets the Bundle back without them.
        Bundle bundle = mConfiguartion.getParam();
        if (visionImage == null) {
            return bundle;
        }
        if (inspectType == 1) {
            bundle.putBoolean("IS_LAST_FRAME", isLastDetectFrame);
        }
        bundle.putInt("image_quality_inspect", inspectType);
        // 添加byte[]数据
        if (visionImage.getByteArray() != null && visionImage.getByteArray().length > 0
            && judgementFormat(visionImage.getMetadata())) {
            // Reached only for a non-empty array in one of the two formats judgementFormat
            // accepts; any other image yields a Bundle carrying the inspection type but no pixel
            // data.
            byte[] bytes = visionImage.getByteArray();
            if (visionImage.getMetadata() != null) {
                bundle.putInt("origin_width", visionImage.getMetadata().getWidth());
                bundle.putInt("origin_height", visionImage.getMetadata().getHeight());
                bundle.putInt("bitmap_format", visionImage.getMetadata().getFormat());
                // NV21数据转换为NV12
                if (visionImage.getMetadata().getFormat() == 17) {
                    bytes = BundleParamsUtil.nv21ToNv12(visionImage.getByteArray());
                }
                // 大图通过ParcelFileDescriptor传递，小图直接传byte[]
                if (visionImage.getMetadata().getWidth() * visionImage.getMetadata().getHeight() > MAX_BYTE_SIZE) {
                    // Example: 1280 x 720 = 921600 > 307200, so the frame goes through a file
                    // descriptor; 640 x 480 = 307200 is not greater and is sent as a byte array.
                    // Either way the possibly converted bytes are sent.
                    bundle.putParcelable("image_pfd",
                        BundleParamsUtil.getParcelFileDescriptor(mContext, bytes));
                } else {
                    bundle.putByteArray("imageCompositionInputByteArray",
                            bytes);
                }
            }

        }
        return bundle;
    }

    /**
     * 判断yuv数据格式
     *
     * @param visionImageMetadata yuv数据源元数据
     * @return 格式数据判断结果
     */
    private boolean judgementFormat(VisionImageMetadata visionImageMetadata) {
        if (visionImageMetadata == null) {
            return false;
        }
        // Accepts exactly two format codes, 17 and 1048594; every other format, and null metadata,
        // is rejected.
        return visionImageMetadata.getFormat() == 17 || visionImageMetadata.getFormat() == 1048594;
    }

    private IAIPluginVisionCallback getVisionCallback(boolean isAsync, ImageQuality imageQuality,
        VisionCallback<ImageQuality> calback, VisionParam visionParam, int[] callbackResultCode) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle params) throws RemoteException {
                RunLog.i(TAG, "getVisionCallback on result");
                // In synchronous mode imageQuality is non-null and receives the result through
                // setImageQuality; in asynchronous mode without one, the object decoded from the
                // Bundle is delivered instead.
                ImageQuality output = imageQuality;
                if (params != null) {
                    ImageQuality inspectResult = ImageQuality.fromBundle(params);
                    if (output == null) {
                        output = inspectResult;
                    } else {
                        output.setImageQuality(inspectResult);
                    }
                } else {
                    // A null result Bundle is recorded as -1, but onResult still delivers the
                    // unfilled imageQuality, which may be null in asynchronous mode.
                    callbackResultCode[0] = -1;
                }
                if (isAsync) {
                    calback.onResult(output);
                } else {
                    // Signalled only after the result or status has been written, so the code
                    // waiting on this VisionParam reads final values.
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }

            @Override
            public void onError(int code) throws RemoteException {
                RunLog.i(TAG, "getVisionCallback on error");
                callbackResultCode[0] = code;
                if (isAsync) {
                    calback.onError(code);
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }
        };
    }

    /**
     * 获取接口ID
     *
     * @return PLUGIN_ID
     */
    @Override
    protected int getAPIID() {
        return PLUGIN_ID;
    }

    /**
     * 获取服务引擎类型
     *
     * @return 业务引擎类型
     */
    @Override
    protected int getEngineType() {
        // Engine type 0 is returned for every instance, whatever the configuration.
        return 0;
    }

}
