/*
 * Scans raw image bytes for codes through the VisionBinderClient base class and returns the
 * decoded entries as QrcodeScanResults. After the static factory builds an instance and open
 * prepares the service, each detection checks the byte array against emptiness and size limits. It
 * then packs the bytes with their width and height into a request Bundle through SharedMemoryUtil
 * and passes that Bundle to the base class's process call. The reply carries a result code and a
 * list of per-code Bundles. Each Bundle becomes a ScanCodeInfo, gets its bitmap bytes filled in if
 * parsing left them out, and is kept only when its validate result is 300.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.codescan.QrcodeScanResults;
import com.hihonor.mcs.intelligence.visionkit.data.codescan.ScanCodeInfo;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Detects two-dimensional from images.
 *
 */
public class QrcodeScanDetect extends VisionBinderClient {
    private static final String TAG = "QrcodeScanDetect";
    private static final String ENGINE_NAME = "code_scan_engine";
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    /**
     * Size ceilings checked by checkImageValid. Unlike the other constants these are instance
     * fields, but their values are fixed.
     */
    private final int QRCODE_DETECT_IMG_MAXW = 4200;
    private final int QRCODE_DETECT_IMG_MAXH = 15210;
    private final int PREPARE_WAIT_TIME = 5 * 1000;
    /**
     * Detection waits 10 * 1000 = 10000, twice the value used for opening.
     */
    private final int DETECT_WAIT_TIME = 10 * 1000;

    private QrcodeScanDetect(Context context, int keepAliveTime, Map<Object, Object> initExtraInfo) {
        super(context, ENGINE_NAME, keepAliveTime, initExtraInfo);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
        VisionLog.debug(TAG, "init CodeScanDetect");
    }

    /**
     * Get the availability of qr code detect
     *
     * @param context context
     * @return Detect availability
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility ability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + ability);
        return ability;
    }


    /**
     * Get detector instance
     *
     * @param context        context
     * @param keepAliveTime  Detector hold duration, in seconds, the maximum is 60 seconds
     * @param businessName   business Name
     * @param initExtraInfo  extra param
     * @return logic Detector Instance
     */
    public static QrcodeScanDetect getClient(Context context, int keepAliveTime,
                                             String businessName, Map<Object, Object> initExtraInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Only values above 60 are lowered, so a request of 120 becomes 60 and smaller values are
        // kept as given.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // The business name is stored into the caller's map, so initExtraInfo must be non-null and
        // writable.
        initExtraInfo.put("businessName", businessName);
        return new QrcodeScanDetect(context, keepAliveTime, initExtraInfo);
    }

