/*
 * Client for an image content description engine: getClient builds an instance whose constructor
 * records the user's authorization flag and a ResourceInfo in the shared baseBundle, open
 * connects, imageContentDescript sends one image and close releases the connection. A request is
 * validated by checkImageValid and checkModeValid, packed by getBundle either as raw bytes with
 * their metadata or as a bitmap, tagged with a runModeType for the chosen DescriptorMode and
 * passed to process with a 5 s wait. Large byte images go through a ParcelFileDescriptor, which is
 * closed after process returns or throws. Invalid input yields a VisionResult with code 200 and no
 * payload.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagecontentdescript.DescriptorMode;
import com.hihonor.mcs.intelligence.visionkit.data.imagecontentdescript.ImageContentInfo;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.BundleParamsUtil;

import java.io.IOException;
import java.util.Map;

/**
 * Image content description engine client.
 *
 */
public class ImageContentDescriptor extends VisionBinderClient {
    private static final String TAG = "ImageContentDescriptor";

    private static final String ENGINE_NAME = "image_content_descript_engine";

    private static final int ERROR_RESULT_CODE = -1;

    // 5s,The longest wait time for prepare plugin.
    private static final int PREPARE_WAIT_TIME = 5000;

    private static final int MAX_KEEP_ALIVE_TIME = 60;
    // 5s,The Longest Detection Waiting Time for Plug-ins.
    private static final int DETECT_WAIT_TIME = 5000;

    /**
     * Lower bound for the long-to-short side ratio tested at the end of checkImageValid.
     */
    private static final double ASPECT_RATION = 1.0 / 3;

    /**
     * Key callers put in extraInfo; only a Boolean value stored under it can turn authorization
     * on.
     */
    public static final String USER_IS_AUTHORIZATION = "userIsAuthorization";

    /**
     * Byte-array images with more pixels (width*height) than this are passed by file descriptor
     * instead of inline; the default 307,200 can be replaced by the engine's max_byte_size, and
     * the replaced value stays on this instance for later calls.
     */
    private int maxByteSize = 1024 * 300;

    /**
     * A null map, a missing key or a non-Boolean value all leave isAuthorization false in
     * baseBundle, which the base client carries with its requests.
     */
    protected ImageContentDescriptor(Context context, int keepAliveTime, Map<Object, Object> extraInfo) {
        super(context, ENGINE_NAME, keepAliveTime, extraInfo);
        boolean isUserAuthorization = false;
        if (extraInfo != null && extraInfo.containsKey(USER_IS_AUTHORIZATION)) {
            Object isAuthorization = extraInfo.getOrDefault(USER_IS_AUTHORIZATION, false);
            if (isAuthorization instanceof Boolean) {
                isUserAuthorization = (boolean) isAuthorization;
            }
        }

        baseBundle.putBoolean("isAuthorization", isUserAuthorization);
        final String defaultModelVersion = "";
        ResourceInfo info = new ResourceInfo(ENGINE_NAME, defaultModelVersion);
        baseBundle.putParcelable("resource_info", info);
    }

    /**
     * This interface is the preparation method of engine.
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility ability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability," + "code = " + ability);
        return ability;
    }

    /**
     * Looks up the engine version by ENGINE_NAME without opening a connection; the value is logged
     * and returned as is.
     */
    public static String getEngineVersion(Context context) {
        String version = EngineInfoUtil.getPluginEngineVersionInfo(context, ENGINE_NAME);
        VisionLog.info(TAG, "get engine version: " + version);
        return version;
    }

    /**
     * This interface is to create an ImageContentDescriptor.
     *
     * @param context The application context
     * @param keepAliveTime Set the task persistent time, The maximum value of this interface is 60 seconds.
     * @param businessName Service name, stored in extraInfo
     * @return ImageContentDescriptor.
     */
    public static ImageContentDescriptor getClient(Context context, int keepAliveTime, String businessName,
        Map<Object, Object> extraInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Values above 60 are lowered to 60; smaller ones pass unchanged.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // extraInfo must be non-null and modifiable because the business name is written into the
        // caller's map before the constructor reads it.
        extraInfo.put("businessName", businessName);
        return new ImageContentDescriptor(context, keepAliveTime, extraInfo);
    }

