/*
 * Sends image and text feature work to a plugin engine and reports the outcome in a VisionResult.
 * The supported work is encoding a bitmap or a string into a feature vector, updating a list of
 * image features, scoring stored image features against a text, and reading the model version.
 * Each operation follows the same path: a prepare step that checks the input and calls prepare(),
 * then a Bundle holding the inputs and an integer function key (0 text, 1 image, 2 image feature
 * update, 3 semantic verification), then a binder callback stub, then getResult with the
 * configuration's process mode. A non-null VisionCallback selects async delivery through that
 * callback. Without one, the stub signals the lock and condition of the VisionParam that was also
 * handed to getResult, and the method returns the VisionResult the stub filled in.
 */
package com.hihonor.mcs.intelligence.vision.image.featureextract;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.mcs.intelligence.vision.VisionImage;
import com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.vision.data.TextFeatureVector;
import com.hihonor.mcs.intelligence.vision.data.VisionResult;
import com.hihonor.mcs.intelligence.vision.image.config.FeatureExtractConfiguration;
import com.hihonor.mcs.intelligence.vision.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A result code of 0 means success; nonzero codes come from the input checks, prepare(), getResult
 * or the engine callback stub.
 */
class FeatureExtractImpl extends VisionDetectBase {
    /**
     * Reported to the base class through getAPIID.
     */
    static final int CV_IMAGE_TEXT_MATCH = 133128;

    /**
     * Returned by getModelVersion when preparation fails, the ability bundle cannot be read, or it
     * holds no version entries.
     */
    static final int ERROR_VERSION = -1;

    private static final String TAG = "FeatureExtractImpl";
    private static final int IMAGE_TEXT_MATCH_VERSION_ERROR = -10;
    /**
     * Used both as the size of the one-slot callback code array and as the function key for image
     * encoding.
     */
    private static final int INT_NUM_ONE = 1;
    /**
     * Function key for the image feature update request.
     */
    private static final int INT_NUM_TWO = 2;

    /**
     * Passed as both target dimensions to BitmapUtils.compressBitmap before an image is sent for
     * encoding.
     */
    private static final int TEXT_MATCH_BITMAP_DEFAULT_SIZE = 224;

    /**
     * Not reassigned after construction; detectPrepare rejects a null configuration with 200, so
     * passing null to the one-argument constructor makes every extract, update and verify call
     * fail with that code.
     */
    private FeatureExtractConfiguration mConfiguration;

    FeatureExtractImpl(FeatureExtractConfiguration configuration) {
        mConfiguration = configuration;
    }

    @Override
    protected int getAPIID() {
        return CV_IMAGE_TEXT_MATCH;
    }

    @Override
    protected int getEngineType() {
        return 131079;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mConfiguration;
    }

    /**
     * Builds a configuration with only the process mode set to 1; every operation passes that mode
     * to getResult.
     */
    FeatureExtractImpl() {
        mConfiguration = new FeatureExtractConfiguration.Builder()
                .setProcessMode(1)
                .build();
    }

    /**
     * Delegates to the base class; getModelVersion and detectPrepare call it before each engine
     * request.
     */
    @Override
    public int prepare() {
        return super.prepare();
    }

