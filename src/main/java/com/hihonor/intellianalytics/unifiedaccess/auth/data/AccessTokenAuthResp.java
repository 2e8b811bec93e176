/*
 * Authentication answer whose code is a string compared as text, with the token and its lifetime
 * nested in TokenData.
 */
package com.hihonor.intellianalytics.unifiedaccess.auth.data;

/**
 * 鉴权响应体：code 为 "0" 时 data 携带 token 及其有效秒数
 */
public class AccessTokenAuthResp {
    private String code;
    private String message;
    private TokenData data;

    public String getCode() {
        return code;
    }

    public TokenData getData() {
        return data;
    }

    /**
     * token 信息
     */
    public static class TokenData {
        private String accessToken;
        /**
         * A long count of seconds per the class comment, so multiply by 1000 before adding it to a
         * millisecond clock, e.g. 3600 becomes 3,600,000 ms.
         */
        private long expireTime;

        public String getAccessToken() {
            return accessToken;
        }

        public long getExpireTime() {
            return expireTime;
        }
    }
}
