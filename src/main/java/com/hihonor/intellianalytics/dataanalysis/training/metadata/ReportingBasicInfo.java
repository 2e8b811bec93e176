/*
 * Snapshot of the reporting configuration plus device and app details, taken once at construction.
 * Each need flag in the configuration decides whether the matching value is looked up. A value
 * that is skipped stays null, except the app version, whose getter returns an empty string. The
 * other settings are copied as they are, and only collectionId can change afterwards.
 */
package com.hihonor.intellianalytics.dataanalysis.training.metadata;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.intellianalytics.utils.terminal.AppUtil;
import com.hihonor.intellianalytics.utils.terminal.DeviceUtil;

/**
 * ReportingBasicInfo
 */
public class ReportingBasicInfo {
    private Context context;
    private String appId;
    private String collectionId;
    private String deviceType;
    private String deviceModel;
    private String sysVersion;
    private String romVersion;
    private String pkgName;
    private String appVersion;
    private boolean isAllowedToCollect;
    private int autoReportCacheSize;
    private long maxIntervalTime;

    /**
     * 配置
     *
     * @param reportConf 上报配置
     */
    public ReportingBasicInfo(TrainingReportConf reportConf) {
        // reportConf is dereferenced without a check and must not be null. TrainingReport.init
        // rejects a null configuration or context before this point.
        if (reportConf.isNeedDeviceType()) {
            this.deviceType = DeviceUtil.getDeviceType();
        }
        if (reportConf.isNeedDeviceName()) {
            this.deviceModel = DeviceUtil.getDeviceName();
        }
        if (reportConf.isNeedSysVersion()) {
            this.sysVersion = DeviceUtil.getSysVersion();
        }
        if (reportConf.isNeedRomVersion()) {
            this.romVersion = DeviceUtil.getRomVersion();
        }
        if (reportConf.isNeedPkgName()) {
            this.pkgName = AppUtil.getCurrentPkgName(reportConf.getContext());
        }
        if (reportConf.isNeedAppVersion()) {
            // The numeric version code is stored as its decimal string, for example 1203 becomes
            // "1203".
            this.appVersion = String.valueOf(AppUtil.getCurrentVersionCode(reportConf.getContext()));
        }
        this.context = reportConf.getContext();
        this.appId = reportConf.getAppId();
        // Initial value only. setCollectionId may replace it later.
        this.collectionId = reportConf.getCollectionId();
        this.isAllowedToCollect = reportConf.isAllowedToCollect();
        // The builder has already range-checked this value and the interval on the next line.
        this.autoReportCacheSize = reportConf.getAutoReportCacheSize();
        this.maxIntervalTime = reportConf.getMaxIntervalTime();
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

    /**
     * Plain write without synchronization. Visibility to other threads depends on how callers use
     * it.
     */
    public void setCollectionId(String value) {
        collectionId = value;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppVersion() {
        // Returns "" when the version was not collected or is empty, so callers never get null for
        // this field, unlike the other optional getters.
        return !TextUtils.isEmpty(appVersion) ? appVersion : "";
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
}
