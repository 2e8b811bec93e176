/*
 * Holds the result of a configuration query: a status code and message wrap a Config, which
 * carries a version code, an overall maximum count and an UploadLimitConfig. That
 * UploadLimitConfig lists ConfigEvent entries, each pairing a geId with an upload flag and its own
 * maximum count. Every nested type is filled once through its constructor and exposes only
 * getters, so no method here changes a value after construction.
 */
package com.hihonor.intellianalytics.dataanalysis.training.report.strategy.data;

import java.util.List;

public class ConfigQueryResponse {
    private int statusCode;
    private String message;
    /**
     * May be null, since the constructor stores whatever it is given without checking; callers of
     * getConfig() must handle that.
     */
    private Config config;

    /**
     * 构造函数
     *
     * @param statusCode statusCode
     * @param message    message
     * @param config     config
     */
    public ConfigQueryResponse(int statusCode, String message, Config config) {
        this.statusCode = statusCode;
        this.message = message;
        this.config = config;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * 配置查询结果
     *
     */
    public static class Config {
        private UploadLimitConfig uploadLimitConfig;
        private int versionCode;
        /**
         * Config-wide limit, held apart from each ConfigEvent's maxCount; nothing here relates or
         * checks the two.
         */
        private int totalMaxCount;

        /**
         * 构造函数
         *
         * @param uploadLimitConfig uploadLimitConfig
         * @param versionCode       versionCode
         * @param totalMaxCount     totalMaxCount
         */
        public Config(UploadLimitConfig uploadLimitConfig, int versionCode, int totalMaxCount) {
            this.uploadLimitConfig = uploadLimitConfig;
            this.versionCode = versionCode;
            this.totalMaxCount = totalMaxCount;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public int getTotalMaxCount() {
            return totalMaxCount;
        }

        public UploadLimitConfig getUploadLimitConfig() {
            return uploadLimitConfig;
        }
    }

    /**
     * 上传事件配置列表
     *
     */
    public static class UploadLimitConfig {
        /**
         * Stored by reference without copying, so later changes to the caller's list show through
         * getGeIdList().
         */
        private List<ConfigEvent> geIdList;

        /**
         * 构造函数
         *
         * @param geIdList geIdList
         */
        public UploadLimitConfig(List<ConfigEvent> geIdList) {
            this.geIdList = geIdList;
        }

        public List<ConfigEvent> getGeIdList() {
            return geIdList;
        }
    }

    /**
     *  上传事件配置
     *
     */
    public static class ConfigEvent {
        private String geId;
        /**
         * Read back through isUpload(), not a get-style getter.
         */
        private boolean isUpload;
        private int maxCount;

        /**
         * 构造函数
         *
         * @param geId geId
         * @param isUpload isUpload
         * @param maxCount maxCount
         */
        public ConfigEvent(String geId, boolean isUpload, int maxCount) {
            this.geId = geId;
            this.isUpload = isUpload;
            this.maxCount = maxCount;
        }

        public String getGeId() {
            return geId;
        }

        public boolean isUpload() {
            return isUpload;
        }

        public int getMaxCount() {
            return maxCount;
        }
    }
}
