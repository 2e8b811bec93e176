/*
 * Runs two document operations through the vision engine: it locates a document's corner
 * coordinates in an image, and it produces a refined image from an image plus coordinates. Both
 * public entry points follow the same sequence. Each rejects a call that has neither an output
 * object nor a callback, validates input and prepares the engine, builds a Bundle with a function
 * selector and the target bitmap, hands it to getResult with a callback, then copies the
 * callback's outcome into the caller's object. A non-null VisionCallback makes a call
 * asynchronous; otherwise the anonymous callback fills shared local holders and signals the lock
 * and condition held in a VisionParam. Input coordinates are scaled into the target bitmap's
 * space, and detected coordinates are scaled back out.
 */
package com.hihonor.aipluginengine.vision.text;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.InputImage;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.aipluginengine.vision.visionkit.text.DocCoordinates;
import com.hihonor.aipluginengine.vision.visionkit.text.DocRefineImage;
import com.hihonor.aipluginengine.vision.visionkit.text.config.DocRefineConfiguration;

import java.util.ArrayList;

public class DocRefine extends VisionDetectBase {
    private static final String TAG = "DocRefine";

    private static final double PRECISION = 1e-4;

    /**
     * Inclusive bounds, in pixels, that checkImage applies to both the width and the height of the
     * input bitmap.
     */
    private static final int DETECT_MIN_LENGTH = 100;

    private static final int DETECT_MAX_LENGTH = 10000;

    /**
     * Read by getConfiguration and for the process mode of each request, and null-checked in both
     * prepare helpers; setConfiguration can replace it with null, which makes every later call
     * return 200.
     */
    private DocRefineConfiguration mDocRefineConfiguration;

    public DocRefine() {
        // Uses a configuration built with the builder's defaults.
        mDocRefineConfiguration = new DocRefineConfiguration.Builder().build();
    }

    public DocRefine(DocRefineConfiguration docRefineConfiguration) {
        mDocRefineConfiguration = docRefineConfiguration;
    }

    @Override
    protected int getAPIID() {
        // Fixed identifiers handed to VisionDetectBase; unlike TextDetector, they do not depend on
        // the configuration.
        return 134244;
    }

    @Override
    public int getEngineType() {
        return 196610;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mDocRefineConfiguration;
    }

    public void setConfiguration(DocRefineConfiguration configuration) {
        mDocRefineConfiguration = configuration;
    }

    /**
     * docDetect api
     *
     * @param inputImage inputImage
     * @param docCoordinates docCoordinates
     * @param visionCallBack visionCallBack
     * @return result code
     */
    public int docDetect(InputImage inputImage, DocCoordinates docCoordinates,
            VisionCallback<DocCoordinates> visionCallBack) {
        RunLog.d(TAG, "detect doc in plugin");
        // Without an output object or a callback there is nowhere to deliver a result, so the call
        // is rejected before any engine work.
        if (docCoordinates == null && visionCallBack == null) {
            return 200;
        }
        boolean isAsync = false;
        // Supplying a callback makes the call asynchronous even when docCoordinates is also given.
        if (visionCallBack != null) {
            isAsync = true;
        }
        // In asynchronous mode a failure here has already been sent to visionCallBack.onError, and
        // it is also returned.
        int resultCode = docDetectPrepare(inputImage, visionCallBack, isAsync);
        if (resultCode != 0) {
            return resultCode;
        }
        RunLog.d(TAG, "prepare result code = " + resultCode);
        final DocCoordinates asyncResult = new DocCoordinates();
        // A single-element array lets the anonymous callback write the code the engine reports; it
        // stays 0 until the callback runs.
        final int[] callBackResultCode = new int[1];
        final VisionParam param = new VisionParam();
        IAIPluginVisionCallback callback = getDocDetectCallback(isAsync, asyncResult, visionCallBack, param,
                callBackResultCode);
        Bundle bundle = getDocDetectBundle(inputImage);
        // A nonzero code here means the request itself failed, as distinct from an error the
        // engine reports later through the callback.
        resultCode = getResult(isAsync, mDocRefineConfiguration.getProcessMode(), bundle, callback, param);
        if (resultCode != 0) {
            return resultCode;
        }
        if (callBackResultCode[0] != 0) {
            return callBackResultCode[0];
        }
        // The callback code is 0 at this point, so a call without an output object logs and
        // returns 0.
        if (docCoordinates == null) {
            RunLog.e(TAG, "detectResult is null");
            return callBackResultCode[0];
        }
        // The synchronous path converts coordinates back to the caller's image scale here. The
        // asynchronous path does the same inside the callback, so each result is rescaled exactly
        // once.
        docCoordinates.setDocCoordinates(resizeResult(asyncResult));
        return 0;
    }

