/*
 * Exercises the monitor process inside one Robolectric process. setUp binds a recording
 * INotifyService stub to the search service's component and registers NotifyServiceConnector, so
 * every event the monitor sends lands in received. Tests start FileObserverService or
 * SearchService, send broadcasts, write files or call the magic binder, then poll received through
 * await while running the main looper. The NotifyServiceClient singleton is cleared by reflection
 * before and after each test. Tests that expect nothing wait 4 s; those that expect an event wait
 * up to 15 s.
 */
package com.hihonor.systemserver.searchservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;

import com.hihonor.hosts.AppHosts;
import com.hihonor.hosts.LauncherProvider;
import com.hihonor.nb.searchmanager.magicclient.IMagicSearchServiceCall;
import com.hihonor.nb.searchmanager.magicclient.item.TaskItem;
import com.hihonor.searchservice.INotifyService;
import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;
import com.hihonor.searchservice.model.FileOperationEvent;
import com.hihonor.searchservice.model.MultiFileOperationEvent;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.tasker.db.manager.DataManager;
import com.hihonor.systemserver.searchservice.connect.IServiceConnector;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceConnector;
import com.hihonor.systemserver.searchservice.util.OperateBufferQueue;
import com.hihonor.systemserver.searchservice.util.ThreadPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/**
 * The monitor process: its start, the file, package and clone events it sends to the search
 * service, and the launcher's database crawls. The search service end is a recording
 * INotifyService bound through the monitor's connector, as the main process would answer.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorProcessTest {
    /**
     * Used as the bound caller's name and as the crawl target package.
     */
    private static final String LAUNCHER = "com.hihonor.android.launcher";

    /**
     * Copy-on-write, because binder callbacks may add items while await iterates.
     */
    private final List<Object> received = new CopyOnWriteArrayList<>();

    private Application app;

    /**
     * Set only by tests that create a temporary volume; tearDown removes it when non-null.
     */
    private File volume;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before any service starts, so services created later read setup as complete.
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        INotifyService.Stub searchService = new INotifyService.Stub() {
            @Override
            public void onEvent(NotifyEvent event) {
                received.add(event);
            }

            @Override
            public void onFileChange(MultiFileOperationEvent event) {
                received.add(event);
            }
        };
        // Any bind to this component returns the stub, so the connector's bind reaches the
        // recorder.
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName("com.hihonor.searchservice", "com.hihonor.searchservice.server.SearchService"),
            searchService);
        // Registered on the current container as the IServiceConnector, so the monitor's client
        // finds this connector.
        ComponentContainer.getCurrent().registerComponent(IServiceConnector.class, new NotifyServiceConnector(app));
        resetNotifyClient();
    }

    @After
    public void tearDown() throws Exception {
        resetNotifyClient();
        if (volume != null) {
            // Only one level is cleared: entries directly inside, such as the moved folder once
            // its file is gone, and then the volume itself.
            for (File file : volume.listFiles()) {
                file.delete();
            }
            volume.delete();
        }
    }

    /**
     * The client is a process singleton; each test's process gets a new one on its connector.
     */
    private static void resetNotifyClient() throws Exception {
        // Cleared by field name; a later use builds a new client on this test's connector.
        java.lang.reflect.Field instance = NotifyServiceClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void startMonitorWithVolume() throws Exception {
        volume = Files.createTempDirectory("volume").toFile();
        // Mounted state plus one primary volume rooted at the temporary directory gives the
        // service one volume to watch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
            "primary", volume, "internal", UserHandle.of(0), Environment.MEDIA_MOUNTED).build());
        Robolectric.buildService(FileObserverService.class).create();
        // The volumes are walked on the monitor's pool; wait until the observers are in place.
        long deadline = System.currentTimeMillis() + 10000;
        // Waits while the pool has unfinished tasks, e.g. 3 queued and 2 done. At the 10 s
        // deadline the loop ends without failing.
        while (ThreadPool.EXECUTOR.getCompletedTaskCount() < ThreadPool.EXECUTOR.getTaskCount()
            && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
    }

    /**
     * Runs the main looper and the clock on until something received matches, or realMs pass.
     */
    private <T> T await(Class<T> type, Predicate<T> match, long realMs) throws InterruptedException {
        // realMs is wall time. Each pass also moves the looper clock 500 ms, so posted delays run
        // ahead of real time.
        long deadline = System.currentTimeMillis() + realMs;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (Object item : received) {
                // Scans everything received so far, so an event from earlier in the same test
                // still matches.
                if (type.isInstance(item) && match.test(type.cast(item))) {
                    return type.cast(item);
                }
            }
            Thread.sleep(100);
        }
        // Null means the time ran out; the tests that expect silence assert null.
        return null;
    }

    private NotifyEvent awaitEvent(NotifyEvent.EventType eventType, long realMs) throws InterruptedException {
        return await(NotifyEvent.class, event -> event.getEventType() == eventType, realMs);
    }

    private MultiFileOperationEvent awaitFileEvent(String path, long realMs) throws InterruptedException {
        // Matches a batch containing a CREATE_FILE op whose path list includes path exactly.
        return await(MultiFileOperationEvent.class, event -> event.getEventList().stream()
            .anyMatch(op -> op.getEventType() == FileOperationEvent.EventType.CREATE_FILE
                && op.getPathList().contains(path)), realMs);
    }

    private static void write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes());
        }
    }

    @Test
    public void packageAddedBroadcastBecomesAppInstalled() throws Exception {
        Robolectric.buildService(FileObserverService.class).create();

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));

        // The package name from the package: Uri must arrive as the pkgName param.
        NotifyEvent event = awaitEvent(NotifyEvent.EventType.APP_INSTALLED, 15000);
        assertNotNull(event);
        assertEquals("com.example.notes", event.getParams().get("pkgName"));
    }

    @Test
    public void fileEventsAreDroppedDuringCloneRestore() throws Exception {
        // the clone app, which sends the clone broadcasts, holds the permission they need
        shadowOf(app).grantPermissions("com.hihonor.searchservice.permission.CLONE_STATE_BROADCAST");
        startMonitorWithVolume();
        app.sendBroadcast(new Intent("com.hihonor.KoBackup.intent.action.RESTORE_ALL_BEGIN"));
        // Waiting for CLONE_START makes sure restore mode is on before the file is written.
        assertNotNull(awaitEvent(NotifyEvent.EventType.CLONE_START, 15000));
        File file = new File(volume, "restored.txt");

        write(file);

        try {
            // Four seconds with no event for the file shows its create was dropped during restore.
            assertNull(awaitFileEvent(file.getPath(), 4000));
        } finally {
            // Restore is ended in finally, so clone state does not carry on even if the assert
            // fails; CLONE_COMPLETE must still arrive.
            app.sendBroadcast(new Intent("com.hihonor.android.clone.CLONE_RESTORE_COMPLETED"));
            assertNotNull(awaitEvent(NotifyEvent.EventType.CLONE_COMPLETE, 15000));
        }
    }

    @Test
    public void idleCheckLeavesSearchDbToTheMainProcess() throws Exception {
        // Provisioned, full battery and screen off are all set before the charging broadcast.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.DEVICE_PROVISIONED, 1);
        Robolectric.buildService(FileObserverService.class).create();
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 100);
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);

        // charging with the screen off: the check on the monitor's pool posts the idle message a minute on
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Delivers the sticky broadcast; the 1 s sleep gives the pool check time to run, then 61 s
        // of looper time passes the minute delay.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        // the idle check, which reads search.db first, ran before the idle event was sent
        assertNotNull(awaitEvent(NotifyEvent.EventType.PHONE_IDLE, 15000));
        // the main process's database is a process singleton too; this process opens it now
        java.lang.reflect.Field instance = DataManager.class.getDeclaredField("dataManager");
        instance.setAccessible(true);
        instance.set(null, null);
        // The index task table read from search.db must be empty.
        assertEquals(0, DataManager.getInstance(app).getIndexTaskDao().getAll().size());
    }

    private IMagicSearchServiceCall bindMagic(String callerName) {
        // Inserts two favorites rows, ids 11 and 12, through the launcher provider for the crawl
        // to read.
        AppHosts.register(app);
        for (String id : new String[]{"11", "12"}) {
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("pkgName", "com.example.app" + id);
            row.put("suggest_text_1", "App " + id);
            row.put("suggest_intent_data", "#Intent;itemType=0;end");
            row.put("table", "favorites");
            app.getContentResolver().insert(LauncherProvider.CONTENT_URI, row);
        }
        // The caller uid 10077 is named callerName by the package manager, so SearchService sees
        // the call as coming from that package.
        ShadowBinder.setCallingUid(10077);
        shadowOf(app.getPackageManager()).setNameForUid(10077, callerName);
        // Binding with the START_MAGIC action returns the magic interface.
        IBinder binder = Robolectric.buildService(SearchService.class).create().get()
            .onBind(new Intent("com.hihonor.nb.searchmanager.service.SearchService.START_MAGIC"));
        return IMagicSearchServiceCall.Stub.asInterface(binder);
    }

    @Test
    public void executeDBCrawlsFromLauncherReportsChangedIds() throws Exception {
        IMagicSearchServiceCall magic = bindMagic(LAUNCHER);

        // One task of op 0 over ids 11 and 12.
        magic.executeDBCrawls(LAUNCHER, Collections.singletonList(new TaskItem(0, Arrays.asList("11", "12"))), LAUNCHER);

        NotifyEvent event = awaitEvent(NotifyEvent.EventType.PKG_DATABASE_CHANGED, 15000);
        assertNotNull(event);
        assertEquals(LAUNCHER, event.getParams().get("pkgName"));
        assertEquals("0", event.getParams().get("op"));
        // The ids arrive comma-joined in any order, so they are compared as sets.
        assertEquals(new HashSet<>(Arrays.asList("11", "12")),
            new HashSet<>(Arrays.asList(event.getParams().get("ids").split(","))));
    }

    @Test
    public void crawlFromOtherCallerIsRefused() throws Exception {
        IMagicSearchServiceCall magic = bindMagic("com.example.intruder");

        // Both the batched and the single crawl calls are tried; neither may produce
        // PKG_DATABASE_CHANGED within 4 s.
        magic.executeDBCrawls(LAUNCHER, Collections.singletonList(new TaskItem(0, Arrays.asList("21"))), LAUNCHER);
        magic.executeDBCrawl(LAUNCHER, Arrays.asList("22"), 0, LAUNCHER);

        assertNull(awaitEvent(NotifyEvent.EventType.PKG_DATABASE_CHANGED, 4000));
    }

    @Test
    public void fileInFolderMovedIntoWhitelistIsReported() throws Exception {
        Robolectric.buildService(FileObserverService.class).create();
        volume = Files.createTempDirectory("volume").toFile();
        File moved = new File(volume, "moved");
        moved.mkdir();
        File file = new File(moved, "notes.txt");
        WhitelistFileObserver observer = new WhitelistFileObserver(app, volume.getPath(), "0");
        // the lists as loaded for a whitelist entry of this folder with its subfolders
        Map<String, Boolean> whitelist = Collections.singletonMap(volume.getPath(), true);
        // The private lists are set by reflection: folderWhitelist maps the volume path to true,
        // and fileTypeBlacklist is empty.
        for (Object[] field : new Object[][]{{"folderWhitelist", whitelist}, {"fileTypeBlacklist", new ArrayList<>()}}) {
            java.lang.reflect.Field f = WhitelistFileObserver.class.getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(observer, field[1]);
        }
        // A MOVED_TO event for the folder, with one extra flag bit set, is delivered by hand so
        // the observer picks up the moved folder.
        observer.onEvent(0x40000000 | FileObserver.MOVED_TO, moved.getPath());

        write(file);

        try {
            MultiFileOperationEvent event = null;
            // Up to 10 rounds of a flush followed by an 800 ms wait.
            for (int i = 0; i < 10 && event == null; i++) {
                // flush at once, as AppStartupMonitor does, rather than wait out the batch delay
                FileEventHandler.FILE_OPERATE_BUFFER_QUEUE.execute();
                event = awaitFileEvent(file.getPath(), 800);
            }
            assertNotNull(event);
        } finally {
            // Stops the recursive watch on the moved folder even when the assert fails.
            observer.stopWatchingRecursively(moved.getPath());
            file.delete();
        }
    }

    @Test
    public void itemsQueuedWhileABatchIsSentAreSentToo() throws Exception {
        List<List<String>> sent = new CopyOnWriteArrayList<>();
        AtomicReference<OperateBufferQueue<Integer, String>> queue = new AtomicReference<>();
        // The delay is 100; on the first batch the callback queues "12" from inside the send.
        queue.set(new OperateBufferQueue<>(100, true, (items, op) -> {
            sent.add(items);
            if (sent.size() == 1) {
                queue.get().operate(Collections.singletonList("12"), 0); // arrives while "11" is sent
            }
        }, null));
        queue.get().disableOptimize();

        queue.get().operate(Collections.singletonList("11"), 0);

        long deadline = System.currentTimeMillis() + 5000;
        while (sent.size() < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        // Two separate batches in order: the item added during the send is neither lost nor merged
        // into the first batch.
        assertEquals(Arrays.asList(Collections.singletonList("11"), Collections.singletonList("12")), sent);
    }

    @Test
    public void cloneStartFromSenderWithoutPermissionIsIgnored() throws Exception {
        // Unlike the clone restore test, no CLONE_STATE_BROADCAST permission is granted, so no
        // CLONE_START may follow.
        Robolectric.buildService(FileObserverService.class).create();

        app.sendBroadcast(new Intent("com.hihonor.KoBackup.intent.action.RESTORE_ALL_BEGIN"));

        assertNull(awaitEvent(NotifyEvent.EventType.CLONE_START, 4000));
    }
}
