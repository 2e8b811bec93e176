/*
 * Wraps an ImageEraserDetect engine behind a service connection. getClient runs init, which builds
 * a VisionClient and the engine and starts connecting with mImageEraserServiceCallback. On
 * connect, the callback sets mIsConnect, stores the engine's prepare code in prepareState and
 * opens the latch. Each erase entry point checks its arguments, waits up to TIME_OUT on the latch
 * if not connected, and calls process only when prepareState is 0, otherwise returning that state.
 * close opens the latch and releases the engine and the client, after which the entry points
 * return 521.
 */
package com.hihonor.mcs.intelligence.vision.image.imageeraser;

import android.content.Context;
import android.os.SharedMemory;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.ConnectionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionImageMetadata;
import com.hihonor.aipluginengine.vision.common.VisionResultException;
import com.hihonor.aipluginengine.vision.internal.VisionClient;
import com.hihonor.mcs.intelligence.vision.image.imageeraser.bean.EraserResult;
import com.hihonor.mcs.intelligence.vision.image.imageeraser.config.ImageEraserConfiguration;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 图片擦除分割检测器
 */
public class ImageEraserDetector {
    private static final String TAG = "ImageEraserDetector";

    /**
     * Used as milliseconds by the await calls, so a call made before the service connects waits up
     * to 2 s for the bind and the engine prepare.
     */
    private static final int TIME_OUT = 2000;

    /**
     * Owned by this detector instance, so a connect or disconnect on another detector does not
     * change it.
     */
    private volatile boolean mIsConnect = false;

    /**
     * Owned by this detector instance; a count of one means the first countDown, including
     * close(), releases every later wait on this instance at once.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    // ImageEraserDetect对象
    private ImageEraserDetect mImageEraserDetect;

    /**
     * Created anew by each init; close destroys it but keeps the reference.
     */
    private VisionClient mVisionClient;

    /**
     * Starts at -1 and is replaced only in onServiceConnect by the engine's prepare code, so if no
     * connect has happened, or the wait times out first, the entry points return -1; volatile
     * because the callback writes it and caller threads read it.
     */
    private volatile int prepareState = -1;

    private static final int PREPARE_ERROR_CODE = -1;

    private static final String AWAIT_FAILED = "await failed!!!";

    private static final String SERVICE_CONNECT_FAILED = "Service connect failed";

    private static final String PREPARE_FAILED = "ImageEraserDetector prepare failed!!!";

    private static final String IMAGE_ERASER_DETECT_IS_NULL = "ImageEraserDetect is null";

    /**
     * 构造方法
     */
    private ImageEraserDetector() {
    }

    /**
     * 获取视觉图片擦除检测器对象 设置参数
     *
     * @param context 上下文
     * @param imageEraserConfiguration 图片擦除分割检测器的配置参数
     * @return ImageEraserDetector
     * @throws VisionResultException 异常
     */
    public static ImageEraserDetector getClient(
            Context context, ImageEraserConfiguration imageEraserConfiguration, String tag)
            throws VisionResultException {
        ImageEraserDetector imageEraserDetector = new ImageEraserDetector();
        // A nonzero code means a null context (601) or a client init that returned false (521);
        // the half-built detector is dropped and the code goes into the exception message.
        int ret = imageEraserDetector.init(context, imageEraserConfiguration);
        if (ret != 0) {
            throw new VisionResultException(
                    "Image Eraser detect init error code is " + ret);
        }
        return imageEraserDetector;
    }

    /**
     * 获取视觉图片擦除检测器对象，有默认参数。
     *
     * @param context 上下文
     * @return ImageEraserDetector
     * @throws VisionResultException 异常
     */
    public static ImageEraserDetector getClient(Context context, String tag) throws VisionResultException {
        ImageEraserDetector imageEraserDetector = new ImageEraserDetector();
        // A null configuration makes init build the engine from the context alone.
        int ret = imageEraserDetector.init(context, null);
        if (ret != 0) {
            throw new VisionResultException(
                    "Image Eraser detect init error code is " + ret);
        }
        return imageEraserDetector;
    }

    /**
     * Calls the engine's prepare directly and does not update prepareState, so the erase methods
     * still gate on the code stored by onServiceConnect.
     */
    public int prepare() {
        return mImageEraserDetect.prepare();
    }

    public int init(Context context, ImageEraserConfiguration visionImageEraserConfiguration) {
        // Returning before anything is created leaves both fields null, so later entry points and
        // getAvailability return 521.
        if (context == null) {
            return 601;
        }
        mVisionClient = new VisionClient();
        if (visionImageEraserConfiguration == null) {
            mImageEraserDetect =
                    new ImageEraserDetect(
                            context);
        } else {
            mImageEraserDetect =
                    new ImageEraserDetect(
                            context, visionImageEraserConfiguration);
        }
        // The engine is assigned before connecting because onServiceConnect skips prepare, leaving
        // prepareState at -1, when mImageEraserDetect is still null.
        if (!mVisionClient.init(context, mImageEraserServiceCallback)) {
            // The engine stays assigned after this failure, so getAvailability still delegates to
            // it.
            return 521;
        }
        return 0;
    }

