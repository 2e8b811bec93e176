package com.hihonor.mcs.intelligence.vision.image;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.ConnectionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionResultException;
import com.hihonor.aipluginengine.vision.internal.VisionClient;
import com.hihonor.aipluginengine.vision.visionkit.common.BoundingBox;
import com.hihonor.mcs.intelligence.vision.VisionImage;
import com.hihonor.mcs.intelligence.vision.image.bean.ScreenCompositionParam;
import com.hihonor.mcs.intelligence.vision.image.bean.ScreenCompositionResult;
import com.hihonor.mcs.intelligence.vision.image.config.ImageCompositionConfiguration;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 图像构图检测外部类
 */
public class ImageCompositionDetector {
    /**
     * Log打印标签
     */
    private static final String TAG = "ImageCompositionDetector";
    private static final String AWAIT_FAILED = "await failed!!!";
    private static final String PREPARE_FAILED = "ImageCompositionDetect prepare failed!!!";
    private static final int PREPARE_ERROR_CODE = -1;
    private static final int DEFAULT_CROP_RULE = 0;
    private static final int DEFAULT_TOP_FACE_NUM = 0;
    private static final int TIME_OUT = 2000;
    /**
     * The latch belongs to this instance. Once it is counted down by any connect,
     * disconnect or close, it stays at zero, and later awaits return at once.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    /**
     * 服务连接标记
     */
    private volatile boolean mIsConnect;

    /**
     * 内部检测类初始化状态
     */
    private volatile int prepareState = PREPARE_ERROR_CODE;
    /**
     * 图像构图检测类
     */
    private ImageCompositionDetect mImageCompositionDetect;
    /**
     * 视觉服务注册类
     */
    private VisionClient mVisionClient;

    /**
     * 服务连接回调，连接成功后准备内部检测类
     */
    private final ConnectionCallback mImageCompositionServiceCallback = new ConnectionCallback() {
        // prepare runs only after the service connects, so prepareState holds -1 until then. The
        // countdown comes after prepare so that waiting detect calls read the updated state.
        @Override
        public void onServiceConnect() {
            RunLog.i(TAG, "connect success");
            mIsConnect = true;
            if (mImageCompositionDetect != null) {
                prepareState = mImageCompositionDetect.prepare();
            }
            latch.countDown();
        }

        // Disconnect also releases waiters, so they fail on prepareState instead of blocking.
        @Override
        public void onServiceDisconnect() {
            mIsConnect = false;
            latch.countDown();
            RunLog.i(TAG, "onServiceDisconnect");
        }
    };

    /**
     * 获取图像构图检测实例
     *
     * @param context 上下文
     * @param configuration 配置信息
     * @return 图像构图检测实例
     * @throws VisionResultException 构建图像构图检测实例失败
     */
    public static ImageCompositionDetector getClient(Context context, ImageCompositionConfiguration configuration)
        throws VisionResultException {
        // Any non-zero init code becomes an exception, so a returned client has started binding
        // but may not be connected yet.
        ImageCompositionDetector client = new ImageCompositionDetector();
        int errorCode = client.init(context, configuration);
        if (errorCode != 0) {
            throw new VisionResultException("Image composition detect init error code is " + errorCode);
        }
        return client;
    }

    /**
     * 获取图像构图检测实例
     *
     * @param context 上下文
     * @return 图像构图检测实例
     * @throws VisionResultException 构建图像构图检测实例失败
     */
    public static ImageCompositionDetector getClient(Context context)
        throws VisionResultException {
        ImageCompositionDetector client = new ImageCompositionDetector();
        int errorCode = client.init(context, null);
        if (errorCode != 0) {
            throw new VisionResultException("Image composition detect init error code is " + errorCode);
        }
        return client;
    }

    /**
     * 初始化服务
     *
     * @param context       Context
     * @param configuration 配置信息
     * @return 初始化结果
     */
    public int init(Context context, ImageCompositionConfiguration configuration) {
        // A null context returns 601 before anything is created, and a failed bind returns 521. A
        // return of 0 means binding started, not that the detector is prepared.
        if (context == null) {
            return 601;
        }
        mVisionClient = new VisionClient();
        if (configuration == null) {
            mImageCompositionDetect = new ImageCompositionDetect(context);
        } else {
            mImageCompositionDetect = new ImageCompositionDetect(context, configuration);
        }
        return mVisionClient.init(context, mImageCompositionServiceCallback) ? 0
                : 521;
    }

