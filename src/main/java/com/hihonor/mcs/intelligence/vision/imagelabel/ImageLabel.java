/*
 * Runs image labelling and label-list queries through the vision engine machinery inherited from
 * VisionDetectBase. detect validates the image and builds an input Bundle: raw frame bytes, a file
 * descriptor for large raw frames, or an ARGB_8888 bitmap. It pushes the current configuration to
 * the engine, through mEngine or mReflect depending on process mode, then passes the bundle and a
 * callback stub to getResult. The three query methods share query, which sends an integer type
 * under "key_label_detect_func" and reads back a JSON string under a key chosen per query.
 * Synchronous calls let the stubs fill local holders and signal the VisionParam lock, then copy
 * them into the caller's output; asynchronous calls deliver straight to the VisionCallback.
 */
package com.hihonor.mcs.intelligence.vision.imagelabel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.InputImage;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.mcs.intelligence.vision.VisionImage;
import com.hihonor.mcs.intelligence.vision.VisionImageMetadata;
import com.hihonor.mcs.intelligence.vision.imagelabel.bean.LabelDetectInfo;
import com.hihonor.mcs.intelligence.vision.imagelabel.bean.LabelResult;
import com.hihonor.mcs.intelligence.vision.imagelabel.config.ImageLabelConfiguration;
import com.hihonor.mcs.intelligence.vision.utils.BundleParamsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 图像标签类，完成图像标签功能
 *
 */
public class ImageLabel extends VisionDetectBase {
    private static final String TAG = "ImageLabel";

    /**
     * Code written into the result holder when the engine's reply bundle is null or cannot be
     * turned into a LabelResult.
     */
    private static final int DETECTOR_INPUT_ILLEGAL = -1;

    /**
     * Longest allowed side in pixels, checked in detectPrepare only for images that carry a bitmap
     * rather than a byte array.
     */
    private static final int MAX_LENGTH = 9000;

    /**
     * Timeout in milliseconds wrapped into the VisionParam for detect; query uses a VisionParam
     * built with its no-argument constructor instead.
     */
    private static final int MAX_DETECT_TIME = 10000;

    /**
     * Query type sent for the label ID list; the name list uses 1.
     */
    private static final int INT_TWO = 2;

    /**
     * Query type sent for the category list.
     */
    private static final int INT_THREE = 3;

    /*传输大图最大宽高*/
    private static final int MAX_BYTE_SIZE = 640 * 480;

    /**
     * Used only to create the ParcelFileDescriptor that carries raw frames larger than
     * MAX_BYTE_SIZE.
     */
    private Context mContext;

    /**
     * Supplies the engine type, process mode, returnFeatures flag and the param Bundle pushed to
     * the engine; if it is null, detect and query fail with 200 in their prepare steps.
     */
    private ImageLabelConfiguration mLabelConfiguration;

    ImageLabel(Context context) {
        // With no configuration given, the Builder's defaults are used.
        this.mLabelConfiguration = new ImageLabelConfiguration.Builder().build();
        this.mContext = context;
    }

    ImageLabel(Context context, ImageLabelConfiguration configuration) {
        this.mLabelConfiguration = configuration;
        this.mContext = context;
    }

    @Override
    protected int getAPIID() {
        // Fixed API identifier handed to the base class.
        return 137217;
    }

    @Override
    protected int getEngineType() {
        // Follows the configuration's detect type, so replacing the configuration also changes the
        // engine type reported to the base class.
        return mLabelConfiguration.getDetectType();
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mLabelConfiguration;
    }

    /**
     * 设置图像标签识别的item配置信息
     *
     */
    public void setConfiguration(ImageLabelConfiguration labelConfiguration) {
        // Takes effect on the next detect or query; a null value is not rejected here but makes
        // the later prepare step return 200.
        this.mLabelConfiguration = labelConfiguration;
    }

