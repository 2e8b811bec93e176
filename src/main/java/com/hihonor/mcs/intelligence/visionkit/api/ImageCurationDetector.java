/*
 * Sends a batch of images to a remote engine named image_curation_engine and returns its curation
 * results, using the inherited binder client. Instances come from getClient, which clamps the
 * keep-alive time. Every public method except getAvailability throws on the main thread.
 * startCurate validates the request with checkRequest, keeps only the PhotoData items and writes
 * them as JSON into a shared-memory region. It then sends that region in a bundle, and
 * getResultFromBundle decodes the JSON reply from a second region. The request region lives in
 * globalSharedMemo so that both getCurationResult and getResultFromBundle can free it, and
 * releaseMemo clears the field after freeing.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SharedMemory;
import android.system.ErrnoException;

import com.google.gson.Gson;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.CurationItemResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.CurationRequest;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.CurationSupportType;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.ImageCurationSharedMemoryTool;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.ImageData;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.PhotoCurationResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.PhotoData;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图像精选检测器
 *
 */
public class ImageCurationDetector extends VisionBinderClient {
    /**
     * Sent as the model version inside the ResourceInfo that the constructor puts into baseBundle.
     */
    private static final String DEFAULT_MODEL_VERSION = "";
    private static final String TAG = "ImageCurationDetector";
    private static final String ENGINE_NAME = "image_curation_engine";
    /**
     * Wait passed to process for each curation round trip; PREPARE_WAIT_TIME below is the wait
     * passed to open.
     */
    private static final int DETECT_WAIT_TIME = 5000;
    private static final int PREPARE_WAIT_TIME = 5000;
    /**
     * Upper bound that getClient applies to the caller's keep-alive time.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    /**
     * Set only while a request is in flight: created in getCurationResult and set back to null by
     * releaseMemo on whichever path finishes that request.
     */
    private SharedMemory globalSharedMemo;

