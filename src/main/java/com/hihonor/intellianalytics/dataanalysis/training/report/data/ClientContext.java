/*
 * Builds the client details for training requests from device, app and data parts. DeviceInfo and
 * DataInfo each have a short constructor and a longer one that chains to it and adds fields used
 * only when reporting data. After the short constructor those extra fields stay null.
 * isDomesticBeta is a static check based on a system property and the device's user type.
 */
package com.hihonor.intellianalytics.dataanalysis.training.report.data;

import com.hihonor.intellianalytics.utils.properties.SystemPropertiesUtils;
import com.hihonor.intellianalytics.utils.terminal.DeviceUtil;

/**
 * 上报云侧时的客户端信息，由 Gson 序列化
 */
public class ClientContext {
    private final DeviceInfo deviceInfo;

    private final AppInfo appInfo;

    private final DataInfo dataInfo;

    public ClientContext(DeviceInfo deviceInfo, AppInfo appInfo, DataInfo dataInfo) {
        this.deviceInfo = deviceInfo;
        this.appInfo = appInfo;
        this.dataInfo = dataInfo;
    }

    /**
     * 应用信息
     */
    public static class AppInfo {
        private final String pkgName;

        private final String appVersion;

        public AppInfo(String pkgName, String appVersion) {
            this.pkgName = pkgName;
            this.appVersion = appVersion;
        }
    }

    /**
     * 设备信息；appId 与 collectionId 仅在上报数据时携带
     */
    public static class DeviceInfo {
        /**
         * Not final, because only the six-argument constructor sets it; the four-argument one
         * leaves it null, as it does collectionId.
         */
        private String appId;

        private final String deviceType;

        private final String deviceModel;

        private final String sysVersion;

        private final String romVersion;

        private String collectionId;

        public DeviceInfo(String deviceType, String deviceModel, String sysVersion, String romVersion) {
            this.deviceType = deviceType;
            this.deviceModel = deviceModel;
            this.sysVersion = sysVersion;
            this.romVersion = romVersion;
        }

        public DeviceInfo(String appId, String deviceType, String deviceModel, String sysVersion,
            String romVersion, String collectionId) {
            // Chains to the short constructor so the four shared fields are set in one place.
            this(deviceType, deviceModel, sysVersion, romVersion);
            this.appId = appId;
            this.collectionId = collectionId;
        }
    }

    /**
     * 数据信息；category 与 beta 标记仅在上报数据时携带
     */
    public static class DataInfo {
        private String dataCategory;

        private final String dataType;

        /**
         * A boxed Boolean, so the short constructor leaves it null rather than false and an unset
         * flag stays distinct from false.
         */
        private Boolean isBeta;

        public DataInfo(String dataType) {
            this.dataType = dataType;
        }

        public DataInfo(String dataCategory, String dataType, boolean isBeta) {
            this(dataType);
            this.dataCategory = dataCategory;
            this.isBeta = isBeta;
        }

        /**
         * 国内（区域 CN）的内测用户
         *
         * @return 是否国内内测用户
         */
        public static boolean isDomesticBeta() {
            // Both parts must hold. The region matches "CN" in any case, so "cn" counts, while a
            // missing property gives "" and fails. The user type must be exactly "1". For example,
            // region "cn" with user type "1" gives true, and region "CN" with user type "0" gives
            // false. Putting the constants first keeps a null return from throwing.
            return "CN".equalsIgnoreCase(SystemPropertiesUtils.getProp("ro.product.locale.region", ""))
                && "1".equals(DeviceUtil.getUserType());
        }
    }
}
