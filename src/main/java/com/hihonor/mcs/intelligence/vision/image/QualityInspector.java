/*
 * Wraps QualityInspect behind a connection to the vision service and lets an inspection request
 * through only after that connection and a successful prepare. getClient runs init, which creates
 * the VisionClient and a QualityInspect and binds with mVisionServiceCallback. On connect, that
 * callback calls prepare, stores its code in mPrepareState, reports it to the optional
 * IVisionPrepareCallback and releases the latch. Each clarity or shake request checks its inputs
 * and waits up to the timeout while the connection flag is false. It then refuses to continue
 * unless mPrepareState is 0, and otherwise hands the request to QualityInspect in synchronous or
 * callback form. close releases the latch, the inspector and the client.
 */
package com.hihonor.mcs.intelligence.vision.image;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.ConnectionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionResultException;
import com.hihonor.aipluginengine.vision.internal.VisionClient;
import com.hihonor.mcs.intelligence.vision.VisionImage;
import com.hihonor.mcs.intelligence.vision.api.IVisionPrepareCallback;
import com.hihonor.mcs.intelligence.vision.image.qualityinspect.bean.ImageQuality;
import com.hihonor.mcs.intelligence.vision.image.qualityinspect.config.QualityInspectConfiguration;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 图片质量检测外部类
 */
public class QualityInspector {
    private static final String TAG = "QualityInspector";
    private static final String VERSION = "1.0.0.0";
    private static final String VISIONIMAGE_NULL = "visionImage is null";
    private static final String INSPECT_NULL = "inspect is null";
    private static final String AWAIT_FAILED = "await failed";
    private static final String PREPARE_FAILED = "prepare failed!!!";
    private static final int PREPARE_ERROR_CODE = -1;
    private static final int TIME_OUT = 2000;
    /**
     * The latch belongs to this instance. After the first countdown it stays at zero, and every
     * later await on this instance returns immediately.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    private boolean mIsConnect;
    private Context mContext;
    private QualityInspect mInspect;
    private QualityInspectConfiguration mConfiguration;
    private VisionClient mVisionClient;
    /**
     * Starts at -1 so requests made before any successful prepare are refused; only
     * onServiceConnect changes it.
     */
    private volatile int mPrepareState = PREPARE_ERROR_CODE;
    private IVisionPrepareCallback mPrepareCallback;

    /**
     * 获取一个质量检测实例
     *
     * @param context 上下文
     * @param callback prepare回调
     * @return 图片质量检测实例
     * @throws VisionResultException 服务异常
     */
    public static QualityInspector getClient(Context context, IVisionPrepareCallback callback)
        throws VisionResultException {
        QualityInspector inspect = new QualityInspector();
        // A non-zero code from init, 200 for a null context or 521 when binding reports failure,
        // becomes a VisionResultException, so no half-initialized instance is returned.
        int result = inspect.init(context, null, callback);
        if (result != 0) {
            throw new VisionResultException("image quality inspector init error code is " + result);
        }
        return inspect;
    }

    /**
     * 获取一个质量检测实例
     *
     * @param context 上下文
     * @param configuration 配置信息
     * @param callback prepare回调
     * @return 图片质量检测实例
     * @throws VisionResultException 服务异常
     */
    public static QualityInspector getClient(Context context, QualityInspectConfiguration configuration,
        IVisionPrepareCallback callback)
        throws VisionResultException {
        QualityInspector inspect = new QualityInspector();
        int result = inspect.init(context, configuration, callback);
        if (result != 0) {
            throw new VisionResultException("image quality inspector init error code is " + result);
        }
        return inspect;
    }

    /**
     * 初始化服务
     *
     * @param context Context
     * @param configuration 配置信息
     * @param callback prepare回调
     * @return 初始化结果
     */
    int init(Context context, QualityInspectConfiguration configuration, IVisionPrepareCallback callback) {
        RunLog.i(TAG, "init image inspect, the aar version is " + VERSION);
        if (context == null) {
            RunLog.e(TAG, "context is null");
            return 200;
        }
        mContext = context;
        // A null configuration is kept as null and selects the QualityInspect constructor that
        // builds a default one.
        mConfiguration = configuration;
        mPrepareCallback = callback;
        mVisionClient = new VisionClient();
        if (mConfiguration == null) {
            mInspect = new QualityInspect(mContext);
        } else {
            mInspect = new QualityInspect(mContext, mConfiguration);
        }

        // mVisionServiceCallback is set by a field initializer, so it already exists when
        // getClient calls init after construction even though it is declared below. 521 means
        // VisionClient.init returned false; prepare does not run here but later, in
        // onServiceConnect.
        int bindResultCode = mVisionClient.init(context, mVisionServiceCallback)
            ? 0 : 521;
        RunLog.i(TAG, "bind service result code = " + bindResultCode);
        return bindResultCode;
    }

    /**
     * 服务连接声明对象
     */
    private final ConnectionCallback mVisionServiceCallback = new ConnectionCallback() {
        @Override
        public void onServiceConnect() {
            RunLog.i(TAG, "connect success");
            mIsConnect = true;
            if (mInspect != null) {
                // The prepare callback hears the result before the latch is released, so a request
                // waiting on the latch resumes only after onPrepare returns; if mInspect is null,
                // mPrepareState stays -1.
                mPrepareState = mInspect.prepare();
                if (mPrepareCallback != null) {
                    mPrepareCallback.onPrepare(mPrepareState);
                }
            }
            latch.countDown();
        }

        @Override
        public void onServiceDisconnect() {
            // A disconnect also releases the latch, so waiting requests stop waiting and are then
            // decided by whatever mPrepareState holds.
            mIsConnect = false;
            latch.countDown();
            RunLog.i(TAG, "onServiceDisconnect");
        }
    };

