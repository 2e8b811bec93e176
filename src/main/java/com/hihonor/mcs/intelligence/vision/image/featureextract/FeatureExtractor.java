/*
 * Wraps a bound vision service and a lazily created FeatureExtractImpl engine behind checked entry
 * points for image features, text features, feature fine-tuning and image-text semantic checks.
 * getClient builds the instance and runs init, which binds the service through VisionClient and
 * creates the engine. The connection callback sets mIsConnected, releases the latch, creates the
 * engine if needed and prepares it. Every public operation first checks its arguments, then calls
 * checkDetectCondition, which rebinds and waits briefly while the service is down, and then
 * delegates to the engine with or without a callback. Errors use 200 for bad input, 521 when no
 * engine exists and 500 when no connection arrives in time.
 */
package com.hihonor.mcs.intelligence.vision.image.featureextract;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.ConnectionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.common.VisionResultException;
import com.hihonor.aipluginengine.vision.internal.VisionClient;
import com.hihonor.mcs.intelligence.vision.VisionImage;
import com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.vision.data.TextFeatureVector;
import com.hihonor.mcs.intelligence.vision.data.VisionResult;
import com.hihonor.mcs.intelligence.vision.image.config.FeatureExtractConfiguration;
import com.hihonor.mcs.intelligence.vision.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/*
 * Feature Extractor, provide predict to extract image/text feature
 */
public class FeatureExtractor {
    private static final String TAG = "FeatureExtractor";

    private static final String VERSION = "1.0.0.0";

    /**
     * Milliseconds that checkDetectCondition blocks on the latch while waiting for a reconnection.
     */
    private static final int WAIT_TIME = 300;

    private Context mContext;

    private VisionClient mVisionClient;

    /**
     * Released by either connection callback; initVisionClient swaps in a fresh latch before each
     * bind, so a countdown from an earlier connection cannot satisfy a later wait.
     */
    private CountDownLatch mCountDownLatch = new CountDownLatch(1);

    /**
     * Volatile because the service callbacks write it and caller threads read it in
     * checkDetectCondition.
     */
    private volatile boolean mIsConnected = false;

    private final Object lock = new Object();

    private FeatureExtractConfiguration mConfiguration;

    /**
     * Volatile so the double-checked creation in initMatchDetect publishes a fully built engine to
     * other threads.
     */
    private volatile FeatureExtractImpl mMatchDetect;

    private final ConnectionCallback mVisionServiceCallback = new ConnectionCallback() {
        @Override
        public void onServiceConnect() {
            RunLog.i(TAG, "connect success");
            mIsConnected = true;
            if (mCountDownLatch != null) {
                mCountDownLatch.countDown();
            }
            // 待建立连接之后再初始化
            initMatchDetect();
            // Prepare runs on every connect, including reconnections started by
            // checkDetectCondition after a disconnect released the engine.
            if (mMatchDetect != null) {
                RunLog.i(TAG, "connect success2");
                mMatchDetect.prepare();
            }
        }

        @Override
        public void onServiceDisconnect() {
            mIsConnected = false;
            // Counting down on disconnect too wakes a caller blocked in checkDetectCondition at
            // once; it then sees mIsConnected false and gets 500.
            if (mCountDownLatch != null) {
                mCountDownLatch.countDown();
            }
            if (mMatchDetect != null) {
                // The engine is released but its reference is kept, so checkDetectCondition later
                // rebinds instead of returning 521, and the next onServiceConnect prepares the
                // same engine again.
                mMatchDetect.release();
            }
            RunLog.i(TAG, "onServiceDisconnect");
        }
    };

    /**
     * Private so instances exist only through getClient, which always runs init first.
     */
    private FeatureExtractor() {
    }

    /**
     * getClient
     *
     * @param context context
     * @return FeatureExtractor
     * @throws VisionResultException get engine exception
     */
    public static FeatureExtractor getClient(Context context) throws VisionResultException {
        return getClient(context, null);
    }

