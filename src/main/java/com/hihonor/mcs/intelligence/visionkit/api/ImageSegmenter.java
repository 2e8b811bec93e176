/*
 * Client for the basic image segmentation engine, built on the VisionBinderClient binder base.
 * getClient creates an instance with a capped keep-alive time and an options map that always names
 * the segmentation sub-service. open, imageSegment, cancel and close then run through the base
 * client, and each throws on the main thread. imageSegment validates the image, converts it and
 * its ExtraParameter into a Bundle in processInputData, and sends that bundle with a fixed wait;
 * both byte arrays and bitmap pixels travel as bytes through SharedMemoryUtil. getAvailability and
 * getSegmentEdition are static queries that need no client, and ImageSegmentSolution relies on
 * getAvailability.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.segment.ExtraParameter;
import com.hihonor.mcs.intelligence.visionkit.data.segment.ImageSegmentResult;
import com.hihonor.mcs.intelligence.visionkit.data.segment.SegmentPrecision;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.PluginMetaDataUtil;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图像分割。
 *
 */
public class ImageSegmenter extends VisionBinderClient {
    private static final String TAG = "ImageSegmenter";

    /**
     * Engine name used for the availability query, for the base constructor and inside the
     * attached ResourceInfo.
     */
    private static final String ENGINE_NAME = "image_segment_engine";

    private static final String SPLIT_NAME = "imagesegment";

    /**
     * Metadata key read by getSegmentEdition; SEGMENT_EDITION_LITE is the fallback when either the
     * key or the whole metadata bundle is absent.
     */
    private static final String SEGMENT_EDITION_KEY = "segment_edition";

    private static final String SEGMENT_EDITION_LITE = "lite";

    /**
     * Passed together with SPLIT_NAME to the plugin version query in getSegmentEdition.
     */
    private static final String PLUGIN_ENGINE_PACKAGE_NAME = "com.hihonor.visionengine";

    private static final int SEGMENT_WAIT_TIME = 10000;

    private static final int PREPARE_WAIT_TIME = 5000;

    /**
     * Keep-alive ceiling; getClient caps larger values and keeps smaller ones unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private ImageSegmenter(Context context, int time, Map<Object, Object> options) {
        super(context, ENGINE_NAME, time, options);
        // Stores a ResourceInfo naming this engine in the base bundle kept by VisionBinderClient.
        this.baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * 查询引擎能力支持情况，是否支持该能力。
     *
     * @param context 上下文信息。
     * @return 返回能力支持情况。
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility availability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability, code = " + availability);
        return availability;
    }

    /**
     * 获取图像分割版本名称。
     *
     * @param context 上下文信息。
     * @return 返回图像分割版本名称
     */
    public static String getSegmentEdition(Context context) {
        // The plugin version is only logged; the returned edition depends solely on the plugin
        // metadata bundle.
        int versionCode = EngineInfoUtil.queryPluginVersion(context, PLUGIN_ENGINE_PACKAGE_NAME, SPLIT_NAME);
        Bundle metaBundle = PluginMetaDataUtil.getMetaData(context);
        String segmentEdition = SEGMENT_EDITION_LITE;
        if (metaBundle != null) {
            segmentEdition = metaBundle.getString(SEGMENT_EDITION_KEY, SEGMENT_EDITION_LITE);
        }
        VisionLog.info(TAG, "segmentEdition = " + segmentEdition
            + ", version = " + versionCode);
        return segmentEdition;
    }

    /**
     * 获取图像分割引擎客户端。
     *
     * @param context     上下文信息。
     * @param time        保活时间。
     * @param businessId  业务标识符，用于区分不同业务方。
     * @param extraParams 扩展参数。
     * @return 图像分割服务客户端。
     */
    public static ImageSegmenter getClient(Context context, int time, String businessId,
        Map<Object, Object> extraParams) {
        int keepAliveTime = time;
        // Example: a requested time of 120 becomes 60, while 45 stays 45.
        if (time > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // A null map is replaced with a new HashMap, so callers may pass null; a non-null map is
        // modified in place.
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        // businessName is added only for a non-empty businessId. serviceNameKey is always set to
        // VISION_SEGMENT_SERVICE, overwriting any value the caller placed there.
        if (extraParams != null && !TextUtils.isEmpty(businessId)) {
            extraParams.put("businessName", businessId);
        }
        extraParams.put("serviceNameKey",
            ServiceManager.VisionSubService.VISION_SEGMENT_SERVICE);
        return new ImageSegmenter(context, keepAliveTime, extraParams);
    }

    /**
     * 图像分割接口。
     *
     * @param image      待分割图片信息。
     * @param extraParam 待分割的参数信息。
     * @return 图像分割结果。
     */
    public VisionResult<ImageSegmentResult> imageSegment(VisionImage image, ExtraParameter extraParam) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Both rejection paths return code 200 with null data, so a caller cannot tell a bad image
        // from bad parameters by the code alone.
        boolean isValidate = BitmapUtils.checkImageAllValid(image);
        if (!isValidate) {
            return new VisionResult<>(200, null);
        }
        Bundle input = processInputData(image, extraParam);
        if (input == null) {
            return new VisionResult<>(200, null);
        }
        // ImageSegmentResult converts the reply bundle into the returned VisionResult.
        Bundle result = super.process(input, SEGMENT_WAIT_TIME);
        return new ImageSegmentResult().convertToVisionResult(result);
    }

