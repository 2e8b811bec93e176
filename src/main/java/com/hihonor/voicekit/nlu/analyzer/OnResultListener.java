package com.hihonor.voicekit.nlu.analyzer;

/**
 * <p>Description: Callback function for parsing data.</p>
 */
public interface OnResultListener<T> {
    /**
     * onResult 解析成功后回调本接口
     *
     * @param t 解析后的结果
     */
    void onResult(T t);
}
