/*
 * Wraps a binder client for the document scan engine and offers edge detection, perspective
 * correction, colour filtering and session end. Every public call except getAvailability first
 * throws IllegalThreadStateException on the main thread. Each operation then checks its input,
 * packs an "input_function_key" plus its arguments into a Bundle, and sends it through process
 * with a per-operation timeout. It reads one reply key back into a VisionResult, with code 0 on
 * success, 200 for bad input and 101 for a missing or malformed reply. docScan and docScanEnd
 * share the "doc_scan_session_ID" key, so the end call can name the same session the scans used.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.docscan.DocScanFilter;
import com.hihonor.mcs.intelligence.visionkit.data.docscan.DocScanImage;
import com.hihonor.mcs.intelligence.visionkit.data.docscan.DocScanResults;
import com.hihonor.mcs.intelligence.visionkit.data.docscan.DocWarpPara;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.Map;

/**
 * 文档扫描能力客户端类,提供文档边缘检测、倾斜矫正和色彩调整接口
 */
public class DocScanner extends VisionBinderClient {
    /**
     * Log tag for every line written here; getTag also returns it.
     */
    private static final String TAG = "DocScanner";

    /**
     * Passed to the base client and to EngineInfoUtil, and stored as the ResourceInfo name, so all
     * three name the same engine.
     */
    private static final String ENGINE_NAME = "doc_scan_engine";

    /**
     * Timeout in milliseconds (10000) shared by docScan, docFilter and docScanEnd.
     */
    private static final int DETECT_DEFAULT_WAIT_TIME = 10 * 1000;

    /**
     * Wait in milliseconds (5000) used only by open.
     */
    private static final int PREPARE_WAIT_TIME = 5 * 1000;

    /**
     * Upper bound for keepAliveTime, applied in getClient.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * docWarp alone gets 30000 ms, three times the default wait.
     */
    private static final int DETECT_WARP_WAIT_TIME = 30 * 1000;

