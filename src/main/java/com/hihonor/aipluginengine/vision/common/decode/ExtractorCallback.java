package com.hihonor.aipluginengine.vision.common.decode;

/**
 * 抽帧回调接口
 *
 */
public interface ExtractorCallback {
    /**
     * 抽帧完成时的回调
     */
    void onSuccess();

    /**
     * 抽帧失败时的回调
     *
     * @param errCode 错误码
     */
    void onFail(int errCode);
}