    /**
     * docRefine api
     *
     * @param inputImage inputImage
     * @param inDocCoordinates inDocCoordinates
     * @param docRefineImageResult docRefineImageResult
     * @param visionCallBack visionCallBack
     * @return result code
     */
    public int docRefine(InputImage inputImage, DocCoordinates inDocCoordinates,
            DocRefineImage docRefineImageResult, VisionCallback<DocRefineImage> visionCallBack) {
        RunLog.d(TAG, "refine doc in plugin");
        if (docRefineImageResult == null && visionCallBack == null) {
            return 200;
        }
        boolean isAsync = false;
        if (visionCallBack != null) {
            isAsync = true;
        }
        // Beyond the checks docDetect makes, this also fails with 200 when inDocCoordinates is
        // null, because the bundle needs them.
        int resultCode = docRefinePrepare(inputImage, inDocCoordinates, visionCallBack, isAsync);
        if (resultCode != 0) {
            return resultCode;
        }
        RunLog.d(TAG, "prepare result code = " + resultCode);
        final DocRefineImage asyncResult = new DocRefineImage();
        final int[] callBackResultCode = new int[1];
        final VisionParam param = new VisionParam();
        IAIPluginVisionCallback callback = getDocRefineCallback(isAsync, asyncResult, visionCallBack, param,
                callBackResultCode);
        Bundle bundle = getDocRefineBundle(inputImage, inDocCoordinates);
        resultCode = getResult(isAsync, mDocRefineConfiguration.getProcessMode(), bundle, callback, param);
        if (resultCode != 0) {
            return resultCode;
        }
        if (callBackResultCode[0] != 0) {
            return callBackResultCode[0];
        }
        if (docRefineImageResult == null) {
            RunLog.e(TAG, "docRefineResult is null");
            return callBackResultCode[0];
        }
        // The refined bitmap is copied as returned, with no rescaling, unlike detected
        // coordinates.
        docRefineImageResult.setImageResult(asyncResult);
        return 0;
    }

    private Bundle getDocDetectBundle(InputImage inputImage) {
        Bundle bundle = new Bundle();
        // Function selector on the shared key: 0 here for detection, 1 in getDocRefineBundle for
        // refinement.
        bundle.putInt("key_docrefine_func", 0);
        Bitmap image = getTargetBitmap(inputImage);
        bundle.putParcelable("bitmap_input", image);
        RunLog.d(TAG, "target bitmap is " + image.getWidth() + " * " + image.getHeight());

        return bundle;
    }

    private Bundle getDocRefineBundle(InputImage inputImage, DocCoordinates inDocCoordinates) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_docrefine_func", 1);
        Bitmap image = getTargetBitmap(inputImage);
        bundle.putParcelable("bitmap_input", image);
        // Coordinates are scaled by the same factors used for the target bitmap, so they match the
        // image the engine actually sees. The call is made on a copy of the caller's object before
        // it is serialized.
        DocCoordinates scaledCoordinates = mGson.fromJson(mGson.toJson(inDocCoordinates), DocCoordinates.class);
        scaledCoordinates.scaleDocCoordinates(getScaleX(), getScaleY());
        // Input coordinates travel as a JSON string under docrefine_in_coord, while detection
        // results come back as an integer list.
        bundle.putString("docrefine_in_coord", mGson.toJson(scaledCoordinates));
        RunLog.d(TAG, "target bitmap is " + image.getWidth() + " * " + image.getHeight());