    /**
     * 查询标签名称列表
     *
     */
    public int queryLabelNameList(final StringBuffer strBuffer, final VisionCallback<String> callback) {
        // Sends type 1 and reads the reply under "label_detect_query_name_list"; the string lands
        // in strBuffer for a blocking call or goes to callback otherwise.
        return query(strBuffer, callback, "key_label_detect_func",
            "label_detect_query_name_list", 1);
    }

    /**
     * 查询标签名ID列表
     *
     */
    public int queryLabelIdList(final StringBuffer strBuffer, final VisionCallback<String> callback) {
        return query(strBuffer, callback, "key_label_detect_func",
            "label_detect_query_id_list", INT_TWO);
    }

    /**
     * 查询标签分类名列表
     *
     */
    public int queryCategoryList(final StringBuffer strBuffer, final VisionCallback<String> callback) {
        return query(strBuffer, callback, "key_label_detect_func",
            "label_category_query_list", INT_THREE);
    }

    /**
     * 图像标签检测
     *
     */
    public int detect(VisionImage image, LabelResult labelResult, VisionCallback<LabelResult> callback) {
        // Returns 200 when both outputs are null or the input is rejected, 500 in blocking mode
        // when the engine handle for the process mode is missing, a nonzero code from getResult or
        // from the engine callback, and 0 on success.
        RunLog.i(TAG, "label detect start");
        if (labelResult == null && callback == null) {
            return 200;
        }
        // A non-null callback always selects asynchronous mode, even if labelResult is also
        // supplied.
        boolean isAsync = (callback != null);
        int result = detectPrepare(image, callback, isAsync);
        if (result != 0) {
            return result;
        }
        RunLog.i(TAG, "detect prepare result code = " + result);

        final LabelResult asyncLabelResult = new LabelResult();
        // A one-element array lets the anonymous callback report a code back, since captured
        // locals must be effectively final.
        final int[] callBackResultCode = new int[1];
        final VisionParam visionParam = new VisionParam(MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
        // The stub fills asyncLabelResult and callBackResultCode, which the blocking path reads
        // after getResult returns.
        IAIPluginVisionCallback callBack = getVisionCallback(isAsync, asyncLabelResult, callback, visionParam, callBackResultCode);

        Bundle inputBundle = getDetectBundle(image);
        // Mode 1 pushes the config through mEngine's remote setConfiguration, logging and ignoring
        // RemoteException; every other mode invokes setConfiguration on mReflect with the same
        // param Bundle.
        if (mLabelConfiguration.getProcessMode() == 1) {
            if (mEngine == null) {
                RunLog.e(TAG, "mEngine is null.");
                if (!isAsync) {
                    return 500;
                }
                callback.onError(500);
            } else {
                try {
                    mEngine.setConfiguration(mLabelConfiguration.getParam());
                } catch (RemoteException ex) {
                    RunLog.i(TAG, "remote exception: " + ex.getMessage());
                }
            }
        } else {
            //MODE_IN
            if (mReflect == null) {
                RunLog.e(TAG, "mReflect is null.");
                if (!isAsync) {
                    return 500;
                }
                callback.onError(500);
            } else {
                try {
                    mReflect.call("setConfiguration", Bundle.class).invoke(getConfiguration().getParam());
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    RunLog.e(TAG, "Failed to prepare in MODE_IN mode, error: " + e.getLocalizedMessage());
                }
            }
        }

        // Hands the bundle, stub and VisionParam, whose lock and condition the stub signals, to
        // the base class for the current process mode.
        result = getResult(isAsync, mLabelConfiguration.getProcessMode(), inputBundle, callBack, visionParam);
        if (result != 0) {
            return result;
        }
        // Set by the stub's onError or when the reply could not be parsed.
        if (callBackResultCode[0] != 0) {
            return callBackResultCode[0];
        }
        if (labelResult == null) {
            RunLog.e(TAG, "labelResult is null");
            return callBackResultCode[0];
        }
        // Copies the parsed result into the caller's object, so the caller's reference stays
        // valid.
        labelResult.setLabelResult(asyncLabelResult);
        RunLog.i(TAG, "asyncResult detect success");
        return 0;
    }

    private int query(final StringBuffer strBuffer,
                      final VisionCallback<String> callback,
                      String key,
                      String bundleKey,
                      int type) {
        // Any missing key, a type of -1, or no way to return a result is rejected with 200 before
        // the engine is touched.
        if (key == null || TextUtils.isEmpty(key) || bundleKey == null || TextUtils.isEmpty(bundleKey)) {
            return 200;
        }
        if (type == -1) {
            return 200;
        }
        if (strBuffer == null && callback == null) {
            return 200;
        }
        boolean isAsync = (callback != null);
        // Unlike detectPrepare, this step also calls prepare(), so a query can start the engine.
        int result = queryPrepare(callback, isAsync);
        if (result != 0) {
            return result;
        }
        RunLog.d(TAG, "query prepare result code = " + result);

        final int[] callBackResultCode = new int[1];
        // Filled by the stub through setJsonStringResult and copied into strBuffer only after
        // success, so strBuffer keeps its old contents on any failure.
        StringBuffer asyncLabelResult = new StringBuffer();
        final VisionParam param = new VisionParam();
        LabelInfoCallBackParam callBackParam = new LabelInfoCallBackParam();
        callBackParam.setParam(param).setAsync(isAsync).setAsyncLabelResult(asyncLabelResult)
            .setCallBackResultCode(callBackResultCode).setBundleKey(bundleKey).setVisionLabelCallback(callback);
        IAIPluginVisionCallback callBack = getQueryCallback(callBackParam);

        Bundle queryBundle = getQueryBundle(key, type);
        result = getResult(isAsync, mLabelConfiguration.getProcessMode(), queryBundle, callBack, param);
        if (result != 0) {
            return result;
        }
        if (callBackResultCode[0] != 0) {
            return callBackResultCode[0];
        }

        if (strBuffer == null) {
            RunLog.e(TAG, "labelResult is null");
            return callBackResultCode[0];
        }

        if (strBuffer != null) {
            // Clearing first makes the reply replace, not append to, whatever the caller's buffer
            // held.
            strBuffer.delete(0, strBuffer.length());
            strBuffer.append(asyncLabelResult.toString());
        }
        return 0;
    }

    private Bundle getQueryBundle(String key, int type) {
        // For example, queryCategoryList produces a bundle holding 3 under
        // "key_label_detect_func".
        Bundle bundle = new Bundle();
        bundle.putInt(key, type);
        return bundle;
    }

    /**
     * Only validates and does not start the engine. Images with a non-empty byte array pass
     * without size checks; bitmap images must get 210 back from checkInputImage and have no side
     * over 9000, so 9001×100 is rejected with 200.
     */
    private int detectPrepare(VisionImage image,
                              VisionCallback<LabelResult> callback, boolean isAsync) {
        if (image == null || mLabelConfiguration == null) {
            if (isAsync) {
                callback.onError(200);
            }
            return 200;
        }
        if (image.getByteArray() == null || image.getByteArray().length <= 0) {
            // Any code other than 210 marks the image illegal.
            boolean isImageIllegal = checkInputImage(getInputImage(image), false) != 210;
            RunLog.i(TAG, "detectPrepare, isImageIllegal: " + isImageIllegal);
            if (isImageIllegal) {
                if (isAsync) {
                    callback.onError(200);
                }
                return 200;
            }

            Bitmap bitmap = image.getBitmap();
            if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > MAX_LENGTH) {
                RunLog.e(TAG, "bitmap size is too large,need max length <= " + MAX_LENGTH);
                if (isAsync) {
                    callback.onError(200);
                }
                return 200;
            }
        }
        return 0;
    }

