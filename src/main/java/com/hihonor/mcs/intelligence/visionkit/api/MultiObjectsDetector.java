/*
 * Wraps a binder-backed multi-object detection engine. The static factory caps the keep-alive
 * time, writes a business name and service key into the caller's params map, and builds a client
 * whose base bundle carries the engine's resource info. Callers then open the engine, run
 * detections and close it from a worker thread, because every public method except getAvailability
 * rejects the main thread. A detection turns the VisionImage into a request bundle, either as a
 * resized bitmap (format 0) or as raw bytes plus width and height (format 1). It sends that bundle
 * through the inherited process call and converts the reply into ObjectDetectResults.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.multiobjectsdetect.ObjectDetectResults;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.util.Map;

/**
 * 多目标检测
 *
 */
public class MultiObjectsDetector extends VisionBinderClient {

    /**
     * Failure value returned by putBytesToBundleOrSharedMemory. On success that method returns the
     * byte count instead, so a zero-length array would compare equal to this value as well.
     */
    private static final int PUT_BYTES_TO_BUNDLE_FAIL = 0;

    /**
     * Used both for the availability lookup and as the resource info placed in the base bundle of
     * every client.
     */
    private static final String ENGINE_NAME = "multi_objects_detect_engine";

    private static final String TAG = "MultiObjectsDetector";

    /**
     * Wait passed to process for each detection request; open uses the separate PREPARE_WAIT_TIME
     * with the same value.
     */
    private static final int DETECT_WAIT_TIME = 5000;

    private static final int PREPARE_WAIT_TIME = 5000;

    private static final String DEFAULT_MODEL_VERSION = "";

    /**
     * Upper bound applied in getClient; larger values are capped, while smaller or negative values
     * pass through unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Default threshold on width times height above which raw bytes travel through shared memory
     * instead of inside the bundle; the engine ability bundle can override it per request.
     */
    private static final int MAX_BYTE_SIZE = 300 * 1024;

