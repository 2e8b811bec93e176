/*
 * Wraps an image labelling engine object behind a client that binds to a vision service and gates
 * most calls on that connection. A static getClient builds an instance, whose init creates the
 * engine object and starts the bind. The connection callback then marks the instance connected,
 * runs the engine's prepare, reports the prepare state to the caller's callback and counts down
 * the latch. Each query or detect call waits up to the timeout on that latch while not yet
 * connected, then forwards to the engine, either synchronously into a caller object or through a
 * callback. After close, the engine field is null and the calls return early.
 */
package com.hihonor.mcs.intelligence.vision.imagelabel;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.ConnectionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionResultException;
import com.hihonor.aipluginengine.vision.internal.VisionClient;
import com.hihonor.aipluginengine.vision.visionkit.common.EngineInfo;
import com.hihonor.mcs.intelligence.vision.VisionImage;
import com.hihonor.mcs.intelligence.vision.api.IVisionPrepareCallback;
import com.hihonor.mcs.intelligence.vision.imagelabel.bean.LabelResult;
import com.hihonor.mcs.intelligence.vision.imagelabel.config.ImageLabelConfiguration;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ImageLabeler {
    private static final String TAG = "ImageLabeler";

    /**
     * Initial prepare state before any connect; also passed to callback.onError when an
     * asynchronous query gets a null or empty string.
     */
    private static final int PREPARE_ERROR_CODE = -1;

    private static final String IMAGE_LABEL_CLIENT_IS_NULL = "image label client is null";

    private static final String CALLBACK_IS_NULL = " callback is null";

    private static final String START_IMAGE_LABEL_DETECT = "start image label detect";

    private static final String VERSION = "1.0.0.0";

    /**
     * Shared by every latch wait in this class, so it bounds how long each call can block before
     * the connection arrives.
     */
    private static final int TIME_OUT = 2000;

    private static final String AWAIT_FAILED = "await failed!!!";

    private static final String PREPARE_FAILED = "prepare failed!!!";

    private static final int MAX_WIDTH = 4961;

    private static final int MAX_HEIGHT = 7016;

    /**
     * image label config info
     */
    private ImageLabelConfiguration mConfiguration;

    /**
     * image label service
     */
    private ImageLabel mImageLabel;

    /**
     * context
     */
    private Context mContext;

    /**
     * service is connected or not
     */
    private volatile boolean mIsConnect = false;

    /**
     * visionClient for bind service
     */
    private VisionClient mVisionClient;

    /**
     * VisionPrepareCallback for onPrepare
     */
    private IVisionPrepareCallback mPrepareCallback;

    /**
     * Holds what the engine's prepare returned on connect and stays -1 until then, so calls gated
     * on it fail if no connect arrived within the wait.
     */
    private volatile int prepareState = PREPARE_ERROR_CODE;

    /**
     * The latch belongs to this instance: once it is counted down (on connect, disconnect or
     * close), later waits on this instance return immediately without blocking.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    /**
     * The vision service connection callback.
     */
    private final ConnectionCallback mVisionServiceCallback = new ConnectionCallback() {
        // Sets mIsConnect before preparing so that later calls skip the wait, and stores
        // prepareState before counting down so that a thread released by the latch reads the final
        // value.
        @Override
        public void onServiceConnect() {
            RunLog.i(TAG, "connect success");
            mIsConnect = true;
            // mImageLabel is null if close ran before the connection arrived; prepare is then
            // skipped, prepareState stays -1 and the prepare callback is not invoked.
            if (mImageLabel != null) {
                prepareState = mImageLabel.prepare();
                if (mPrepareCallback != null) {
                    mPrepareCallback.onPrepare(prepareState);
                }
            }
            // Counted down even when prepare was skipped, so waiting threads are released in both
            // connect cases.
            latch.countDown();
        }

        @Override
        public void onServiceDisconnect() {
            // prepareState keeps its last value on disconnect, so calls that check only
            // prepareState still go on to the engine after a disconnect.
            mIsConnect = false;
            latch.countDown();
            RunLog.i(TAG, "onServiceDisconnect");
        }
    };

    /* Private constructor to prevent external instantiation */
    private ImageLabeler() {
    }

    /**
     * Get image label client.
     *
     * @param context the context
     * @param prepareCallback prepare callback
     * @return ImageLabeler objects. Object can be used to call all image Label APIs.
     * @throws VisionResultException if the initialization fails
     */
    public static ImageLabeler getClient(Context context,
                                         IVisionPrepareCallback prepareCallback) throws VisionResultException {
        // A non-zero init code (200 for a null context, 521 when the bind call reports failure)
        // becomes an exception, so the caller gets no instance in that case. The prepare callback
        // may still fire after this returns, once the service connects.
        ImageLabeler imageLabeler = new ImageLabeler();
        int result = imageLabeler.init(context, null, prepareCallback);
        if (result != 0) {
            throw new VisionResultException("image label init error code is " + result);
        }
        return imageLabeler;
    }

    /**
     * Get image label client with a configuration.
     *
     * @param context   the context
     * @param config    ImageLabelConfiguration
     * @param prepareCallback prepare callback
     * @return ImageLabeler objects. Object can be used to call all image Label APIs.
     * @throws VisionResultException if the initialization fails
     */
    public static ImageLabeler getClient(Context context, ImageLabelConfiguration config,
                                 IVisionPrepareCallback prepareCallback) throws VisionResultException {
        ImageLabeler imageLabeler = new ImageLabeler();
        // Same as the other overload, but the non-null configuration selects the ImageLabel
        // constructor that takes it.
        int result = imageLabeler.init(context, config, prepareCallback);
        if (result != 0) {
            throw new VisionResultException("image label init error code is " + result);
        }
        return imageLabeler;
    }

    /**
     * Gets result.
     *
     * @param visionImage the vision image
     * @param labelResult the label result
     * @return the result
     */
    public int detect(VisionImage visionImage, LabelResult labelResult) {
        // Returns 200 for a null argument and 521 when there is no engine object. It returns the
        // stored prepare state when that state is not 0; otherwise it returns the engine's own
        // code.
        RunLog.i(TAG, START_IMAGE_LABEL_DETECT);
        if (visionImage == null || labelResult == null) {
            RunLog.e(TAG, "visionImage is null or labelResult is null");
            return 200;
        }
        if (mImageLabel == null) {
            RunLog.e(TAG, IMAGE_LABEL_CLIENT_IS_NULL);
            return 521;
        }
        if (!mIsConnect) {
            try {
                // Waits at most 2000 milliseconds (TIME_OUT is passed with MILLISECONDS); if the
                // service has not connected by then, execution simply continues and the prepare
                // state check below decides the outcome.
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        // Also covers the timeout case: if no connect arrived within the wait, prepareState is
        // still -1 and -1 is returned.
        if (prepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            return prepareState;
        }
        // The engine fills a fresh LabelResult, which is then set on the caller's object through
        // setLabelResult even when the engine returns an error code.
        LabelResult result = new LabelResult();
        int resultCode = mImageLabel.detect(visionImage, result, null);
        labelResult.setLabelResult(result);
        return resultCode;
    }

    /**
     * Gets engine info
     *
     * @return the engineInfo
     */
    public Optional<EngineInfo> getEngineInfo() {
        RunLog.i(TAG, START_IMAGE_LABEL_DETECT);
        // Uses the same gating as the synchronous detect, but every failure, including a null
        // answer from the engine through ofNullable, becomes an empty Optional.
        if (mImageLabel == null) {
            RunLog.e(TAG, IMAGE_LABEL_CLIENT_IS_NULL);
            return Optional.empty();
        }
        if (!mIsConnect) {
            try {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        if (prepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            return Optional.empty();
        }
        return Optional.ofNullable(mImageLabel.getEngineInfo());
    }

    /**
     * Gets labelName List.
     *
     * @param sbLabelNameList buffer receiving the label names
     * @return the result
     */
    public int queryLabelNameList(StringBuffer sbLabelNameList) {
        RunLog.i(TAG, "start process image label queryLabelNameList");
        // A null buffer returns 200 here, while the callback overload returns without reporting
        // anything.
        if (sbLabelNameList == null) {
            RunLog.e(TAG, CALLBACK_IS_NULL);
            return 200;
        }
        if (mImageLabel == null) {
            RunLog.e(TAG, IMAGE_LABEL_CLIENT_IS_NULL);
            return 521;
        }
        if (!mIsConnect) {
            try {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        // Unlike detect, the buffer queries do not check prepareState. After the wait they call
        // the engine whether or not the service connected or prepared, and they return its code as
        // is.
        return mImageLabel.queryLabelNameList(sbLabelNameList,null);
    }

    /**
     * Gets labelName List.
     *
     * @param callback result callback
     */
    public void queryLabelNameList(VisionCallback<String> callback) {
        RunLog.i(TAG, "start process image label queryLabelNameList");
        // With a null callback there is nowhere to report, so the method only logs. A missing
        // engine is reported as onError(521).
        if (callback == null) {
            RunLog.e(TAG, CALLBACK_IS_NULL);
            return;
        }
        if (mImageLabel == null) {
            RunLog.e(TAG, IMAGE_LABEL_CLIENT_IS_NULL);
            callback.onError(521);
            return;
        }
        if (!mIsConnect) {
            try {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        // Passing a null buffer selects the engine's callback path. The wrapper turns a null or
        // empty result into onError(-1), so the caller's onResult only receives a non-empty
        // string.
        mImageLabel.queryLabelNameList(null,new VisionCallback<String>() {
            @Override
            public void onResult(String result) {
                RunLog.i(TAG, "image label onResult");
                if (null == result || TextUtils.isEmpty(result)) {
                    callback.onError(PREPARE_ERROR_CODE);
                    return;
                }
                callback.onResult(result);
            }

            @Override
            public void onError(int errorCode) {
                RunLog.i(TAG, "image label onError");
                callback.onError(errorCode);
            }
        });
    }

    /**
     * Gets CategoryList List.
     *
     * @param sbCategoryList buffer receiving the categories
     * @return the result
     */
    public int queryCategoryList(StringBuffer sbCategoryList) {
        RunLog.i(TAG, "start process image label queryCategoryList");
        if (sbCategoryList == null) {
            RunLog.e(TAG, CALLBACK_IS_NULL);
            return 200;
        }
        if (mImageLabel == null) {
            RunLog.e(TAG, IMAGE_LABEL_CLIENT_IS_NULL);
            return 521;
        }
        if (!mIsConnect) {
            try {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        // Same flow as the buffer form of queryLabelNameList: no prepare check, and the engine's
        // code is returned unchanged.
        return mImageLabel.queryCategoryList(sbCategoryList,null);
    }

    /**
     * Gets CategoryList List.
     *
     * @param callback result callback
     */
    public void queryCategoryList(VisionCallback<String> callback) {
        RunLog.i(TAG, "start process image label queryCategoryList");
        if (callback == null) {
            RunLog.e(TAG, CALLBACK_IS_NULL);
            return;
        }
        if (mImageLabel == null) {
            RunLog.e(TAG, IMAGE_LABEL_CLIENT_IS_NULL);
            callback.onError(521);
            return;
        }
        if (!mIsConnect) {
            try {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        // Same mapping as the label name query: a null or empty string becomes onError(-1), and
        // engine errors pass through unchanged.
        mImageLabel.queryCategoryList(null,new VisionCallback<String>() {
            @Override
            public void onResult(String result) {
                RunLog.i(TAG, "image label onResult");
                if (null == result || TextUtils.isEmpty(result)) {
                    callback.onError(PREPARE_ERROR_CODE);
                    return;
                }
                callback.onResult(result);
            }

            @Override
            public void onError(int errorCode) {
                RunLog.i(TAG, "image label onError");
                callback.onError(errorCode);
            }
        });
    }

    /**
     * Gets labelId List.
     *
     * @param sbLabelIdList buffer receiving the label ids
     * @return the result
     */
    public int queryLabelIdList(StringBuffer sbLabelIdList) {
        RunLog.i(TAG, "start process image label queryLabelIdList");
        if (sbLabelIdList == null) {
            RunLog.e(TAG, "labelResult is null  ");
            return 200;
        }
        if (mImageLabel == null) {
            RunLog.e(TAG, IMAGE_LABEL_CLIENT_IS_NULL);
            return 521;
        }
        long startTime = System.currentTimeMillis();
        if (!mIsConnect) {
            try {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        // Returns the engine's code without checking prepareState, so a call that times out before
        // connect still reaches the engine.
        return mImageLabel.queryLabelIdList(sbLabelIdList,null);
    }

    /**
     * Gets labelId List.
     *
     * @param callback result callback
     */
    public void queryLabelIdList(VisionCallback<String> callback) {
        RunLog.i(TAG, "start process image label queryLabelIdList");
        if (callback == null) {
            RunLog.e(TAG, CALLBACK_IS_NULL);
            return;
        }
        if (mImageLabel == null) {
            RunLog.e(TAG, IMAGE_LABEL_CLIENT_IS_NULL);
            callback.onError(521);
            return;
        }
        if (!mIsConnect) {
            try {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        // Wrapped like the other string queries, so an empty id list reaches the caller as
        // onError(-1), not as an empty result.
        mImageLabel.queryLabelIdList(null, new VisionCallback<String>() {
            @Override
            public void onResult(String result) {
                RunLog.i(TAG, "image label detect onResult");
                if (null == result || TextUtils.isEmpty(result)) {
                    callback.onError(PREPARE_ERROR_CODE);
                    return;
                }
                callback.onResult(result);
            }

            @Override
            public void onError(int errorCode) {
                RunLog.i(TAG, "image label detect onError");
                callback.onError(errorCode);
            }
        });
    }

    /**
     * Detect.
     *
     * @param visionImage the vision image
     * @param callback result callback
     */
    public void detect(VisionImage visionImage, VisionCallback<LabelResult> callback) {
        RunLog.i(TAG, "start process image label detect");
        // The null checks run in order (callback, image, engine), so a null image with a missing
        // engine reports 200, not 521.
        if (callback == null) {
            RunLog.e(TAG, CALLBACK_IS_NULL);
            return;
        }
        if (visionImage == null) {
            RunLog.e(TAG, "visionImage is null  ");
            callback.onError(200);
            return;
        }
        if (mImageLabel == null) {
            RunLog.e(TAG, IMAGE_LABEL_CLIENT_IS_NULL);
            callback.onError(521);
            return;
        }
        if (!mIsConnect) {
            try {
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, AWAIT_FAILED);
            }
        }
        // Unlike the synchronous detect, a prepare state other than 0, including -1 after a
        // timed-out wait, is reported as 521 rather than the stored value.
        if (prepareState != 0) {
            RunLog.e(TAG, PREPARE_FAILED);
            callback.onError(521);
            return;
        }
        // No wrapper is used here, so the engine delivers results and errors straight to the
        // caller's callback, and a null result is not turned into an error.
        mImageLabel.detect(visionImage, null, callback);
    }

    /**
     * Get availability int.
     *
     * @return the int
     */
    @Deprecated
    public int getAvailability() {
        // Does not wait on the latch, so a call made before the connect callback returns 500 even
        // if the bind later succeeds.
        if (mImageLabel == null) {
            RunLog.e(TAG, "ImageLabel is null");
            return 500;
        }
        if (!mIsConnect) {
            RunLog.e(TAG, "ImageLabel bind service fail!!!");
            return 500;
        }
        if (null != mImageLabel) {
            return mImageLabel.getAvailability();
        }
        return 500;
    }

    /**
     * Gets availability.
     *
     * @param context  the context
     * @return the availability
     */
    public static int getAvailability(Context context) {
        // Needs no instance or connection. The numeric argument is passed to ImageLabel unchanged.
        return ImageLabel.getAvailability(context, 137218);
    }

    /**
     * Release image label engine.
     *
     * @return the release result
     */
    public int close() {
        RunLog.i(TAG, "start release image label engine");
        // Releases any thread waiting on the latch before tearing down, so those threads stop
        // waiting.
        latch.countDown();
        // With the flag cleared and mImageLabel set to null below, later calls return early at
        // their engine null check instead of waiting.
        mIsConnect = false;
        int ret = 0;
        if (mImageLabel != null) {
            // The method returns the engine's release code, or 0 when there was no engine, as on a
            // second close.
            ret = mImageLabel.release();
            mImageLabel = null;
        }
        if (mVisionClient != null) {
            // mVisionClient is not set to null, so calling close again calls destroy again.
            mVisionClient.destroy();
        }
        return ret;
    }

    /**
     * initialization image label
     *
     * @param context  the context
     * @param configuration  image label configuration
     * @param callback prepare callback
     * @return the initialization result
     */
    int init(Context context, ImageLabelConfiguration configuration, IVisionPrepareCallback callback) {
        RunLog.i(TAG, "init image label, the aar version is " + VERSION);
        // A null context returns 200 before any field is set, and no bind is attempted.
        if (context == null) {
            RunLog.e(TAG, "context is null");
            return 200;
        }
        mContext = context;
        mConfiguration = configuration;
        mPrepareCallback = callback;
        // The connect callback reads mImageLabel and mPrepareCallback, so both are assigned before
        // the bind starts.
        mVisionClient = new VisionClient();
        if (mConfiguration == null) {
            mImageLabel = new ImageLabel(mContext);
        } else {
            mImageLabel = new ImageLabel(mContext, mConfiguration);
        }
        boolean isBindSuccess = mVisionClient.init(context, mVisionServiceCallback);
        // Only the outcome of the bind request is reported here; the connection and the prepare
        // result arrive later through mVisionServiceCallback.
        int result = isBindSuccess ? 0 : 521;
        RunLog.i(TAG, "bind service result code = " + result);
        return result;
    }
}
