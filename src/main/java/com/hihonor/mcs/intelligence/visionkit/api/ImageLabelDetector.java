/*
 * Wraps the image label engine as a client that labels images, recognizes products and queries the
 * engine's label and category lists. detect and recognizeProduct first validate the image with
 * checkVisionImage and then build a request bundle. detect accepts raw YUV bytes with metadata or
 * an ARGB_8888 bitmap, while recognizeProduct takes only bitmaps and converts other configurations
 * to ARGB_8888. Bitmap and query requests carry an integer selector under image_label_detect_fuc,
 * and each reply is converted by LabelResult or read as a string. Callers get an instance from
 * getClient, open it, call the operations and close it.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.BundleParamsUtil;

import java.util.Map;

/**
 * ImageLabelDetector ： 图像标签识别.
 *
 * @see com.hihonor.mcs.intelligence.visionkit.api
 */
public class ImageLabelDetector extends VisionBinderClient {

    private static final String ENGINE_NAME = "image_label_engine";

    private static final String TAG = "ImageLabelDetector";

    /**
     * Cap for keepAliveTime in getClient: 90 becomes 60.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private static final int DETECT_WAIT_TIME = 5000;

    /**
     * Also used as the timeout for each list query, not only for open.
     */
    private static final int PREPARE_WAIT_TIME = 5000;

    private static final String DEFAULT_MODEL_VERSION = "";

    /**
     * Longest allowed bitmap side; a 9001 by 100 bitmap is rejected.
     */
    private static final int MAX_LENGTH = 9000;

    /**
     * Threshold on width times height, 307200 by default, above which YUV bytes are sent through a
     * file descriptor instead of inline. It is static and not final, so a value reported by the
     * engine through any instance replaces it for all instances from then on.
     */
    private static int MAX_BYTE_SIZE = 300 * 1024;

