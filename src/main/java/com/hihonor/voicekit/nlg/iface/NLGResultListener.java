package com.hihonor.voicekit.nlg.iface;

/**
 * NLGResultListener TTS文本结果回调类
 *
 */
public interface NLGResultListener {
    /**
     * 获取文本结果回调
     *
     * @param status 文本效果生成结果
     * @param json 文本结果json串
     */
    void onNLGStreamResult(int status, String json);

    /**
     * 异常回调
     *
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    void onError(int errorCode, String errorMsg);
}