    /**
     * getClient
     *
     * @param context       context
     * @param configuration FeatureExtractConfiguration
     * @return FeatureExtractor
     * @throws VisionResultException get engine exception
     */
    public static FeatureExtractor getClient(Context context,
            FeatureExtractConfiguration configuration) throws VisionResultException {
        FeatureExtractor featureExtractor = new FeatureExtractor();
        int result = featureExtractor.init(context, configuration);
        // Any nonzero init code becomes an exception: 200 for a null context, 521 when binding
        // fails.
        if (result != 0) {
            throw new VisionResultException("text detect init error code is " + result);
        }
        return featureExtractor;
    }

    /**
     * 初始化
     * 1.绑定服务
     * 2.初始化特征提取引擎
     *
     * @param context       context
     * @param configuration FeatureExtractConfiguration
     * @return init resultCode
     */
    private int init(Context context, FeatureExtractConfiguration configuration) {
        RunLog.i(TAG, "init text detect, the aar version is " + VERSION + " currentThread: "
                + Thread.currentThread());
        if (context == null) {
            RunLog.e(TAG, "context is null");
            return 200;
        }
        // Only the application context is kept, so the client holds no reference to a
        // shorter-lived context.
        mContext = context.getApplicationContext();
        this.mConfiguration = configuration;
        int code;
        // The engine is created right after a successful bind request, without waiting for
        // onServiceConnect; the callback's own initMatchDetect then finds it set and does nothing.
        // A 0 code therefore does not mean the service is connected yet, and the first operation
        // may wait in checkDetectCondition.
        if (initVisionClient()) {
            code = 0;
            initMatchDetect();
        } else {
            code = 521;
        }
        RunLog.i(TAG, "bind service result code = " + code);
        return code;
    }

    private void initMatchDetect() {
        // 确保未初始化引擎
        if (mMatchDetect == null) {
            synchronized (lock) {
                // 双重验证，防止引擎多次初始化
                if (mMatchDetect == null) {
                    // Without a configuration the engine's default constructor is used.
                    if (mConfiguration == null) {
                        mMatchDetect = new FeatureExtractImpl();
                    } else {
                        mMatchDetect = new FeatureExtractImpl(mConfiguration);
                    }
                }
            }
        }
    }

    private boolean initVisionClient() {
        if (mVisionClient == null) {
            mVisionClient = new VisionClient();
        }
        mCountDownLatch = new CountDownLatch(1);
        // The boolean from VisionClient.init is what init turns into 0 or 521.
        return mVisionClient.init(mContext, mVisionServiceCallback);
    }

    public int getModelVersion() {
        // Any failed condition is reported as -1 here, not as the condition's error code.
        int resultCode = checkDetectCondition(null);
        if (resultCode != 0) {
            return -1;
        }
        return mMatchDetect.getModelVersion();
    }

    /**
     * 图片特征提取
     *
     * @param visionImage 待提取特征的图片
     * @return 返回图片的特征码
     */
    public VisionResult<ImageFeatureVector> imageFeatureExtract(VisionImage visionImage) {
        VisionResult<ImageFeatureVector> visionResult = new VisionResult<ImageFeatureVector>();
        // A null image or a bitmap that BitmapUtils rejects gives code 200 before the connection
        // is checked.
        if ((visionImage == null) || !BitmapUtils.checkImageValid(visionImage.getBitmap())) {
            RunLog.e(TAG, "image encode param is error");
            visionResult.setResultCode(200);
            return visionResult;
        }
        int resultCode = checkDetectCondition(null);
        if (resultCode != 0) {
            visionResult.setResultCode(resultCode);
            return visionResult;
        }
        // Passing null as the callback makes this call return the engine's result directly.
        return mMatchDetect.imageFeatureExtract(visionImage, null);
    }

    /**
     * 图片特征提取
     *
     * @param visionImage    待提取特征的图片
     * @param visionCallback 回调函数
     */
    public void imageFeatureExtract(VisionImage visionImage, VisionCallback<VisionResult<ImageFeatureVector>> visionCallback) {
        // Without a callback there is no way to report errors, so the call only logs and returns.
        if (visionCallback == null) {
            RunLog.e(TAG, "image encode visionCallback is error");
            return;
        }
        if ((visionImage == null) || !BitmapUtils.checkImageValid(visionImage.getBitmap())) {
            RunLog.e(TAG, "image encode param is error");
            visionCallback.onError(200);
            return;
        }
        int resultCode = checkDetectCondition(null);
        if (resultCode != 0) {
            visionCallback.onError(resultCode);
            return;
        }
        mMatchDetect.imageFeatureExtract(visionImage, visionCallback);
    }

