/*
 * Callback that gets the authentication result once asynchronous authentication ends.
 */
package com.hihonor.intellianalytics.unifiedaccess.auth;

/**
 * 异步鉴权结果回调
 */
public interface IntelliAccessAuthCallback {
    void onResult(IntelligentAccessAuthResp authResp);
}
