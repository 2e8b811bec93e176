/*
 * Holds the client details sent with a media event upload, split into data, device, app and user
 * parts in nested classes whose fields are all final and set once by constructors. Nothing reads
 * the fields back through getters, because serialization reads the private fields directly.
 * Renaming a field therefore changes the key the cloud receives.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.data;

/**
 * 媒体事件上传时随 clientContext 表单项发送的客户端信息，由 Gson 序列化
 */
public class UploadClientContext {
    private final DataInfo dataInfo;
    private final DeviceInfo deviceInfo;
    private final AppInfo appInfo;
    private final UserInfo userInfo;

    public UploadClientContext(DataInfo dataInfo, DeviceInfo deviceInfo, AppInfo appInfo, UserInfo userInfo) {
        this.dataInfo = dataInfo;
        this.deviceInfo = deviceInfo;
        this.appInfo = appInfo;
        this.userInfo = userInfo;
    }

    /**
     * 数据信息
     */
    public static class DataInfo {
        /**
         * An int, so it is written as a JSON number, unlike the string fields of the other parts.
         */
        private final int dataType;

        public DataInfo(int dataType) {
            this.dataType = dataType;
        }
    }

    /**
     * 设备信息
     */
    public static class DeviceInfo {
        private final String deviceType;
        private final String deviceModel;
        private final String sysVersion;
        private final String romVersion;

        public DeviceInfo(String deviceType, String deviceModel, String sysVersion, String romVersion) {
            this.deviceType = deviceType;
            this.deviceModel = deviceModel;
            this.sysVersion = sysVersion;
            this.romVersion = romVersion;
        }
    }

    /**
     * 应用信息
     */
    public static class AppInfo {
        private final String pkgName;
        private final String appVersion;
        /**
         * The SDK version is an int while the app version is a string, so the two are written in
         * different JSON types.
         */
        private final int sdkVersion;

        public AppInfo(String pkgName, String appVersion, int sdkVersion) {
            this.pkgName = pkgName;
            this.appVersion = appVersion;
            this.sdkVersion = sdkVersion;
        }
    }

    /**
     * 用户信息
     */
    public static class UserInfo {
        /**
         * The only user field; a null userId stays null, since the constructor applies no check.
         */
        private final String userId;

        public UserInfo(String userId) {
            this.userId = userId;
        }
    }
}
