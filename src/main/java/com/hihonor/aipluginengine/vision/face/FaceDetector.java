/*
 * Runs two engine tasks on an image: detect finds faces, and detectFaceRating scores faces the
 * caller already has. Each public method first validates its input in a prepare helper, which also
 * starts the engine through the inherited prepare. It then builds a Bundle and a callback stub and
 * passes both to the inherited getResult. The stub parses the engine's JSON reply with Gson into a
 * shared list and writes its outcome into a one-element int array. The public method then either
 * returns that code or appends the list to the caller's list. The configured detect type selects
 * both the API id and the engine type reported to the base class.
 */
package com.hihonor.aipluginengine.vision.face;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.reflect.TypeToken;
import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.InputImage;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.aipluginengine.vision.visionkit.face.Face;
import com.hihonor.aipluginengine.vision.visionkit.face.config.FaceDetectConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * aiplugin face detector function providing for developer
 *
 */
public class FaceDetector extends VisionDetectBase {
    private static final String TAG = "FaceDetector";

    private FaceDetectConfiguration mFaceDetectConfiguration;

    /**
     * FaceDetector default constructor method
     */
    public FaceDetector() {
        mFaceDetectConfiguration = new FaceDetectConfiguration.Builder().build();
    }

    /**
     * FaceDetector constructor method with config
     *
     * @param cfg config object
     */
    public FaceDetector(FaceDetectConfiguration cfg) {
        // Stored as given. A null configuration makes both prepare helpers return 200.
        this.mFaceDetectConfiguration = cfg;
    }

    /**
     * A detect type of 65540 maps to API id 132100, and any other value maps to 132097.
     * getEngineType makes the matching choice, so the two stay paired.
     */
    @Override
    protected int getAPIID() {
        return mFaceDetectConfiguration.getDetectType() == 65540
                ? 132100
                : 132097;
    }

    @Override
    protected int getEngineType() {
        // Uses the same test as getAPIID: 65540 is passed through, and anything else becomes
        // 65537.
        return mFaceDetectConfiguration.getDetectType() == 65540 ? 65540
                : 65537;
    }

    /**
     * get the method of mFaceDetectConfiguration
     *
     * @return VisionConfiguration
     */

    @Override
    protected VisionConfiguration getConfiguration() {
        return mFaceDetectConfiguration;
    }

    /**
     * refresh cfg file for file path setup
     *
     * @param cfg config object
     */
    public void setConfiguration(FaceDetectConfiguration cfg) {
        // Replaces the configuration that later calls read, which also changes the API id and
        // engine type derived from it.
        this.mFaceDetectConfiguration = cfg;
    }

    /**
     * face detector runs in plugin
     *
     * @param image input iamge
     * @param faceResult deteect face result
     * @param visionCallBack detect call back
     * @return result code
     */
    public int detect(final InputImage image, final List<Face> faceResult,
                      final VisionCallback<List<Face>> visionCallBack) {
        RunLog.i(TAG, "face detector in plugin apk");
        // Returns 200 when there is neither a list to fill nor a callback to notify.
        if (faceResult == null && visionCallBack == null) {
            return 200;
        }

        // Passing a callback makes the run asynchronous. Errors then go to the callback as well as
        // to the return value.
        boolean isAsync = visionCallBack != null;

        // prepare to callback
        int faceDetectPrepareErr = faceDetectPrepare(image, visionCallBack, isAsync);
        // In asynchronous mode a failed check has already been passed to the callback, so here it
        // is only returned.
        if (faceDetectPrepareErr != 0) {
            return faceDetectPrepareErr;
        }

        RunLog.i(TAG, "prepare result code = " + faceDetectPrepareErr);

        // run face detect
        List<Face> asyncFaceResult = new ArrayList<>(0);
        // Written by the callback stub, because an anonymous class cannot assign to a local. It
        // stays 0 until the stub stores a code.
        int[] resultCodeArr = new int[1];

        // get the running result
        VisionParam visionParam = new VisionParam();

        /**
         * callback while engine finish
         */
        IAIPluginVisionCallback visionCallback = getFaceDetectVisionCallback(isAsync, asyncFaceResult, visionCallBack,
                visionParam, resultCodeArr);
        // Sends the bitmap from the inherited getTargetBitmap. resizeResult later rescales the
        // returned faces by the inherited scale factors.
        Bundle inputBundle = getFaceDetectRunBundle(image);


        int finalResult = getResult(isAsync, mFaceDetectConfiguration.getProcessMode(), inputBundle, visionCallback,
                visionParam);
        RunLog.i(TAG, "runEngine, resultCode = " + finalResult + ", resultCodeArr[0] = " + resultCodeArr[0]);
        // A nonzero code from getResult takes precedence over anything the stub stored.
        if (finalResult != 0) {
            return finalResult;
        }

        // Next, any error the stub stored through onError is returned.
        if (resultCodeArr[0] != 0) {
            return resultCodeArr[0];
        }
        RunLog.i(TAG, "runEngine, not need rating");

        // Callback-only callers return 0 here, since both codes were checked above.
        if (faceResult == null) {
            RunLog.e(TAG, "faceResult is null");
            return resultCodeArr[0];
        }
        // Appends to the caller's list, keeping any faces already in it.
        faceResult.addAll(asyncFaceResult);
        return 0;
    }