    /**
     * This interface is to release and disconnect the engine.
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * This interface is the connection method for creating engine.
     *
     * @return the result code of opening the engine.
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Opens with an empty Bundle and waits at most PREPARE_WAIT_TIME ms.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * This interface is to describe the content of the image
     *
     * @param visionImage Image data containing Bitmap or ByteArray
     * @param modeType Descriptor mode: concise, simple or verbose
     * @return the image content info
     */
    public VisionResult<ImageContentInfo> imageContentDescript(VisionImage visionImage,
        DescriptorMode modeType) {
        VisionLog.info(TAG, "imageContentDescript in");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Both image and mode failures give code 200 with no payload, before any Bundle or
        // descriptor is created.
        if (!checkImageValid(visionImage) || !checkModeValid(modeType)) {
            return new VisionResult<>(200, null);
        }

        Bundle bundle = getBundle(visionImage);
        // A null bundle comes from a bitmap that getTargetBitmap could not produce; an empty one
        // only from a null image, since getBundle otherwise always sets input_function_key.
        if (bundle == null || bundle.isEmpty()) {
            return new VisionResult<>(200, null);
        }
        // Maps the mode to the engine's integer: SIMPLE_MODE 0, CONCISE_MODE -1, VERBOSE_MODE 1.
        switch (modeType) {
            case SIMPLE_MODE:
                bundle.putInt("runModeType", 0);
                break;
            case CONCISE_MODE:
                bundle.putInt("runModeType", -1);
                break;
            case VERBOSE_MODE:
                bundle.putInt("runModeType", 1);
                break;
            default:
        }
        Bundle resultBundle;
        // The finally block closes any descriptor getBundle created even when process throws, so
        // the file is not left open; the result is converted only after a normal return.
        try {
            resultBundle = super.process(bundle, DETECT_WAIT_TIME);
        } finally {
            closeFileDescriptor(bundle);
        }
        ImageContentInfo result = new ImageContentInfo();
        return result.convertToVisionResult(resultBundle);
    }

    private void closeFileDescriptor(Bundle bundle) {
        // Only the large byte-array path stores a descriptor, so for bitmap or small inputs this
        // returns at once; a failed close is logged and swallowed.
        ParcelFileDescriptor parcelFileDescriptor = bundle.getParcelable("parcel_file_descriptor");
        if (parcelFileDescriptor == null) {
            return;
        }
        try {
            parcelFileDescriptor.close();
        } catch (IOException e) {
            VisionLog.error(TAG, "close parcel file descriptor failed");
        }
    }

    private boolean checkModeValid(DescriptorMode modeType) {
        // Accepts SIMPLE_MODE, VERBOSE_MODE and CONCISE_MODE; null matches none of them and is
        // rejected.
        boolean isModeTypeValid = modeType != null
            && (modeType == DescriptorMode.SIMPLE_MODE
            || modeType == DescriptorMode.VERBOSE_MODE)
            || modeType == DescriptorMode.CONCISE_MODE;

        if (!isModeTypeValid) {
            VisionLog.error(TAG, "input modeType inValid!!!");
            return false;
        }
        return true;
    }