    private int queryPrepare(
        VisionCallback<String> callback,
        boolean isAsync) {
        // In asynchronous mode every failure is reported both to the callback and through the
        // return value.
        if (mLabelConfiguration == null) {
            if (isAsync) {
                callback.onError(200);
            }
            return 200;
        }
        // A nonzero status from prepare() is passed through unchanged rather than mapped to 200.
        int result = prepare();
        if (result != 0) {
            if (isAsync) {
                RunLog.e(TAG, "Image label queryPrepare can't start engine, try restart app, status " + result);
                callback.onError(result);
            }
            return result;
        }
        return 0;
    }

    /**
     * Builds the detect stub. The reply arrives under "label_detect" either as a JSON string, when
     * the configuration asks for features, or as a nested Bundle; both are copied into
     * asyncLabelResult.
     */
    private IAIPluginVisionCallback getVisionCallback(boolean isAsync, LabelResult asyncLabelResult,
                                                      VisionCallback<LabelResult> visionCallback, VisionParam visionParam,
                                                      int[] callBackResultCode) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                RunLog.i(TAG, "getVisionCallback on result");
                if (bundle != null) {
                    if (mLabelConfiguration.isReturnFeatures()) {
                        String jsonString = bundle.getString("label_detect");
                        if (jsonString == null || TextUtils.isEmpty(jsonString)) {
                            RunLog.e(TAG, "get jsonString IntegerArrayList from bundle failed!");
                            callBackResultCode[0] = DETECTOR_INPUT_ILLEGAL;
                        } else {
                            // Uses the Gson instance from the base class to map the JSON onto
                            // LabelResult.
                            LabelResult labelResult = getGson().fromJson(jsonString, LabelResult.class);
                            setDetectResult(labelResult, asyncLabelResult);
                        }
                    } else {
                        Bundle labelBundle = bundle.getBundle("label_detect");
                        LabelResult labelResult = LabelResult.fromBundle(labelBundle);
                        if (labelResult != null) {
                            setDetectResult(labelResult, asyncLabelResult);
                        } else {
                            RunLog.e(TAG, "get bundle IntegerArrayList from bundle failed!");
                            callBackResultCode[0] = DETECTOR_INPUT_ILLEGAL;
                        }
                    }
                } else {
                    callBackResultCode[0] = DETECTOR_INPUT_ILLEGAL;
                }
                // In asynchronous mode the object built by detect goes to the VisionCallback; in
                // blocking mode the caller waiting on the VisionParam is woken instead.
                if (isAsync) {
                    RunLog.i(TAG, "image label onResult");
                    if (asyncLabelResult == null) {
                        visionCallback.onError(DETECTOR_INPUT_ILLEGAL);
                    } else {
                        visionCallback.onResult(asyncLabelResult);
                    }
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }


