package com.hihonor.searchservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemProperties;

import com.hihonor.hosts.AppHosts;
import com.hihonor.hosts.VisionHosts;
import com.hihonor.hosts.VoiceHosts;
import com.hihonor.searchservice.server.internal.contentservice.service.ContentService;
import com.hihonor.systemserver.searchservice.FileObserverService;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The start: boots the app under Robolectric as Android would, and prints what came up. It registers the host
 * stand-ins, sets up the manifest's providers of the main process, creates server.SearchService and binds it for
 * APP, NOTIFY and MAGIC (a client's bindService with one of those actions gets the same binders), creates
 * ContentService (process :content) and binds it for its component, and starts the monitor process, whose
 * application starts FileObserverService (full()). lite() boots the lite flavour: LiteHnSearchService, no monitor
 * process, and the lite systemserver.searchservice.SearchService for MAGIC.
 * Run by itself (mvn -B test -Dtest=Start#full, or #lite) it is the start command; within the test run it checks
 * that everything comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String ACTION = "com.hihonor.nb.searchmanager.service.SearchService.START_";

    private static final String MONITOR_PROCESS = "com.hihonor.searchservice.monitor";

    /**
     * The outermost folder of the service's index root that is not there before the start writes it.
     */
    private static final File CREATED = outermostMissing(new File("/data/user_de/0/com.hihonor.searchservice"));

    /**
     * Returns the highest missing ancestor, or null if the folder exists. If /data exists but
     * /data/user_de does not, the result is /data/user_de.
     */
    private static File outermostMissing(File folder) {
        File outermost = null;
        for (File file = folder; file != null && !file.exists(); file = file.getParentFile()) {
            outermost = file;
        }
        return outermost;
    }

    @AfterClass
    public static void cleanUp() throws Exception {
        if (CREATED != null && CREATED.exists()) {
            try (Stream<Path> paths = Files.walk(CREATED.toPath())) {
                // Reverse order deletes children before parents.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    @Test
    @Config(application = FullHnSearchService.class)
    public void full() throws Exception {
        boot(false);
    }

    @Test
    @Config(application = LiteHnSearchService.class)
    public void lite() throws Exception {
        boot(true);
    }

    static void boot(boolean lite) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        print("%s flavour: %s in process %s", lite ? "lite" : "full", app.getClass().getSimpleName(),
            app.getPackageName());
        if (lite) {
            // Set before anything below creates a service.
            SystemProperties.set("ro.build.magic_lite.enable", "true");
        }
        SystemProperties.set("ro.serialno", "HN0123456789AB");
        SystemProperties.set("ro.product.locale.region", "CN");

        VisionHosts.register();
        VoiceHosts.register(app);
        AppHosts.register(app);
        List<String> hosts = new ArrayList<>();
        // Every installed package except the app itself, sorted so the printout is the same on
        // every run.
        for (PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
            if (!info.packageName.equals(app.getPackageName())) {
                hosts.add(info.packageName);
            }
        }
        Collections.sort(hosts);
        print("host apps: %s", String.join(", ", hosts));
        // SystemProperties.get returns an empty string when nothing set the property.
        print("host cloud: %s", SystemProperties.get("intelli_cloud_access_url"));

        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo info : self.providers) {
            // A provider with no process name runs in the app's default process. Providers of
            // other processes are not created here.
            if (info.processName == null || info.processName.equals(app.getPackageName())) {
                ContentProvider provider = Robolectric.buildContentProvider(
                    Class.forName(info.name).asSubclass(ContentProvider.class)).create(info).get();
                print("provider content://%s -> %s", info.authority, provider.getClass().getSimpleName());
            }
        }

        com.hihonor.searchservice.server.SearchService service =
            Robolectric.buildService(com.hihonor.searchservice.server.SearchService.class).create().get();
        // Each binder comes from onBind with an intent that carries only its action.
        for (String type : new String[] {"APP", "NOTIFY", "MAGIC"}) {
            bind(app, service.onBind(new Intent(ACTION + type)),
                com.hihonor.searchservice.server.SearchService.class, type);
        }
        // ContentService (process :content): ContentServiceConnectManager binds it by its component alone
        Intent contentIntent = new Intent().setClassName(app.getPackageName(), ContentService.class.getName());
        // The same intent serves to create the service, to call onBind and to register the
        // binding.
        IBinder content = Robolectric.buildService(ContentService.class, contentIntent).create().get()
            .onBind(contentIntent);
        assertNotNull("ContentService gave no binder", content);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(contentIntent, contentIntent.getComponent(),
            content);
        print("binder %s of %s -> %s", contentIntent.getComponent().flattenToShortString(),
            ContentService.class.getName(), content.getInterfaceDescriptor());
        if (lite) {
            com.hihonor.systemserver.searchservice.SearchService magic =
                Robolectric.buildService(com.hihonor.systemserver.searchservice.SearchService.class).create().get();
            bind(app, magic.onBind(new Intent(ACTION + "MAGIC")),
                com.hihonor.systemserver.searchservice.SearchService.class, "MAGIC");
        } else {
            startMonitorProcess(app);
        }

        // Lists every receiver registered on the application by the end of the start.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            List<String> actions = new ArrayList<>();
            wrapper.getIntentFilter().actionsIterator().forEachRemaining(actions::add);
            print("receiver %s %s", wrapper.getBroadcastReceiver().getClass().getName(), actions);
        }
    }

    /**
     * Android creates the application anew in the monitor process; its onCreate starts FileObserverService, which
     * Android then creates and starts.
     */
    private static void startMonitorProcess(Application app) {
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // For the duration of onCreate, the only running process is the monitor, at this pid, so
        // the application starts as the monitor would.
        shadowOf(activityManager).setProcesses(Collections.singletonList(
            new ActivityManager.RunningAppProcessInfo(MONITOR_PROCESS, Process.myPid(), null)));
        try {
            // A new application, attached by reflection to the same base context, as Android
            // attaches one in a new process.
            Application monitor = new FullHnSearchService();
            ReflectionHelpers.callInstanceMethod(Application.class, monitor, "attach",
                ClassParameter.from(Context.class, app.getBaseContext()));
            monitor.onCreate();
        } finally {
            // Restored in finally, even when onCreate throws.
            shadowOf(activityManager).setProcesses(processes);
        }
        // Takes the oldest start request not yet taken; it must be the monitor's
        // FileObserverService.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the monitor process started no service", started);
        assertEquals(FileObserverService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) is flags 0 and start id 1, as for a first start.
        Robolectric.buildService(FileObserverService.class, started).create().startCommand(0, 1);
        print("process %s: %s started %s", MONITOR_PROCESS, FullHnSearchService.class.getSimpleName(),
            FileObserverService.class.getSimpleName());
    }

    /**
     * A client binds with the action alone on the app's package, or on the service's component (as the monitor
     * process does), or both; each form gets the binder the service gave.
     */
    private static void bind(Application app, IBinder binder, Class<?> serviceClass, String type) throws Exception {
        assertNotNull(serviceClass.getSimpleName() + " gave no binder for " + type, binder);
        ComponentName component = new ComponentName(app.getPackageName(), serviceClass.getName());
        // A binding is matched on the intent as registered, so every form a client may use is
        // registered.
        Intent[] forms = {new Intent(ACTION + type).setComponent(component),
            new Intent(ACTION + type).setPackage(app.getPackageName()),
            new Intent(ACTION + type).setComponent(component).setPackage(app.getPackageName())};
        for (Intent intent : forms) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        }
        print("binder %s%s of %s -> %s", ACTION, type, serviceClass.getName(), binder.getInterfaceDescriptor());
    }

    private static void print(String format, Object... args) {
        // The "start: " prefix marks the start's lines in the test output.
        System.out.println("start: " + String.format(format, args));
    }
}
