/*
 * PKI request body. The three-argument constructor chains to the four-argument one with a null
 * challenge, so a request without a challenge differs only in that field.
 */
package com.hihonor.intellianalytics.unifiedaccess.auth.data;

/**
 * PKI 鉴权请求体；v2 额外带回云侧下发的 challenge
 */
public class AccessTokenAuthReqByPki {
    private final String traceId;
    private final String sign;
    private final String certChain;
    private final String challenge;

    public AccessTokenAuthReqByPki(String traceId, String sign, String certChain) {
        this(traceId, sign, certChain, null);
    }

    public AccessTokenAuthReqByPki(String traceId, String sign, String certChain, String challenge) {
        this.traceId = traceId;
        this.sign = sign;
        this.certChain = certChain;
        this.challenge = challenge;
    }
}
