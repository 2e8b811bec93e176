/*
 * Holds one gateway's token and its expiry, an absolute epoch time in milliseconds that
 * AccessTokenInfoHolder compares with System.currentTimeMillis().
 */
package com.hihonor.intellianalytics.unifiedaccess.auth.data;

public class AccessTokenInfo {
    private String token;

    private long expiredTime;

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpiredTime(long time) {
        this.expiredTime = time;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getToken() {
        return token;
    }
}