    /**
     * Encodes one image into an ImageFeatureVector. A failing prepare step returns at once with
     * its code. Otherwise a nonzero getResult status is used, then a nonzero code recorded by the
     * stub, and failing both the code the stub set on the result stands, 0 on success.
     */
    VisionResult<ImageFeatureVector> imageFeatureExtract(VisionImage image,
            VisionCallback<VisionResult<ImageFeatureVector>> callback) {
        VisionResult<ImageFeatureVector> featureVectorVisionResult = new VisionResult<>();
        boolean asyncFlag = (callback != null);
        // A null or recycled bitmap fails with 200 before the engine is touched; in async mode the
        // callback has already been told of the failure.
        int statusCode = imageDetectPrepare(image, callback, asyncFlag);
        if (statusCode != 0) {
            featureVectorVisionResult.setResultCode(statusCode);
            return featureVectorVisionResult;
        }
        RunLog.d(TAG, String.format(Locale.ENGLISH, "image Encode prepare result code"
                + ": %d", statusCode));
        VisionParam visionParam = new VisionParam();
        // Input holds the bitmap compressed with 224 as width and height, plus function key 1.
        Bundle imageInputBundle = getImageEncodeBundle(image);
        // Holds the result code reported by the engine callback
        int[] callBackResultCodes = new int[INT_NUM_ONE];
        // An array is used because the anonymous stub may only capture effectively final locals;
        // the stub writes slot 0 and this method reads it after getResult returns.
        IAIPluginVisionCallback imageVisionCallback =
                getImageVisionCallback(asyncFlag, featureVectorVisionResult, callback,
                        visionParam, callBackResultCodes);
        statusCode = getResult(asyncFlag, mConfiguration.getProcessMode(),
                imageInputBundle, imageVisionCallback, visionParam);
        // A nonzero getResult status overrides the callback code; only when getResult returned 0
        // is the callback's code copied in, e.g. getResult 0 and callback 101 gives result code
        // 101.
        if (statusCode != 0) {
            featureVectorVisionResult.setResultCode(statusCode);
        } else if (callBackResultCodes[0] != 0) {
            featureVectorVisionResult.setResultCode(callBackResultCodes[0]);
        }
        return featureVectorVisionResult;
    }

    /**
     * Returns the first integer of the ability bundle's version list, e.g. a list [3, 2] yields 3,
     * or -1 when prepare fails, the ability is null, or the list is missing or empty.
     */
    int getModelVersion() {
        int statusCode = prepare();
        if (statusCode != 0) {
            RunLog.i(TAG, "prepare fail");
            return ERROR_VERSION;
        }
        try {
            // Stores the ability in the inherited mAbility field; if the remote call throws, the
            // field keeps whatever it held before and the null check below decides the outcome.
            mAbility = mEngine.getAbility();
        } catch (RemoteException e) {
            RunLog.i(TAG, "remoteException");
        }

        if (mAbility == null) {
            RunLog.i(TAG, "mAbility is null");
            return ERROR_VERSION;
        }

        ArrayList<Integer> versions = mAbility.getIntegerArrayList(
                "image_text_match_ability_version_key");
        if (versions == null || versions.isEmpty()) {
            return ERROR_VERSION;
        }
        return versions.get(0);
    }

    /**
     * Encodes a non-empty string into a TextFeatureVector, with the same prepare, bundle, stub,
     * getResult and code precedence steps as imageFeatureExtract.
     */
    VisionResult<TextFeatureVector> textFeatureExtract(String text,
            VisionCallback<VisionResult<TextFeatureVector>> callback) {
        VisionResult<TextFeatureVector> visionResult = new VisionResult<>();
        boolean asyncFlag = (callback != null);
        // Null or empty text fails with 200 before prepare() is called.
        int statusCode = textDetectPrepare(text, callback, asyncFlag);
        if (statusCode != 0) {
            visionResult.setResultCode(statusCode);
            return visionResult;
        }
        RunLog.d(TAG, String.format(Locale.ENGLISH, "text Encode prepare result code: %d",
                statusCode));
        VisionParam visionParam = new VisionParam();
        // Function key 0 selects text encoding.
        Bundle textInputBundle = getTextEncodeBundle(text);
        int[] callBackResultCodes = new int[INT_NUM_ONE];
        IAIPluginVisionCallback textVisionCallback =
                getTextVisionCallback(asyncFlag, visionResult, callback, visionParam,
                        callBackResultCodes);
        statusCode = getResult(asyncFlag, mConfiguration.getProcessMode(),
                textInputBundle, textVisionCallback, visionParam);
        if (statusCode != 0) {
            visionResult.setResultCode(statusCode);
        } else if (callBackResultCodes[0] != 0) {
            visionResult.setResultCode(callBackResultCodes[0]);
        }
        return visionResult;
    }

