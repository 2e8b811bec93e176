/*
 * Public entry point for title-composition detection. getClient builds an instance, runs init and
 * throws VisionResultException on any non-zero code. init creates the TitleCompositionDetect and
 * starts the service connection. The connection callback marks the instance connected, runs
 * prepare, stores its code in prepareState and opens the latch. Both detect overloads wait up to
 * 2000 ms on that latch while unconnected, refuse to run unless prepareState is 0, and then
 * delegate to TitleCompositionDetect in callback or blocking mode. close opens the latch, releases
 * the detector and destroys the client.
 */
package com.hihonor.mcs.intelligence.vision.image;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.ConnectionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionResultException;
import com.hihonor.aipluginengine.vision.internal.VisionClient;
import com.hihonor.mcs.intelligence.vision.VisionImage;
import com.hihonor.mcs.intelligence.vision.image.bean.TitleCompositionResultInfo;
import com.hihonor.mcs.intelligence.vision.image.config.TitleCompositionConfiguration;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 提供TitleCompositionDetector对外入口
 */
public class TitleCompositionDetector {
    private static final String TAG = "TitleCompositionDetector";

    /**
     * A latch for this instance. Once it reaches zero it stays open, so later waits
     * return at once.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    /**
     * How long, in milliseconds, detect waits on the latch for the service.
     */
    private static final int TIME_OUT = 2000;

    private static final String AWAIT_FAILED = "await failed!!!";

    private static final String PREPARE_FAILED = "TitleCompositionDetect prepare failed!!!";

    /**
     * Start value of prepareState, and close's result when there is no detector to release.
     */
    private static final int PREPARE_ERROR_CODE = -1;

    private VisionClient mVisionClient;

    private TitleCompositionDetect mTitleCompositionDetect;

    /**
     * This flag belongs to each instance, as does prepareState.
     */
    private volatile boolean mIsConnect;

    /**
     * Stays -1 until onServiceConnect runs prepare, so a detect call with no connection fails with
     * -1 after its wait. It is volatile because the connection callback writes it while detect
     * reads it on the caller's thread.
     */
    private volatile int prepareState = PREPARE_ERROR_CODE;

    /**
     * @param context application Context
     * @param configuration TitleCompositionConfiguration
     * @return TitleCompositionDetector
     * @throws VisionResultException 服务初始化失败异常
     */
    public static TitleCompositionDetector getClient(final Context context,
                                                     TitleCompositionConfiguration configuration) throws VisionResultException {
        TitleCompositionDetector titleCompositionDetector = new TitleCompositionDetector();
        int initState = titleCompositionDetector.init(context, configuration);
        if (initState == 0) {
            return titleCompositionDetector;
        } else {
            throw new VisionResultException("Title composition detect init error code is " + initState);
        }
    }

    /**
     * @param context application Context
     * @return TitleCompositionDetector
     * @throws VisionResultException 服务初始化失败异常
     */
    public static TitleCompositionDetector getClient(final Context context) throws VisionResultException {
        TitleCompositionDetector titleCompositionDetector = new TitleCompositionDetector();
        int initState = titleCompositionDetector.init(context, null);
        if (initState == 0) {
            return titleCompositionDetector;
        } else {
            throw new VisionResultException("Title composition detect init error code is " + initState);
        }
    }

    /**
     * 初始化方法
     *
     * @param context 应用上下文
     * @param configuration 标题构图的配置
     * @return 0为成功，其他为失败
     */
    public int init(Context context, TitleCompositionConfiguration configuration) {
        // Returns 601 for a null context. Otherwise it returns 0 or 521, depending on what
        // VisionClient.init returns.
        if (context == null) {
            return 601;
        }
        mVisionClient = new VisionClient();
        // The detector is created before the connection starts, so that onServiceConnect can find
        // it and prepare it.
        if (configuration == null) {
            mTitleCompositionDetect = new TitleCompositionDetect(context);
        } else {
            mTitleCompositionDetect = new TitleCompositionDetect(context, configuration);
        }
        return mVisionClient.init(context, mTitleCompositionServiceCallback)
            ? 0
            : 521;
    }

