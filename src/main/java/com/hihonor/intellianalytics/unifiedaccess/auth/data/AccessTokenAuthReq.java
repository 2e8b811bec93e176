/*
 * AK/SK request body of three final strings; the timestamp is kept as text, not as a number.
 */
package com.hihonor.intellianalytics.unifiedaccess.auth.data;

/**
 * AK/SK 鉴权请求体
 */
public class AccessTokenAuthReq {
    private final String accessKey;
    private final String timestamp;
    private final String sign;

    public AccessTokenAuthReq(String accessKey, String timestamp, String sign) {
        this.accessKey = accessKey;
        this.timestamp = timestamp;
        this.sign = sign;
    }
}