    /**
     * Sends a list of image features to the engine and returns the list it sends back. There is no
     * callback code array here: the stub writes its code straight into imageFeatureVisionResult,
     * and getResult's status replaces it only when nonzero.
     */
    VisionResult<List<ImageFeatureVector>> updateImageFeatureFineTuning(
            ArrayList<ImageFeatureVector> inputImageFeatures,
            VisionCallback<VisionResult<List<ImageFeatureVector>>> callback) {
        VisionResult<List<ImageFeatureVector>> imageFeatureVisionResult = new VisionResult<>();
        boolean asyncFlag = (callback != null);
        // No input check beyond a non-null configuration and a successful prepare().
        int statusCode = detectPrepare(callback, asyncFlag);
        if (statusCode != 0) {
            imageFeatureVisionResult.setResultCode(statusCode);
            return imageFeatureVisionResult;
        }
        RunLog.d(TAG, String.format(Locale.ENGLISH, "get image feature fine"
                        + " tuning result code: %d",
                statusCode));
        VisionParam visionParam = new VisionParam();
        Bundle imageFeatureLastBundle = getUpdateImageFeatureInputBundle(inputImageFeatures);
        IAIPluginVisionCallback fineTuningCallback =
                getLastImageFeatureBetaVisionCallback(asyncFlag, imageFeatureVisionResult,
                        callback, visionParam);
        statusCode = getResult(asyncFlag, mConfiguration.getProcessMode(),
                imageFeatureLastBundle, fineTuningCallback, visionParam);
        if (statusCode != 0) {
            imageFeatureVisionResult.setResultCode(statusCode);
        }
        return imageFeatureVisionResult;
    }

    /**
     * Null entries are dropped, so an empty or all-null list still produces a request carrying an
     * empty list; a null list itself throws NullPointerException in the loop.
     */
    private Bundle getUpdateImageFeatureInputBundle(ArrayList<ImageFeatureVector> imageFeatures) {
        Bundle inputBundle = new Bundle();
        ArrayList<Bundle> bundleFeatures = new ArrayList<>();
        for (ImageFeatureVector imageFeature : imageFeatures) {
            if (imageFeature != null) {
                bundleFeatures.add(imageFeature.toBundle());
            }
        }
        inputBundle.putParcelableArrayList(
                "image_text_match_image_input",
                bundleFeatures);
        // Function key selects the engine operation
        inputBundle.putInt("image_text_match_function_key",
                INT_NUM_TWO);
        return inputBundle;
    }

    /**
     * Scores a set of image features against a text feature and its source text, returning one
     * pair of floats per element of the engine's output arrays. When getResult fails, the async
     * callback is notified here as well as through the result code; prepare failures are notified
     * inside detectPrepare instead.
     */
    VisionResult<List<Pair<Float, Float>>> verifySemantics(ArrayList<ImageFeatureVector>
            imageFeatures, TextFeatureVector textFeatureVector, String semantics,
            Map<String, Object> extra,
            VisionCallback<VisionResult<List<Pair<Float, Float>>>> callback) {
        VisionResult<List<Pair<Float, Float>>> pairVisionResult = new VisionResult<>();
        boolean asyncFlag = (callback != null);
        int statusCode = detectPrepare(callback, asyncFlag);
        if (statusCode != 0) {
            pairVisionResult.setResultCode(statusCode);
            return pairVisionResult;
        }
        RunLog.i(TAG, String.format(Locale.ENGLISH, "verify semantics prepare result code: %d",
                statusCode));
        // Built after the prepare step but before the stub, so a null image list, text feature or
        // extra map throws here rather than becoming a result code.
        Bundle verifySemanticsInput = getVerifySemanticsBundle(imageFeatures, textFeatureVector,
                semantics, extra);
        VisionParam visionParam = new VisionParam();
        IAIPluginVisionCallback verifySemanticsCallback =
                getVerifySemanticsVisionCallback(asyncFlag, pairVisionResult, callback, visionParam);
        statusCode = getResult(asyncFlag, mConfiguration.getProcessMode(), verifySemanticsInput,
                verifySemanticsCallback, visionParam);
        if (statusCode != 0) {
            errorCallBack(asyncFlag, statusCode, callback);
            pairVisionResult.setResultCode(statusCode);
        }
        return pairVisionResult;
    }