    /**
     * 构造方法
     *
     * @param context 上下文的application
     * @param timeOut 客户端资源保留时间
     * @param extraInfo 额外参数
     */
    protected ImageCurationDetector(Context context, int timeOut, Map<Object, Object> extraInfo) {
        // The resource_info entry is added after super returns, so it goes into the baseBundle
        // that the superclass has already set up.
        super(context, ENGINE_NAME, timeOut, extraInfo);
        // 传入官方引擎名和引擎版本号
        baseBundle.putParcelable("resource_info",
                new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION));
    }

    /**
     * 获取图像精选功能能力，用于确认设备能力
     *
     * @param context 上下文的application
     * @return 功能可用状态
     */
    public static FeatureAbility getAvailability(Context context) {
        // Looks the capability up in EngineInfoUtil under the engine name and returns it unchanged
        // after logging.
        FeatureAbility ability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + ability);
        return ability;
    }

    /**
     * 获取图像精选检测器
     *
     * @param context 上下文的application
     * @param timeOut 客户端资源最大保留时间，超过60时按60处理
     * @param businessPackageName 业务包名
     * @param extraInfo 额外信息
     * @return 图像精选检测器
     */
    public static ImageCurationDetector getClient(Context context, int timeOut,
            String businessPackageName, Map<Object, Object> extraInfo) {
        // Throws instead of returning an error code, so a main-thread call never reaches the
        // binder layer.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Only the upper bound is clamped: 90 becomes 60, while 30, or a negative value, passes
        // through unchanged.
        int maxKeepAliveTime = timeOut > MAX_KEEP_ALIVE_TIME ? MAX_KEEP_ALIVE_TIME : timeOut;
        // The caller's map is changed in place and gains a businessName entry; a null map throws
        // NullPointerException here.
        extraInfo.put("businessName", businessPackageName);
        return new ImageCurationDetector(context, maxKeepAliveTime, extraInfo);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 打开检测器
     *
     * @return 打开结果
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Opens with an empty bundle and PREPARE_WAIT_TIME, and returns the superclass's int
        // unchanged.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * 对图片进行精选排序
     *
     * @param request 入参
     * @return 精选结果
     */
    public VisionResult<List<CurationItemResult>> startCurate(CurationRequest request) {
        VisionLog.info(TAG, "image curation start!");
        // Empty list used by the early failure returns below.
        List<CurationItemResult> results = new ArrayList<>();
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // checkRequest returns 210 only when every check passes; any other value becomes result
        // code 200 with an empty list, the same code used when no PhotoData items remain.
        int errorCode = checkRequest(request);
        if (errorCode != 210){
            return new VisionResult<>(200, results);
        }
        // SharedMemory exists only from API 27 (O_MR1), so older devices get -1 without anything
        // being sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            try {
                return getCurationResult(request);
            } catch (ErrnoException e) {
                VisionLog.error(TAG, "release memory errorno");
                return new VisionResult<>(-1, results);
            }
        } else {
            VisionLog.error(TAG, "build sdk must great than 27");
            return new VisionResult<>(-1, results);
        }
    }

    /**
     * Runs one round trip: filter, serialize, write to shared memory, send, decode. The region is
     * freed on the normal path and on both caught-exception paths.
     */
    private VisionResult<List<CurationItemResult>> getCurationResult(CurationRequest request)
            throws ErrnoException {
        List<CurationItemResult> results = new ArrayList<>();
        Bundle inputBundle = new Bundle();
        List<PhotoData> photoList = new ArrayList<>();
        List<ImageData> items = request.getItems();
        // Items of any other ImageData kind are dropped silently.
        for (ImageData data : items) {
            if (data instanceof PhotoData){
                photoList.add((PhotoData) data);
            }
        }
        // When nothing survives the filter, 200 with an empty list is returned before any memory
        // is allocated.
        if (photoList.size() == 0) {
            VisionLog.warn(TAG, "no support image data");
            return new VisionResult<>(200, results);
        }
        // The curation type travels as a plain bundle string, not inside the shared-memory JSON.
        inputBundle.putString("type", request.getType());
        Gson gson = new Gson();
        // 请求内存写入
        String requestStr = gson.toJson(photoList);
        try {
            // The region has a fixed size of 10485760 bytes, not sized from the JSON length;
            // SharedMemory.create itself can throw ErrnoException, which is caught below.
            globalSharedMemo = SharedMemory.create(
                    "ImageCurationRequestSharedMemory",
                    10485760);
            ImageCurationSharedMemoryTool.writeToMemo(requestStr, globalSharedMemo);
            // The region is kept in globalSharedMemo so later error paths can release it; on this
            // path it is freed once the reply has been read.
            inputBundle.putParcelable("photos", globalSharedMemo);
            Bundle resultBundle = super.process(inputBundle, DETECT_WAIT_TIME);
            VisionResult<List<CurationItemResult>> curationResult = getResultFromBundle(resultBundle);
            // When resultCode is non-zero, getResultFromBundle has already freed the region and
            // cleared the field, so this null check avoids a second release.
            if (globalSharedMemo != null) {
                releaseMemo();
            }
            return curationResult;
        } catch (ErrnoException e) {
            VisionLog.error(TAG, "Failed to send curation, read reply memory error, errMsg: %s" +
                    e.getMessage());
            if (globalSharedMemo != null){
                releaseMemo();
            }
            return new VisionResult<>(200,
                    new ArrayList<>());
        } catch (BufferOverflowException e) {
            VisionLog.error(TAG, "Failed to send curation, the data is out of memory, errMsg: %s" +
                    e.getMessage());
            if (globalSharedMemo != null){
                releaseMemo();
            }
            return new VisionResult<>(200,
                    new ArrayList<>());
        }
    }

    /**
     * resultCode 0 means an output SharedMemory holding a PhotoCurationResult as JSON. Any other
     * code is returned as is, with an empty list, after the request region is freed.
     */
    private VisionResult<List<CurationItemResult>> getResultFromBundle(Bundle data) {
        int resultCode = data.getInt("resultCode");
        if (resultCode == 0) {
            Parcelable parcelable = data.getParcelable("output");
            // A 0 result without an output parcelable is reported as 101.
            if (parcelable == null){
                VisionLog.info(TAG, "shared memory is null");
                return new VisionResult<>(101, new ArrayList<>());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                try {
                    // An output that is some other Parcelable skips this block and reaches the
                    // final return: code 0 with an empty list.
                    if (parcelable instanceof SharedMemory){
                        VisionLog.info(TAG, "reading curation result from memo");
                        String resultStr = ImageCurationSharedMemoryTool.readMemo((SharedMemory) parcelable);
                        Gson gson = new Gson();
                        PhotoCurationResult result = gson.fromJson(resultStr, PhotoCurationResult.class);
                        // A null parse, a null list and an empty list all give code 0 with an
                        // empty list rather than an error.
                        if (result == null || result.getResults() == null ||
                                result.getResults().size() == 0) {
                            return new VisionResult<>(resultCode, new ArrayList<>());
                        }
                        // The parsed items are copied into a new list, so the returned list is not
                        // the parser's own list object.
                        List<CurationItemResult> resultList = new ArrayList<>();
                        resultList.addAll(result.getResults());
                        VisionLog.info(TAG,
                                "read curation result from memo: " + result.getResults().size());
                        return new VisionResult<>(resultCode, resultList);
                    }

                } catch (ErrnoException e) {
                    VisionLog.error(TAG, "read memo exception");
                    return new VisionResult<>(101, new ArrayList<>());
                }
            } else {
                VisionLog.error(TAG, "api should great than 27");
                return new VisionResult<>(-2, new ArrayList<>());
            }
        } else {
            VisionLog.debug(TAG, "onError");
            try {
                // Frees the request region early on an engine error; the caller then sees the
                // cleared field and does not release again.
                if (globalSharedMemo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    releaseMemo();
                } else {
                    VisionLog.error(TAG, "global shared memo is null or api should great than 27");
                }
                return new VisionResult<>(resultCode, new ArrayList<>());
            } catch (ErrnoException e) {
                VisionLog.error(TAG, "release memory exception");
                return new VisionResult<>(resultCode, new ArrayList<>());
            }
        }
        return new VisionResult<>(resultCode, new ArrayList<>());
    }

    /**
     * Clearing the field after freeing is what the callers' null checks rely on; if releaseMemory
     * throws, the field keeps its value.
     */
    private void releaseMemo() throws ErrnoException {
        ImageCurationSharedMemoryTool.releaseMemory(globalSharedMemo);
        globalSharedMemo = null;
    }

    /**
     * Returns 210 for a usable request. It returns 200 for a null request, null type or null
     * items, an unsupported type, or an empty item list. Item kinds are not checked here.
     */
    private int checkRequest(CurationRequest request) {
        if (request == null || request.getType() == null || request.getItems() == null) {
            VisionLog.error(TAG, "input cannot be null");
            return 200;
        }
        if (!CurationSupportType.SUPPORT_TYPES.contains(request.getType())) {
            VisionLog.error(TAG, "type not support");
            return 200;
        }
        if (request.getItems().size() == 0) {
            VisionLog.error(TAG, "items is empty");
            return 200;
        } else {
            return 210;
        }
    }

    /**
     * 关闭客户端检测器
     */
    public void close() {
        // Unlike the other public methods, this one logs before throwing, and the exception
        // carries no message.
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }
}
