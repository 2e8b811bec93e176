package com.hihonor.mcs.intelligence.vision.image;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.ConnectionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionResultException;
import com.hihonor.aipluginengine.vision.internal.VisionClient;
import com.hihonor.mcs.intelligence.vision.VisionImage;
import com.hihonor.mcs.intelligence.vision.api.IVisionPrepareCallback;
import com.hihonor.mcs.intelligence.vision.image.config.AestheticsScoreConfiguration;
import com.hihonor.mcs.intelligence.vision.image.data.AestheticsScoreInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * AestheticsScore Detect Service.
 *
 */
public class AestheticsScoreDetect {

    /**
     * Wraps a VisionClient connection and an AestheticsScoreDetector; detection works only after
     * the service connects and prepare returns 0.
     */
    private static final String TAG = "AestheticsScoreDetect";

    private static final String AWAIT_FAILED = "await failed!!!";

    private static final String PREPARE_FAILED = "AestheticsScoreDetector prepare failed!!!";

    private static final int PREPARE_ERROR_CODE = -1;

    /**
     * Used as milliseconds in detect, so the wait for a connection is at most 2000 ms.
     */
    private static final int TIME_OUT = 2000;

    private AestheticsScoreDetector mAestheticsScoreDetector;

    private VisionClient mVisionClient;

    private IVisionPrepareCallback mPrepareCallback;

    private volatile boolean mIsConnect = false;

    /**
     * Counted down once on connect, disconnect or close; once it reaches zero,
     * later awaits return at once.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    // AestheticsScore prepare state
    private volatile int prepareState = PREPARE_ERROR_CODE;

    /**
     * return a AestheticsScore detect define by aesthetics score configuration.
     *
     * @param context Service context
     * @param config AestheticsScore detect configuration
     * @param prepareCallback Service connect callback
     * @return detect
     * @throws VisionResultException VisionResultException
     */
    public static AestheticsScoreDetect getClient(Context context,
        AestheticsScoreConfiguration config, IVisionPrepareCallback prepareCallback)
        throws VisionResultException {
        AestheticsScoreDetect detect = new AestheticsScoreDetect();
        // Any nonzero init code, such as 200 for a null context or 521 for a failed bind, is
        // turned into an exception.
        int result = detect.init(context, config, prepareCallback);
        if (result != 0) {
            throw new VisionResultException(
                "aesthetics score detect init error code is " + result);
        }
        return detect;
    }

    /**
     * return a aestheticsScore detect define with default configuration.
     *
     * @param context Service context
     * @param prepareCallback Service connect callback
     * @return detect
     * @throws VisionResultException VisionResultException
     */
    public static AestheticsScoreDetect getClient(Context context,
        IVisionPrepareCallback prepareCallback) throws VisionResultException {
        AestheticsScoreDetect detect = new AestheticsScoreDetect();
        int result = detect.init(context, null, prepareCallback);
        if (result != 0) {
            throw new VisionResultException(
                "aesthetics score detect init error code is " + result);
        }
        return detect;
    }

    /**
     * init aesthetic score detect service.
     *
     * @param context Service context
     * @param config aesthetic score detect configuration
     * @param prepareCallback Service connect callback
     * @return result status
     */
    public int init(Context context, AestheticsScoreConfiguration config,
        IVisionPrepareCallback prepareCallback) {
        // Returns 200 for a null context before any field is set.
        if (context == null) {
            RunLog.e(TAG, "appContext is empty");
            return 200;
        }
        mPrepareCallback = prepareCallback;
        mVisionClient = new VisionClient();
        if (config == null) {
            mAestheticsScoreDetector = new AestheticsScoreDetector(context);
        } else {
            mAestheticsScoreDetector = new AestheticsScoreDetector(context, config);
        }
        // The callback below may run after init returns; detect relies on mIsConnect and the latch
        // for that.
        if (!mVisionClient.init(context, mAestheticsScoreServiceCallback)) {
            return 521;
        }
        return 0;
    }

    /**
     * On connect it runs prepare and reports its code; on disconnect it only frees waiters in
     * detect.
     */
    private final ConnectionCallback mAestheticsScoreServiceCallback  = new ConnectionCallback () {
        @Override
        public void onServiceConnect() {
            RunLog.i(TAG, "connect success");
            mIsConnect = true;
            if (mAestheticsScoreDetector != null) {
                // prepareState is written here before the latch is released, so a woken detect
                // sees the new value.
                prepareState = mAestheticsScoreDetector.prepare();
                if (mPrepareCallback != null) {
                    mPrepareCallback.onPrepare(prepareState);
                }
            }
            latch.countDown();
        }

        @Override
        public void onServiceDisconnect() {
            mIsConnect = false;
            latch.countDown();
            RunLog.i(TAG, "onServiceDisconnect");
        }
    };

    /**
     * get aesthetics score detect service availability.
     *
     * @return result , 0 is available
     */
    public int getAvailability() {
        if (mAestheticsScoreDetector != null) {
            return mAestheticsScoreDetector.getAvailability();
        } else {
            RunLog.e(TAG, "AestheticsScoreDetector is null");
            return 521;
        }
    }

    /**
     * detect aesthetics score . must wait detector prepared.
     *
     * @param image source image
     * @param info croppedRect
     * @param callback VisionCallback
     * @return result code
     */
    public int detect(VisionImage image,
        AestheticsScoreInfo info, VisionCallback<Float> callback) {
        // Each failure path both calls callback.onError and returns the same code.
        if (image == null) {
            if (callback != null) {
                callback.onError(200);
            }
            return 200;
        }

        if (mAestheticsScoreDetector == null) {
            RunLog.e(TAG, "AestheticsScoreDetector is null");
            if (callback != null) {
                callback.onError(521);
            }
            return 521;
        }

        // If the service is not yet connected, wait briefly for it; on timeout the prepareState
        // check below still rejects the call.
        if (!mIsConnect) {
            RunLog.e(TAG, "Service connect failed");
            try {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }

        // Also covers a disconnect or timeout before prepare, since prepareState is still -1 then.
        if (prepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            if (callback != null) {
                callback.onError(prepareState);
            }
            return prepareState;
        }

        return mAestheticsScoreDetector.detect(image, info, callback);
    }

    /**
     * close target engine, service unbind, release resources.
     *
     * @return the result of close
     */
    public int close() {
        // Releases waiters first, then the detector, then the service binding.
        RunLog.i(TAG, "close method release ocr engine");

        //destroy the latch in case
        latch.countDown();

        mIsConnect = false;
        // Returns -1 if there was no detector, such as after an earlier close.
        int result = PREPARE_ERROR_CODE;
        if (mAestheticsScoreDetector != null) {
            result = mAestheticsScoreDetector.release();
            // Clearing the detector makes later detect calls return 521.
            mAestheticsScoreDetector = null;
        }

        if (mVisionClient != null) {
            mVisionClient.destroy();
        }
        return result;
    }
}