            @Override
            public void onError(int error) throws RemoteException {
                RunLog.i(TAG, "getVisionCallback on error");
                // Records the engine error first so a blocking detect returns it once woken.
                callBackResultCode[0] = error;
                if (isAsync) {
                    visionCallback.onError(error);
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }
        };
    }

    /**
     * Each of labels, categories and image features is copied only when present and non-empty; a
     * missing part leaves that field of asyncResult as it was.
     */
    private void setDetectResult(LabelResult jsonResult, LabelResult asyncResult) {
        if (jsonResult != null && jsonResult.getLabelContent() != null && jsonResult.getLabelContent().size() > 0) {
            addLabels(jsonResult, asyncResult);
        }

        if (jsonResult != null && jsonResult.getCategories() != null && jsonResult.getCategories().size() > 0) {
            addCategories(jsonResult, asyncResult);
        }

        if (jsonResult != null && jsonResult.getImageFeature() != null && jsonResult.getImageFeature().size() > 0) {
            addImageFeature(jsonResult, asyncResult);
        }
    }

    /**
     * Builds the query stub. It reads the string stored under the query's bundle key; a null or
     * empty string leaves the shared buffer unchanged, while an asynchronous caller receives the
     * string as read, null included.
     */
    private IAIPluginVisionCallback getQueryCallback(LabelInfoCallBackParam callBackParam) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                RunLog.d(TAG, "getQueryCallback onResult");
                String jsonStringResult = bundle.getString(callBackParam.mBundleKey);
                if (jsonStringResult != null && !TextUtils.isEmpty(jsonStringResult)) {
                    callBackParam.setJsonStringResult(jsonStringResult);
                }
                if (callBackParam.mIsAsync) {
                    callBackParam.mVisionLabelCallback.onResult(jsonStringResult);
                } else {
                    signal(callBackParam.mParam.getLock(), callBackParam.mParam.getCondition());
                }
            }

            @Override
            public void onError(int error) throws RemoteException {
                RunLog.d(TAG, "getQueryCallback onError");
                // Recorded before signalling so a blocking query returns this code instead of 0.
                callBackParam.mCallBackResultCode[0] = error;
                if (callBackParam.mIsAsync) {
                    callBackParam.mVisionLabelCallback.onError(error);
                } else {
                    signal(callBackParam.mParam.getLock(), callBackParam.mParam.getCondition());
                }
            }
        };
    }

    /**
     * Copies only confidence and identification into new LabelDetectInfo objects, so any other
     * fields of the parsed entries are not carried over.
     */
    private void addLabels(LabelResult jsonResult, LabelResult asyncResult) {
        List<LabelDetectInfo> labelDetectInfos = new ArrayList<>();
        List<LabelDetectInfo> contentList = jsonResult.getLabelContent();
        for (LabelDetectInfo contentBean : contentList) {
            LabelDetectInfo info = new LabelDetectInfo();
            info.setConfidence(contentBean.getConfidence());
            info.setIdentification(contentBean.getIdentification());
            labelDetectInfos.add(info);
        }
        asyncResult.setLabelContent(labelDetectInfos);
    }

    private void addImageFeature(LabelResult jsonResult, LabelResult asyncResult) {
        // 处理图片在向量空间的向量表示信息
        List<Float> imageFeature = new ArrayList<>();
        // Copies the feature values into a new list instead of reusing the parsed one.
        for (Float feature : jsonResult.getImageFeature()) {
            imageFeature.add(feature);
        }
        asyncResult.setImageFeature(imageFeature);
    }

    /**
     * Same copy as addLabels, but from and into the categories list.
     */
    private void addCategories(LabelResult jsonResult, LabelResult asyncResult) {
        // 根据DetectLabelInfo结构重新构建一个新的内存对象存储Labels
        List<LabelDetectInfo> labelDetectInfos = new ArrayList<>();
        List<LabelDetectInfo> categories = jsonResult.getCategories();
        for (LabelDetectInfo contentBean : categories) {
            LabelDetectInfo info = new LabelDetectInfo();
            info.setConfidence(contentBean.getConfidence());
            info.setIdentification(contentBean.getIdentification());
            labelDetectInfos.add(info);
        }
        asyncResult.setCategories(labelDetectInfos);
    }

    /**
     * Raw frames are used when the byte array is non-empty and judgementFormat accepts the
     * metadata. Width, height and format are then sent, and format 17 bytes are passed through
     * nv21ToNv12. Frames over 640*480 = 307200 pixels go as a file descriptor under
     * "image_label_pfd", otherwise as bytes. For example, 1280×720 = 921600 uses the descriptor,
     * while 640×480 is not greater and sends bytes. Anything else falls back to the bitmap, and
     * with no bitmap the bundle stays empty.
     */
    private Bundle getDetectBundle(VisionImage image) {
        Bundle bundle = new Bundle();
        if (image.getByteArray() != null && image.getByteArray().length > 0) {
            if (judgementFormat(image.getMetadata())) {
                byte[] byteArray = image.getByteArray();
                if (image.getMetadata() != null) {
                    bundle.putInt("origin_width", image.getMetadata().getWidth());
                    bundle.putInt("origin_height", image.getMetadata().getHeight());
                    bundle.putInt("bitmap_format", image.getMetadata().getFormat());
                    if (image.getMetadata().getFormat() == 17) {
                        byteArray = BundleParamsUtil.nv21ToNv12(image.getByteArray());
                    }
                    // Width times height of the metadata, not the byte array length, decides the
                    // transport.
                    int pixelCount = image.getMetadata().getWidth() * image.getMetadata().getHeight();
                    if (pixelCount > MAX_BYTE_SIZE) {
                        bundle.putParcelable("image_label_pfd", BundleParamsUtil.getParcelFileDescriptor(mContext, byteArray));
                        RunLog.e(TAG, "readFileDescriptor");
                    } else {
                        RunLog.e(TAG, "putParcelable");
                        bundle.putByteArray("key_image_label_detect_yuv_byte_array", byteArray);
                    }
                    return bundle;
                }
            }
        }
        if (image.getBitmap() != null) {
            // getTargetBitmap from the base class may resize the bitmap before sending, so the
            // logged size can differ from the input.
            Bitmap bitmap = getTargetBitmap(getInputImage(image));
            RunLog.d(TAG, "target bitmap is " + bitmap.getWidth() + " * " + bitmap.getHeight());
            // Non-ARGB_8888 bitmaps are sent as a mutable ARGB_8888 copy.
            if (!Bitmap.Config.ARGB_8888.equals(bitmap.getConfig())) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            bundle.putParcelable("bitmap_input", bitmap);
            // Detect sends 0 under the same key that queries fill with 1 to 3.
            bundle.putInt("key_label_detect_func", 0);
        }
        return bundle;
    }

    private boolean judgementFormat(VisionImageMetadata metadata) {
        // Accepts only format values 17 and 1048594; null metadata means the bitmap path is used.
        if (metadata == null) {
            return false;
        }
        return metadata.getFormat() == 17 || metadata.getFormat() == 1048594;
    }

    private InputImage getInputImage(VisionImage image) {
        // Returns null for a null image; otherwise it wraps the image's bitmap.
        InputImage inputImage = null;
        if (image != null) {
            inputImage = InputImage.fromBitmap(image.getBitmap());
        }
        return inputImage;
    }

    /**
     * Holds the state shared between query and its stub, filled through chained setters; the outer
     * class reads the fields directly.
     */
    static class LabelInfoCallBackParam {
        private VisionCallback<String> mVisionLabelCallback;

        private boolean mIsAsync;

        private StringBuffer mAsyncLabelResult;

        private int[] mCallBackResultCode;

        private VisionParam mParam;

        private String mBundleKey;

        public LabelInfoCallBackParam setVisionLabelCallback(VisionCallback<String> callback) {
            this.mVisionLabelCallback = callback;
            return this;
        }

        public LabelInfoCallBackParam setAsync(boolean async) {
            this.mIsAsync = async;
            return this;
        }

        public void setJsonStringResult(String jsonString) {
            // Replaces, rather than appends to, the buffer set by setAsyncLabelResult, which must
            // be called first.
            mAsyncLabelResult.delete(0, mAsyncLabelResult.length());
            mAsyncLabelResult.append(jsonString);
        }

        public LabelInfoCallBackParam setAsyncLabelResult(StringBuffer labelResult) {
            this.mAsyncLabelResult = labelResult;
            return this;
        }

        public LabelInfoCallBackParam setParam(VisionParam param) {
            this.mParam = param;
            return this;
        }

        public LabelInfoCallBackParam setCallBackResultCode(int[] resultCode) {
            this.mCallBackResultCode = resultCode;
            return this;
        }

        public LabelInfoCallBackParam setBundleKey(String bundleKey) {
            this.mBundleKey = bundleKey;
            return this;
        }
    }
}