    private Bundle processInputData(VisionImage image, ExtraParameter extraParam) {
        VisionLog.debug(TAG, "get ImageEncode Bundle");
        if (image == null) {
            return null;
        }
        // getTargetBitmap is inherited from the base class; a null result makes this method return
        // null, which imageSegment turns into code 200.
        Bitmap targetBitmap = getTargetBitmap(image);
        if (targetBitmap == null) {
            VisionLog.warn(TAG, "resize failed");
            return null;
        }
        Bundle bundle = new Bundle();
        // Parameters are checked before any image data is copied, so a rejected parameter set
        // costs no buffer allocation.
        if (!parseExtraParameter(bundle, extraParam)) {
            return null;
        }
        // Metadata fields are written first; the bitmap branch overwrites width, height and
        // format, while the byte branch keeps them.
        VisionImageMetadata metadata = image.getMetadata();
        if (metadata != null) {
            bundle.putInt("width", metadata.getWidth());
            bundle.putInt("height", metadata.getHeight());
            bundle.putInt("imageRotation", metadata.getRotation());
            bundle.putInt("imageFormat", metadata.getFormat());
        }
        // A non-empty byte array takes precedence over the bitmap, and both branches store their
        // bytes under the same key.
        if (image.getByteArray() != null && image.getByteArray().length > 0) {
            SharedMemoryUtil.putBytesToBundle(bundle, "imageSegmentInputByteArray",
                image.getByteArray());
        } else if (image.getBitmap() != null && !image.getBitmap().isRecycled()) {
            Bitmap bitmap = image.getBitmap();
            // Raw pixels are copied into a heap buffer of getByteCount bytes. Example: a 100 by 50
            // ARGB_8888 bitmap gives 100 × 50 × 4 = 20000 bytes.
            int byteCount = bitmap.getByteCount();
            ByteBuffer buffer = ByteBuffer.allocate(byteCount);
            bitmap.copyPixelsToBuffer(buffer);
            byte[] pixelBytes = buffer.array();
            SharedMemoryUtil.putBytesToBundle(bundle, "imageSegmentInputByteArray", pixelBytes);
            bundle.putInt("width", bitmap.getWidth());
            bundle.putInt("height", bitmap.getHeight());
            // The pixel bytes carry no format of their own, so code 42 is sent, replacing any
            // format from the metadata.
            bundle.putInt("imageFormat", 42);
        }
        return bundle;
    }

    private boolean parseExtraParameter(Bundle bundle, ExtraParameter extraParam) {
        // A null extraParam is accepted and adds no keys, so the request then holds only image
        // data.
        if (extraParam != null) {
            int segmentResultType = extraParam.getSegmentResultType();
            List<Point> pointList = extraParam.getPointList();
            // Result types other than 1 require at least one point. Example: type 2 with an empty
            // list returns false, and imageSegment then answers with code 200.
            if (segmentResultType != 1 && (pointList == null || pointList.isEmpty())) {
                return false;
            }
            if (pointList != null && !pointList.isEmpty()) {
                // The cast requires the list to be an ArrayList at runtime; any other List type
                // throws ClassCastException here.
                bundle.putParcelableArrayList("pointList",
                    (ArrayList<? extends Parcelable>) pointList);
            }
            bundle.putInt("imageResultType", segmentResultType);
            // HIGH_PRECISION is sent as 1, and any other precision as 0.
            if (extraParam.getSegmentPrecision() == SegmentPrecision.HIGH_PRECISION) {
                bundle.putInt("imagePrecision", 1);
            } else {
                bundle.putInt("imagePrecision", 0);
            }
            bundle.putInt("imageLabelerId", extraParam.getImageLabelerId());
            bundle.putInt("postProcessingType", extraParam.getPostProcType());
        }
        return true;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 检查CV能力服务是否存在，并准备可调用的引擎。
     *
     * @return 结果码。
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "open");
        Bundle input = new Bundle();
        // Sends an empty bundle with the PREPARE_WAIT_TIME budget; the engine details come from
        // the base bundle set in the constructor.
        return super.open(input, PREPARE_WAIT_TIME);
    }

    /**
     * 取消接口，中断图像分割能力处理。
     *
     * @return 结果码。
     */
    public int cancel() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "cancel");
        Bundle input = new Bundle();
        // Sends an empty bundle to interrupt processing and returns the base client's result code.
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
        // Sends an empty bundle to the base client; no result code reaches the caller.
        super.close(input);
    }
}
