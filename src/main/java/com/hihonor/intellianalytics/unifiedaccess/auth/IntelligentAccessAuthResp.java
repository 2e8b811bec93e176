/*
 * Result of an auth call: the numeric code and description copied from an AuthCodeDesc, plus the
 * token and the headers built from it on success.
 */
package com.hihonor.intellianalytics.unifiedaccess.auth;

import java.util.HashMap;
import java.util.Map;

public class IntelligentAccessAuthResp {
    private int code;

    private String desc;

    private String accessToken;

    /**
     * Starts as an empty map, so results built with the one-argument constructor return no null
     * headers, while their token stays null.
     */
    private Map<String, String> requestHeaders = new HashMap<>();

    public IntelligentAccessAuthResp(AuthCodeDesc code) {
        this.code = code.getCode();
        this.desc = code.getDesc();
    }

    public IntelligentAccessAuthResp(AuthCodeDesc code, String accessToken, Map<String, String> requestHeaders) {
        this.code = code.getCode();
        this.desc = code.getDesc();
        this.accessToken = accessToken;
        this.requestHeaders = requestHeaders;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }
}
