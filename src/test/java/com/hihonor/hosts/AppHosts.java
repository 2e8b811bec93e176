package com.hihonor.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * Registers the provider apps the search service reads with Robolectric: the launcher, settings and contacts, each
 * an installed system package whose provider answers under its authority and under the user-aware form
 * "0@authority" that the service queries for user 0. One provider instance serves both forms.
 */
public final class AppHosts {
    /**
     * Only static registration; no instances.
     */
    private AppHosts() {
    }

    public static void register(Application app) {
        provider(app, LauncherProvider.class, LauncherProvider.PACKAGE_NAME, LauncherProvider.AUTHORITY);
        provider(app, SettingsSearchProvider.class, SettingsSearchProvider.PACKAGE_NAME,
            SettingsSearchProvider.AUTHORITY);
        provider(app, ContactsProvider.class, ContactsProvider.PACKAGE_NAME, ContactsProvider.AUTHORITY);
    }

    private static void provider(Application app, Class<? extends ContentProvider> type, String packageName,
            String authority) {
        ProviderInfo info = new ProviderInfo();
        info.name = type.getName();
        info.packageName = packageName;
        // Android separates several authorities with ';', so one ProviderInfo claims both the
        // plain and the "0@" form.
        info.authority = authority + ";0@" + authority;
        info.exported = true;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        // Both flags are set so package checks see an installed system app.
        packageInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_INSTALLED;
        // Provider and package share one ApplicationInfo so both report the same package and
        // flags.
        info.applicationInfo = packageInfo.applicationInfo;
        packageInfo.providers = new ProviderInfo[] {info};
        HostSigning.sign(packageInfo);
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        // Created with the same info, so the single instance answers under both authorities.
        Robolectric.buildContentProvider(type).create(info);
    }
}
