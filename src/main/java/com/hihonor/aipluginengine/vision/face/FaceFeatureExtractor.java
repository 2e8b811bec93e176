/*
 * Extracts feature data for faces the caller has already located in an image. extract first checks
 * the image size and face list in extractPrepare, which also starts the engine through the
 * inherited prepare. It then sends the bitmap from getTargetBitmap and the faces as JSON to the
 * inherited getResult, along with a callback stub. The stub parses the engine's "face_features"
 * JSON into a shared list and writes its outcome into a one-element int array. extract reads that
 * array to decide between returning an error code and appending the features to the caller's list.
 */
package com.hihonor.aipluginengine.vision.face;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.InputImage;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.aipluginengine.vision.visionkit.face.Face;
import com.hihonor.aipluginengine.vision.visionkit.face.FaceFeature;
import com.hihonor.aipluginengine.vision.visionkit.face.config.FaceFeatureConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * aiplugin face feature extractor function providing for developer
 *
 */
public class FaceFeatureExtractor extends VisionDetectBase {
    private static final String TAG = "FaceFeatureExtractor";

    /**
     * Smallest accepted bitmap height and width in pixels, inclusive.
     */
    private static final int DETECT_MIN_LENGTH = 100;

    /**
     * Largest accepted bitmap height and width in pixels, inclusive.
     */
    private static final int DETECT_MAX_LENGTH = 10000;

    private FaceFeatureConfiguration mFaceFeatureConfiguration;

    /**
     * FaceFeatureExtractor default constructor method
     */
    public FaceFeatureExtractor() {
        mFaceFeatureConfiguration = new FaceFeatureConfiguration.Builder().build();
    }

    /**
     * FaceFeatureExtractor constructor method with config
     *
     * @param cfg config object
     */
    public FaceFeatureExtractor(FaceFeatureConfiguration cfg) {
        // Stored as given; null makes extractPrepare return 200.
        this.mFaceFeatureConfiguration = cfg;
    }

    @Override
    protected int getAPIID() {
        // A fixed API id, unlike FaceDetector, whose id depends on its configuration.
        return 132099;
    }

    /**
     * get the method of mFaceFeatureConfiguration
     *
     * @return VisionConfiguration
     */
    @Override
    public VisionConfiguration getConfiguration() {
        return mFaceFeatureConfiguration;
    }

    @Override
    public int getEngineType() {
        return 65539;
    }

    /**
     * refresh cfg file for file path setup
     *
     * @param cfg config object
     */
    public void setConfiguration(FaceFeatureConfiguration cfg) {
        // Replaces the configuration that the next extract call reads.
        this.mFaceFeatureConfiguration = cfg;
    }

    /**
     * face feature extractor runs in plugin
     *
     * @param image input image
     * @param faceResult faces result
     * @param faceFeatures faceFeatures res
     * @param visionCallBack vision call back
     * @return int
     */
    public int extract(final InputImage image, final List<Face> faceResult,
                       final List<FaceFeature> faceFeatures, final VisionCallback<List<FaceFeature>> visionCallBack) {
        RunLog.i(TAG, "extract face features in plugin");
        // With neither an output list nor a callback there is nowhere to put the features, so 200
        // is returned at once.
        if (faceFeatures == null && visionCallBack == null) {
            return 200;
        }

        boolean isAsync = visionCallBack != null;

        // prepare to callback
        int faceDetectPrepareErr = extractPrepare(image, faceResult, visionCallBack, isAsync);
        // Covers validation and engine-start failures. In asynchronous mode extractPrepare has
        // already passed the code to the callback.
        if (faceDetectPrepareErr != 0) {
            return faceDetectPrepareErr;
        }

        RunLog.i(TAG, "prepare result code = " + faceDetectPrepareErr);

        // run feature extraction
        List<FaceFeature> asyncFaceFeatures = new ArrayList<>();
        // Filled by the callback stub; it stays 0 unless the stub stores an error.
        int[] resultCodeArr = new int[1];

        // get the running result
        VisionParam visionParam = new VisionParam();
        /**
         * callback while engine finish
         */
        IAIPluginVisionCallback visionCallback = getVisionCallback(asyncFaceFeatures, visionCallBack, visionParam,
                resultCodeArr);

        // Packs the bitmap and the supplied faces for the engine.
        Bundle inputBundle = getBundle(image, faceResult);
        int resultCode = getResult(isAsync, mFaceFeatureConfiguration.getProcessMode(), inputBundle, visionCallback,
                visionParam);

        // getResult's own code is checked first, then the code stored by the stub.
        if (resultCode != 0) {
            return resultCode;
        }

        if (resultCodeArr[0] != 0) {
            return resultCodeArr[0];
        }

        // Callback-only callers return 0 here.
        if (faceFeatures == null) {
            RunLog.e(TAG, " faceFeatures is null");
            return resultCodeArr[0];
        }

        // Appends to the caller's list without clearing it.
        faceFeatures.addAll(asyncFaceFeatures);
        return 0;
    }

