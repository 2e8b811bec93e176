package com.hihonor.aipluginengine.vision.common;

/**
 * 一次性结果回调
 *
 * @param <T> operating
 */
public interface VisionCallback<T> {
    /**
     * 接出结果
     *
     * @param result 返回：初始化结果，算法运行结果
     */
    void onResult(T result);

    /**
     * 接收错误码（如初始化失败）
     *
     * @param errorCode 错误码
     */
    void onError(int errorCode);
}