    /**
     * 构图检测（异步）
     *
     * @param visionImage 人物图片
     * @param faceRect    人脸区域信息
     * @param imageMask   人物信息
     * @param scale       场景信息
     * @param callback    构图检测回调
     */
    public void detect(VisionImage visionImage, int [] faceRect, byte[] imageMask, String scale, VisionCallback<List<BoundingBox>> callback) {
        // Missing input is reported through the callback as 200. Without a callback, the call just
        // returns.
        if (visionImage == null || faceRect == null || imageMask == null || scale == null) {
            if (callback != null) {
                callback.onError(200);
            }
            return;
        }
        if (mImageCompositionDetect == null) {
            RunLog.e(TAG, "ImageCompositionDetector is null");
            callback.onError(521);
            return;
        }
        if (!mIsConnect) {
            RunLog.e(TAG, "Service connect failed");
            try {
                // Waits at most TIME_OUT, which is 2000 ms. If the service still has not connected,
                // prepareState is normally still PREPARE_ERROR_CODE (-1), and the check below
                // fails with that code.
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        if (prepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            callback.onError(prepareState);
            return;
        }
        // This overload always uses crop rule 0 and top face count 0 and passes no result list, so
        // results arrive only through the callback.
        mImageCompositionDetect.detect(visionImage, faceRect, imageMask, scale, DEFAULT_CROP_RULE, DEFAULT_TOP_FACE_NUM, null, callback);
    }

    /**
     * 商务图像输出结果
     *
     * @param visionImage  The visionImage.
     * @param faceRect     人脸区域信息
     * @param imageMask    人物信息
     * @param scale        场景信息
     * @param postureScore The postureScore.
     * @return 结果错误码
     */
    public int detect(VisionImage visionImage, int [] faceRect, byte[] imageMask, String scale, List<BoundingBox> postureScore) {
        int result = checkParamIntegrity(visionImage, faceRect, imageMask, scale);
        if (result != 0) {
            return result;
        }
        // This is the synchronous form: results go into postureScore, there is no callback, and
        // the default crop rule and face count are used.
        return mImageCompositionDetect.detect(visionImage, faceRect, imageMask, scale, DEFAULT_CROP_RULE, DEFAULT_TOP_FACE_NUM, postureScore, null);
    }

    /**
     * 抓拍图像输出结果
     * @param visionImage  The visionImage.
     * @param faceRect     人脸区域信息
     * @param imageMask    人物信息
     * @param scale        场景信息
     * @param postureScore The postureScore.
     * @param cropRule     裁剪规则
     * @param topFaceNum   人脸数量
     * @return 结果错误码
     */
    public int detect(VisionImage visionImage, int [] faceRect, byte[] imageMask, String scale, List<BoundingBox> postureScore, int cropRule, int topFaceNum) {
        int result = checkParamIntegrity(visionImage, faceRect, imageMask, scale);
        if (result != 0) {
            return result;
        }
        return mImageCompositionDetect.detect(visionImage, faceRect, imageMask, scale, cropRule, topFaceNum, postureScore, null);
    }

    /**
     * 抓拍图像输出结果
     * @param visionImage       The visionImage.
     * @param compositionResult 构图检测结果
     * @param param             自拍输入参数信息
     * @return 结果错误码
     */
    public int detect(VisionImage visionImage, ScreenCompositionResult compositionResult, ScreenCompositionParam param) {
        if (param == null) {
            RunLog.e(TAG, "ScreenCompositionParam is null");
            return 200;
        }
        // These fields are read only for the shared null checks; the detect call receives param
        // itself.
        int [] faceRect = param.getFaceRect();
        byte[] imageMask = param.getImageMask();
        String scale = param.getScale();
        int result = checkParamIntegrity(visionImage, faceRect, imageMask, scale);
        if (result != 0) {
            return result;
        }
        return mImageCompositionDetect.detect(visionImage, compositionResult, param, null);
    }

    /**
     * 判断构图检测的外部接口参数的完整性
     *
     * @param visionImage 人物图片
     * @param faceRect    人脸区域信息
     * @param imageMask   人物信息
     * @param scale       场景信息
     * @return 检查结果错误码
     */
    private int checkParamIntegrity(VisionImage visionImage, int [] faceRect, byte[] imageMask, String scale) {
        // Checks run in a fixed order: missing input returns 200, a missing detector returns 521,
        // then the call waits for the connection, then the prepare state is checked. It returns 0
        // only when every check passes.
        if (visionImage == null || faceRect == null || imageMask == null || scale == null) {
            RunLog.e(TAG, "visionImage/faceRect/imageMask/scale is null");
            return 200;
        }
        if (mImageCompositionDetect == null) {
            RunLog.e(TAG, "ImageCompositionDetect is null");
            return 521;
        }
        if (!mIsConnect) {
            RunLog.e(TAG, "Service connect failed");
            try {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        if (prepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            return prepareState;
        }
        return 0;
    }

    /**
     * 资源释放
     *
     * @return 返回结果
     */
    public int close() {
        RunLog.i(TAG, "close method release ocr engine");
        // Counting down frees any caller still waiting for the connection.
        latch.countDown();
        mIsConnect = false;
        // close returns -1 when there is nothing to release, for example on a second close,
        // because mImageCompositionDetect is set to null below.
        int result = PREPARE_ERROR_CODE;
        if (mImageCompositionDetect != null) {
            result = mImageCompositionDetect.release();
            mImageCompositionDetect = null;
        }
        if (mVisionClient != null) {
            mVisionClient.destroy();
        }
        return result;
    }

    /**
     * 获取服务当前状态
     *
     * @return 返回结果
     */
    public int getAvailability() {
        if (mImageCompositionDetect != null) {
            return mImageCompositionDetect.getAvailability();
        }
        // Returns 521 after close or when init never created the detector.
        return 521;
    }
}
