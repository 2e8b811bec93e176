/*
 * Callback that gets the access response once an asynchronous request ends.
 */
package com.hihonor.intellianalytics.unifiedaccess.access;

/**
 * 异步接入请求结果回调
 */
public interface IntelliAccessCallback {
    void onResult(IntelligentAccessResponse response);
}