    private Bundle getVerifySemanticsBundle(ArrayList<ImageFeatureVector> searchImageFeatureVector,
            TextFeatureVector searchTextFeatureVector, String text, Map<String, Object> extra) {
        Bundle verifySemanticsInput = new Bundle();
        // Unlike the feature update bundle, entries are not null-checked; a null element throws
        // NullPointerException.
        ArrayList<Bundle> imageFeatureVectorBundles = new ArrayList<>(searchImageFeatureVector.size());
        for (ImageFeatureVector imageFeatureVector : searchImageFeatureVector) {
            imageFeatureVectorBundles.add(imageFeatureVector.toBundle());
        }
        verifySemanticsInput.putParcelableArrayList(
                "feature_extract_search_image_feature",
                imageFeatureVectorBundles);
        verifySemanticsInput.putBundle(
                "feature_extract_search_text_feature",
                searchTextFeatureVector.toBundle());
        verifySemanticsInput.putString("feature_extract_search_text",
                text);
        // Copied into a HashMap because putSerializable needs a Serializable value and an
        // arbitrary Map need not be one; a null extra throws here.
        verifySemanticsInput.putSerializable("feature_extract_extra", new HashMap<>(extra));
        // Function key 3 selects semantic verification.
        verifySemanticsInput.putInt("image_text_match_function_key", 3);
        return verifySemanticsInput;
    }

    private Bundle getImageEncodeBundle(VisionImage input) {
        Bundle imageInputBundle = new Bundle();
        // Function key 1 below selects image encoding for this compressed bitmap.
        imageInputBundle.putParcelable("image_text_match_image_input",
                BitmapUtils.compressBitmap(input.getBitmap(), TEXT_MATCH_BITMAP_DEFAULT_SIZE,
                        TEXT_MATCH_BITMAP_DEFAULT_SIZE));
        imageInputBundle.putInt("image_text_match_function_key",
                INT_NUM_ONE);
        return imageInputBundle;
    }

    private Bundle getTextEncodeBundle(String input) {
        Bundle textInputBundle = new Bundle();
        textInputBundle.putString("image_text_match_text_input",
                input);
        // Function key 0 selects text encoding.
        textInputBundle.putInt("image_text_match_function_key", 0);
        return textInputBundle;
    }