    /**
     * face rating detector runs in plugin
     *
     * @param image input image
     * @param faceFeatureResult faceFeatureResult
     * @param resultFaces resultFaces
     * @param visionCallBack visionCallBack
     * @return int
     */
    public int detectFaceRating(final InputImage image, final List<Face> faceFeatureResult,
                                final List<Face> resultFaces, final VisionCallback<List<Face>> visionCallBack) {
        RunLog.i(TAG, "face score detector in plugin apk");
        // Unlike detect, this checks resultFaces, the list that receives the output;
        // faceFeatureResult is the input.
        if (resultFaces == null && visionCallBack == null) {
            return 200;
        }
        boolean isAsync = visionCallBack != null;

        // prepare to callback
        int faceRatingPrepareErr = faceRatingPrepare(image, faceFeatureResult, visionCallBack, isAsync);
        // Prepare also validates the input faces against the image. In asynchronous mode, failures
        // have already been sent to the callback.
        if (faceRatingPrepareErr != 0) {
            return faceRatingPrepareErr;
        }

        RunLog.i(TAG, "prepare result code = " + faceRatingPrepareErr);

        // run face rating
        List<Face> asyncFaceResult = new ArrayList<>(0);
        int[] resultCodeArr = new int[1];

        // get the running result
        VisionParam visionParam = new VisionParam();

        /**
         * callback while engine finish
         */
        IAIPluginVisionCallback visionCallback = getFaceRatingVisionCallback(isAsync, asyncFaceResult, visionCallBack,
                visionParam, resultCodeArr);

        // Sends the caller's bitmap as is, not the one from getTargetBitmap, together with the
        // input faces as JSON.
        Bundle inputBundle = getRunFaceRatingBundle(image, faceFeatureResult);
        int finalResult = getResult(isAsync, mFaceDetectConfiguration.getProcessMode(), inputBundle, visionCallback,
                visionParam);

        RunLog.i(TAG, "runEngine, resultCode =  " + finalResult);
        // A nonzero code from getResult is returned before the stub's code is examined.
        if (finalResult != 0) {
            return finalResult;
        }

        if (resultCodeArr[0] != 0) {
            // Only onError can store -1, since onResult stores 0 or 101. When -1 arrives with no
            // rated faces, the input faces are copied to resultFaces unchanged and 102 is
            // returned.
            if (resultCodeArr[0] == -1 && asyncFaceResult.isEmpty()) {
                resultFaces.addAll(faceFeatureResult);
                return 102;
            }
            return resultCodeArr[0];
        }

        // Callback-only callers return 0 here.
        if (resultFaces == null) {
            RunLog.e(TAG, "resultFaces is null");
            return resultCodeArr[0];
        }

        // Appends the rated faces and returns the stub's code, which is 0 at this point.
        resultFaces.addAll(asyncFaceResult);
        return resultCodeArr[0];
    }

