package com.hihonor.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.hihonor.aipluginengine.host.AiPluginService;
import com.hihonor.visionengine.CheckResourceProvider;
import com.hihonor.visionengine.FeatureExtractProvider;
import com.hihonor.visionengine.VisionEngineService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Registers the stand-ins of the two vision engine apps with Robolectric: each app as an installed
 * system package with its splits and meta-data, its services as binders for the intents the kits
 * bind with, and its providers.
 */
public final class VisionHosts {
    private VisionHosts() {
    }

    /**
     * Registers both engine apps for the current application.
     */
    public static void register() {
        // Reads the Robolectric application, so this only works once a test's environment is set
        // up.
        Application app = RuntimeEnvironment.getApplication();
        install(app, VisionEngineService.PACKAGE_NAME, VisionEngineService.SPLIT_NAMES,
                VisionEngineService.metaData());
        bind(app, VisionEngineService.PACKAGE_NAME, VisionEngineService.SERVICE_CLASSES,
                new VisionEngineService());
        Robolectric.setupContentProvider(FeatureExtractProvider.class, FeatureExtractProvider.AUTHORITY);
        Robolectric.setupContentProvider(CheckResourceProvider.class, CheckResourceProvider.AUTHORITY);

        install(app, AiPluginService.PACKAGE_NAME, AiPluginService.SPLIT_NAMES, AiPluginService.metaData());
        bind(app, AiPluginService.PACKAGE_NAME, AiPluginService.SERVICE_CLASSES, new AiPluginService());
        // Fully qualified because a class of the same simple name is already imported from the
        // vision engine package.
        Robolectric.setupContentProvider(com.hihonor.aipluginengine.host.CheckResourceProvider.class,
                com.hihonor.aipluginengine.host.CheckResourceProvider.AUTHORITY);
    }

    private static void install(Application app, String packageName, String[] splitNames, Bundle metaData) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.splitNames = splitNames;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        // Marks the package as an installed system app. VoiceHosts installs its packages with no
        // flags.
        packageInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_INSTALLED;
        packageInfo.applicationInfo.metaData = metaData;
        // Signs before installing, so the installed info carries the signing info.
        HostSigning.sign(packageInfo);
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
    }

    /**
     * The kits bind each service by its component with the caller's own package set on the intent.
     */
    private static void bind(Application app, String packageName, String[] serviceClasses, IBinder binder) {
        // Every service class of a package answers with the same binder.
        for (String serviceClass : serviceClasses) {
            ComponentName component = new ComponentName(packageName, serviceClass);
            // Robolectric matches the bind intent as a whole. The package set here must be the one
            // the kit sets, or the binding is not found.
            Intent intent = new Intent().setComponent(component).setPackage(app.getPackageName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        }
    }
}
