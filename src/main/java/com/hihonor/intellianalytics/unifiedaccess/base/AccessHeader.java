/*
 * Builds the common header map attached to every access request. Device and app details are read
 * once, lazily, behind double-checked locking on a volatile flag. Each toMap call copies those
 * details into a new insertion-ordered map and adds a trace id made fresh for that call. The demo
 * header is added only when the vendor value equals "demo" ignoring case.
 */
package com.hihonor.intellianalytics.unifiedaccess.base;

import com.hihonor.intellianalytics.utils.EnvironmentUtil;
import com.hihonor.intellianalytics.utils.log.RunLog;
import com.hihonor.intellianalytics.utils.terminal.AppUtil;
import com.hihonor.intellianalytics.utils.terminal.DeviceUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 对接入请求请求头的封装
 *
 */
public class AccessHeader {
    private static final String TAG = "AccessHeader";

    private String deviceId;
    private String appPkgName;
    private String appVersion;
    private String deviceName;
    private String sysVersion;
    private String deviceType;
    private String userType;
    private String vendorDemo;
    /**
     * Volatile, so a thread that sees true also sees the fields written in initParams before the
     * flag was set.
     */
    private volatile boolean isInit = false;
    private final Object initLock = new Object();

    /**
     * The unlocked check skips locking once initialised; the second check under the lock stops two
     * threads from both running initParams.
     */
    private void init() {
        if (!isInit) {
            synchronized (initLock) {
                if (!isInit) {
                    initParams();
                    isInit = true;
                }
            }
        }
    }

    private void initParams() {
        this.deviceId = DeviceUtil.getUdid();
        this.appPkgName = AppUtil.getCurrentPkgName(EnvironmentUtil.getAppContext());
        this.appVersion = AppUtil.getCurrentVersionName(EnvironmentUtil.getAppContext());
        this.deviceName = DeviceUtil.getDeviceName();
        this.sysVersion = DeviceUtil.getSysVersion();
        this.deviceType = getDeviceType();
        this.userType = DeviceUtil.getUserType();
        this.vendorDemo = DeviceUtil.getVendorValue();
    }

    /**
     * Also read by AbstractAccessMethod to log the trace id of each request.
     */
    public static final String KEY_TRACE_ID = "x-trace-id";

    public Map<String, String> toMap() {
        init();
        Map<String, String> mHeader = new LinkedHashMap<>();
        mHeader.put("x-udid", deviceId);
        mHeader.put("x-app-pkg", appPkgName);
        mHeader.put("x-app-version", appVersion);
        mHeader.put("x-device-model", deviceName);
        mHeader.put("x-sys-version", sysVersion);
        mHeader.put("x-device-type", deviceType);
        mHeader.put("x-beta-flag", userType);
        // A random UUID, a hyphen, and the current time in milliseconds, generated per call.
        String traceId = UUID.randomUUID().toString() + "-" + System.currentTimeMillis();
        mHeader.put(KEY_TRACE_ID, traceId);
        // Only the length of the device id is logged; deviceId must be non-null here or this
        // throws.
        RunLog.i(TAG, "udid.length:" + deviceId.length());
        // Calling equalsIgnoreCase on the literal means a null vendor value just skips the demo
        // header.
        if ("demo".equalsIgnoreCase(vendorDemo)) {
            mHeader.put("x-demo-flag", vendorDemo);
        }
        return mHeader;
    }

    /**
     * Maps the lowercase values phone, pad and tv to Phone, Pad and Tv; any other value passes
     * through unchanged, and a null value would make the switch throw.
     */
    private String getDeviceType() {
        String deviceTypeLc = DeviceUtil.getDeviceType();
        switch (deviceTypeLc) {
            case "phone":
                deviceTypeLc = "Phone";
                break;
            case "pad":
                deviceTypeLc = "Pad";
                break;
            case "tv":
                deviceTypeLc = "Tv";
                break;
            default:
                break;
        }
        return deviceTypeLc;
    }
}