    /**
     * 资源释放
     *
     * @return 返回结果
     */
    public int close() {
        RunLog.i(TAG, "start release image label engine");
        // Releasing the latch lets any request still waiting return at once; afterwards mInspect
        // is null, so later requests fail with 521.
        latch.countDown();
        mIsConnect = false;
        // Stays 0 when there was nothing to release; otherwise it is the code from
        // QualityInspect.release.
        int result = 0;
        if (mInspect != null) {
            result = mInspect.release();
            mInspect = null;
        }
        if (mVisionClient != null) {
            mVisionClient.destroy();
        }
        return result;
    }

    /**
     * 获取视频清晰度检测的结果
     *
     * @param visionImage VisionImage 输入数据源
     * @param imageQuality 输出结果
     * @param callback 回调
     */
    public void getVideoClarity(VisionImage visionImage, ImageQuality imageQuality,
        VisionCallback<ImageQuality> callback) {
        RunLog.i(TAG, "start getClarity");
        // A null image or null callback ends the call after logging only; a callback that is
        // present is not told of a null image.
        if (visionImage == null) {
            RunLog.e(TAG, VISIONIMAGE_NULL);
            return;
        }
        if (callback == null) {
            RunLog.e(TAG, "callback is null");
            return;
        }

        if (mInspect == null) {
            RunLog.e(TAG, INSPECT_NULL);
            callback.onError(521);
            return;
        }

        if (!mIsConnect) {
            try {
                // Waits at most TIME_OUT, 2000 ms. If the service still has not connected,
                // mPrepareState is normally still -1, and the call fails below.
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException interruptedException) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        // Any non-zero prepare state reaches the callback as 521, while the synchronous overload
        // returns the prepare code itself, for example -1 when the service never connected.
        if (mPrepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            callback.onError(521);
            return;
        }

        mInspect.getVideoClarity(visionImage, imageQuality, callback);
    }

    /**
     * 获取视频清晰度检测的结果
     *
     * @param visionImage VisionImage 输入数据源
     * @param imageQuality 输出结果
     * @return 处理结果
     */
    public int getVideoClarity(VisionImage visionImage, ImageQuality imageQuality) {
        if (visionImage == null) {
            RunLog.e(TAG, VISIONIMAGE_NULL);
            return 200;
        }

        if (mInspect == null) {
            RunLog.e(TAG, INSPECT_NULL);
            return 521;
        }

        if (!mIsConnect) {
            try {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException interruptedException) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        if (mPrepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            return mPrepareState;
        }

        // A null callback makes QualityInspect run synchronously and fill imageQuality; a null
        // imageQuality is rejected there with 200.
        return mInspect.getVideoClarity(visionImage, imageQuality, null);
    }

    /**
     * 获取视频抖动的结果
     *
     * @param visionImage VisionImage 输入数据源
     * @param isLastFrame 是否是最后一帧
     * @param imageQuality 输出结果
     * @param callback 回调
     */
    public void getVideoShake(VisionImage visionImage, boolean isLastFrame, ImageQuality imageQuality,
        VisionCallback<ImageQuality> callback) {
        RunLog.i(TAG, "start getShake");
        if (visionImage == null) {
            RunLog.e(TAG, VISIONIMAGE_NULL);
            return;
        }
        if (callback == null) {
            RunLog.e(TAG, "callback is null");
            return;
        }
        if (mInspect == null) {
            RunLog.e(TAG, INSPECT_NULL);
            callback.onError(521);
            return;
        }

        if (!mIsConnect) {
            try {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException interruptedException) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        if (mPrepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            callback.onError(521);
            return;
        }
        // The return code of getVideoShakeScore is not read here, so only what the callback
        // receives reaches the caller.
        mInspect.getVideoShakeScore(visionImage, isLastFrame, imageQuality, callback);
    }

    /**
     * 获取视频抖动的结果
     *
     * @param visionImage VisionImage 输入数据源
     * @param isLastFrame 是否是最后一帧
     * @param imageQuality 输出结果
     * @return 处理结果
     */
    public int getVideoShake(VisionImage visionImage, boolean isLastFrame, ImageQuality imageQuality) {
        // mInspect is checked before the image here, so a call after close with a null image
        // returns 521, not the 200 the clarity overload would return.
        if (mInspect == null) {
            RunLog.e(TAG, INSPECT_NULL);
            return 521;
        }
        if (visionImage == null) {
            RunLog.e(TAG, VISIONIMAGE_NULL);
            return 200;
        }
        if (!mIsConnect) {
            try {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException interruptedException) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        if (mPrepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            return mPrepareState;
        }
        // A null callback selects synchronous mode; isLastFrame is forwarded so the shake Bundle
        // carries the last-frame flag.
        return mInspect.getVideoShakeScore(visionImage, isLastFrame, imageQuality, null);
    }

    /**
     * 获取服务引擎状态
     *
     * @return 返回状态信息
     */
    public int getAvailability() {
        if (mInspect != null) {
            return mInspect.getAvailability();
        }
        // Returned when no QualityInspect exists, such as after close.
        return 521;
    }
}