        return bundle;
    }

    /**
     * Passes 1/sx and 1/sy to scaleDocCoordinates, the inverse of the factors getDocRefineBundle
     * applies to input coordinates; with sx = 0.5 and sy = 0.25 it passes 2.0 and 4.0. The same
     * object is mutated and returned, and null passes through.
     */
    private DocCoordinates resizeResult(DocCoordinates result) {
        float sx = getScaleX();
        float sy = getScaleY();
        // The float factors are widened and compared exactly, so only a factor of exactly 1.0
        // skips rescaling.
        if (Double.compare(sx, 1.0) != 0 || Double.compare(sy, 1.0) != 0) {
            if (result != null) {
                result.scaleDocCoordinates(1.0f / sx, 1.0f / sy);
            }
        }
        return result;
    }

    /**
     * Accepts the image only when checkInputImage returns 210 and both dimensions lie within 100
     * to 10000 pixels inclusive; for example 100 x 10000 passes, while 99 x 500 fails.
     */
    private boolean checkImage(InputImage inputImage) {
        int prepareCode = checkInputImage(inputImage, false);
        if (prepareCode != 210) {
            return false;
        }
        int height = inputImage.getBitmap().getHeight();
        int width = inputImage.getBitmap().getWidth();

        return !(height < DETECT_MIN_LENGTH || width < DETECT_MIN_LENGTH || height > DETECT_MAX_LENGTH
                || width > DETECT_MAX_LENGTH);
    }

    /**
     * Builds the engine callback for detection. It writes the decoded coordinates into asyncResult
     * and the outcome into callBackResultCode[0], then either notifies visionCallBack or signals
     * the lock and condition in param, so the synchronous path can read the holders.
     */
    private IAIPluginVisionCallback getDocDetectCallback(boolean isAsync, final DocCoordinates asyncResult,
            final VisionCallback<DocCoordinates> visionCallBack, final VisionParam param,
            final int[] callBackResultCode) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle result) throws RemoteException {
                RunLog.d(TAG, "onResult");
                if (result != null) {
                    ArrayList<Integer> variates = result.getIntegerArrayList("docrefine_detect");
                    // An absent or empty list counts as failure with code 101, and result_code is
                    // not read; otherwise the engine's own result_code is kept, and it may itself
                    // be nonzero.
                    if (variates != null && variates.size() > 0) {
                        DocCoordinates docCoordinates = DocCoordinates.toCoordinates(variates);
                        asyncResult.setDocCoordinates(docCoordinates);
                        callBackResultCode[0] = result.getInt("result_code");
                    } else {
                        RunLog.e(TAG, "get IntegerArrayList from bundle failed!");
                        callBackResultCode[0] = 101;
                    }
                } else {
                    callBackResultCode[0] = 101;
                }

                // An asynchronous caller gets exactly one of onError or onResult; a synchronous
                // caller gets only the signal.
                if (isAsync && callBackResultCode[0] != 0) {
                    visionCallBack.onError(callBackResultCode[0]);
                } else if (isAsync) {
                    DocCoordinates resizedCoordinates = resizeResult(asyncResult);
                    visionCallBack.onResult(resizedCoordinates);
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                RunLog.d(TAG, "onError");
                // The code is recorded before signalling, so the synchronous path sees it once
                // woken.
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
     * Same contract as getDocDetectCallback, except the payload is a Bitmap under docrefine_refine
     * and the lock is signalled inline; a missing entry or any non-Bitmap value yields 101.
     */
    private IAIPluginVisionCallback getDocRefineCallback(boolean isAsync, final DocRefineImage docRefineImage,
            final VisionCallback<DocRefineImage> visionCallBack, final VisionParam param,
            final int[] callBackResultCode) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle result) throws RemoteException {
                RunLog.d(TAG, "onResult");
                if (result != null) {
                    Parcelable parcelable = result.getParcelable("docrefine_refine");
                    if (parcelable instanceof Bitmap) {
                        callBackResultCode[0] = result.getInt("result_code");
                        docRefineImage.setBitmap((Bitmap) parcelable);
                    } else {
                        callBackResultCode[0] = 101;
                    }
                } else {
                    callBackResultCode[0] = 101;
                }
                if (isAsync && callBackResultCode[0] != 0) {
                    visionCallBack.onError(callBackResultCode[0]);
                } else if (isAsync) {
                    visionCallBack.onResult(docRefineImage);
                } else {
                    param.getLock().lock();
                    try {
                        param.getCondition().signalAll();
                    } finally {
                        param.getLock().unlock();
                    }
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                RunLog.d(TAG, "onError");
                callBackResultCode[0] = errorCode;
                if (isAsync) {
                    visionCallBack.onError(errorCode);
                } else {
                    // Clears the bitmap so a failed synchronous call leaves no stale image in the
                    // holder.
                    docRefineImage.setBitmap(null);
                    param.getLock().lock();
                    try {
                        param.getCondition().signalAll();
                    } finally {
                        param.getLock().unlock();
                    }
                }
            }
        };
    }

    /**
     * Returns 0 only when the image check, the configuration check and engine prepare all succeed.
     * An invalid image or a null configuration gives 200, and an engine failure returns prepare's
     * own code. In asynchronous mode the same code also goes to onError, so the caller receives it
     * both by return value and by callback.
     */
    private int docDetectPrepare(InputImage inputImage, VisionCallback<DocCoordinates> visionCallBack,
            boolean isAsync) {
        if (!checkImage(inputImage) || mDocRefineConfiguration == null) {
            if (isAsync) {
                visionCallBack.onError(200);
            }
            return 200;
        } else {
            int prepareCode = prepare();
            if (prepareCode != 0) {
                if (isAsync) {
                    RunLog.e(TAG, "docRefine detect can't start engine, try restart app, status " + prepareCode);
                    visionCallBack.onError(prepareCode);
                }
                return prepareCode;
            }
        }
        return 0;
    }

    /**
     * Same as docDetectPrepare, except that a null inDocCoordinates is also rejected with 200.
     */
    private int docRefinePrepare(InputImage inputImage, DocCoordinates inDocCoordinates,
            VisionCallback<DocRefineImage> visionCallBack, boolean isAsync) {
        if (!checkImage(inputImage) || inDocCoordinates == null || mDocRefineConfiguration == null) {
            if (isAsync) {
                visionCallBack.onError(200);
            }
            return 200;
        } else {
            int prepareCode = prepare();
            if (prepareCode != 0) {
                if (isAsync) {
                    RunLog.e(TAG, "docRefine detect can't start engine, try restart app, status " + prepareCode);
                    visionCallBack.onError(prepareCode);
                }
                return prepareCode;
            }
        }

        return 0;
    }
}
