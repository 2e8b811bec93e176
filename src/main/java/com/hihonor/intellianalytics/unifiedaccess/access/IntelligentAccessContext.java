package com.hihonor.intellianalytics.unifiedaccess.access;

import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessAuthType;

import java.util.HashMap;
import java.util.Map;

/**
 * 智能化接入请求信息封装
 */
public class IntelligentAccessContext {
    /**
     * Gateway keys passed as the request gateway; the same key selects the access URL, the auth
     * token and the token cleared on expiry.
     */
    public static final String ACCESS_BUSINESS_GATEWAY = "businessGateway";
    public static final String ACCESS_OPEN_GATEWAY = "openAiGateway";
    public static final String ACCESS_VOICE_GATEWAY = "voiceGateway";
    public static final String ACCESS_DATA_PLATFORM_GATEWAY = "dataPlatformGateway";

    private IntelligentAccessAuthType authType;
    private String path;
    private Map<String, String> headers;
    private long timeOut;
    private static final long DEFAULT_TIME_OUT = 60000; // 60s
    private String requestGateWay;
    /**
     * A null builder leaves every field at its default: null auth type, path and gateway, timeout
     * 0 (read back as 60000) and isAuthV2 false.
     */
    private boolean isAuthV2 = false;

    /**
     * constructor
     *
     * @param builder builder
     */
    public IntelligentAccessContext(Builder builder) {
        if (builder != null) {
            this.authType = builder.authType;
            this.path = builder.path;
            this.headers = builder.headers;
            this.timeOut = builder.timeOut;
            this.requestGateWay = builder.requestGateWay;
            this.isAuthV2 = builder.isAuthV2;
        }
    }

    /**
     * get auth type
     *
     * @return auth type
     */
    public IntelligentAccessAuthType getAuthType() {
        return authType;
    }

    /**
     * get path
     *
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * get headers
     *
     * @return headers
     */
    public Map<String, String> getHeaders() {
        // Never returns null, so callers can iterate headers without a check; the fresh empty map
        // is not stored, so additions to it are lost.
        if (headers == null) {
            return new HashMap<>();
        }
        return headers;
    }

    /**
     * get time out
     *
     * @return time out
     */
    public long getTimeOut() {
        // Zero or negative timeouts fall back to the default, e.g. setTimeOut(-5) reads back as
        // 60000.
        return timeOut <= 0 ? DEFAULT_TIME_OUT : timeOut;
    }

    /**
     * get request gateway
     *
     * @return request gateway
     */
    public String getRequestGateWay() {
        return requestGateWay;
    }

    /**
     * get is auth v2
     *
     * @return isAuthV2
     */
    public boolean getIsAuthV2() {
        return this.isAuthV2;
    }

    /**
     * intelligent access context builder
     */
    public static class Builder {
        private IntelligentAccessAuthType authType;
        private String path;
        private Map<String, String> headers;
        private long timeOut;
        private String requestGateWay;
        private boolean isAuthV2;

        /**
         * Only the auth type is required; every other setting may be left unset and is defaulted
         * on read.
         */
        public Builder(IntelligentAccessAuthType authType) {
            this.authType = authType;
        }

        /**
         * set headers
         *
         * @param headers headers
         * @return builder
         */
        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * set time out
         *
         * @param timeOut time out
         * @return builder
         */
        public Builder setTimeOut(long timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        /**
         * set path
         *
         * @param path path
         * @return builder
         */
        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * set request gateway
         *
         * @param requestGateWay request gateway
         * @return builder
         */
        public Builder setRequestGateWay(String requestGateWay) {
            this.requestGateWay = requestGateWay;
            return this;
        }

        /**
         * set is auth v2
         *
         * @param isAuthV2 isAuthV2
         * @return builder
         */
        public Builder setIsAuthV2(boolean isAuthV2) {
            this.isAuthV2 = isAuthV2;
            return this;
        }

        /**
         * build intelligent access context
         *
         * @return intelligent access context
         */
        public IntelligentAccessContext build() {
            return new IntelligentAccessContext(this);
        }
    }
}
