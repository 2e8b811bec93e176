/*
 * Wraps a face clustering engine. cluster validates the input, starts the engine through the
 * inherited prepare, packs the data into a Bundle and passes it with a callback stub to the
 * inherited getResult, then copies the engine's groups into the caller's result. The caller passes
 * a FaceClusterResult to fill, a VisionCallback to notify, or both, and supplying a callback makes
 * the call asynchronous. The stub from getVisionCallback writes its outcome code into a
 * one-element array that cluster reads after getResult returns; in synchronous mode the stub also
 * signals the lock and condition held by the VisionParam. calculateGroupFeature runs locally,
 * without the engine, and averages a group's 256-value feature vectors into one center feature.
 */
package com.hihonor.aipluginengine.vision.face;

import android.os.Bundle;
import android.os.RemoteException;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.aipluginengine.vision.visionkit.face.FaceClusterData;
import com.hihonor.aipluginengine.vision.visionkit.face.FaceClusterResult;
import com.hihonor.aipluginengine.vision.visionkit.face.FaceGroupInfo;
import com.hihonor.aipluginengine.vision.visionkit.face.config.FaceClusterConfiguration;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * aiplugin face cluster function providing for developer
 *
 */
public class FaceCluster extends VisionDetectBase {
    private static final String TAG = "FaceCluster";

    /**
     * Time limit in milliseconds (900000, fifteen minutes) given to VisionParam when the data
     * holds FACE_INFO_SIZE or more faces.
     */
    private static final int MAX_CLUSTER_WAIT_TIME = 15 * 60 * 1000;

    /**
     * Time limit in milliseconds (180000, three minutes) given to VisionParam when the data holds
     * fewer than FACE_INFO_SIZE faces.
     */
    private static final int MAX_CLUSTER_TIME = 180 * 1000;

    /**
     * Returned by getAPIID and never reassigned in this class.
     */
    private int pluginId = 132098;

    /**
     * Threshold on clusterData.getFaceInfoSize() that picks the time limit: 5999 gets
     * MAX_CLUSTER_TIME, and 6000 gets MAX_CLUSTER_WAIT_TIME.
     */
    private static final int FACE_INFO_SIZE = 6000;

    /**
     * Read on every cluster call for the process mode. A null value makes clusterPrepare return
     * 200 before the engine is started.
     */
    private FaceClusterConfiguration mFaceClusterConfiguration;

    /**
     * FaceCluster default constructor method
     */
    public FaceCluster() {
        mFaceClusterConfiguration = new FaceClusterConfiguration.Builder().build();
    }

    /**
     * FaceCluster constructor method with config
     *
     * @param cfg config object
     */
    public FaceCluster(FaceClusterConfiguration cfg) {
        // Stored as given, without a null check; see mFaceClusterConfiguration for what null leads
        // to.
        this.mFaceClusterConfiguration = cfg;
    }

    @Override
    protected int getAPIID() {
        return pluginId;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mFaceClusterConfiguration;
    }

    @Override
    public int getEngineType() {
        return 65538;
    }

    /**
     * refresh cfg file for file path setup
     *
     * @param cfg config object
     */
    public void setConfiguration(FaceClusterConfiguration cfg) {
        // Takes effect on the next cluster call, because cluster reads the field each time.
        this.mFaceClusterConfiguration = cfg;
    }

    /**
     * calculate group feature
     *
     * @param faceClusterData faseClusterData
     * @param faceGroupInfo faceGroupInfo
     * @return int
     */
    public int calculateGroupFeature(FaceClusterData faceClusterData, FaceGroupInfo faceGroupInfo) {
        // A null argument returns 200 and leaves both objects untouched.
        if (faceClusterData == null || faceGroupInfo == null) {
            return 200;
        }

        // The map size becomes the divisor for the average, so it is captured before the data is
        // cleared below.
        int processGroupSize = faceClusterData.getFaceFeature().size();
        // Groups with more than 10000 entries, or with none, are rejected with 200. The empty case
        // also keeps the average from dividing by zero.
        if ((processGroupSize > 10000) || (processGroupSize == 0)) {
            return 200;
        }

        final int centerFeatureVectorLen = 256;
        float[] centerFeatureSum = new float[centerFeatureVectorLen];
        for (int i = 0; i < centerFeatureVectorLen; i++) {
            centerFeatureSum[i] = 0;
        }
        // Sums each of the 256 positions across every vector. A single vector of the wrong length
        // aborts with 200, which leaves faceGroupInfo unchanged and the data not cleared.
        for (Map.Entry<Integer, ArrayList<Float>> singleFeature : faceClusterData.getFaceFeature().entrySet()) {
            ArrayList<Float> singleFeatureValues = singleFeature.getValue();
            if (singleFeatureValues.size() != centerFeatureVectorLen) {
                return 200;
            }
            for (int i = 0; i < centerFeatureVectorLen; i++) {
                centerFeatureSum[i] += singleFeatureValues.get(i);
            }
        }
        // Cleared only after every vector has been summed. The sums live in the local array, so
        // the average below no longer needs the data.
        faceClusterData.clearData();
        ArrayList<Float> centerFeature = new ArrayList<>();
        for (int i = 0; i < centerFeatureVectorLen; i++) {
            // Takes the element-wise mean: for two vectors whose first values are 0.2 and 0.6, the
            // first center value is 0.8 / 2 = 0.4.
            centerFeature.add(centerFeatureSum[i] / processGroupSize);
        }
        faceGroupInfo.setCenterFeature(centerFeature);
        return 0;
    }