    /**
     * check parms and start engine, not load model
     *
     * @param image input image
     * @param visionCallBack visionCallBack
     * @param isAsync isAsync
     * @return int
     */
    private int faceDetectPrepare(InputImage image, VisionCallback<List<Face>> visionCallBack, boolean isAsync) {
        // The image must pass checkImage and the configuration must be non-null. Either failure
        // gives 200, which is also sent to the callback when asynchronous.
        boolean paramError = !checkImage(image);
        if (paramError || mFaceDetectConfiguration == null) {
            if (isAsync) {
                visionCallBack.onError(200);
            }
            return 200;
        }


        int engineCreateError = prepare();
        if (engineCreateError != 0) {
            if (isAsync) {
                RunLog.e(TAG, "face detect prepare can't start engine, "
                        + "try restart app, status " + engineCreateError);
                visionCallBack.onError(engineCreateError);
            }
            return engineCreateError;
        }
        return 0;
    }

    /**
     * check parms and start engine, not load model
     *
     * @param image input image
     * @param faceFeatureResult faceFeatureResult
     * @param visionCallBack visionCallBack
     * @param isAsync isAsync
     * @return int
     */
    private int faceRatingPrepare(InputImage image, final List<Face> faceFeatureResult,
                                  final VisionCallback<List<Face>> visionCallBack, boolean isAsync) {
        // The checks are collected into one flag. The |= below does not short-circuit, so
        // FaceUtil.checkFace runs even when the image or configuration has already failed.
        boolean paramError = !checkImage(image) || mFaceDetectConfiguration == null;
        paramError |= !FaceUtil.checkFace(faceFeatureResult, image);
        if (paramError) {
            if (isAsync) {
                visionCallBack.onError(200);
            }
            return 200;
        }

        // start the engine
        int engineCreateError = prepare();
        if (engineCreateError != 0) {
            if (isAsync) {
                RunLog.e(TAG, "face rating prepare can't start engine, "
                        + "try restart app, status " + engineCreateError);
                visionCallBack.onError(engineCreateError);
            }
            return engineCreateError;
        }
        return 0;
    }

