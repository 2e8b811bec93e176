/*
 * Public client that records the business name into the caller's extra map and keeps an
 * application-level Context. open, request, requestAsync and close each look up
 * UnderstandHelper.getInstance(appContext) on every call and delegate to it, so this class tracks
 * no open or closed state itself. Every method except close first calls checkMainThread and throws
 * if it runs on the UI thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.util.Map;

/**
 * 端云多模理解类
 */
public class MultimodalUnderstanding {
    private static final String TAG = "MultimodalUnderstanding";
    private Context appContext; // 始终保存applicationContext
    private Map<Object, Object> extraInfo;
    private MultimodalUnderstanding(Context appContext, Map<Object, Object> extraInfo) {
        // An Application is kept as is and any other context is swapped for its application
        // context, so the stored context outlives an Activity passed in. A null appContext throws
        // NullPointerException here.
        this.appContext = appContext instanceof Application ? appContext : appContext.getApplicationContext();
        this.extraInfo = extraInfo;
    }

    /**
     * 获取端云多模理解对象
     *
     * @param appContext   应用程序上下文
     * @param businessName 业务名称
     * @param extraMap     额外参数
     * @return 端云多模理解对象
     */
    public static MultimodalUnderstanding getClient(Context appContext, String businessName, Map<Object, Object> extraMap) {
        checkMainThread();
        // Writes into the caller's map, so extraMap must be non-null and mutable, and any existing
        // businessName entry is replaced.
        extraMap.put("businessName", businessName);
        return new MultimodalUnderstanding(appContext, extraMap);
    }

    /**
     * 打开端云多模理解能力
     *
     * @return 打开端云多模理解结果码
     */
    public int open() {
        checkMainThread();
        UnderstandHelper client = UnderstandHelper.getInstance(appContext);
        // The helper's init result code is passed back to the caller unchanged.
        return client.init();
    }

    /**
     * 端云多模理解同步调用接口
     *
     * @param param 端云多模理解同步调用参数
     * @return 端云多模理解同步调用结果
     */
    public String request(MultimodalUnderstandingParam param) {
        checkMainThread();
        UnderstandHelper client = UnderstandHelper.getInstance(appContext);
        return client.request(param);
    }

    /**
     * 端云多模理解异步调用接口
     *
     * @param param    端云多模理解异步调用参数
     * @param callback 端云多模理解异步调用回调
     */
    public void requestAsync(MultimodalUnderstandingParam param, MultimodalUnderstandingCallBack callback) {
        checkMainThread();
        UnderstandHelper client = UnderstandHelper.getInstance(appContext);
        client.requestAsync(param, callback);
    }

    /**
     * 端云多模理解关闭接口
     */
    public void close() {
        // No thread check is made here, so close may be called from the main thread, unlike the
        // other entry points.
        UnderstandHelper client = UnderstandHelper.getInstance(appContext);
        client.close();
    }

    private static void checkMainThread() {
        // 不能在主线程调用此接口
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
    }
}
