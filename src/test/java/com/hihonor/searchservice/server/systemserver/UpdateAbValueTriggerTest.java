/*
 * Robolectric tests of what a PHONE_IDLE event does in the search service. The first test starts
 * SearchService, binds its notify interface and sends the event, then polls the shared
 * "task_trigger" preferences until "last_cloud_sync_time" reaches the moment taken before the
 * event. The second test calls ForceMergeIndexTrigger directly, with a stored last merge 23 hours
 * old, and checks that the time is unchanged. Both tests use the same preferences file. After the
 * class, cleanUp deletes the index directory only if it was absent when the JVM first checked.
 */
package com.hihonor.searchservice.server.systemserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.hihonor.searchservice.INotifyService;
import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.SearchService;
import com.hihonor.searchservice.tools.EnvUtil;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * An idle phone makes the service refresh its cloud AB values and record the sync, which the monitor process reads.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAbValueTriggerTest {
    /**
     * The path whose existence is recorded before the tests and which may be removed after them.
     */
    private static final File INDEX_ROOT = new File("/data/user_de/0/com.hihonor.searchservice");

    /**
     * Taken once per JVM, before the service first writes there, as SearchServiceTest takes it.
     */
    private static final boolean INDEX_ROOT_EXISTED = Boolean.parseBoolean(String.valueOf(System.getProperties()
        .computeIfAbsent("searchservice.test.indexRootExisted", key -> String.valueOf(INDEX_ROOT.exists()))));

    @AfterClass
    public static void cleanUp() throws Exception {
        // If the directory already existed before this JVM ran, it is left untouched, even though
        // the tests may have written into it.
        if (!INDEX_ROOT_EXISTED && INDEX_ROOT.exists()) {
            try (Stream<Path> paths = Files.walk(INDEX_ROOT.toPath())) {
                // Reverse order puts each child path before its parent, so files and
                // subdirectories are gone before their directory is deleted. File.delete fails on
                // a non-empty directory, and each result is ignored.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    @Test
    public void phoneIdleRecordsCloudSyncTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is written before the service is built, so the service's creation already sees the
        // setting.
        Settings.Secure.putInt(context.getContentResolver(), "user_setup_complete", 1);
        SearchService service = Robolectric.buildService(SearchService.class).create().get();
        // The returned component is discarded; the lookup is made only for its effect before the
        // notify binder is used.
        ComponentContainer.getCurrent().getComponent(NotifyEventManagerInitialize.class);
        // onBind is given this action, and the binder it returns is wrapped as the notify
        // interface.
        INotifyService notify = INotifyService.Stub.asInterface(
            service.onBind(new Intent("com.hihonor.nb.searchmanager.service.SearchService.START_NOTIFY")));
        NotifyEvent event = new NotifyEvent();
        event.setEventType(NotifyEvent.EventType.PHONE_IDLE);
        // Taken before onEvent, so any sync time written because of the event is at or after this
        // value.
        long before = System.currentTimeMillis();

        notify.onEvent(event);

        SharedPreferences prefs = context.getSharedPreferences("task_trigger", Context.MODE_MULTI_PROCESS);
        // The write may land later, so this polls up to 500 times 10 ms (about 5 s) and stops
        // early once the stored value reaches before. A missing key reads as 0 and counts as not
        // yet written.
        for (int i = 0; i < 500 && prefs.getLong("last_cloud_sync_time", 0L) < before; i++) {
            Thread.sleep(10);
        }
        assertTrue(prefs.getLong("last_cloud_sync_time", 0L) >= before);
    }

    @Test
    public void idleWithinADayKeepsLastForceMergeTime() {
        Context context = RuntimeEnvironment.getApplication();
        // No service is started in this test, so the context is set here for the trigger to use.
        EnvUtil.getInstance().setContext(context);
        SharedPreferences prefs = context.getSharedPreferences("task_trigger", Context.MODE_MULTI_PROCESS);
        // 23 hours back is one hour inside the 24-hour window.
        long lastMerge = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(23);
        // commit writes synchronously, so the trigger reads this value.
        prefs.edit().putLong("ForceMergeIndexTrigger", lastMerge).commit();
        NotifyEvent event = new NotifyEvent();
        event.setEventType(NotifyEvent.EventType.PHONE_IDLE);
        try {
            // Less than a day since the last merge: nothing runs, so no core is needed.
            new ForceMergeIndexTrigger().onEvent(null, event);

            // The 24-hour window still counts from the last merge, so an idle an hour later merges.
            assertEquals(lastMerge, prefs.getLong("ForceMergeIndexTrigger", 0L));
        } finally {
            // Removed in finally so the stored time does not carry over to other tests that share
            // this preferences file.
            prefs.edit().remove("ForceMergeIndexTrigger").commit();
        }
    }
}
