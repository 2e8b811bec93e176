/*
 * Wraps a remote segmentation engine behind the VisionBinderClient binder base, turning a
 * VisionImage plus SolutionExtraParameter into a Bundle and a reply Bundle into a typed result.
 * Callers check getAvailability, obtain an instance through getClient, call open, run
 * doImageSegment as often as needed, and finish with cancel or close. getClient, open, cancel and
 * close throw when called on the main thread. doImageSegment validates input with checkInput,
 * builds the request through getImageSegmentBundle (image data first, then parameters) and hands
 * it to the base process call with a fixed wait. Image bytes travel in shared memory, while a
 * bitmap travels as a parcelable.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SharedMemory;
import android.system.ErrnoException;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.segment.data.SolutionExtraParameter;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.segment.data.SolutionSegmentPrecision;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.segment.data.SolutionSegmentResult;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.segment.data.SolutionSegmentType;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 极致抠图解决方案API
 *
 */
public class ImageSegmentSolution extends VisionBinderClient {
    private static final String TAG = "ImageSegmentSolution";

    /**
     * Engine name used for the availability query, for the base client constructor and inside the
     * ResourceInfo stored in the base bundle.
     */
    private static final String ENGINE_NAME = "image_segment_solution_engine";

    /**
     * Wait budget handed to the base process call for each segmentation request.
     */
    private static final int SEGMENT_WAIT_TIME = 10000;

    /**
     * Wait budget handed to the base open call while the engine is prepared.
     */
    private static final int PREPARE_WAIT_TIME = 5000;

    /**
     * Upper bound for the keep-alive time; getClient lowers larger values to it but leaves smaller
     * ones unchanged, including zero or negative ones.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private ImageSegmentSolution(Context context, int time, Map<Object, Object> options) {
        super(context, ENGINE_NAME, time, options);
        // Stores a ResourceInfo naming this engine, with an empty second field, in the base bundle
        // held by VisionBinderClient.
        this.baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * 查询引擎能力支持情况，是否支持该能力。
     *
     * @param context 上下文信息。
     * @return 返回能力支持情况
     */
    public static FeatureAbility getAvailability(Context context) {
        // This engine counts as usable only when both it and the basic ImageSegmenter engine are
        // available; any non-SUPPORT answer from this first query is returned unchanged, otherwise
        // the ImageSegmenter answer replaces it.
        FeatureAbility availability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        if (availability.equals(FeatureAbility.SUPPORT)) {
            availability = ImageSegmenter.getAvailability(context);
        }
        VisionLog.info(TAG, "getAvailability,code = " + availability);
        return availability;
    }

    /**
     * 获取极致抠图引擎客户端。
     *
     * @param context     上下文信息。
     * @param time        保活时间。
     * @param businessId  业务标识符，用于区分不同业务方。
     * @param extraParams 扩展参数。
     * @return 抠图子解决方案服务客户端。
     */
    public static ImageSegmentSolution getClient(Context context, int time, String businessId,
        Map<Object, Object> extraParams) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Example: a requested time of 90 becomes 60, while 30 stays 30.
        int keepAliveTime = time;
        if (time > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // The caller's map is modified in place and passed on to the base client, so it must be
        // non-null and writable; businessId is stored even when it is empty or null.
        extraParams.put("businessName", businessId);
        return new ImageSegmentSolution(context, keepAliveTime, extraParams);
    }

    /**
     * 检查CV能力服务是否存在，并准备可调用的引擎。
     *
     * @return 结果码
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle input = new Bundle();
        // Open sends an empty bundle; the engine details come from the base bundle filled in the
        // constructor.
        return super.open(input, PREPARE_WAIT_TIME);
    }

    /**
     * 抠图接口。
     *
     * @param image      抠图源图。
     * @param extraParam 抠图参数。
     * @return 抠图结果。
     */
    public VisionResult<SolutionSegmentResult> doImageSegment(VisionImage image,
        SolutionExtraParameter extraParam) {
        VisionLog.info(TAG, "doImageSegment start");
        // Rejected input returns null rather than a VisionResult carrying an error code, so
        // callers must check for null.
        if (!checkInput(image, extraParam)) {
            VisionLog.error(TAG, "input image not support!");
            return null;
        }
        Bundle input = getImageSegmentBundle(image, extraParam);
        // SolutionSegmentResult converts the reply bundle into the VisionResult returned to the
        // caller.
        Bundle result = super.process(input, SEGMENT_WAIT_TIME);
        return new SolutionSegmentResult().convertToVisionResult(result);
    }

    private Bundle getImageSegmentBundle(VisionImage image, SolutionExtraParameter extraParam) {
        Bundle bundle = new Bundle();
        // A null image yields an empty bundle; doImageSegment never reaches this branch with null,
        // because checkInput rejects a null image first.
        if (image == null) {
            return bundle;
        }
        // Image fields and parameters write different keys, so the order of these two calls does
        // not change the bundle.
        setImageInfoToInput(image, bundle);
        setExtraParamToInput(extraParam, bundle);
        return bundle;
    }