    /**
     * get api call back
     *
     * @param isAsync isAsync
     * @param asyncFaceResult asyncFaceResult
     * @param visionCallBack visionCallBack
     * @param param param
     * @param callBackResultCode callBackResultCode
     * @return IAIPluginVisionCallback
     */
    private IAIPluginVisionCallback getFaceDetectVisionCallback(final boolean isAsync,
                                                                final List<Face> asyncFaceResult,
                                                                final VisionCallback<List<Face>> visionCallBack,
                                                                final VisionParam param, final int[] callBackResultCode) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle resultBundle) throws RemoteException {
                RunLog.i(TAG, "onResult");
                // Reads the JSON string under "faces" into a list of Face. Gson yields null for a
                // null string; that case is logged and leaves the list empty.
                List<Face> faceList = getGson().fromJson(resultBundle.getString("faces"),
                        new TypeToken<List<Face>>() {}.getType());
                if (faceList == null) {
                    RunLog.e(TAG, "no data return");
                } else {
                    asyncFaceResult.addAll(faceList);
                }
                // Scaling runs even when no faces came back, and the code is set to 0 in both
                // cases.
                resizeResult(asyncFaceResult);
                callBackResultCode[0] = 0;
                if (isAsync) {
                    visionCallBack.onResult(asyncFaceResult);
                } else {
                    // The list and code are written before this signal, so a waiting synchronous
                    // caller reads them.
                    signal(param.getLock(), param.getCondition());
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                RunLog.e(TAG, "onError");
                // Stores the engine's code, which detect returns when synchronous.
                callBackResultCode[0] = errorCode;
                if (isAsync) {
                    visionCallBack.onError(errorCode);
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }
        };
    }

    /**
     * get bundle for run
     *
     * @param image input face detect image
     * @return bundle
     */
    private Bundle getFaceDetectRunBundle(final InputImage image) {
        Bundle inputBundle = new Bundle();
        Bitmap target = getTargetBitmap(image);
        RunLog.i(TAG, "target bitmap is" + target.getWidth() + " * " + target.getHeight());
        // The engine reads the image under the key "bitmap_input"; the rating and feature bundles
        // use the same key.
        inputBundle.putParcelable("bitmap_input", target);
        return inputBundle;
    }

    /**
     * re size result
     * @param faces faces for resize
     */
    private void resizeResult(List<Face> faces) {
        if (faces == null) {
            return;
        }
        // Faces are left alone when both inherited scale factors are 1. Otherwise the smaller
        // factor is used for both axes.
        if (getScaleX() != 1 || getScaleY() != 1) {
            float scale = getScaleX() > getScaleY() ? getScaleY() : getScaleX();
            for (Face face : faces) {
                // Passes the inverse of the smaller factor: with scaleX 0.5 and scaleY 0.25, the
                // scale is 0.25 and each face gets doScale(4.0).
                face.doScale(1.0f / scale);
            }
        }
    }

    /**
     * check image value
     *
     * @param image image
     * @return boolean
     */
    private boolean checkImage(InputImage image) {
        // Only a result of 210 counts as a valid image; every other code from checkInputImage is
        // treated as a failure.
        int checkInputImageResult = checkInputImage(image, false);
        return checkInputImageResult == 210;
    }

    /**
     * get face rating callback method
     *
     * @param isAsync isAsync
     * @param asyncFaceResult face detect result
     * @param visionCallBack call back
     * @param param vision param
     * @param callBackResultCode callback result code
     * @return IAIPluginVisionCallback
     */
    private IAIPluginVisionCallback getFaceRatingVisionCallback(final boolean isAsync,
                                                                final List<Face> asyncFaceResult,
                                                                final VisionCallback<List<Face>> visionCallBack,
                                                                final VisionParam param, final int[] callBackResultCode) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle resultBundle) throws RemoteException {
                RunLog.i(TAG, "onResult");
                // A null bundle or a missing "faceRating_info" string records 101 and, when
                // asynchronous, reports it through onError.
                if (resultBundle == null || resultBundle.getString("faceRating_info") == null) {
                    RunLog.e(TAG, "result is null");
                    callBackResultCode[0] = 101;
                    if (isAsync) {
                        visionCallBack.onError(101);
                    } else {
                        signal(param.getLock(), param.getCondition());
                    }
                    return;
                }

                List<Face> faceList = getGson().fromJson(resultBundle.getString("faceRating_info"),
                        new TypeToken<List<Face>>() {}.getType());
                // An empty rated list is handled the same way as a missing one, with code 101.
                if (faceList.size() == 0) {
                    callBackResultCode[0] = 101;
                    if (isAsync) {
                        visionCallBack.onError(101);
                    } else {
                        signal(param.getLock(), param.getCondition());
                    }
                    return;
                }

                // On success, stores 0 and appends the rated faces before the caller is notified
                // or signalled.
                callBackResultCode[0] = 0;
                asyncFaceResult.addAll(faceList);
                if (isAsync) {
                    visionCallBack.onResult(asyncFaceResult);
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                RunLog.e(TAG, "onError");
                // Any engine code, including -1, lands in callBackResultCode; detectFaceRating
                // handles -1 separately.
                callBackResultCode[0] = errorCode;
                if (isAsync) {
                    visionCallBack.onError(errorCode);
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }
        };
    }

    /**
     * get face rating run bundle
     *
     * @param image input image
     * @param faceFeatureResult face detect result
     * @return api face rating bundle
     */
    private Bundle getRunFaceRatingBundle(final InputImage image, final List<Face> faceFeatureResult) {
        Bundle inputBundle = new Bundle();
        // Uses image.getBitmap() directly rather than getTargetBitmap, and serialises the input
        // faces with the inherited Gson under "face_info".
        inputBundle.putParcelable("bitmap_input", image.getBitmap());
        inputBundle.putString("face_info", getGson().toJson(faceFeatureResult));
        return inputBundle;
    }
}