    /**
     * Returns an empty Bundle for a null image and null when the bitmap path gets no target
     * bitmap; every other case returns a Bundle holding at least input_function_key.
     */
    private Bundle getBundle(VisionImage visionImage) {
        Bundle bundle = new Bundle();
        if (visionImage == null) {
            VisionLog.info(TAG, "image is null");
            return bundle;
        }

        // 审美评分函数
        bundle.putString("input_function_key",
            "fun_value_aesthetics_score");

        // The byte path needs non-empty bytes and a metadata format VisionImageMetadata accepts;
        // otherwise a bitmap, if present, is used instead.
        if (visionImage.getByteArray() != null && visionImage.getByteArray().length > 0
            && VisionImageMetadata.checkMetadataFormatValid(visionImage.getMetadata())) {
            VisionLog.info(TAG, "getByteArray in");
            byte[] nv12Array = visionImage.getByteArray();
            // Width, height, format and rotation are copied from the metadata so the engine can
            // interpret the raw bytes.
            if (visionImage.getMetadata() != null) {
                bundle.putInt("origin_width", visionImage.getMetadata().getWidth());
                bundle.putInt("origin_height", visionImage.getMetadata().getHeight());
                bundle.putInt("bitmap_format", visionImage.getMetadata().getFormat());
                bundle.putInt("image_rotation", visionImage.getMetadata().getRotation());

                // Only NV21 input is converted; any other accepted format is sent as given.
                if (visionImage.getMetadata().getFormat() == ImageFormat.NV21) {
                    // 将NV21转换为NV12
                    nv12Array = BundleParamsUtil.nv21ToNv12(visionImage.getByteArray());
                }

                // Asks the engine for its limit on each call; if it reports max_byte_size that
                // value replaces the field, otherwise the previous value is kept.
                Bundle abilityBundle = getEngineAbility();
                if (abilityBundle != null) {
                    maxByteSize = abilityBundle.getInt("max_byte_size", maxByteSize);
                }
                // Compares the pixel count with maxByteSize: with the default 307,200, a 640x480
                // image (307,200) goes inline under input_image_byte_key, while 1280x720 (921,600)
                // is sent as a ParcelFileDescriptor that imageContentDescript closes later.
                if (visionImage.getMetadata().getWidth()
                    * visionImage.getMetadata().getHeight() > maxByteSize) {
                    ParcelFileDescriptor parcelFileDescriptor =
                        BundleParamsUtil.getParcelFileDescriptor(appContext, nv12Array);
                    bundle.putParcelable("parcel_file_descriptor", parcelFileDescriptor);
                } else {
                    bundle.putByteArray("input_image_byte_key", nv12Array);
                }
            }
        } else if (visionImage.getBitmap() != null) {
            VisionLog.info(TAG, "getBitmap in");
            // A null result makes getBundle return null, which imageContentDescript answers with
            // code 200.
            Bitmap inputBitmap = getTargetBitmap(visionImage);
            if (inputBitmap == null) {
                VisionLog.error(TAG, "inputBitmap getTargetBitmap is null");
                return null;
            }

            // Width and height are taken from the bitmap actually sent, which is the one
            // getTargetBitmap returned.
            bundle.putInt("origin_width", inputBitmap.getWidth());
            bundle.putInt("origin_height", inputBitmap.getHeight());
            bundle.putParcelable("input_image_key", inputBitmap);
        } else {
            // With neither usable bytes nor a bitmap the Bundle still carries input_function_key,
            // so it is not empty and the request proceeds without image data.
            VisionLog.info(TAG, "inputBitmap is null");
        }

        return bundle;
    }

    /**
     * Returns true only when the image exists, its size source passes validation and the
     * aspect-ratio test passes.
     */
    private boolean checkImageValid(VisionImage visionImage) {
        if (visionImage == null) {
            return false;
        }
        int picWidth;
        int picHeight;

        // 校验byteArray对应的原始图像分辨率
        if (visionImage.getByteArray() != null && visionImage.getByteArray().length > 0) {
            // For byte input the size comes from metadata, which must pass checkMetadataSizeValid
            // before its width and height are read.
            boolean isSizeAvailable = VisionImageMetadata.checkMetadataSizeValid(visionImage.getMetadata());
            VisionLog.info(TAG, "ImageContent detector detectImage using plugin interface, isSizeAvailable: "
                + isSizeAvailable);
            if (!isSizeAvailable) {
                VisionLog.error(TAG, "input image inValid!!!");
                return false;
            }
            picWidth = visionImage.getMetadata().getWidth();
            picHeight = visionImage.getMetadata().getHeight();
        } else {
            // For bitmap input BitmapUtils rejects a missing or recycled bitmap.
            if (!BitmapUtils.checkImageValid(visionImage)) {
                VisionLog.warn(TAG, "checkImageValid fail");
                return false;
            }
            picWidth = visionImage.getBitmap().getWidth();
            picHeight = visionImage.getBitmap().getHeight();
            VisionLog.warn(TAG, "checkImageValid success");
        }

        double ration;
        // Divides the longer side by the shorter one, so for non-zero sizes the ratio is at least
        // 1, e.g. 1920x1080 gives about 1.78, and compares it with ASPECT_RATION.
        if (picWidth > picHeight) {
            ration = (double) (picWidth) / picHeight;
            if (ration > ASPECT_RATION) {
                return true;
            }
        } else {
            ration = (double) (picHeight) / picWidth;
            if (ration > ASPECT_RATION) {
                return true;
            }
        }
        return false;
    }
}