    /**
     * 异步结果回调
     *
     * @param visionImage 宿主提供的图像信息
     * @param faceRect 图中人脸的位置
     * @param mask 人像轮廓分割情况的mask
     * @param wordSizeArr 取色字的尺寸
     * @param protectEdgeSize 保护边距的位置与尺寸
     * @param callback VisionCallback 回调对象
     */
    public void detect(VisionImage visionImage, int[] faceRect, byte[] mask,
                       int[] wordSizeArr, int[] protectEdgeSize, VisionCallback<TitleCompositionResultInfo> callback) {
        // Any null input is reported as 200 to the callback, if there is one, without touching the
        // service.
        if (visionImage == null || faceRect == null || mask == null
                || wordSizeArr == null || protectEdgeSize == null) {
            if (callback != null) {
                callback.onError(200);
            }
            return;
        }
        if (mTitleCompositionDetect == null) {
            RunLog.e(TAG, "TitleCompositionDetect is null");
            callback.onError(521);
            return;
        } else if (!mIsConnect) {
            RunLog.e(TAG, "Service connect failed");
            try {
                // Waits at most 2000 ms for the connection. If it is still not connected after
                // that, the prepareState check below reports the failure.
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        // If prepareState is still -1, onServiceConnect never ran. Any other non-zero value is
        // prepare's own code.
        if (prepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            callback.onError(prepareState);
            return;
        }
        // Passing null result info selects callback mode in TitleCompositionDetect.
        mTitleCompositionDetect.detect(visionImage,  faceRect,  mask,
                 wordSizeArr,  protectEdgeSize, null,  callback);
    }

    /**
     * 同步获取识别结果
     *
     * @param visionImage 宿主提供的图像信息
     * @param faceRect 图中人脸的位置
     * @param mask 人像轮廓分割情况的mask
     * @param wordSizeArr 取色字的尺寸
     * @param protectEdgeSize 保护边距的位置与尺寸
     * @param resultInfo TitleCompositionResultInfo 识别结果对象
     * @return 识别执行状态码
     */
    public int detect(VisionImage visionImage, int[] faceRect, byte[] mask,
                      int[] wordSizeArr, int[] protectEdgeSize, TitleCompositionResultInfo resultInfo) {
        // Null inputs return 200 at once, before any wait.
        if (visionImage == null || faceRect == null || mask == null
                || wordSizeArr == null || protectEdgeSize == null) {
            return 200;
        }
        if (mTitleCompositionDetect == null) {
            RunLog.e(TAG, "ImageCompositionDetect is null");
            return 521;
        } else if (!mIsConnect) {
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
        // Passing a null callback selects blocking mode, which writes into resultInfo.
        return mTitleCompositionDetect.detect(visionImage, faceRect, mask,
            wordSizeArr, protectEdgeSize, resultInfo, null);
    }

    /**
     * 关闭识别服务，释放资源
     *
     * @return 0为成功，其他为失败
     */
    public int close() {
        RunLog.i(TAG, "close method release ocr engine");
        // Counting down lets any thread blocked in detect's wait return at once instead of sitting
        // out the 2000 ms.
        latch.countDown();
        mIsConnect = false;
        int code = PREPARE_ERROR_CODE;
        if (mTitleCompositionDetect != null) {
            code = mTitleCompositionDetect.release();
            // Cleared so that later detect and getAvailability calls get 521.
            mTitleCompositionDetect = null;
        }
        if (mVisionClient != null) {
            mVisionClient.destroy();
        }
        return code;
    }

    /**
     * 获取识别服务的可用状态
     *
     * @return SUCCESS：当前状态可以直接调用，其他：连接服务或者预加载
     */
    public int getAvailability() {
        return mTitleCompositionDetect == null
            ? 521 : mTitleCompositionDetect.getAvailability();
    }

    /**
     * Given to VisionClient in init, and called when the service connects or disconnects.
     */
    private final ConnectionCallback mTitleCompositionServiceCallback = new ConnectionCallback() {
        @Override
        public void onServiceConnect() {

            RunLog.i(TAG, "connect success");
            mIsConnect = true;
            // do prepare here
            if (mTitleCompositionDetect != null) {
                // prepareState is written before the latch opens, so a detect call that wakes up
                // sees the final code.
                prepareState = mTitleCompositionDetect.prepare();
            }
            latch.countDown();
        }

        @Override
        public void onServiceDisconnect() {
            // A disconnect also opens the latch so that waiters return, while prepareState keeps
            // its last value.
            mIsConnect = false;
            latch.countDown();
            RunLog.i(TAG, "onServiceDisconnect");
        }
    };
}