    private static void setExtraParamToInput(SolutionExtraParameter extraParam, Bundle bundle) {
        if (extraParam == null) {
            return;
        }
        List<Point> pointList = extraParam.getPointList();
        // Points are sent only when present; an empty list adds no key.
        if (pointList != null && !pointList.isEmpty()) {
            // The list is copied into an ArrayList, so any List implementation is accepted.
            bundle.putParcelableArrayList("pointList", new ArrayList<>(pointList));
        }
        bundle.putInt("imageResultType", extraParam.getSegmentResultType());
        // Precision is sent as 1 for HIGH_PRECISION and as 0 for anything else, including a null
        // precision.
        if (extraParam.getSegmentPrecision() == SolutionSegmentPrecision.HIGH_PRECISION) {
            bundle.putInt("imagePrecision", 1);
        } else {
            bundle.putInt("imagePrecision", 0);
        }
        // SEGMENT_PERSON maps to 1 and SEGMENT_ANYTHING to 2; other types write no key, but
        // checkInput admits only these two.
        if (extraParam.getSegmentType() == SolutionSegmentType.SEGMENT_PERSON) {
            bundle.putInt("SegmentTypeKey", 1);
        } else if (extraParam.getSegmentType() == SolutionSegmentType.SEGMENT_ANYTHING) {
            bundle.putInt("SegmentTypeKey", 2);
        }
        bundle.putInt("postProcessingType", extraParam.getPostProcType());
    }

    private void setImageInfoToInput(VisionImage image, Bundle bundle) {
        // Metadata fields are written first so that the bitmap branch can overwrite width, height
        // and format with the bitmap's own values; rotation always comes from metadata.
        VisionImageMetadata metadata = image.getMetadata();
        if (metadata != null) {
            bundle.putInt("width", metadata.getWidth());
            bundle.putInt("height", metadata.getHeight());
            bundle.putInt("imageRotation", metadata.getRotation());
            bundle.putInt("imageFormat", metadata.getFormat());
        }
        byte[] byteArray = image.getByteArray();
        Bitmap bitmap = image.getBitmap();
        // A non-empty byte array takes precedence over a bitmap when both are set; in that case
        // width, height and format come only from metadata.
        if (byteArray != null && byteArray.length > 0) {
            putByteToSharedMemory(bundle, byteArray);
        } else if (bitmap != null && !bitmap.isRecycled()) {
            bundle.putParcelable("imageSegmentInputBitmap", bitmap);
            bundle.putInt("width", bitmap.getWidth());
            bundle.putInt("height", bitmap.getHeight());
            // The bitmap path always reports format code 42, whatever the metadata said.
            bundle.putInt("imageFormat", 42);
        }
    }

    private void putByteToSharedMemory(Bundle bundle, byte[] data) {
        if (bundle == null || data == null || data.length == 0) {
            return;
        }
        SharedMemory sharedMemory;
        try {
            // The shared region is created with a fixed size that does not depend on data.length.
            // SharedMemoryUtil copies the bytes into it before the region is put in the bundle as
            // a parcelable.
            sharedMemory = SharedMemory.create("SegmentOriginalSharedMemoryName", 209715200);
            SharedMemoryUtil.writeToMemo(data, sharedMemory);
            bundle.putParcelable("SegmentOriginalSharedMemoryKey", sharedMemory);
        } catch (ErrnoException e) {
            VisionLog.error(TAG, "image segment solution write memo exception: "
                + e.getMessage());
        }
    }

    /**
     * Input passes only when the image has a non-empty byte array or a bitmap that is not
     * recycled, and extraParam is non-null with type SEGMENT_PERSON or SEGMENT_ANYTHING. Example:
     * a recycled bitmap with no bytes fails even when the type is valid.
     */
    private boolean checkInput(VisionImage image, SolutionExtraParameter extraParam) {
        if (image == null) {
            return false;
        }
        byte[] imageByte = image.getByteArray();
        Bitmap bitmap = image.getBitmap();
        boolean byteOrBitmapSupport = (imageByte != null && imageByte.length > 0)
            || (bitmap != null && !bitmap.isRecycled());
        boolean segmentTypeSupport = extraParam != null && (extraParam.getSegmentType()
            == SolutionSegmentType.SEGMENT_PERSON || extraParam.getSegmentType()
            == SolutionSegmentType.SEGMENT_ANYTHING);
        return byteOrBitmapSupport && segmentTypeSupport;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 取消接口。
     *
     * @return 结果码
     */
    public int cancel() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "cancel");
        Bundle input = new Bundle();
        // Sends an empty bundle and returns the base client's result code.
        return super.cancel(input);
    }

    /**
     * 去初始化能力服务。
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        Bundle input = new Bundle();
        // Sends an empty bundle to the base client; unlike open and cancel, no result code reaches
        // the caller.
        super.close(input);
    }
}