    /**
     * 文本特征提取
     *
     * @param inputText 待提取特征的文本
     * @return 返回文本的特征码
     */
    public VisionResult<TextFeatureVector> textFeatureExtract(String inputText) {
        VisionResult<TextFeatureVector> visionResult = new VisionResult<TextFeatureVector>();
        // TextUtils.isEmpty rejects both null and the empty string with code 200.
        if (TextUtils.isEmpty(inputText)) {
            RunLog.e(TAG, "text encode param is error");
            visionResult.setResultCode(200);
            return visionResult;
        }
        int resultCode = checkDetectCondition(null);
        if (resultCode != 0) {
            visionResult.setResultCode(resultCode);
            return visionResult;
        }
        return mMatchDetect.textFeatureExtract(inputText, null);
    }

    /**
     * 文本特征提取
     *
     * @param inputText      待提取特征的文本
     * @param visionCallback 回调函数
     */
    public void textFeatureExtract(String inputText, VisionCallback<VisionResult<TextFeatureVector>> visionCallback) {
        if (visionCallback == null) {
            RunLog.e(TAG, "text encode param visionCallback is error");
            return;
        }
        if (TextUtils.isEmpty(inputText)) {
            RunLog.e(TAG, "text encode param is error");
            visionCallback.onError(200);
            return;
        }
        int resultCode = checkDetectCondition(null);
        if (resultCode != 0) {
            visionCallback.onError(resultCode);
            return;
        }
        mMatchDetect.textFeatureExtract(inputText, visionCallback);
    }

    /**
     * fineTuning ImageFeatureVector
     *
     * @param imageFeatures 图片特征列表
     * @return VisionResult<List < ImageFeatureVector>>
     */
    public VisionResult<List<ImageFeatureVector>> updateImageFeature(ArrayList<ImageFeatureVector> imageFeatures) {
        // A null or empty list yields code 200 with null data.
        if (imageFeatures == null || imageFeatures.isEmpty()) {
            return new VisionResult<List<ImageFeatureVector>>(200, null);
        }
        int resultCode = checkDetectCondition(null);
        if (resultCode != 0) {
            VisionResult<List<ImageFeatureVector>> errResult = new VisionResult<>();
            errResult.setResultCode(resultCode);
            return errResult;
        }

        return mMatchDetect.updateImageFeatureFineTuning(imageFeatures, null);
    }

    /**
     * fineTuning ImageFeatureVector
     *
     * @param imageFeatures 图片特征列表
     * @param visionCallback 回调函数
     */
    public void updateImageFeature(ArrayList<ImageFeatureVector> imageFeatures,
            VisionCallback<VisionResult<List<ImageFeatureVector>>> visionCallback) {
        if (visionCallback == null) {
            RunLog.e(TAG, "get image feature fineTuning callback is null");
            return;
        }

        if (imageFeatures == null || imageFeatures.isEmpty()) {
            visionCallback.onError(200);
            return;
        }
        int resultCode = checkDetectCondition(null);
        if (resultCode != 0) {
            visionCallback.onError(resultCode);
            return;
        }
        mMatchDetect.updateImageFeatureFineTuning(imageFeatures, visionCallback);
    }

    /**
     * Every caller here passes null, so failures are reported only through the return value.
     * Example: engine exists but the service is down, so it rebinds and waits up to 300 ms; if
     * onServiceConnect fires in time the result is 0, otherwise 500.
     */
    private int checkDetectCondition(VisionCallback visionCallback) {
        int resultCode = 0;
        if (mIsConnected) {
            return resultCode;
        }
        // No engine means init never bound successfully, so no reconnection is tried.
        if (mMatchDetect == null) {
            // 引擎未初始化
            return 521;
        }
        // 引擎已初始化，但是service未连接上
        initVisionClient();
        if (!mIsConnected) {
            RunLog.i(TAG, "Service connecting");
            try {
                // 等待建立连接
                mCountDownLatch.await(WAIT_TIME, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, "interrupted exception");
            }
        }
        if (!mIsConnected) {
            resultCode = 500;
            if (visionCallback != null) {
                visionCallback.onError(resultCode);
            }
        }
        return resultCode;
    }

