/*
 * Produces an app icon as a String through RecoverAppIndexTaskUtils conversions, for an app being
 * recovered, an installed app, and a user-badged icon looked up with the uninstalled-packages
 * flag. Every method returns null when the context is null or the package name is empty. The
 * static methods share no state.
 */
package com.hihonor.searchservice.server.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.hihonor.android.content.res.ResourcesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.RecoverAppIndexTaskUtils;

public class IconUtil {
    public static String getRecoverAppIcon(Context context, String packageName, String sourcePath) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        String retIcon = null;
        // A theme drawable named after the package takes priority, and the archive at sourcePath
        // is parsed only when none is found. With no such drawable and an empty sourcePath, the
        // result stays null.
        Drawable iconDrawable =
                ResourcesEx.getThemeDrawableByName(context.getResources(), packageName);
        if (iconDrawable != null) {
            retIcon = RecoverAppIndexTaskUtils.drawableToByte(iconDrawable);
        } else if (!TextUtils.isEmpty(sourcePath)) {
            PackageInfo apkInfo = context.getPackageManager().getPackageArchiveInfo(sourcePath, 0);
            if (apkInfo != null && apkInfo.applicationInfo != null) {
                // The archive icon goes through drawableToBitmap and getOptimizationIcon before
                // conversion, unlike the theme path, which converts the drawable directly. Nothing
                // in this method catches exceptions, so failures from parsing or converting reach
                // the caller.
                Bitmap iconBitmap =
                        RecoverAppIndexTaskUtils.drawableToBitmap(
                                apkInfo.applicationInfo.loadIcon(context.getPackageManager()));
                retIcon =
                        RecoverAppIndexTaskUtils.bitmapToByte(
                                ResourcesEx.getOptimizationIcon(context.getResources(), iconBitmap));
            }
        }
        return retIcon;
    }

    public static String getInstallAppIcon(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        String retIcon = null;
        try {
            ApplicationInfo applicationInfo =
                context.getPackageManager().getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                Drawable iconDrawable = applicationInfo.loadIcon(context.getPackageManager());
                retIcon = RecoverAppIndexTaskUtils.drawableToByte(iconDrawable);
            }
        } catch (Exception e) {
            DSLog.e("getInstallAppIcon :" + e.getMessage());
        }
        return retIcon;
    }

    public static String getAppIconWithClone(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        String retIcon = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return null;
            }

            ApplicationInfo applicationInfo =
                packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (applicationInfo != null) {
                Drawable iconDrawable =
                    packageManager.getUserBadgedIcon(applicationInfo.loadIcon(packageManager),
                        UserHandleEx.getUserHandle(128));
                retIcon = RecoverAppIndexTaskUtils.drawableToByte(iconDrawable);
            }
        } catch (Exception e) {
            DSLog.e("getAppIconWithClone :" + e.getMessage());
        }
        return retIcon;
    }
}
