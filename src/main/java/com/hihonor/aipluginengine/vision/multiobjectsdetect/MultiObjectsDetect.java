/*
 * Runs multi-object detection through the plugin engine and delivers the located regions to a
 * caller-supplied result object, a callback, or both. multiObjectsDetect first validates the image
 * and configuration and calls prepare(). It then builds an input Bundle from a Bitmap or an NV21
 * byte array and passes it, with a Binder callback and the configured process mode, to the base
 * class getResult. The callback fills a fresh ObjectDetectResults and writes a one-element status
 * array that multiObjectsDetect reads after getResult returns. Without a user callback, it signals
 * the lock in the shared VisionParam instead.
 */
package com.hihonor.aipluginengine.vision.multiobjectsdetect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.InputImage;
import com.hihonor.aipluginengine.vision.common.InputImageMetadata;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.aipluginengine.vision.visionkit.multiobjectsdetect.bean.ObjectDetectResults;
import com.hihonor.aipluginengine.vision.visionkit.multiobjectsdetect.bean.ObjectRegionInfo;
import com.hihonor.aipluginengine.vision.visionkit.multiobjectsdetect.config.ObjectsDetectConfiguration;

import java.util.ArrayList;

/**
 * 多目标检测
 * 定位图像中的多个物体，并给出每个物体的区域信息。
 */

public class MultiObjectsDetect extends VisionDetectBase {
    private static final String TAG = "MultiObjectDetect";
    /**
     * Returned by getConfiguration, and its process mode is passed to getResult. A null value
     * makes detection fail at the prepare step with 200.
     */
    private ObjectsDetectConfiguration mObjectsDetectConfiguration;

    /**
     * 创建默认的检测对象
     */
    public MultiObjectsDetect(){
        RunLog.d(TAG, "init qrcodeScanDtect PluginService");
        // The builder is called with no options set, so a detector built this way works without
        // explicit setup.
        mObjectsDetectConfiguration = new ObjectsDetectConfiguration.Builder().build();
    }

    /**
     * 自定义配置创建检测对象
     */
    public MultiObjectsDetect(ObjectsDetectConfiguration configuration){
        // The configuration is stored as given. A null value is only caught when
        // multiObjectsDetect runs.
        mObjectsDetectConfiguration = configuration;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mObjectsDetectConfiguration;
    }

    /**
     * 设置配置
     */
    public void setConfiguration(ObjectsDetectConfiguration configuration) {
        mObjectsDetectConfiguration = configuration;
    }

    /**
     * 多目标检测
     * @param inputImage 待检测的图片
     * @param objectDetectResults 检测结果
     * @param callback 回调
     * @return   检测结果状态码 0 检测成功  其它为检测失败
     */
    public int multiObjectsDetect(InputImage inputImage, ObjectDetectResults objectDetectResults, VisionCallback<ObjectDetectResults> callback){
        RunLog.d(TAG, "runMode multiObjectsDetect PluginService");
        // With neither an output object nor a callback there is nowhere to deliver results, so the
        // call is rejected with 200 before any engine work.
        if (objectDetectResults == null && callback == null) {
            return 200;
        }
        // Whether a callback is present decides delivery: with one, results and errors go to it;
        // without one, the Binder callback signals visionParam instead.
        boolean isCallback = (callback != null);
        final int prepareResultCode = objectsDetectPrepare(inputImage, callback, isCallback);
        RunLog.d(TAG, "multiObjectsDetect prepare result code = " + prepareResultCode);
        if (prepareResultCode != 0) {
            // Prepare failures go both to the callback and to the return value, and getResult is
            // never reached.
            if (isCallback) {
                callback.onError(prepareResultCode);
            }
            return prepareResultCode;
        }
        ObjectDetectResults asyncCallbackResults = new ObjectDetectResults();
        // This one-element array lets the anonymous Binder callback store the engine's error code
        // for this method to read after getResult. It starts at 0, so a run where onError is never
        // called counts as success.
        final int[] callBackResultCode = {0};
        VisionParam visionParam = new VisionParam();
        IAIPluginVisionCallback visionCallback = getObjectsDetectCallback(isCallback, asyncCallbackResults, callback, visionParam, callBackResultCode);
        Bundle bundle = getInputsParasBundle(inputImage);
        // getResult receives the same visionParam that the Binder callback signals.
        final int resultCode = getResult(isCallback, mObjectsDetectConfiguration.getProcessMode(), bundle, visionCallback, visionParam);

        // 检测结果为失败则直接返回
        if(resultCode != 0){
            return resultCode;
        }else if(callBackResultCode[0] != 0){
            return callBackResultCode[0];
        }

        // 结果为成功时，校验检测结果数据是否合法
        if (objectDetectResults == null) {
            RunLog.e(TAG, "objectDetectResults is null");
            return callBackResultCode[0];
        }
        // Regions gathered by the Binder callback are copied into the caller's object only after
        // both codes are 0.
        objectDetectResults.setObjectsDetectResults(asyncCallbackResults);
        return 0;
    }