    /**
     * Builds the stub for verifySemantics. onResult pairs the two float arrays index by index,
     * image_text_match_output values first and feature_extract_output values second, e.g. [0.8,
     * 0.1] and [0.3, 0.6] give [(0.8, 0.3), (0.1, 0.6)].
     */
    private IAIPluginVisionCallback getVerifySemanticsVisionCallback(boolean asyncFlag,
            final VisionResult pairVisionResult,
            final VisionCallback<VisionResult<List<Pair<Float, Float>>>> visionCallBack,
            final VisionParam visionParam) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle resultBundle) throws RemoteException {
                RunLog.d(TAG, "onVerifySemanticsResult");
                float[] processorProNums = resultBundle.getFloatArray("image_text_match_output");
                float[] processorBtNums = resultBundle.getFloatArray("feature_extract_output");
                // A missing array or a length mismatch goes through onError with 101, which
                // records that code and notifies the waiting caller or async callback; no partial
                // list is built.
                if (processorProNums == null || processorBtNums == null ||
                        processorProNums.length != processorBtNums.length) {
                    RunLog.e(TAG, "verify semantics result data exception");
                    onError(101);
                    return;
                }
                int length = processorProNums.length;
                List<Pair<Float, Float>> result = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    result.add(new Pair<>(processorProNums[i], processorBtNums[i]));
                }
                pairVisionResult.setResultCode(0);
                pairVisionResult.setResult(result);
                // The result is stored before either notification, so the async callback or the
                // woken caller sees the complete list and code 0.
                if (asyncFlag) {
                    visionCallBack.onResult(pairVisionResult);
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                RunLog.d(TAG, "onVerifySemanticsError");
                pairVisionResult.setResultCode(errorCode);
                if (asyncFlag) {
                    visionCallBack.onError(errorCode);
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }

            }
        };
    }

    /**
     * Builds the stub for updateImageFeatureFineTuning; onResult takes the returned list as is, so
     * a missing output entry gives a null result with code 0.
     */
    private IAIPluginVisionCallback getLastImageFeatureBetaVisionCallback(boolean asyncFlag,
            final VisionResult<List<ImageFeatureVector>> imageFeatureVisionResult,
            final VisionCallback<VisionResult<List<ImageFeatureVector>>> visionCallBack,
            final VisionParam visionParam) {
        return new IAIPluginVisionCallback.Stub() {

            @Override
            public void onResult(Bundle resultBundle) throws RemoteException {
                RunLog.i(TAG, "onImageFeatureUpdateResult");
                // The stub's own class loader is set so getParcelableArrayList can instantiate
                // ImageFeatureVector from the parcel.
                resultBundle.setClassLoader(this.getClass().getClassLoader());
                ArrayList<ImageFeatureVector> imageFeatureVectors =
                        resultBundle.getParcelableArrayList("image_text_match_output");
                imageFeatureVisionResult.setResultCode(0);
                imageFeatureVisionResult.setResult(imageFeatureVectors);
                if (asyncFlag) {
                    visionCallBack.onResult(imageFeatureVisionResult);
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                imageFeatureVisionResult.setResultCode(errorCode);
                if (asyncFlag) {
                    visionCallBack.onError(errorCode);
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }
        };
    }

    /**
     * Builds the stub for imageFeatureExtract. Besides filling the shared VisionResult, it records
     * the outcome in callBackResultCodes[0] so the enclosing method can apply its code precedence
     * after getResult returns.
     */
    private IAIPluginVisionCallback getImageVisionCallback(boolean asyncFlag,
            final VisionResult imageFeatureVisionResult,
            final VisionCallback<VisionResult<ImageFeatureVector>> visionCallBack,
            final VisionParam visionParam,
            final int[] callBackResultCodes) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle resultBundle) throws RemoteException {
                RunLog.i(TAG, "onImageResult");
                resultBundle.setClassLoader(this.getClass().getClassLoader());
                callBackResultCodes[0] = 0;
                ImageFeatureVector imageFeatureVector;
                // From API 33 (TIRAMISU) the typed getParcelable overload is used; earlier
                // releases use the untyped call and an instanceof check, so a missing or
                // differently typed value yields null on either path.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    imageFeatureVector = resultBundle.getParcelable("image_text_match_output",
                            ImageFeatureVector.class);
                } else {
                    Parcelable parcelable = resultBundle.getParcelable("image_text_match_output");
                    if (parcelable instanceof ImageFeatureVector) {
                        imageFeatureVector = (ImageFeatureVector) parcelable;
                    } else {
                        imageFeatureVector = null;
                    }
                }
                // A missing vector calls onError(101) first, which stores 101 in
                // callBackResultCodes and notifies the caller; the shared result's code is then
                // also set to 101.
                if (imageFeatureVector == null) {
                    onError(101);
                    if (imageFeatureVisionResult != null) {
                        imageFeatureVisionResult.setResultCode(101);
                    }
                    return;
                }
                if (imageFeatureVisionResult != null) {
                    imageFeatureVisionResult.setResult(imageFeatureVector);
                    imageFeatureVisionResult.setResultCode(0);
                }
                // Falls back to a fresh VisionResult when none was supplied, so the async callback
                // receives a result object carrying the vector and code 0.
                if (asyncFlag) {
                    VisionResult<ImageFeatureVector> visionResult;
                    if (imageFeatureVisionResult == null) {
                        visionResult = new VisionResult<>();
                    } else {
                        visionResult = imageFeatureVisionResult;
                    }
                    visionResult.setResult(imageFeatureVector);
                    visionResult.setResultCode(0);
                    visionCallBack.onResult(visionResult);
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }

            // Records the engine code for the enclosing method and then forwards it to the async
            // callback or wakes the waiting caller; the shared result's code is left for
            // imageFeatureExtract to copy from callBackResultCodes.
            @Override
            public void onError(int errorCode) throws RemoteException {
                RunLog.d(TAG, "onError");
                callBackResultCodes[0] = errorCode;
                if (asyncFlag) {
                    visionCallBack.onError(errorCode);
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }
        };
    }

    /**
     * Builds the stub for textFeatureExtract; it follows the image stub step for step with
     * TextFeatureVector, including the API-level read, the 101 path for a missing vector and the
     * callBackResultCodes slot.
     */
    private IAIPluginVisionCallback getTextVisionCallback(boolean asyncFlag,
            final VisionResult textFeatureVisionResult,
            final VisionCallback<VisionResult<TextFeatureVector>> visionCallBack,
            final VisionParam visionParam,
            final int[] callBackResultCodes) {
        return new IAIPluginVisionCallback.Stub() {

            @Override
            public void onResult(Bundle resultBundle) throws RemoteException {
                RunLog.d(TAG, "onTextResult");
                resultBundle.setClassLoader(this.getClass().getClassLoader());
                callBackResultCodes[0] = 0;
                TextFeatureVector textFeatureVector;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    textFeatureVector = resultBundle.getParcelable("image_text_match_output",
                            TextFeatureVector.class);
                } else {
                    Parcelable parcelable = resultBundle.getParcelable("image_text_match_output");
                    if (parcelable instanceof TextFeatureVector) {
                        textFeatureVector = (TextFeatureVector) parcelable;
                    } else {
                        textFeatureVector = null;
                    }
                }
                if (textFeatureVector == null) {
                    onError(101);
                    if (textFeatureVisionResult != null) {
                        textFeatureVisionResult.setResultCode(101);
                    }
                    return;
                }
                if (textFeatureVisionResult != null) {
                    textFeatureVisionResult.setResult(textFeatureVector);
                    textFeatureVisionResult.setResultCode(0);
                }
                if (asyncFlag) {
                    VisionResult<TextFeatureVector> visionResult;
                    if (textFeatureVisionResult == null) {
                        visionResult = new VisionResult<>();
                    } else {
                        visionResult = textFeatureVisionResult;
                    }
                    visionResult.setResult(textFeatureVector);
                    visionResult.setResultCode(0);
                    visionCallBack.onResult(visionResult);
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                RunLog.d(TAG, "onError");
                callBackResultCodes[0] = errorCode;
                if (asyncFlag) {
                    visionCallBack.onError(errorCode);
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }
        };
    }

    /**
     * The image check runs before detectPrepare, so an invalid image fails with 200 without
     * prepare() being called.
     */
    private int imageDetectPrepare(VisionImage inputFrame, VisionCallback callback, boolean asyncFlag) {
        if (!checkImageValid(inputFrame)) {
            errorCallBack(asyncFlag, 200, callback);
            return 200;
        }
        return detectPrepare(callback, asyncFlag);
    }

    /**
     * A bitmap counts as valid when it is present and not recycled; its size and format are not
     * checked here.
     */
    private boolean checkImageValid(VisionImage inputFrame) {
        if (inputFrame == null || inputFrame.getBitmap() == null ||
                inputFrame.getBitmap().isRecycled()) {
            RunLog.e(TAG, "bitmap is error");
            return false;
        }
        return true;
    }

    private int textDetectPrepare(String text, VisionCallback callback, boolean asyncFlag) {
        if (TextUtils.isEmpty(text)) {
            errorCallBack(asyncFlag, 200, callback);
            return 200;
        }
        return detectPrepare(callback, asyncFlag);
    }

    /**
     * Prepare step shared by every operation: 200 for a null configuration, otherwise the code
     * from prepare(). Any failure is reported to the async callback before it is returned.
     */
    private int detectPrepare(VisionCallback callback, boolean asyncFlag) {
        if (mConfiguration == null) {
            errorCallBack(asyncFlag, 200, callback);
            return 200;
        }
        int statusCode = prepare();
        if (statusCode != 0) {
            errorCallBack(asyncFlag, statusCode, callback);
            return statusCode;
        }
        return 0;
    }

    /**
     * Notifies only in async mode; in sync mode the caller learns of the failure from the returned
     * code alone. Every caller here derives asyncFlag from callback != null, so callback.onError
     * is not reached with a null callback.
     */
    private void errorCallBack(boolean asyncFlag, int errorCode, VisionCallback callback) {
        if (asyncFlag) {
            RunLog.e(TAG, "feature extract can't start engine, try restart app, status "
                    + errorCode);
            callback.onError(errorCode);
        }
    }
}
