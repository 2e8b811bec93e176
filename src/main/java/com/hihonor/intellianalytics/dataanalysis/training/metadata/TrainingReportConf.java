/*
 * Reporting configuration built through the nested Builder. The Builder starts with every need
 * flag true, collection allowed, a 200 KB cache size and a one-day interval. Its cache size and
 * interval setters accept only values within inclusive bounds, and otherwise keep the current
 * value and log an error. The constructor copies every builder field. A null builder leaves the
 * same defaults in place, with null context, appId and collectionId.
 */
package com.hihonor.intellianalytics.dataanalysis.training.metadata;

import android.content.Context;

import com.hihonor.intellianalytics.utils.log.RunLog;

/**
 * 训练模型上报配置类
 */
public class TrainingReportConf {
    private static final String TAG = "TrainingReportConf";
    /**
     * Sizes are in bytes. 100 * 1024 = 102400 is the lower bound and 2 * 1024 * 1024 = 2097152 is
     * the upper bound.
     */
    private static final int MIN_AUTO_REPORT_SIZE = 100 * 1024; // 100KB
    private static final int MAX_AUTO_REPORT_SIZE = 2 * 1024 * 1024; // 2MB
    private static final int DEFAULT_AUTO_REPORT_SIZE = 200 * 1024; // 200KB
    /**
     * Intervals are in milliseconds. Twelve hours is 43,200,000 ms, two days is 172,800,000 ms,
     * and the default of one day is 86,400,000 ms.
     */
    private static final long MAX_INTERVAL_TIME_MIN = 12 * 60 * 60 * 1000L; // 12h
    private static final long MAX_INTERVAL_TIME_MAX = 2 * 24 * 60 * 60 * 1000L; // 2d
    private static final long DEFAULT_MAX_INTERVAL_TIME = 24 * 60 * 60 * 1000L; // 1d
    /**
     * The field initializers repeat the builder's defaults, so they apply only when the
     * constructor receives a null builder.
     */
    private Context context;
    private String appId;
    private String collectionId;
    private boolean needPkgName = true;
    private boolean needDeviceType = true;
    private boolean needDeviceName = true;
    private boolean needSysVersion = true;
    private boolean needRomVersion = true;
    private boolean needAppVersion = true;
    private boolean isAllowedToCollect = true;
    private int autoReportCacheSize = DEFAULT_AUTO_REPORT_SIZE;
    private long maxIntervalTime = DEFAULT_MAX_INTERVAL_TIME;

    /**
     * 配置
     *
     * @param builder
     */
    TrainingReportConf(Builder builder) {
        if (builder != null) {
            this.context = builder.context;
            this.appId = builder.appId;
            this.collectionId = builder.collectionId;
            this.needDeviceType = builder.needDeviceType;
            this.needDeviceName = builder.needDeviceName;
            this.needSysVersion = builder.needSysVersion;
            this.needRomVersion = builder.needRomVersion;
            this.needPkgName = builder.needPkgName;
            this.needAppVersion = builder.needAppVersion;
            this.autoReportCacheSize = builder.autoReportCacheSize;
            this.maxIntervalTime = builder.maxIntervalTime;
            this.isAllowedToCollect = builder.isAllowedToCollect;
        }
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public boolean isNeedPkgName() {
        return this.needPkgName;
    }

    public boolean isNeedDeviceType() {
        return this.needDeviceType;
    }

    public boolean isNeedDeviceName() {
        return this.needDeviceName;
    }

    public boolean isNeedSysVersion() {
        return this.needSysVersion;
    }

    public boolean isNeedRomVersion() {
        return this.needRomVersion;
    }

    public boolean isNeedAppVersion() {
        return this.needAppVersion;
    }

    public boolean isAllowedToCollect() {
        return isAllowedToCollect;
    }

    public int getAutoReportCacheSize() {
        return autoReportCacheSize;
    }

    public long getMaxIntervalTime() {
        return maxIntervalTime;
    }

    /**
     * Builder
     */
    public static class Builder {
        private Context context;
        private String appId;
        private String collectionId;
        private boolean needPkgName = true;
        private boolean needDeviceType = true;
        private boolean needDeviceName = true;
        private boolean needSysVersion = true;
        private boolean needRomVersion = true;
        private boolean needAppVersion = true;
        private boolean isAllowedToCollect = true;
        private int autoReportCacheSize = DEFAULT_AUTO_REPORT_SIZE;
        private long maxIntervalTime = DEFAULT_MAX_INTERVAL_TIME;

        /**
         * context is not checked here. TrainingReport.init later rejects a configuration whose
         * context is null.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAppId(String value) {
            this.appId = value;
            return this;
        }

        public Builder setCollectionId(String value) {
            this.collectionId = value;
            return this;
        }

        public Builder setNeedDeviceType(boolean value) {
            this.needDeviceType = value;
            return this;
        }

        public Builder setNeedDeviceName(boolean value) {
            this.needDeviceName = value;
            return this;
        }

        public Builder setNeedSysVersion(boolean value) {
            this.needSysVersion = value;
            return this;
        }

        public Builder setNeedRomVersion(boolean value) {
            this.needRomVersion = value;
            return this;
        }

        public Builder setNeedPkgName(boolean value) {
            this.needPkgName = value;
            return this;
        }

        public Builder setNeedAppVersion(boolean value) {
            this.needAppVersion = value;
            return this;
        }

        public Builder setAllowedToCollect(boolean value) {
            this.isAllowedToCollect = value;
            return this;
        }

        /**
         * Bounds are inclusive. For example, 51200 (50 KB) is below 102400 and leaves the current
         * value, 204800 by default, while 1048576 (1 MB) is accepted.
         */
        public Builder setAutoReportCacheSize(int value) {
            // 超出范围时保留当前值并记录错误
            if (value >= MIN_AUTO_REPORT_SIZE && value <= MAX_AUTO_REPORT_SIZE) {
                this.autoReportCacheSize = value;
            } else {
                RunLog.e(TAG, "invalid auto report cache size: " + value);
            }
            return this;
        }

        /**
         * Bounds are inclusive. For example, 21,600,000 ms (6 h) is below 43,200,000 and is
         * rejected, while 129,600,000 ms (36 h) is accepted.
         */
        public Builder setMaxIntervalTime(long value) {
            // 超出范围时保留当前值并记录错误
            if (value >= MAX_INTERVAL_TIME_MIN && value <= MAX_INTERVAL_TIME_MAX) {
                this.maxIntervalTime = value;
            } else {
                RunLog.e(TAG, "invalid max interval time: " + value);
            }
            return this;
        }

        /**
         * No further checks are made, so appId and collectionId may still be null.
         */
        public TrainingReportConf build() {
            return new TrainingReportConf(this);
        }
    }
}
