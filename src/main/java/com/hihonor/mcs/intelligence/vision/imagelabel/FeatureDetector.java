package com.hihonor.mcs.intelligence.vision.imagelabel;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.ConnectionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionResultException;
import com.hihonor.aipluginengine.vision.internal.VisionClient;
import com.hihonor.aipluginengine.vision.visionkit.common.EngineInfo;
import com.hihonor.mcs.intelligence.vision.imagelabel.bean.FeatureResult;
import com.hihonor.mcs.intelligence.vision.imagelabel.bean.InputFeature;
import com.hihonor.mcs.intelligence.vision.imagelabel.config.FeatureDetectConfiguration;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * feature detector main api
 */
public class FeatureDetector {
    /**
     * this is aar version
     */
    private static final String VERSION = "1.0.0.0";

    private static final String TAG = "FeatureDetector";

    /**
     * This is used as milliseconds, so callers wait up to 2 s for the service connection.
     */
    private static final int TIME_OUT = 2000;

    private static final String IMAGE_LABEL_CLIENT_IS_NULL = "feature detect client is null";

    private static final String CALLBACK_IS_NULL = " callback is null";

    private static final int PREPARE_ERROR_CODE = -1;

    private static final String PREPARE_FAILED = "prepare failed!!!";

    private static final String AWAIT_FAILED = "await failed!!!";

    /**
     * Single-use and held per instance. After the first countDown, later awaits on this instance
     * return at once.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    private VisionClient mVisionClient;

    private FeatureDetect mFeatureDetect;

    private FeatureDetectConfiguration mConfiguration;

    private Context mContext;

    private volatile boolean mIsConnect = false;

    /**
     * Stays -1 until onServiceConnect runs prepare. Calls that still find it so after waiting for
     * the connection fail with the prepare error.
     */
    private volatile int prepareState = -1;

    private FeatureDetector() {
    }

    /**
     * get feature detector instance
     *
     * @param context       android Context
     * @param configuration feature configuration
     * @return feature detector
     * @throws VisionResultException init detector fail
     */
    public static FeatureDetector getClient(Context context, FeatureDetectConfiguration configuration)
            throws VisionResultException {
        FeatureDetector featureDetector = new FeatureDetector();
        int resultCode = featureDetector.init(context, configuration);
        if (resultCode != 0) {
            throw new VisionResultException("feature detector init error code is " + resultCode);
        }
        return featureDetector;
    }

    /**
     * get feature detector instance
     *
     * @param context android Context
     * @return feature detector
     * @throws VisionResultException init detector fail
     */
    public static FeatureDetector getClient(Context context) throws VisionResultException {
        FeatureDetector featureDetector = new FeatureDetector();
        int resultCode = featureDetector.init(context, null);
        if (resultCode != 0) {
            throw new VisionResultException("feature detector init error code is " + resultCode);
        }
        return featureDetector;
    }