    /**
     * face cluster runs in plugin
     *
     * @param clusterData faceClusterData
     * @param faceClusterResult faceClusterResult
     * @param visionCallBack visionCallBack
     * @return int
     */
    public int cluster(final FaceClusterData clusterData, final FaceClusterResult faceClusterResult,
                       final VisionCallback<FaceClusterResult> visionCallBack) {
        RunLog.i(TAG, "cluster in plugin");
        // With neither a result object nor a callback there is nowhere to deliver the groups, so
        // 200 is returned before any work is done.
        if (faceClusterResult == null && visionCallBack == null) {
            return 200;
        }

        final FaceClusterResult asyncResult;
        int[] callBackResultCode = new int[1];
        // Supplying a callback selects asynchronous mode, even when faceClusterResult is also
        // given.
        final boolean isAsync = visionCallBack != null;
        final VisionParam param;

        // In asynchronous mode clusterPrepare has already reported a failure to the callback, so
        // here the code is only returned.
        int clusterPrepareErr = clusterPrepare(clusterData, visionCallBack, isAsync);
        if (clusterPrepareErr != 0) {
            return clusterPrepareErr;
        }

        RunLog.i(TAG, "prepare result code = " + clusterPrepareErr);

        asyncResult = new FaceClusterResult();
        // Chooses the time limit from the face count; see FACE_INFO_SIZE.
        if (clusterData.getFaceInfoSize() < FACE_INFO_SIZE) {
            param = new VisionParam(MAX_CLUSTER_TIME, TimeUnit.MILLISECONDS);
        } else {
            param = new VisionParam(MAX_CLUSTER_WAIT_TIME, TimeUnit.MILLISECONDS);
        }

        /**
         * call back method
         */
        IAIPluginVisionCallback visionCallback = getVisionCallback(asyncResult, visionCallBack, param,
                callBackResultCode);
        /**
         * set client parms
         */
        Bundle parmBundle = new Bundle();
        // The local is replaced by putToBundle's return value, so the bundle that gets sent is the
        // one it returns.
        parmBundle = clusterData.putToBundle(parmBundle);
        // A nonzero code from getResult is returned first. The engine's own outcome arrives
        // separately, through callBackResultCode.
        int resultCode = getResult(isAsync, mFaceClusterConfiguration.getProcessMode(), parmBundle, visionCallback,
                param);
        if (resultCode != 0) {
            return resultCode;
        }

        // Passes on any nonzero code stored by the stub, such as 101 for a null result bundle or a
        // code from onError.
        if (callBackResultCode[0] != 0) {
            return callBackResultCode[0];
        }

        // Callback-only callers stop here. The code is 0 at this point, because the check above
        // passed.
        if (faceClusterResult == null) {
            RunLog.e(TAG, "faceClusterResult is null");
            return callBackResultCode[0];
        }

        // Copies the three result parts from the stub's private result into the caller's object.
        faceClusterResult.setGroup(asyncResult.getGroupAll());
        faceClusterResult.setGroupType(asyncResult.getGroupType());
        faceClusterResult.setFaceGroupId(asyncResult.getFaceGroupId());

        return resultCode;
    }

    /**
     * check parms and start engine, not load model
     *
     * @param clusterData faceClusterData
     * @param visionCallBack visionCallBack
     * @param isAsync isAsync
     * @return int
     */
    private int clusterPrepare(FaceClusterData clusterData, VisionCallback<FaceClusterResult> visionCallBack,
                               boolean isAsync) {
        // Null data, an empty feature map or a null configuration fails with 200 before the engine
        // is started.
        boolean paramError = clusterData == null || clusterData.getFaceFeature().size() == 0;
        if (paramError || mFaceClusterConfiguration == null) {
            if (isAsync) {
                visionCallBack.onError(200);
            }
            return 200;
        }

        // Starts the engine through the inherited prepare. Any nonzero code is returned unchanged,
        // and in asynchronous mode it is also reported to the callback.
        int engineCreateError = prepare();
        if (engineCreateError != 0) {
            if (isAsync) {
                RunLog.e(TAG, "face cluster can't start engine, " + "try restart app, status " + engineCreateError);
                visionCallBack.onError(engineCreateError);
            }
            return engineCreateError;
        }
        return 0;
    }

    /**
     * get api call back
     *
     * @param asyncResult asyncResult
     * @param visionCallBack visionCallBack
     * @param param param
     * @param callBackResultCode callBackResultCode
     * @return IAIPluginVisionCallback
     */
    private IAIPluginVisionCallback getVisionCallback(final FaceClusterResult asyncResult,
                                                      final VisionCallback<FaceClusterResult> visionCallBack,
                                                      final VisionParam param, final int[] callBackResultCode) {
        // Derived the same way as in cluster, so both agree on the mode.
        final boolean isAsync = visionCallBack != null;
        // The anonymous stub cannot assign to captured locals. It therefore reports through the
        // shared asyncResult object and the one-element callBackResultCode array.
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle resultBundle) throws RemoteException {
                RunLog.i(TAG, "onResult");
                // A null bundle records 101. In asynchronous mode it still delivers the empty
                // asyncResult through onResult rather than onError.
                if (resultBundle == null) {
                    callBackResultCode[0] = 101;
                    if (isAsync) {
                        visionCallBack.onResult(asyncResult);
                    } else {
                        // In synchronous mode this signal is the only notification. The code is
                        // stored before it, so the caller sees the code.
                        signal(param.getLock(), param.getCondition());
                    }
                    return;
                }
                // Fills the shared result from the bundle; the code is set to 0 only after this
                // returns.
                asyncResult.getFromBundle(resultBundle);
                callBackResultCode[0] = 0;
                if (isAsync) {
                    visionCallBack.onResult(asyncResult);
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                RunLog.e(TAG, "onError");
                // Stores the engine's code, which cluster returns in synchronous mode.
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
