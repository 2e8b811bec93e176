package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.codescan.ScanResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.Map;

/**
 * Code scan detect class
 */
public class CodeScanDetect extends VisionBinderClient {
    private static final String TAG = "CodeScanDetect";

    // the engine name
    private static final String ENGINE_NAME = "code_scan_engine";

    // the wait time to prepare vision service
    private final int PREPARE_WAIT_TIME = 5000;

    // the wait time to detect vision service
    private final int DETECT_WAIT_TIME = 5000;

    private static final int MAX_KEEP_ALIVE_TIME = 60;

    // the value of default format
    private static final int DEFAULT_FORMAT = -1;

    /**
     * CodeScanDetect constructor
     *
     * @param context         application context
     * @param timeoutInSecond service process keep alive process time, the max value is 60
     * @param extra           extra params for the service
     */
    private CodeScanDetect(final Context context, final int timeoutInSecond, Map<Object, Object> extra) {
        super(context, ENGINE_NAME, timeoutInSecond, extra);
        // Every request sent through baseBundle carries this engine's resource info.
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
        VisionLog.debug(TAG, "init CodeScanDetect");
    }

    /**
     * get the availability
     *
     * @param context context
     * @return FeatureAbility ability code
     */
    public static FeatureAbility getAvailability(final Context context) {
        FeatureAbility ability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + ability);
        return ability;
    }

    /**
     * get an CodeScanDetect client
     *
     * @param context         application context
     * @param timeoutInSecond service process keep alive process time, the max value is 60
     * @param businessName    business name is set by app
     * @param extra           extra params for the service
     * @return CodeScanDetect client
     */
    public static CodeScanDetect getClient(final Context context, final int timeoutInSecond,
                                           final String businessName, final Map<Object, Object> extra) {
        // Service calls block, so the main thread is refused before any setup is done.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        int waitTimeInSecond = timeoutInSecond;
        // Keep-alive is capped at 60 seconds, so a request for 120 becomes 60; zero or negative
        // values pass through unchanged.
        if (waitTimeInSecond > MAX_KEEP_ALIVE_TIME) {
            waitTimeInSecond = MAX_KEEP_ALIVE_TIME;
        }
        // The caller's map is modified in place, so it must be mutable and non-null, and any
        // earlier "businessName" entry is overwritten.
        extra.put("businessName", businessName);
        return new CodeScanDetect(context, waitTimeInSecond, extra);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * open vision service
     *
     * @return result code
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Waits up to PREPARE_WAIT_TIME (5000) for the engine to load.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * Execute code scan detection.
     *
     * @param visionImage image used to detect
     * @param zoomRatio   current zoom ratio
     * @param maxZoom     max value of zoom ratio
     * @return result of detection
     */
    public VisionResult<ArrayList<ScanResult>> codeScan(final VisionImage visionImage, float zoomRatio, float maxZoom) {
        VisionLog.info(TAG, "detect codeScan in plugin");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        ArrayList<ScanResult> list = new ArrayList<>();
        int checkVisionValidResult = checkImageValid(visionImage);
        // Any code other than 210 means the image failed validation; the caller then gets code 200
        // with an empty list, not null.
        if (checkVisionValidResult != 210) {
            return new VisionResult<>(200, list);
        }
        Bundle requestBundle = getCodeScanBundle(visionImage, zoomRatio, maxZoom);
        // getCodeScanBundle never returns null as written, so this branch does not run today; if
        // it did, the result would carry a null list, unlike the invalid-image path above.
        if (requestBundle == null) {
            return new VisionResult<>(200, null);
        }
        Bundle responseBundle  = super.process(requestBundle, DETECT_WAIT_TIME);
        String resultJson = responseBundle.getString("scanResult");
        if (resultJson == null) {
            return new VisionResult<>(200, list);
        }
        Gson gson = new Gson();
        // The response JSON under "scanResult" is parsed into a list of ScanResult; a success
        // always carries code 0, even if the service returned no matches.
        list = gson.fromJson(resultJson, new TypeToken<ArrayList<ScanResult>>() {}.getType());
        return new VisionResult<>(0, list);
    }

    // returns 210 when the image is usable, 200 otherwise
    private int checkImageValid(final VisionImage visionImage) {
        int resultCode = 210;
        if (isImageEmpty(visionImage)) {
            resultCode = 200;
            VisionLog.error(TAG, "Input image or bitmap is null");
        } else if (visionImage.getBitmap().getConfig() != Bitmap.Config.ARGB_8888) {
            resultCode = 200;
            VisionLog.error(TAG, "Input image or bitmap is not ARGB_8888");
        }
        return resultCode;
    }

    private boolean isImageEmpty(final VisionImage visionImage) {
        // The recycled check matters because a recycled bitmap cannot be parcelled or read.
        return (visionImage == null) || (visionImage.getBitmap() == null)
                || (visionImage.getBitmap().isRecycled());
    }

    private Bundle getCodeScanBundle(final VisionImage visionImage, float zoomRatio, float maxZoom) {
        Bundle codeScanBundle = new Bundle();
        codeScanBundle.putParcelable("bitmap_input", visionImage.getBitmap());
        // Size, zoom and format keys are added only when metadata exists; without it the service
        // receives the bitmap alone.
        if (visionImage.getMetadata() != null) {
            codeScanBundle.putInt("height", visionImage.getMetadata().getHeight());
            codeScanBundle.putInt("width", visionImage.getMetadata().getWidth());
            codeScanBundle.putFloat("zoomRatio", zoomRatio);
            codeScanBundle.putFloat("maxZoomRatio", maxZoom);
            // A metadata format equal to DEFAULT_FORMAT (-1) marks the input as a plain bitmap
            // rather than a camera frame.
            codeScanBundle.putBoolean("isBitmap", visionImage.getMetadata().getFormat() == DEFAULT_FORMAT);
        }
        return codeScanBundle;
    }

    /**
     * Throws on the main thread as well, so teardown must also run on a worker thread.
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }
}
