/*
 * Carries the settings that IntelligentAccessService.init consumes: an Android Context, an access
 * key pair, a numeric gateway selector and the auth-v2 flag. Values are collected on the nested
 * Builder and copied field by field into a new instance by build(); after that the instance offers
 * only getters.
 */
package com.hihonor.intellianalytics.unifiedaccess;

import android.content.Context;

public class IntelligentAccessConf {
    private Context context;
    private String accessKey;
    private String secretKey;
    /**
     * IntelligentAccessService maps this number to a gateway name: 1, 2 and 3 pick named gateways,
     * and any other value, including the default 0, falls to businessGateway.
     */
    private int requestGateWay;
    private boolean isAuthV2 = false;

    /**
     * 构造函数
     *
     * @param builder builder
     */
    public IntelligentAccessConf(Builder builder) {
        // A null builder leaves every field at its default: null context and keys, gateway 0,
        // isAuthV2 false.
        if (builder != null) {
            this.context = builder.context;
            this.accessKey = builder.accessKey;
            this.secretKey = builder.secretKey;
            this.requestGateWay = builder.requestGateWay;
            this.isAuthV2 = builder.isAuthV2;
        }
    }

    public Context getContext() {
        return context;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public int getRequestGateWay() {
        return requestGateWay;
    }

    public boolean getIsAuthV2() {
        return isAuthV2;
    }

    /**
     * 构造者
     */
    public static class Builder {
        private Context context;
        private String accessKey;
        private String secretKey;
        private int requestGateWay;
        /**
         * Defaults to false here and in the outer class, so an unset flag stays false through
         * build().
         */
        private boolean isAuthV2 = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAccessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        public Builder setSecretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        public Builder setRequestGateWay(int requestGateWay) {
            this.requestGateWay = requestGateWay;
            return this;
        }

        public Builder setIsAuthV2(boolean isAuthV2) {
            this.isAuthV2 = isAuthV2;
            return this;
        }

        public IntelligentAccessConf build() {
            return new IntelligentAccessConf(this);
        }
    }
}