    /**
     * 调用该接口执行smartErase, 返回结果在回调中。
     *
     * @param image 原图
     * @param mask 自定义mask
     * @param metadata 图片元信息
     * @param visionCallback 回调，ImageEraserDetect的处理结果在回调中
     * @return 0表示擦除分割执行成功，其他错误码表示擦除分割执行失败。
     */
    public int smartErase(
            SharedMemory image,
            SharedMemory mask,
            VisionImageMetadata metadata,
            VisionCallback<EraserResult> visionCallback) {
        // Both buffers and the callback are required; any null returns 200 before any connection
        // wait.
        if (image == null || mask == null) {
            return 200;
        }
        if (visionCallback == null) {
            return 200;
        }
        if (mImageEraserDetect == null) {
            RunLog.e(TAG, IMAGE_ERASER_DETECT_IS_NULL);
            return 521;
        }
        // Blocks up to TIME_OUT ms, and the latch opens on connect, disconnect or close. A timeout
        // or interrupt is only logged, and the code falls through to the prepareState check, which
        // yields -1 if no connect has set it.
        if (!mIsConnect) {
            RunLog.e(TAG, SERVICE_CONNECT_FAILED);

            try {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }

        // Any nonzero prepare code, not only -1, is returned unchanged to the caller.
        if (prepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            return prepareState;
        }

        // The true flag is the only argument that differs from the callback form of erase; the
        // result is meant for visionCallback.
        return mImageEraserDetect.process(image,
                mask,
                metadata,
                true,
                null,
                visionCallback);
    }

    /**
     * 调用该接口执行擦除，传入图片数据及结果返回对象。
     *
     * @param image 原图
     * @param mask 自定义mask
     * @param metadata 图片元信息
     * @param eraserResult 擦除结果。
     * @return 0表示擦除分割执行成功，其他错误码表示擦除分割执行失败。
     */
    public int erase(
            SharedMemory image,
            SharedMemory mask,
            VisionImageMetadata metadata,
            EraserResult eraserResult) {
        if (image == null || mask == null) {
            return 200;
        }
        // This form requires a result object instead of a callback.
        if (eraserResult == null) {
            return 200;
        }
        if (mImageEraserDetect == null) {
            RunLog.e(TAG, IMAGE_ERASER_DETECT_IS_NULL);
            return 521;
        }
        if (!mIsConnect) {
            RunLog.e(TAG, SERVICE_CONNECT_FAILED);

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
        // Passes the caller's eraserResult with a null callback, the reverse of the callback form
        // below.
        return mImageEraserDetect.process(image,
                mask,
                metadata,
                false,
                eraserResult,
                null);
    }

    /**
     * 调用该接口执行erase, 返回结果在回调中。
     *
     * @param image 原图
     * @param mask 自定义mask
     * @param metadata 图片元信息
     * @param visionCallback 回调，擦除的结果在回调中
     * @return 0表示擦除分割执行成功，其他错误码表示擦除分割执行失败。
     */
    public int erase(
            SharedMemory image,
            SharedMemory mask,
            VisionImageMetadata metadata,
            VisionCallback<EraserResult> visionCallback) {
        if (image == null || mask == null) {
            return 200;
        }
        if (visionCallback == null) {
            return 200;
        }
        if (mImageEraserDetect == null) {
            RunLog.e(TAG, IMAGE_ERASER_DETECT_IS_NULL);
            return 521;
        }
        if (!mIsConnect) {
            RunLog.e(TAG, SERVICE_CONNECT_FAILED);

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
        // Same call as smartErase except the flag is false.
        return mImageEraserDetect.process(image,
                mask,
                metadata,
                false,
                null,
                visionCallback);
    }

    /**
     * 释放图片擦除检测器对象mImageEraserDetect资源。
     *
     * @return 0表示success，其他错误码表示关闭资源异常。
     */
    public int close() {
        // Stays -1 when the engine was already released, so a second close returns -1.
        int ret = -1;
        RunLog.i(TAG, "close method release ocr engine");
        // Counting down before the release keeps a caller blocked in an entry point's wait from
        // being held for the full TIME_OUT.
        latch.countDown();
        mIsConnect = false;
        if (mImageEraserDetect != null) {
            ret = mImageEraserDetect.release();
            // Nulling the engine makes the entry points and getAvailability return 521 from then
            // on.
            mImageEraserDetect = null;
        }
        if (mVisionClient != null) {
            mVisionClient.destroy();
        }
        return ret;
    }

    /**
     * 获取ImageEraserDetector是否可用。
     *
     * @return 可用状态码，未初始化时返回521
     */
    public int getAvailability() {
        if (mImageEraserDetect != null) {
            return mImageEraserDetect.getAvailability();
        }
        return 521;
    }

    /**
     * Passed to VisionClient.init in init as the connection listener for this instance.
     */
    private final ConnectionCallback mImageEraserServiceCallback = new ConnectionCallback() {
        @Override
        public void onServiceConnect() {
            RunLog.i(TAG, "connect success");
            mIsConnect = true;
            if (mImageEraserDetect != null) {
                // This code becomes the gate for every erase call; only 0 lets process run.
                prepareState = mImageEraserDetect.prepare();
            }
            // Counted down only after prepareState is written, so a woken caller reads the new
            // code.
            latch.countDown();
        }

        @Override
        public void onServiceDisconnect() {
            // Disconnect also opens the latch, so a waiting caller goes on to the prepareState
            // check, which still holds the code from any earlier connect.
            mIsConnect = false;
            latch.countDown();
            RunLog.i(TAG, "onServiceDisconnect");
        }
    };
}