    /**
     * Open the service
     *
     * @return Result code
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // open sends an empty Bundle together with PREPARE_WAIT_TIME and returns the base class's
        // code unchanged.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * Detect scancode info
     *
     * @param inputImage Image info
     * @return QrcodeScanResults List of scancode info
     */
    public VisionResult<QrcodeScanResults> detectQrcodeInfo(VisionImage inputImage) {
        VisionLog.info(TAG, "runMode qrcodeScanDtect PluginService");
        QrcodeScanResults qrcodeScanResults = new QrcodeScanResults();
        // A rejected image returns code 200 with an empty QrcodeScanResults rather than a null
        // payload.
        if (!checkImageValid(inputImage)) {
            return new VisionResult<>(200, qrcodeScanResults);
        }

        Bundle bundle = getQrscanBundle(inputImage);
        Bundle resultBundle = super.process(bundle, DETECT_WAIT_TIME);
        // The reply's "resultCode" is returned as-is even when no code list comes back, and
        // Bundle.getInt yields 0 if the key is absent.
        int resultCode = resultBundle.getInt("resultCode");
        VisionLog.info(TAG, "detectQrcodeInfo  ~~~ resultCode=" + resultCode);
        ArrayList<ScanCodeInfo> scanCodeInfoArrayList = null;
        ArrayList<Parcelable> bundleList = resultBundle.getParcelableArrayList("scanCodeInfoBundleList");
        // When the list is missing, setScanCodeInfoArrayList is never called, so the results keep
        // whatever list QrcodeScanResults starts with.
        if (bundleList != null) {
            scanCodeInfoArrayList = new ArrayList<>();
            for (Object object : bundleList) {
                // Elements that are not Bundles are handed to fromBundle as null, and any entry
                // that parses to null is skipped.
                ScanCodeInfo scanCodeInfo = ScanCodeInfo.fromBundle(
                        object instanceof Bundle ? (Bundle) object : null);
                if (scanCodeInfo == null) {
                    VisionLog.info(TAG, "scanCodeInfo == null");
                    continue;
                }
                // If parsing left the bitmap data empty, the raw "bitMapData" bytes are copied
                // from the same element's Bundle, so the bytes are kept even when fromBundle does
                // not set them.
                if (scanCodeInfo.getBitMapData() == null) {
                    byte[] bytesTmp = object instanceof Bundle ? ((Bundle) object).getByteArray("bitMapData")
                        : null;
                    if (bytesTmp != null) {
                        VisionLog.info(TAG, "scanCodeInfo.setBitMapData(bytesTmp)");
                        scanCodeInfo.setBitMapData(bytesTmp);
                    } else {
                        VisionLog.info(TAG, "bytesTmp == null");
                    }
                } else {
                    VisionLog.info(TAG, "scanCodeInfo.getBitMapData() != null");
                }

                // Only entries whose validate result equals 300 are kept; the rest are dropped
                // after their bitmap data was handled. For example, parsed entries with results
                // 300, 0 and 300 give a list of two.
                if (scanCodeInfo.getValidateResult() == 300) {
                    scanCodeInfoArrayList.add(scanCodeInfo);
                }
            }
            qrcodeScanResults.setScanCodeInfoArrayList(scanCodeInfoArrayList);
        } else {
            VisionLog.info(TAG, "detectQrcodeInfo onResult blocks=null");
        }

        return new VisionResult<>(resultCode, qrcodeScanResults);
    }

    private Bundle getQrscanBundle(VisionImage inputImage) {
        Bundle bundle = new Bundle();
        // Every scan request carries the fixed function selector 33 and detect mode 1.
        bundle.putInt("key_qrcode_scan_func", 33);
        bundle.putInt("qrcodeScanDetectMode", 1);
        // The image bytes go through SharedMemoryUtil under this key instead of being put into the
        // Bundle directly, while width and height travel as plain ints.
        SharedMemoryUtil.putBytesToBundleWithShareMemoryKey(bundle, "qrcodeScanDetectByteArrayNv21",
            inputImage.getByteArray());
        bundle.putInt("qrcodeScanDetectByteArrayWidth", inputImage.getMetadata().getWidth());
        bundle.putInt("qrcodeScanDetectByteArrayHeight", inputImage.getMetadata().getHeight());
        VisionLog.info(TAG,
            "target bitmap is " + inputImage.getMetadata().getWidth() + " * "
                    + inputImage.getMetadata().getHeight());

        return bundle;
    }

    /**
     * Checks run in order: a missing or empty byte array, then missing or zero dimensions, then
     * oversize images. A Bitmap-only image is always rejected, since only the byte array is read.
     * For example, 4200 x 15210 passes, but 4201 x 100 fails because its width exceeds 4200.
     */
    private boolean checkImageValid(VisionImage image) {
        if (image == null || image.getByteArray() == null || image.getByteArray().length == 0) {
            VisionLog.error(TAG, "Input image or byteArray or metadata is null");
            return false;
        }

        VisionImageMetadata metaData = image.getMetadata();
        if (metaData == null || metaData.getWidth() == 0 || metaData.getHeight() == 0) {
            VisionLog.error(TAG, "Input image metadata is null");
            return false;
        }

        int width = metaData.getWidth();
        int height =  metaData.getHeight();
        // Oversize rejection returns false without logging, unlike the two earlier rejections.
        if (width > QRCODE_DETECT_IMG_MAXW || height > QRCODE_DETECT_IMG_MAXH) {
            return false;
        }

        return true;
    }

    /**
     * off the detector
     */
    public void close() {
        // close keeps the main-thread rule of open, but it logs a warning and then throws an
        // exception with no message.
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
