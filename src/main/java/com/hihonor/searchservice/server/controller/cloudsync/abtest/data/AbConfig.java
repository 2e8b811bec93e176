/*
 * Holds one A/B test configuration as plain bean state: platform coordinates, a default policy, an
 * experiment name, three switch flags and an update timestamp. ConfigManager.getAbConfig builds it
 * from the stored JSON text through JsonUtil.jsonToBean. When that text is blank, it returns a
 * fresh instance with every field null, false or zero.
 */
package com.hihonor.searchservice.server.controller.cloudsync.abtest.data;

import java.io.Serializable;

/**
 * ab配置
 */
public class AbConfig implements Serializable {
    /**
     * Nested platform coordinates; null until set, so callers of getPlatform must handle null.
     */
    private PlatformInfo platform;
    private String defaultPolicy;
    private String expName;
    /**
     * On the blank-config path in ConfigManager, this flag and the two below stay false.
     */
    private boolean isClose;
    private boolean isReverse;
    // 是否全量
    private boolean isFull;
    /**
     * Timestamp of the last change; stays 0 on the blank-config path.
     */
    private long updateTime;

    public void setDefaultPolicy(final String policy) {
        defaultPolicy = policy;
    }

    public String getDefaultPolicy() {
        return defaultPolicy;
    }

    public String getExpName() {
        return expName;
    }

    public void setExpName(final String expName) {
        this.expName = expName;
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(final boolean close) {
        isClose = close;
    }

    public boolean isReverse() {
        return isReverse;
    }

    public void setReverse(final boolean reverse) {
        isReverse = reverse;
    }

    public boolean isFull() {
        return isFull;
    }

    public void setFull(final boolean full) {
        isFull = full;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(final long updateTime) {
        this.updateTime = updateTime;
    }

    public PlatformInfo getPlatform() {
        return platform;
    }

    public void setPlatform(final PlatformInfo platform) {
        this.platform = platform;
    }

    /**
     * Static nested bean, so it can be created without an outer AbConfig instance.
     */
    public static class PlatformInfo {
        private String appId;
        private String tenantId;
        private String groupId;
        /**
         * The getter reads getGetExpInfoUrl because the field name itself already starts with get.
         */
        private String getExpInfoUrl;

        public String getTenantId() {
            return tenantId;
        }

        public void setTenantId(final String tenantId) {
            this.tenantId = tenantId;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(final String appId) {
            this.appId = appId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(final String groupId) {
            this.groupId = groupId;
        }

        public String getGetExpInfoUrl() {
            return getExpInfoUrl;
        }

        public void setGetExpInfoUrl(final String getExpInfoUrl) {
            this.getExpInfoUrl = getExpInfoUrl;
        }
    }
}