    /**
     * 用户主动释放资源调用
     *
     * @return 资源回收结果
     */
    public int close() {
        RunLog.i(TAG, "release ocr engine");
        int code = 0;
        // 释放引擎
        if (mMatchDetect != null) {
            // The engine's release code is returned; it stays 0 when no engine was created.
            code = mMatchDetect.release();
        }
        // 释放 service
        if (mVisionClient != null) {
            mVisionClient.destroy();
            // Clearing the reference makes a later initVisionClient, reached through
            // checkDetectCondition, build a new VisionClient.
            mVisionClient = null;
        }
        return code;
    }

    /**
     * 获取当前能力的可用状态
     *
     * @param context 必传参数，用于初始化
     * @return 0 代表可用，其他为错误码
     */
    public static int getAvailability(Context context) {
        int availabilityCode;
        try {
            // Static, so availability can be queried without binding a service or creating an
            // instance.
            availabilityCode = VisionDetectBase
                    .getAvailability(context, 133128);
        } catch (NoSuchMethodError exception) {
            availabilityCode = new FeatureExtractImpl().getAvailabilityByConfig(context);
        }
        return availabilityCode;
    }

    /**
     * 获取引擎版本
     *
     * @return 返回当前引擎版本信息
     */
    public String getPluginEngineVersionInfo() {
        // Returns an empty string when no engine exists; the connection is not checked here.
        if (mMatchDetect == null) {
            return "";
        }
        return mMatchDetect.getPluginEngineVersionInfo();
    }

    /**
     * verifySemantics
     *
     * @param imageFeatureVector 图像特征
     * @param textFeatureVector  文本特征
     * @param category           类别
     * @param detectResultMap    检测结果集
     * @return VisionResult<List < Pair < Float, Float>>>
     */
    public VisionResult<List<Pair<Float, Float>>> verifySemantics(ArrayList<ImageFeatureVector> imageFeatureVector,
            TextFeatureVector textFeatureVector, String category, Map<String, Object> detectResultMap) {
        // Image features must be a non-empty list and the text feature must be present; otherwise
        // code 200.
        if (imageFeatureVector == null || imageFeatureVector.isEmpty() || textFeatureVector == null) {
            VisionResult<List<Pair<Float, Float>>> errResult = new VisionResult<>();
            errResult.setResultCode(200);
            return errResult;
        }

        // The category must be non-empty and the result map present, again code 200.
        if (TextUtils.isEmpty(category) || detectResultMap == null) {
            VisionResult<List<Pair<Float, Float>>> errResult = new VisionResult<>();
            errResult.setResultCode(200);
            return errResult;
        }

        int resultCode = checkDetectCondition(null);
        if (resultCode != 0) {
            VisionResult<List<Pair<Float, Float>>> errResult = new VisionResult<>();
            errResult.setResultCode(resultCode);
            return errResult;
        }

        return mMatchDetect.verifySemantics(imageFeatureVector, textFeatureVector,
                category, detectResultMap, null);
    }

    /**
     * verifySemantics
     *
     * @param imageFeatureVector 图像特征
     * @param textFeatureVector  文本特征
     * @param category           类别
     * @param detectResultMap    检测结果集
     * @param visionCallback     回调函数
     */
    public void verifySemantics(ArrayList<ImageFeatureVector> imageFeatureVector, TextFeatureVector textFeatureVector,
            String category, Map<String, Object> detectResultMap,
            VisionCallback<VisionResult<List<Pair<Float, Float>>>> visionCallback) {
        // Same checks as the synchronous overload, but errors go to the callback; a missing
        // callback is only logged.
        if (visionCallback == null) {
            RunLog.e(TAG, "verify text to image callback is null");
            return;
        }

        if (imageFeatureVector == null || imageFeatureVector.isEmpty() || textFeatureVector == null) {
            visionCallback.onError(200);
            return;
        }

        if (TextUtils.isEmpty(category) || detectResultMap == null) {
            visionCallback.onError(200);
            return;
        }

        int resultCode = checkDetectCondition(null);
        if (resultCode != 0) {
            visionCallback.onError(resultCode);
            return;
        }

        mMatchDetect.verifySemantics(imageFeatureVector, textFeatureVector,
                category, detectResultMap, visionCallback);
    }
}