    /**
     * synchronous similarity source library calibration interface.
     *
     * @param inputFeature  the image features for similarity calibration.
     * @param imageFeatureA receives the similarity output score map.
     * @return 0 means success,others mean fail.
     */
    public int calculateSimilarity(InputFeature inputFeature, FeatureResult imageFeatureA) {
        RunLog.i(TAG, "start image remove similarity");
        if (inputFeature == null || imageFeatureA == null) {
            RunLog.e(TAG, "inputFeature is null or featureResult is null");
            return 200;
        }

        if (inputFeature.getData() == null || inputFeature.getData().size() == 0) {
            RunLog.e(TAG, "inputFeature is null");
            return 200;
        }

        if (mFeatureDetect == null) {
            RunLog.e(TAG, IMAGE_LABEL_CLIENT_IS_NULL);
            return 521;
        }

        try {
            if (!mIsConnect) {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            RunLog.e(TAG, AWAIT_FAILED);
        }

        if (prepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            // Returns the raw prepare code, which is -1 when the service never connected.
            return prepareState;
        }

        FeatureResult featureResult = new FeatureResult();
        int resultCode = mFeatureDetect.calculateSimilarity(inputFeature, featureResult, null);
        // Copies the result across even when resultCode reports failure.
        imageFeatureA.setFeatureResult(featureResult);
        return resultCode;
    }

    /**
     * synchronous similarity source library calibration interface.
     *
     * @param inputFeature  the image features for similarity calibration.
     * @param imageFeatureA receives the similarity output score map.
     * @return 0 means success,others mean fail.
     * @deprecated use {@link #calculateSimilarity(InputFeature, FeatureResult)}
     */
    @Deprecated
    public int removeSimilarity(InputFeature inputFeature, FeatureResult imageFeatureA) {
        RunLog.i(TAG, "start image remove similarity");
        if (inputFeature == null || imageFeatureA == null) {
            RunLog.e(TAG, "inputFeature is null or featureResult is null");
            return 200;
        }

        if (inputFeature.getData() == null || inputFeature.getData().size() == 0) {
            RunLog.e(TAG, "inputFeature is null");
            return 200;
        }

        if (mFeatureDetect == null) {
            RunLog.e(TAG, IMAGE_LABEL_CLIENT_IS_NULL);
            return 521;
        }

        try {
            if (!mIsConnect) {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            RunLog.e(TAG, AWAIT_FAILED);
        }

        if (prepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            return prepareState;
        }

        FeatureResult featureResult = new FeatureResult();
        int resultCode = mFeatureDetect.calculateSimilarity(inputFeature, featureResult, null);
        imageFeatureA.setFeatureResult(featureResult);
        return resultCode;
    }

    /**
     * asynchronous similarity source library calibration interface.
     *
     * @param inputFeature the image features for similarity calibration.
     * @param callback     to inform the result for similarity calibration.
     */
    public void calculateSimilarity(InputFeature inputFeature, VisionCallback<FeatureResult> callback) {
        RunLog.i(TAG, "start process removeSimilarity");
        if (callback == null) {
            RunLog.e(TAG, CALLBACK_IS_NULL);
            return;
        }

        if (inputFeature == null || inputFeature.getData() == null || inputFeature.getData().size() == 0) {
            RunLog.e(TAG, "inputFeature is null  ");
            callback.onError(200);
            return;
        }

        if (mFeatureDetect == null) {
            RunLog.e(TAG, IMAGE_LABEL_CLIENT_IS_NULL);
            callback.onError(521);
            return;
        }

        try {
            if (!mIsConnect) {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            RunLog.e(TAG, AWAIT_FAILED);
        }

        if (prepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            // The async path reports 521 in place of the real prepareState.
            callback.onError(521);
            return;
        }

        mFeatureDetect.calculateSimilarity(inputFeature, null, callback);
    }

    /**
     * asynchronous similarity source library calibration interface.
     *
     * @param inputFeature the image features for similarity calibration.
     * @param callback     to inform the result for similarity calibration.
     * @deprecated use {@link #calculateSimilarity(InputFeature, VisionCallback)}
     */
    @Deprecated
    public void removeSimilarity(InputFeature inputFeature, VisionCallback<FeatureResult> callback) {
        RunLog.i(TAG, "start process removeSimilarity");
        if (callback == null) {
            RunLog.e(TAG, CALLBACK_IS_NULL);
            return;
        }

        if (inputFeature == null || inputFeature.getData() == null || inputFeature.getData().size() == 0) {
            RunLog.e(TAG, "inputFeature is null  ");
            callback.onError(200);
            return;
        }

        if (mFeatureDetect == null) {
            RunLog.e(TAG, IMAGE_LABEL_CLIENT_IS_NULL);
            callback.onError(521);
            return;
        }

        try {
            if (!mIsConnect) {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            RunLog.e(TAG, AWAIT_FAILED);
        }

        if (prepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            callback.onError(521);
            return;
        }

        mFeatureDetect.calculateSimilarity(inputFeature, null, callback);
    }

    /**
     * Interface for obtaining engine information
     *
     * @return Brief data of engine information
     */
    public Optional<EngineInfo> getEngineInfo() {
        RunLog.i(TAG, "start feature getEngineInfo");
        if (mFeatureDetect == null) {
            RunLog.e(TAG, IMAGE_LABEL_CLIENT_IS_NULL);
            return Optional.empty();
        }
        try {
            if (!mIsConnect) {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            RunLog.e(TAG, AWAIT_FAILED);
        }

        if (prepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            return Optional.empty();
        }
        return Optional.ofNullable(mFeatureDetect.getEngineInfo());
    }

    /**
     * Whether the platform engine is suitable for this framework to call,
     * this method is gotten from platform
     *
     * @return 0 means available,others mean can not be used.
     * @deprecated use {@link #getAvailability(Context)}
     */
    @Deprecated
    public int getAvailability() {
        if (mFeatureDetect == null) {
            RunLog.e(TAG, "FeatureDetect is null");
            return 500;
        }

        // Unlike the other entry points, this one does not wait for the connection, so it gives
        // 500 until connected.
        if (!mIsConnect) {
            RunLog.e(TAG, "FeatureDetect bind service fail!!!");
            return 500;
        }

        return mFeatureDetect.getAvailability();
    }

    /**
     * Whether the platform engine is suitable for this framework to call,
     * this method is gotten from local
     *
     * @param context android context
     * @return 0 means available,others mean can not be used.
     */
    public static int getAvailability(Context context) {
        // Checks locally without binding, so no client instance is needed.
        return FeatureDetect.getAvailability(context, 137218);
    }

    /**
     * release detector
     *
     * @return 0 means release ok,others mean release fail.
     */
    public int close() {
        RunLog.i(TAG, "start release feature detector engine");
        // Releases any thread waiting on the latch before teardown.
        latch.countDown();
        mIsConnect = false;
        int result = 0;
        if (mFeatureDetect != null) {
            result = mFeatureDetect.release();
            mFeatureDetect = null;
        }
        if (mVisionClient != null) {
            mVisionClient.destroy();
        }
        return result;
    }

    /**
     * Returns 200 for a null context and 521 when the service bind cannot start. On 0, the
     * connection still finishes later, in mVisionServiceCallback.
     */
    int init(Context context, FeatureDetectConfiguration configuration) {
        RunLog.i(TAG, "init feature detector, the aar version is 1.0.0.0");

        if (context == null) {
            RunLog.e(TAG, "context is null");
            return 200;
        }

        mContext = context;
        mConfiguration = configuration;
        mVisionClient = new VisionClient();

        if (mConfiguration == null) {
            mFeatureDetect = new FeatureDetect();
        } else {
            mFeatureDetect = new FeatureDetect(mConfiguration);
        }
        int resultCode = 0;
        boolean result = mVisionClient.init(context, mVisionServiceCallback);

        if (!result) {
            resultCode = 521;
        }
        RunLog.i(TAG, "bind service result code = " + resultCode);
        return resultCode;
    }

    private final ConnectionCallback mVisionServiceCallback = new ConnectionCallback() {
        @Override
        public void onServiceConnect() {
            RunLog.i(TAG, "connect success");
            if (mFeatureDetect != null) {
                // prepare runs only after the service connects. Its code controls every later
                // call.
                prepareState = mFeatureDetect.prepare();
            }
            mIsConnect = true;
            latch.countDown();
        }

        @Override
        public void onServiceDisconnect() {
            mIsConnect = false;
            // Counts down on disconnect too, so waiters do not block. prepareState keeps its old
            // value.
            latch.countDown();
            RunLog.i(TAG, "onServiceDisconnect");
        }
    };
}
