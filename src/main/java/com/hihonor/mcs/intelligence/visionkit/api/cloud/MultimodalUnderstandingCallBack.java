package com.hihonor.mcs.intelligence.visionkit.api.cloud;

/**
 * 多模态理解回调接口
 */
public interface MultimodalUnderstandingCallBack {
    /**
     * 回调函数
     *
     * @param response  端云解析响应
     * @param errorCode 错误码
     */
    void onResult(String response, int errorCode);
}
