package com.hihonor.intellianalytics.unifiedaccess.auth.data;

/**
 * 鉴权 v2 的 challenge 响应体：code 为 "0" 时 data 即 challenge
 */
public class AccessChallengeResp {
    /**
     * code is text, so success means the string "0".
     */
    private String code;
    private String message;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