    /**
     * The model version in the resource info is left empty.
     */
    private ImageLabelDetector(Context context, int keepAliveTime, Map<Object, Object> functionMap) {
        super(context, ENGINE_NAME, keepAliveTime, functionMap);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * 获取 {@link ImageLabelDetector} 能力可用状态.
     *
     * @param context android app context
     * @return 当前设备能力可用状态
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility availability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + availability);
        return availability;
    }

    /**
     * 获取 {@link ImageLabelDetector} 服务，应用持有客户端后可调用相关API使用其功能。
     *
     * @param context android app context
     * @param keepAliveTime 服务保持激活时间,单位(分钟,min)，值大于MAX_KEEP_ALIVE_TIME则取MAX_KEEP_ALIVE_TIME
     *
     * @return ImageLabelDetector 客户端，为实例化对象
     */
    public static ImageLabelDetector getClient(
            Context context, int keepAliveTime, String businessName, Map<Object, Object> functionMap) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // functionMap must not be null and is modified in place with the business name and the
        // image-label sub-service.
        functionMap.put("businessName", businessName);
        functionMap.put(
                "serviceNameKey",
                ServiceManager.VisionSubService.VISION_IMAGE_LABEL_SERVICE);
        return new ImageLabelDetector(context, keepAliveTime, functionMap);
    }

    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }

    public VisionResult<LabelResult> detect(VisionImage image, boolean isReturnFeature) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // checkVisionImage returns 200 for any rejection and 0 otherwise, so only the value 200
        // stops the call.
        int errorCode = checkVisionImage(image, true);
        if (errorCode == 200) {
            return new VisionResult<>(200, null);
        }

        Bundle inputBundle = getBundle(image, isReturnFeature);
        if (inputBundle.isEmpty()) {
            return new VisionResult<>(200, null);
        }

        Bundle outputBundle = super.process(inputBundle, DETECT_WAIT_TIME);

        LabelResult labelResult = new LabelResult();
        return labelResult.convertToVisionResult(outputBundle);
    }

    public VisionResult<LabelResult> recognizeProduct(VisionImage image) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Passes false because getInputBitmap converts bitmaps that are not ARGB_8888 instead of
        // rejecting them.
        int errorCode = checkVisionImage(image, false);
        if (errorCode == 200) {
            return new VisionResult<>(200, null);
        }

        Bundle inputBundle = getProductRecognizeBundle(image);
        // The bundle is empty when no ARGB_8888 bitmap could be obtained, which includes images
        // supplied only as a byte array; that case returns 200.
        if (inputBundle.isEmpty()) {
            return new VisionResult<>(200, null);
        }

        Bundle outputBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        LabelResult labelResult = new LabelResult();
        return labelResult.convertToVisionResult(outputBundle);
    }

    /**
     * Byte-array images are checked only by their metadata; bitmaps must be valid, ARGB_8888 when
     * isArgbOnly is set, and have a longest side of at most 9000.
     */
    private static int checkVisionImage(VisionImage image, boolean isArgbOnly) {
        if (image == null) {
            return 200;
        }

        // A byte array of length zero counts as absent, so such an image is validated as a bitmap.
        if (image.getByteArray() == null || image.getByteArray().length == 0) {
            boolean checkResult = BitmapUtils.checkImageValid(image);
            if (!checkResult) {
                return 200;
            }

            final Bitmap detectBitmap = image.getBitmap();
            Bitmap.Config bitmapConfig = detectBitmap.getConfig();
            // Other configs such as RGB_565 are refused for detect, whereas recognizeProduct
            // converts them instead.
            if (isArgbOnly && bitmapConfig != Bitmap.Config.ARGB_8888) {
                return 200;
            }
            // 图片最长边不大于9000
            int maxSide = Math.max(detectBitmap.getWidth(), detectBitmap.getHeight());
            if (maxSide > MAX_LENGTH) {
                VisionLog.error(TAG, "bitmap is null or size is too large, need max length <= 9000");
                return 200;
            }
        } else {
            boolean isMetadataImageValid = VisionImageMetadata.checkMetadataSizeValid(image.getMetadata())
                    && VisionImageMetadata.checkMetadataFormatValid(image.getMetadata());
            VisionLog.info(TAG, "detect image metadata valid is:" + isMetadataImageValid);
            if (!isMetadataImageValid) {
                return 200;
            }
        }
        return 0;
    }

    public VisionResult<StringBuffer> queryLabelNameList() {
        VisionLog.debug(TAG, "start process image label queryLabelNameList");
        // Selector 1 is paired with the key the name list is read from; queryCategoryList and
        // queryLabelIdList use 3 and 2 with their own keys.
        return query("label_detect_query_name_list", 1);
    }

    public VisionResult<StringBuffer> queryCategoryList() {
        VisionLog.debug(TAG, "start process image label queryCategoryList");
        return query("label_category_query_list", 3);
    }

    public VisionResult<StringBuffer> queryLabelIdList() {
        VisionLog.debug(TAG, "start process image label queryLabelIdList");
        return query("label_detect_query_id_list", 2);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    // 图像放入bundle
    private Bundle getBundle(VisionImage image, boolean isReturnFeature) {
        Bundle bundle = new Bundle();
        byte[] yuvInput = null;
        if (image == null) {
            VisionLog.info(TAG, "image is null");
            return bundle;
        }

        // This is set before the image branches, so the bundle is non-empty for any non-null image
        // even when no image data is added.
        bundle.putBoolean("key_image_label_detect_is_return_feature", isReturnFeature);

        // Raw bytes take precedence over a bitmap when both are present.
        if (image.getByteArray() != null && image.getByteArray().length > 0) {
            VisionLog.info(TAG, "getByteArray in");
            yuvInput = image.getByteArray();

            // Without metadata, no size, format or image bytes are added, so only the feature flag
            // is sent.
            if (image.getMetadata() != null) {
                int width = image.getMetadata().getWidth();
                int height = image.getMetadata().getHeight();
                int format = image.getMetadata().getFormat();
                bundle.putInt("origin_width", width);
                bundle.putInt("origin_height", height);
                bundle.putInt("bitmap_format", format);
                if (format == 0x100012) { // 0x100012对应yuv nv12 format
                    // The result is written into a new array of the same length.
                    yuvInput = getBytesByNv12ToNv21(yuvInput, width, height);
                }
                // 查询引擎nv21字节数最大值
                Bundle queryBundle = getEngineAbility();
                if (queryBundle != null) {
                    MAX_BYTE_SIZE = queryBundle.getInt("max_byte_size", MAX_BYTE_SIZE);
                }
                // Compares the pixel count, not the array length. 640 by 480 gives 307200, which
                // equals the default, so the bytes go inline; 1280 by 720 gives 921600, so a
                // ParcelFileDescriptor from BundleParamsUtil is sent instead.
                if (width * height > MAX_BYTE_SIZE) {
                    ParcelFileDescriptor parcelFileDescriptor = BundleParamsUtil
                            .getParcelFileDescriptor(appContext, yuvInput);
                    bundle.putParcelable("parcel_file_descriptor", parcelFileDescriptor);
                } else {
                    bundle.putByteArray("input_image_byte_key", yuvInput);
                }
            }

        } else if (image.getBitmap() != null) {
            // The bitmap path uses selector 0. If getTargetBitmap returns null, nothing is added
            // beyond the feature flag.
            Bitmap inputBitmap  = getTargetBitmap(image);
            if (inputBitmap != null) {
                bundle.putParcelable("bitmap_input", inputBitmap);
                bundle.putInt("image_label_detect_fuc", 0);
            }

        } else {
            VisionLog.info(TAG, "inputBitmap is null");
        }
        return bundle;
    }

    /**
     * A null input is returned unchanged. Otherwise an output array of the input's length is
     * allocated and BundleParamsUtil fills it from the NV12 source using the given width and
     * height.
     */
    private byte[] getBytesByNv12ToNv21(byte[] bytes, int width, int height) {
        if (bytes != null) {
            VisionLog.debug(TAG, "the yuv format is nv12");
            byte[] nv12Array = bytes;
            bytes = new byte[nv12Array.length];
            BundleParamsUtil.nV12ToNV21(nv12Array, bytes, width, height);
            VisionLog.debug(TAG, "transferred to nv21 successfully");
        }
        return bytes;
    }


    /**
     * Product recognition uses selector 4 and sends only a bitmap; the bundle stays empty when
     * getInputBitmap returns null.
     */
    private Bundle getProductRecognizeBundle(VisionImage image) {
        Bundle bundle = new Bundle();

        Bitmap inputBitmap = getInputBitmap(image);
        if (inputBitmap != null) {
            VisionLog.debug(TAG, "target bitmap is " + inputBitmap.getWidth() + " * " + inputBitmap.getHeight());
            bundle.putParcelable("bitmap_input", inputBitmap);
            bundle.putInt("image_label_detect_fuc", 4);
        }
        return bundle;
    }

    /**
     * Returns null for an invalid image, an image without a bitmap, or when getTargetBitmap fails.
     * A bitmap that is not ARGB_8888, such as RGB_565, is replaced by a mutable ARGB_8888 copy,
     * and Bitmap.copy returns null when that conversion is not possible.
     */
    private Bitmap getInputBitmap(VisionImage image) {
        Bitmap inputBitmap = null;
        boolean checkResult = BitmapUtils.checkImageValid(image);
        if (! checkResult) {
            return null;
        }

        if (image.getBitmap() != null) {
            Bitmap targetBitmap = getTargetBitmap(image);
            if (targetBitmap != null) {
                VisionLog.debug(TAG, "target bitmap is " + targetBitmap.getWidth() + " * " + targetBitmap.getHeight());
                inputBitmap = targetBitmap;
                Bitmap.Config config = targetBitmap.getConfig();
                if (! Bitmap.Config.ARGB_8888.equals(config)) {
                    inputBitmap = targetBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
            }
        }
        return inputBitmap;
    }

    // 图像标签查询接口
    private VisionResult<StringBuffer> query(String queryType, int queryFunc) {
        StringBuffer resultStringBuffer = new StringBuffer();

        Bundle queryInput = new Bundle();
        queryInput.putInt("image_label_detect_fuc", queryFunc);
        // The query goes through the same process call as the images, carrying only the selector
        // and waiting up to PREPARE_WAIT_TIME.
        Bundle queryOutput = super.process(queryInput, PREPARE_WAIT_TIME);
        String query = queryOutput.getString(queryType);
        // A missing or empty string leaves the buffer empty rather than null.
        if (query != null && !TextUtils.isEmpty(query)) {
            resultStringBuffer.append(query);
        }
        // A reply without resultCode is reported as 101.
        int resultCode = queryOutput.getInt("resultCode", 101);
        return new VisionResult<>(resultCode, resultStringBuffer);
    }
}
