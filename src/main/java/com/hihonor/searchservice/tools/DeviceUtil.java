package com.hihonor.searchservice.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hihonor.android.os.Build;
import com.hihonor.searchservice.logger.DSLog;

/**
 * Version and id of this app and device.
 */
public final class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    private DeviceUtil() {
    }

    /**
     * @return this app's version name, or "" when unknown
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * @return this app's version code, or 0 when unknown
     */
    public static long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // getLongVersionCode also carries versionCodeMajor in its upper 32 bits, so the value can
        // exceed an int.
        return info == null ? 0L : info.getLongVersionCode();
    }

    /**
     * @return the device's unique id (UDID), or "" when the device gives none
     */
    public static String getDevicesId(Context context) {
        // A null UDID becomes "", so callers never need a null check.
        String udid = Build.getUDID();
        return udid == null ? "" : udid;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for the basic package info only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DSLog.et(TAG, "package info not found: %s", e.getMessage());
            return null;
        }
    }
}
