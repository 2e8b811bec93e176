package com.hihonor.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.IBinder;
import android.os.SystemProperties;

import com.hihonor.aicloud.AiCloudServer;
import com.hihonor.awareness.dataplatform.DataPlatformInquiryProvider;
import com.hihonor.awareness.dataplatform.DataPlatformProvider;
import com.hihonor.awareness.dataplatform.service.DataPlatformEventReceiveService;
import com.hihonor.voiceengine.plugin.VoiceEnginePlugin;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;

/**
 * Registers the hosts of the voice and analytics kits with Robolectric: the voice engine app (installed with its
 * "nlu" split, its plugin binder behind every intent form the kits bind with), the data platform app (event
 * receiving service and both providers) and the local AI cloud, whose URL goes into intelli_cloud_access_url and
 * whose HiAnalytics collect path goes into intelli_ha_access_url.
 */
public final class VoiceHosts {
    private VoiceHosts() {
    }

    /**
     * IOException comes from starting the AI cloud server.
     */
    public static void register(Application app) throws IOException {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Only the voice engine gets a split. The data platform app gets an empty splits array,
        // not null.
        install(packages, VoiceEnginePlugin.PACKAGE_NAME, "nlu");
        install(packages, DataPlatformEventReceiveService.PACKAGE_NAME);
        ShadowApplication shadowApp = shadowOf(app);
        IBinder engine = new VoiceEnginePlugin();
        ComponentName plugin = new ComponentName(VoiceEnginePlugin.PACKAGE_NAME, VoiceEnginePlugin.PLUGIN_SERVICE);
        // Registered once without a package and once with the caller's. An intent of either form
        // then reaches the same plugin binder.
        bind(shadowApp, plugin, null, engine);
        // The voice kit's AiEngineService also puts the caller's own package on the intent.
        bind(shadowApp, plugin, app.getPackageName(), engine);
        // The NLP plugin service shares the engine binder of the plugin service.
        bind(shadowApp, new ComponentName(VoiceEnginePlugin.PACKAGE_NAME, VoiceEnginePlugin.NLP_PLUGIN_SERVICE), null,
                engine);
        bind(shadowApp, new ComponentName(DataPlatformEventReceiveService.PACKAGE_NAME,
                DataPlatformEventReceiveService.CLASS_NAME), null, new DataPlatformEventReceiveService());
        provider(DataPlatformProvider.class, DataPlatformProvider.AUTHORITY);
        provider(DataPlatformInquiryProvider.class, DataPlatformInquiryProvider.AUTHORITY);
        SystemProperties.set("intelli_cloud_access_url", AiCloudServer.start().getUrl());
        // start() is called again for this property. The HA URL is whatever URL it returns, with
        // HA_COLLECT_PATH appended.
        SystemProperties.set("intelli_ha_access_url", AiCloudServer.start().getUrl() + AiCloudServer.HA_COLLECT_PATH);
    }

    /**
     * With no split names given, splitNames is an empty array. No application flags are set.
     */
    private static void install(ShadowPackageManager packages, String packageName, String... splitNames) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.splitNames = splitNames;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        HostSigning.sign(info);
        packages.installPackage(info);
    }

    private static void bind(ShadowApplication shadowApp, ComponentName component, String intentPackage,
            IBinder binder) {
        Intent intent = new Intent().setComponent(component);
        // A null package leaves it unset, so the mapping matches intents that name only the
        // component.
        if (intentPackage != null) {
            intent.setPackage(intentPackage);
        }
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
    }

    private static <T extends ContentProvider> void provider(Class<T> type, String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        // Every provider registered here is attributed to the data platform app's package.
        info.packageName = DataPlatformEventReceiveService.PACKAGE_NAME;
        Robolectric.buildContentProvider(type).create(info);
    }
}