    /**
     * get bundle for run
     *
     * @param image input face detect image
     * @param faceResult faces result
     * @return bundle
     */
    private Bundle getBundle(final InputImage image,
                             final List<Face> faceResult) {
        Bitmap target = getTargetBitmap(image);

        Bundle inputBundle = new Bundle();
        inputBundle.putParcelable("bitmap_input", target);
        // Faces are sent as a JSON string under "face_info", the same key the rating request in
        // FaceDetector uses.
        inputBundle.putString("face_info", getGson().toJson(faceResult));
        return inputBundle;
    }

    /**
     * check parms and start engine, not load model
     *
     * @param image input image
     * @param faceResult faces result
     * @param faceFeatureCallBack vision call
     * @param isAsync isAsync
     * @return int
     */
    private int extractPrepare(InputImage image, final List<Face> faceResult,
                               final VisionCallback<List<FaceFeature>> faceFeatureCallBack, boolean isAsync) {
        // A failed image check, a null configuration, or a null or empty face list gives 200. The
        // short-circuit || keeps isEmpty from running on null.
        boolean paramError = !checkImage(image) || mFaceFeatureConfiguration == null;
        paramError |= faceResult == null || faceResult.isEmpty();
        if (paramError) {
            if (isAsync) {
                faceFeatureCallBack.onError(200);
            }
            return 200;
        }

        // start the engine
        int engineCreateError = prepare();
        if (engineCreateError != 0) {
            if (isAsync) {
                RunLog.e(TAG, "face feature extractor can't start engine, "
                        + "try restart app, status " + engineCreateError);
                faceFeatureCallBack.onError(engineCreateError);
            }
            return engineCreateError;
        }
        return 0;
    }

    /**
     * check image input image
     *
     * @param image input image
     * @return check result
     */
    private boolean checkImage(InputImage image) {
        // Uses the one-argument checkInputImage, whereas FaceDetector passes false; only 210 is
        // accepted.
        int checkInputImageResult = checkInputImage(image);
        if (checkInputImageResult != 210) {
            return false;
        }
        // Guards the bitmap reads below, even after checkInputImage has passed.
        if (image == null || image.getBitmap() == null) {
            return false;
        }
        int height = image.getBitmap().getHeight();
        int width = image.getBitmap().getWidth();
        // Both sides must lie within 100..10000 inclusive: 100 x 10000 passes, while 99 x 500
        // fails.
        return height >= DETECT_MIN_LENGTH && width >= DETECT_MIN_LENGTH
                && height <= DETECT_MAX_LENGTH && width <= DETECT_MAX_LENGTH;
    }

    /**
     * get api call back
     *
     * @param asyncFaceFeatures asyncFaceFeatures
     * @param visionCallBack visionCallBack
     * @param param param
     * @param callBackResultCode callBackResultCode
     * @return IAIPluginVisionCallback
     */
    private IAIPluginVisionCallback getVisionCallback(final List<FaceFeature> asyncFaceFeatures,
                                                      final VisionCallback<List<FaceFeature>> visionCallBack,
                                                      final VisionParam param, final int[] callBackResultCode) {
        final boolean isAsync = visionCallBack != null;
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle resultBundle) throws RemoteException {
                RunLog.i(TAG, "onResult");
                // Reads the "face_features" JSON with a new Gson rather than the inherited
                // getGson.
                List<FaceFeature> faceList = new Gson().fromJson(resultBundle.getString("face_features"),
                        new TypeToken<List<FaceFeature>>() {}.getType());
                asyncFaceFeatures.addAll(faceList);
                // Stores 0 after the features are appended, so a signalled synchronous caller
                // finds both.
                callBackResultCode[0] = 0;
                if (isAsync) {
                    visionCallBack.onResult(asyncFaceFeatures);
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                RunLog.i(TAG, "onError");
                // Stores the engine's code, which extract returns when synchronous.
                callBackResultCode[0] = errorCode;
                if (isAsync) {
                    visionCallBack.onError(errorCode);
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }
        };
    }
}