    /**
     * Private so that instances come only from getClient, which has already capped keepAliveTime
     * and filled params.
     */
    private MultiObjectsDetector(Context context, int keepAliveTime, Map<Object, Object> params) {
        super(context, ENGINE_NAME, keepAliveTime, params);
        baseBundle.putParcelable("resource_info",
                new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION));
    }

    /**
     * 获取能力可用性
     *
     * @param context 应用上下文
     * @return FeatureAbility 返回能力可用性
     */
    public static FeatureAbility getAvailability(final Context context) {
        FeatureAbility ability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + ability);
        return ability;
    }

    /**
     * 根据配置信息，获取多目标检测客户端实例
     *
     * @param context       上下文
     * @param keepAliveTime 保活时间
     * @param businessName  业务名称
     * @param params        配置
     * @return 多目标检测客户端
     */
    public static MultiObjectsDetector getClient(Context context, int keepAliveTime,
                                                 String businessName, Map<Object, Object> params) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // 限制保活时间上限，增加业务名称到配置
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // The caller's map is modified in place, so a null or unmodifiable map fails here before
        // any client exists.
        params.put("businessName", businessName);
        // 增加此客户端的服务。
        params.put("serviceNameKey",
                ServiceManager.VisionSubService.VISION_MULTI_OBJECTS_DETECT_SERVICE);
        return new MultiObjectsDetector(context, keepAliveTime, params);
    }

    /**
     * 打开连接，启动引擎
     *
     * @return int 错误码，比如引擎启动成功，失败等
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Starts the engine with an empty bundle; the resource info comes from baseBundle set in
        // the constructor.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * 多目标检测，通知服务端检测并返回检测结果。
     *
     * @param visionImage 业务输入图像
     * @return 返回结果
     */
    public VisionResult<ObjectDetectResults> multiObjectsDetect(final VisionImage visionImage) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle inputBundle = processInputData(visionImage);
        // Any validation failure in processInputData ends here with code 200 and no result,
        // without contacting the engine.
        if (inputBundle == null) {
            return new VisionResult<>(200, null);
        }
        Bundle resultBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        // The reply bundle, possibly null, is handed unchanged to ObjectDetectResults for decoding
        // and error mapping.
        return new ObjectDetectResults().convertToVisionResult(resultBundle);
    }

    /**
     * 关闭连接，关闭引擎
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }

    /**
     * Returns null for every invalid input so that the caller can answer with code 200; otherwise
     * returns a bundle holding exactly one image representation plus its format flag.
     */
    private Bundle processInputData(VisionImage visionImage) {
        VisionLog.info(TAG, "processInputData start");
        if (visionImage == null) {
            VisionLog.error(TAG, "image is null when processInputData");
            return null;
        }
        Bundle bundle = new Bundle();
        // A bitmap takes precedence, and the byte array and metadata are examined only when no
        // bitmap is set.
        boolean needResize = visionImage.getBitmap() != null;
        if (needResize) {
            // The original bitmap is checked before resizing and the resized one after, because
            // getTargetBitmap may yield an unusable bitmap even from a valid input.
            if (!BitmapUtils.checkImageValid(visionImage.getBitmap())) {
                VisionLog.error(TAG, "bitmap is invalid when processInputData");
                return null;
            }
            Bitmap resizedBitmap = getTargetBitmap(visionImage);
            if (!BitmapUtils.checkImageValid(resizedBitmap)) {
                VisionLog.error(TAG, "targetBitmap is invalid when processInputData");
                return null;
            }
            VisionLog.info(TAG, "put bitmap in bundle start");
            // Format flag 0 tells the engine to read the image from bitmap_input.
            bundle.putInt("multi_objects_input_img_format", 0);
            bundle.putParcelable("bitmap_input", resizedBitmap);
            VisionLog.info(TAG, "target bitmap is " + resizedBitmap.getWidth() + " * " + resizedBitmap.getHeight());

        } else {
            if (!isVisionImageBytesAndMetadataValid(visionImage)) {
                return null;
            }
            VisionLog.info(TAG, "put ByteArray in bundle start");
            // Format flag 1 tells the engine to read raw bytes, either from the bundle or from
            // shared memory.
            bundle.putInt("multi_objects_input_img_format", 1);
            int maxByteSize = MAX_BYTE_SIZE;
            Bundle abilityBundle = getEngineAbility();
            if (abilityBundle != null) {
                // If the ability bundle lacks max_byte_size, the default is kept; a reported value
                // of 0 or below makes the put step fail.
                maxByteSize = abilityBundle.getInt("max_byte_size", MAX_BYTE_SIZE);
                VisionLog.info(TAG, "get max byte size from abilityBundle,max size is " + maxByteSize);
            }
            int putByteSize =
                    putBytesToBundleOrSharedMemory(visionImage, bundle,
                            "multi_objects_bundle_share_memory",
                            maxByteSize);
            // A zero return means the bytes were not attached, so the request is abandoned.
            if (putByteSize == PUT_BYTES_TO_BUNDLE_FAIL) {
                return null;
            }
            // Dimensions come from the metadata already checked as non-zero, since the engine
            // needs them to interpret the raw bytes.
            bundle.putInt("multi_objects_byte_array_width",
                    visionImage.getMetadata().getWidth());
            bundle.putInt("multi_objects_byte_array_height",
                    visionImage.getMetadata().getHeight());
            VisionLog.debug(TAG, "target image is " + visionImage.getMetadata().getWidth()
                    + " * " + visionImage.getMetadata().getHeight());
        }
        return bundle;
    }

    private int putBytesToBundleOrSharedMemory(VisionImage visionImage, Bundle bundle,
                                               String sharedMemoryKey, int maxSize) {
        // Rejects a non-positive threshold, for example an engine ability bundle that reports 0.
        if (maxSize <= 0) {
            VisionLog.info(TAG, "maxSize is invalid when putBytesToBundleOrSharedMemory");
            return PUT_BYTES_TO_BUNDLE_FAIL;
        }
        // Revalidates even though processInputData already checked the image, so the method stands
        // on its own.
        if (!isVisionImageBytesAndMetadataValid(visionImage)
                || TextUtils.isEmpty(sharedMemoryKey)) {
            VisionLog.info(TAG, "vision image or sharedMemoryKey is invalid when putBytesToBundleOrSharedMemory");
            return PUT_BYTES_TO_BUNDLE_FAIL;
        }
        // 输入图像宽高乘积大于阈值，使用共享内存，否则直接放入bundle
        if (visionImage.getMetadata().getWidth() * visionImage.getMetadata().getHeight() > maxSize) {
            SharedMemoryUtil.putBytesToBundleWithShareMemoryKey(bundle, sharedMemoryKey,
                    visionImage.getByteArray());
            VisionLog.info(TAG, "put bytes to share memory");
        } else {
            bundle.putByteArray("input_image_byte_key", visionImage.getByteArray());
            VisionLog.info(TAG, "put bytes to bundle");
        }
        // Returns the array length as the success value, which the caller compares against
        // PUT_BYTES_TO_BUNDLE_FAIL.
        return visionImage.getByteArray().length;
    }

    private boolean isVisionImageBytesAndMetadataValid(VisionImage visionImage) {
        // 校验byteArray 是否有效
        if (!BitmapUtils.checkImageByteArrayValid(visionImage)) {
            VisionLog.error(TAG, "yuv image bytes is invalid");
            return false;
        }
        // 校验metadata，宽、高是否有效
        VisionImageMetadata metadata = visionImage.getMetadata();
        // Only zero width or height is rejected here; negative values pass this check.
        boolean metaDateValid = metadata != null && metadata.getHeight() != 0 && metadata.getWidth() != 0;
        if (!metaDateValid) {
            VisionLog.error(TAG, "yuv image data is invalid");
            return false;
        }
        return true;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