    /**
     * Private so that instances come only from getClient, after its thread check and clamp; the
     * constructor adds the resource info to baseBundle inherited from the base client.
     */
    private DocScanner(Context context, int keepAliveTime, Map<Object, Object> businessParam) {
        super(context, ENGINE_NAME, keepAliveTime, businessParam);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * Static, so availability can be checked before any client exists or any thread check runs.
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility result = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + result);
        return result;
    }

    /**
     * Fails fast on the main thread, then clamps the keep-alive and records the business name
     * before building the client; businessParam must be a non-null, mutable map because it is
     * written to.
     */
    public static DocScanner getClient(Context context, int keepAliveTime, String businessName,
            Map<Object, Object> businessParam) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Only the upper end is clamped: 120 becomes 60, 30 stays 30, and a negative value passes
        // through unchanged.
        keepAliveTime = (keepAliveTime > MAX_KEEP_ALIVE_TIME ? MAX_KEEP_ALIVE_TIME : keepAliveTime);
        // Writes into the caller's own map, replacing any earlier "businessName" entry.
        businessParam.put("businessName", businessName);

        return new DocScanner(context, keepAliveTime, businessParam);
    }

    /**
     * Sends an empty Bundle and waits up to PREPARE_WAIT_TIME; the int from the base open is
     * returned as is.
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * 文档边缘检测
     *
     * @param image 输入图像
     * @param scanMode 取流模式，0位预览， 1 位暂停预览
     * @param sessionID 用户查找的图像ID， 连续调用文本边界检测时，ID不能更改，切换下一个图像时，需要换成不同的ID
     * @return 文档边缘坐标
     */
    public VisionResult<DocScanResults> docScan(VisionImage image, int scanMode, int sessionID) {
        VisionLog.info(TAG, "docScan in");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // scanMode is accepted only as 0 or 1; any other value returns 200 before the image is
        // converted.
        if (!BitmapUtils.checkImageValid(image) || (scanMode != 0 && scanMode != 1)) {
            VisionLog.error(TAG, "docScan input not valid");
            return new VisionResult<DocScanResults>(200, null);
        }
        Bundle bundle = getDocScanBundle(image, scanMode, sessionID);
        // getDocScanBundle returns null when the target bitmap cannot be produced, and that case
        // is reported as bad input (200), not as an engine failure.
        if (bundle == null || bundle.isEmpty()) {
            VisionLog.error(TAG, "docScan inputBundle is null");
            return new VisionResult<DocScanResults>(200, null);
        }
        Bundle asyncProcess = super.process(bundle, DETECT_DEFAULT_WAIT_TIME);
        DocScanResults asyncResult = null;

        if (asyncProcess != null) {
            // An absent "Doc_scan_status" key reads as 0 from Bundle.getInt.
            float[] coords = asyncProcess.getFloatArray("Doc_scan_coords");
            int scanStatus = asyncProcess.getInt("Doc_scan_status");
            // A reply with fewer than eight coordinate floats, or none, is treated as failure and
            // leaves asyncResult null.
            if (coords != null && coords.length >= 8) {
                asyncResult = new DocScanResults();
                asyncResult.setDocScanCoords(coords);
                asyncResult.setDocScanStatus(scanStatus);
                VisionLog.debug(TAG,
                        "DocScanStatus is " + asyncResult.getDocScanStatus()[0]
                                + " , asyncResult DocScanStatus is " + scanStatus);
            } else {
                VisionLog.error(TAG, "get getFloatArray from bundle failed!");
            }
        }

        // Covers both a null reply from process and a reply with too few coordinates; both give
        // 101.
        if (asyncResult == null) {
            VisionLog.error(TAG, "result is null!");
            return new VisionResult<DocScanResults>(101, null);
        }
        return new VisionResult<DocScanResults>(0, asyncResult);
    }

    /**
     * 文档倾斜矫正
     *
     * @param image 输入图像
     * @param warpPara 矫正参数
     * @return 矫正结果
     */
    public VisionResult<DocScanImage> docWarp(VisionImage image, DocWarpPara warpPara) {
        VisionLog.info(TAG, "docWarp in");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (!BitmapUtils.checkImageValid(image) || warpPara == null) {
            VisionLog.error(TAG, "docWarp input not valid");
            return new VisionResult<>(200, null);
        }
        Bundle bundle = getDocWarpBundle(image, warpPara);
        if (bundle == null || bundle.isEmpty()) {
            VisionLog.error(TAG, "docWarp input bundle is null");
            return new VisionResult<>(200, null);
        }
        Bundle asyncProcess = super.process(bundle, DETECT_WARP_WAIT_TIME);
        DocScanImage asyncResult = null;

        if (asyncProcess != null) {
            // Anything other than a Bitmap under this key, including null, is reported as 101.
            Parcelable resultObj = asyncProcess.getParcelable("doc_image_warp_result");
            if (resultObj instanceof Bitmap) {
                asyncResult = new DocScanImage();
                asyncResult.setBitmap((Bitmap) resultObj);
            } else {
                VisionLog.error(TAG, "object from bundle is not instanceof Bitmap!");
            }
        }
        if (asyncResult == null) {
            VisionLog.error(TAG, "asyncResult is null!");
            return new VisionResult<>(101, null);
        }
        return new VisionResult<>(0, asyncResult);
    }

    /**
     * 文档图像色彩调整
     *
     * @param image 输入图像
     * @param filterType 色彩调整方案
     * @return 色彩调整结果
     */
    public VisionResult<DocScanImage> docFilter(VisionImage image, DocScanFilter filterType) {
        VisionLog.info(TAG, "docFilter in");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (!BitmapUtils.checkImageValid(image) || filterType == null) {
            VisionLog.error(TAG, "docFilter input not valid");
            return new VisionResult<>(200, null);
        }
        // The filter object is reduced to its int type before it is packed into the Bundle.
        Bundle bundle = getDocFilterBundle(image, filterType.getFilterType());
        if (bundle == null || bundle.isEmpty()) {
            VisionLog.error(TAG, "docFilter input bundle is null");
            return new VisionResult<>(200, null);
        }
        Bundle asyncProcess = super.process(bundle, DETECT_DEFAULT_WAIT_TIME);
        DocScanImage asyncResult = null;

        if (asyncProcess != null) {
            // The filter reply is read under its own key, "doc_filter_result", unlike the warp
            // key.
            Parcelable resultObj = asyncProcess.getParcelable("doc_filter_result");
            if (resultObj instanceof Bitmap) {
                asyncResult = new DocScanImage();
                asyncResult.setBitmap((Bitmap) resultObj);
            } else {
                VisionLog.error(TAG, "object from bundle is not instanceof Bitmap!");
            }
        }
        if (asyncResult == null) {
            VisionLog.error(TAG, "asyncResult is null!");
            return new VisionResult<>(101, null);
        }
        return new VisionResult<>(0, asyncResult);
    }

    /**
     * 任务结束接口
     *
     * @param sessionID sessionID
     * @return 结束结果
     */
    public VisionResult<Integer> docScanEnd(int sessionID) {
        VisionLog.info(TAG, "docScan in");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Carries only the session ID and no image; getDocEndBundle never returns null, so no null
        // or empty check follows.
        Bundle bundle = getDocEndBundle(sessionID);
        Bundle resultBundle = super.process(bundle, DETECT_DEFAULT_WAIT_TIME);
        if (resultBundle != null) {
            // Bundle.getInt yields 0 when the key is absent, so such a reply takes the success
            // branch.
            int endResult = resultBundle.getInt("doc_end_result");
            if (endResult == 0) {
                // Success returns code 0 with the engine's value, which is 0 here.
                return new VisionResult<Integer>(0, endResult);
            } else {
                VisionLog.error(TAG, "endResult error code is : " + endResult);
            }
        } else {
            VisionLog.error(TAG, "resultBundle is null");
        }
        // A non-zero end code and a null reply both end here with 101.
        return new VisionResult<>(101, null);
    }

    /**
     * Builds the scan request; returns null rather than a partial Bundle when getTargetBitmap
     * fails, so callers need only a null check.
     */
    private Bundle getDocScanBundle(VisionImage image, int scanMode, int sessionId) {
        Bundle bundle = new Bundle();

        bundle.putString("input_function_key", "fun_value_doc_scan");
        // The request carries the bitmap from getTargetBitmap, not the VisionImage itself; its
        // size is logged for tracing.
        Bitmap targetBitmap = getTargetBitmap(image);
        if (targetBitmap != null) {
            bundle.putParcelable("input_image_key", targetBitmap);
            VisionLog.info(TAG,
                    "target bitmap is " + targetBitmap.getWidth() + " * " + targetBitmap
                            .getHeight());
            bundle.putInt("Doc_scan_mode", scanMode);
            // Same key as in getDocEndBundle, so a scan and its end call refer to one session.
            bundle.putInt("doc_scan_session_ID", sessionId);
        } else {
            VisionLog.error(TAG, "inputBitmap getTargetBitmap is null");
            return null;
        }
        return bundle;
    }

    private Bundle getDocWarpBundle(VisionImage image, DocWarpPara warpPara) {
        Bundle bundle = new Bundle();
        bundle.putString("input_function_key", "fun_value_doc_scan_warp");
        Bitmap targetBitmap = getTargetBitmap(image);
        if (targetBitmap != null) {
            bundle.putParcelable("input_image_key", targetBitmap);
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Without this option Gson throws IllegalArgumentException when a field of DocWarpPara
            // holds NaN or Infinity; with it, those values are written as NaN or Infinity.
            gsonBuilder.serializeSpecialFloatingPointValues();
            Gson gson = gsonBuilder.create();
            // The correction parameters travel as one JSON string rather than as separate Bundle
            // entries.
            String warpParam = gson.toJson(warpPara);
            bundle.putString("doc_image_warp_param", warpParam);
        } else {
            VisionLog.error(TAG, "inputBitmap getTargetBitmap is null");
            return null;
        }
        return bundle;
    }

    private Bundle getDocFilterBundle(VisionImage image, int filterType) {
        Bundle bundle = new Bundle();
        bundle.putString("input_function_key", "fun_value_doc_scan_filter");
        Bitmap targetBitmap = getTargetBitmap(image);
        if (targetBitmap != null) {
            bundle.putParcelable("input_image_key", targetBitmap);
            // Filter type is sent as a plain int under "doc_filter_type".
            bundle.putInt("doc_filter_type", filterType);
        } else {
            VisionLog.error(TAG, "inputBitmap getTargetBitmap is null");
            return null;
        }
        return bundle;
    }

    /**
     * Needs no image, so unlike the other builders it cannot fail and never returns null.
     */
    private Bundle getDocEndBundle(int sessionId) {
        Bundle endBundle = new Bundle();
        endBundle.putString("input_function_key", "fun_value_doc_scan_end");
        endBundle.putInt("doc_scan_session_ID", sessionId);
        return endBundle;
    }

    /**
     * 关闭引擎
     */
    public void close() {
        // Same thread rule as open; the engine is closed with an empty Bundle.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }

    /**
     * Gives the base client the same tag this class logs with.
     */
    @Override
    protected String getTag() {
        return TAG;
    }
}