    private int objectsDetectPrepare(InputImage inputImage, VisionCallback<ObjectDetectResults> callback, boolean isCallback) {
        // The image is validated before the configuration is null-checked, and prepare() runs only
        // when both pass. Any failure here returns the fixed code 200.
        if (checkImage(inputImage) && mObjectsDetectConfiguration != null) {
            return prepare();
        }
        return 200;
    }

    /**
     * When both inputs are set, the bitmap branch writes format 0, then the byte-array branch
     * overwrites it with 1. The bundle then holds the bitmap, the NV21 bytes and the metadata
     * width and height.
     */
    private Bundle getInputsParasBundle(InputImage inputImage){
        Bundle inputsParasBundle = new Bundle();
        inputsParasBundle.putInt("key_multi_objects_detect_func", 0);
        if (inputImage.getBitmap() != null) {
            inputsParasBundle.putInt("multiObjectsInputImgFormat", 0);
            // getTargetBitmap comes from the base class. Its result is dereferenced for the log
            // line, so it must not be null here.
            Bitmap targetBitmap = getTargetBitmap(inputImage);
            inputsParasBundle.putParcelable("bitmap_input", targetBitmap);
            RunLog.d(TAG, "target bitmap is " + targetBitmap.getWidth() + " * " + targetBitmap.getHeight());
        }
        if (inputImage.getByteArray() != null) {
            inputsParasBundle.putInt("multiObjectsInputImgFormat", 1);
            inputsParasBundle.putByteArray("multiObjectsByteArrayNv21", inputImage.getByteArray());
            inputsParasBundle.putInt("multiObjectsByteArrayWidth", inputImage.getMetadata().getWidth());
            inputsParasBundle.putInt("multiObjectsByteArrayHeight", inputImage.getMetadata().getHeight());
            RunLog.d(TAG, "target image is " + inputImage.getMetadata().getWidth() + " * " + inputImage.getMetadata().getHeight() + " byteArray=" + inputImage.getByteArray());
        }
        return inputsParasBundle;
    }

    private boolean checkImage(InputImage inputImage) {
        if (inputImage == null || (inputImage.getByteArray() == null && inputImage.getBitmap() == null)) {
            RunLog.e(TAG, "Input image is null");
            return false;
        }
        // Raw bytes carry no size of their own, so a byte-array image whose metadata width or
        // height is zero is rejected. A bitmap-only image skips this check.
        if(inputImage.getByteArray() != null){
            InputImageMetadata imageMetadata = inputImage.getMetadata();
            if(imageMetadata.getHeight() == 0 || imageMetadata.getWidth() == 0){
                RunLog.e(TAG, "Input image metadata is null");
                return false;
            }
        }
        return true;
    }

    private IAIPluginVisionCallback getObjectsDetectCallback(final boolean isCallback, final ObjectDetectResults results, final VisionCallback<ObjectDetectResults> callback, final VisionParam visionParam, final int[] callBackResultCode){
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                RunLog.d(TAG, "getObjectsDetectCallback onResult");
                // The shared status is reset to 0 before parsing, so an onResult arriving after an
                // onError overrides it.
                callBackResultCode[0] = 0;
                if(bundle != null){
                    RunLog.d(TAG, "getObjectsDetectCallback onResult ~~~ resultCode=" + bundle.getInt("result_code"));
                    // Non-Bundle entries are passed to fromBundle as null rather than skipped, so
                    // the region list keeps one entry per list element.
                    ArrayList<Parcelable> blocks = bundle.getParcelableArrayList("multiObjectsInfoBundleList");
                    if(blocks != null){
                        ArrayList<ObjectRegionInfo> regionInfoList = new ArrayList<>();
                        for(Parcelable object : blocks){
                            regionInfoList.add(ObjectRegionInfo.fromBundle(object instanceof Bundle ? (Bundle) object : null));
                        }
                        // A null bundle or list leaves results without region data, but the call
                        // still completes as a success.
                        results.setObjectRegionInfoArrayList(regionInfoList);
                    }else{
                        RunLog.d(TAG, "getObjectsDetectCallback onResult blocks=null");
                    }
                }else{
                    RunLog.d(TAG, "getObjectsDetectCallback onResult bundle=null");
                }
                // Completion fires even when nothing was parsed: the user callback in callback
                // mode, otherwise a signal on visionParam's lock and condition.
                if (isCallback) {
                    callback.onResult(results);
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }

            @Override
            public void onError(int i) throws RemoteException {
                RunLog.d(TAG, "getObjectsDetectCallback onError");
                // The error code is stored so multiObjectsDetect can return it after getResult.
                callBackResultCode[0] = i;
                if (isCallback) {
                    callback.onError(i);
                } else {
                    signal(visionParam.getLock(), visionParam.getCondition());
                }
            }
        };
    }

    @Override
    protected int getEngineType() {
        // The engine type and API id are fixed identifiers returned to the base class.
        return 262151;
    }

    @Override
    protected int getAPIID() {
        return 134247;
    }
}
