/*
 * Gathers device identity and system version details, mostly from Android Build fields and system
 * properties, and returns fixed fallback values instead of null. Property reads go through
 * SystemPropertiesUtils, except for the vendor value. The device ID is fetched by reflectively
 * calling a static getUDID method on a platform Build class.
 */
package com.hihonor.intellianalytics.utils.terminal;

import android.os.Build;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.intellianalytics.utils.log.RunLog;
import com.hihonor.intellianalytics.utils.properties.SystemPropertiesUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 设备信息工具
 *
 */
public final class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    private static final String EMPTY_STRING = "";
    private static final String HN_VENDOR = "msc.sys.vendor";
    private static final String USER_TYPE_PROPERTY = "ro.logsystem.usertype";


    // 平台信息
    private static final String PROPERTY_PRODUCT_TYPE = "ro.build.characteristics";
    /**
     * Read once at class load and kept for the life of the process; getDeviceType only compares
     * against this cached value.
     */
    private static String productType = SystemPropertiesUtils.getProp(PROPERTY_PRODUCT_TYPE, EMPTY_STRING);


    // 通过反射的方式获取UDID
    private static final String BUILD_EX = "com.hihonor.android.os.Build";
    private static final String GET_UDID_METHOD = "getUDID";

    private DeviceUtil() {
    }

    /**
     * 获取刻录的UDID
     *
     * @return UDID
     */
    public static String getUdid() {
        String udid = "";
        try {
            Class<?> buildClass = Class.forName(BUILD_EX);
            Method getUdidMethod = buildClass.getDeclaredMethod(GET_UDID_METHOD);
            // getUDID is static, so the receiver passed to invoke is ignored. A result that is not
            // a String leaves udid as the empty string, and so do the caught reflection failures.
            Object object = getUdidMethod.invoke(buildClass);
            if (object instanceof String) {
                udid = (String) object;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                InvocationTargetException | SecurityException e) {
            RunLog.e(TAG, "method getUdid, get uid failed ", e);
        }
        return udid;
    }

    /**
     * 从系统属性中获取 设备类型
     *
     * @return 设备类型
     */
    public static String getDeviceType() {
        // Only "tv" and "tablet" change the result, with "tablet" reported as "pad". An empty
        // value and every other characteristic fall back to "phone".
        if (TextUtils.isEmpty(productType)) {
            RunLog.w(TAG, "productType is empty");
            return "phone";
        } else if ("tv".equals(productType)) {
            return "tv";
        } else if ("tablet".equals(productType)) {
            return "pad";
        } else {
            return "phone";
        }
    }

    /**
     * 获取产品型号（也可以叫做设备型号等等）
     *
     * @return deviceName
     */
    public static String getDeviceName() {
        String deviceName = Build.MODEL;
        // Build.PRODUCT stands in when the model string is null or empty.
        if (TextUtils.isEmpty(deviceName)) {
            return Build.PRODUCT;
        }
        return deviceName;
    }

    /**
     * 获取安卓版本
     *
     * @return osVersion
     */
    public static String getOsVersion() {
        String osVersion = Build.VERSION.RELEASE;
        if (osVersion == null) {
            return EMPTY_STRING;
        }
        return osVersion;
    }

    /**
     * 获取荣耀的magic os 发行版本号
     *
     * @return romVersion
     */
    public static String getRomVersion() {
        String romVersion = Build.DISPLAY;
        if (romVersion == null) {
            return EMPTY_STRING;
        }
        return romVersion;
    }

    /**
     * 获取荣耀的magic os 系统版本号
     *
     * @return sysVersion
     */
    public static String getSysVersion() {
        // 这个版本号不一定能获取到，不能获取到就返回一个""的
        return SystemPropertiesUtils.getProp("ro.build.version.magic", EMPTY_STRING);
    }

    /**
     * 通过判断usertype来判断是否为内测用户
     *
     * @return 0:非内测用户，1：内测用户
     */
    public static String getUserType() {
        String userType = SystemPropertiesUtils.getProp(USER_TYPE_PROPERTY, EMPTY_STRING);
        // Reads the same property RunLog uses for its debug switch. "5" and "3" both map to "1",
        // while "0", an unset property and any other value map to "0".
        switch (userType) {
            case "5":
            case "3":
                return "1";
            case "0":
            default:
                return "0";
        }
    }

    /**
     * 获取刻录VENDOR信息
     *
     * @return VENDOR
     */
    public static String getVendorValue() {
        // This call is made directly rather than through SystemPropertiesUtils, so any exception
        // it throws reaches the caller instead of being logged.
        return SystemPropertiesEx.get(HN_VENDOR, EMPTY_STRING);
    }

}
