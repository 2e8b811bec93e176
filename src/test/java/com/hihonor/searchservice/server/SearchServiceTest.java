/*
 * Drives server.SearchService in-process through its binder interfaces. Each test creates a fresh
 * service, binds it for APP and makes calls appear to come from the system uid. Before the test
 * body, setUp defines the notes form and clears its data, so no test sees another's documents.
 * Synchronous calls return JSON carrying successful and code. Asynchronous calls deliver a
 * SharedMemory to an ISearchResultCallback, and reply waits for it on a latch. After the class,
 * the index root is removed only if it was absent when the JVM first loaded this class.
 */
package com.hihonor.searchservice.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SharedMemory;
import android.os.SystemProperties;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.hihonor.hosts.VisionHosts;
import com.hihonor.searchservice.INotifyService;
import com.hihonor.searchservice.ISearchService;
import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskItem;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskQueue;
import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;
import com.hihonor.searchservice.common.transport.CommonItem;
import com.hihonor.searchservice.listener.IIndexChangeCallback;
import com.hihonor.searchservice.listener.ISearchResultCallback;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.systemserver.NotifyEventManagerInitialize;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.searchservice.tools.SharedMemoryTool;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.Response;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

/**
 * Plays a client app: binds server.SearchService for APP and calls ISearchService, and plays the
 * monitor process on the NOTIFY binder.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchServiceTest {
    /**
     * The suffix appended to this prefix (APP or NOTIFY) picks which binder onBind returns.
     */
    private static final String ACTION = "com.hihonor.nb.searchmanager.service.SearchService.START_";

    private static final String DOMAIN = "com.example.notes";

    /**
     * Each call carries the calling package as JSON. Here it names the same package as the domain
     * being indexed.
     */
    private static final String TOKEN = "{\"callingPkg\":\"" + DOMAIN + "\"}";

    /**
     * Android's system uid.
     */
    private static final int SYSTEM_UID = 1000;

    private static final String INDEX_ROOT = "/data/user_de/0/com.hihonor.searchservice";

    /**
     * Taken once per JVM, before the service first writes there (the sandbox loads this class again).
     */
    private static final boolean INDEX_ROOT_EXISTED = Boolean.parseBoolean(String.valueOf(System.getProperties()
        .computeIfAbsent("searchservice.test.indexRootExisted", key -> String.valueOf(new File(INDEX_ROOT).exists()))));

    private SearchService service;

    private ISearchService api;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The context is handed to EnvUtil before the service is built.
        EnvUtil.getInstance().setContext(context);
        Settings.Secure.putInt(context.getContentResolver(), "user_setup_complete", 1);
        // the caller is the system uid, which the service accepts whatever its package
        shadowOf(context.getPackageManager()).setNameForUid(SYSTEM_UID, "android.uid.system:1000");
        // Every binder call in a test appears to come from this uid until a test changes it, as
        // callerWithoutPermissionIsRefused does.
        ShadowBinder.setCallingUid(SYSTEM_UID);
        service = Robolectric.buildService(SearchService.class).create().get();
        // asInterface on an in-process binder returns the local stub, so each call runs directly
        // on the test thread with no parcelling.
        api = ISearchService.Stub.asInterface(service.onBind(new Intent(ACTION + "APP")));
        // Registers the common schema as the domain's form (version 1), then clears its data so
        // every test starts from an empty index.
        assertTrue(ok(api.setIndexForm(TOKEN, DOMAIN, GsonEx.getGson().toJson(CommonItem.getCommonSchema()), 1)));
        assertTrue(ok(api.clearIndexData(TOKEN, DOMAIN)));
    }

    @AfterClass
    public static void cleanUp() throws Exception {
        // Deletes only what the tests created. Sorting the paths in reverse removes children
        // before their folders, because a folder cannot be deleted while it still has entries.
        if (!INDEX_ROOT_EXISTED && new File(INDEX_ROOT).exists()) {
            try (Stream<Path> paths = Files.walk(new File(INDEX_ROOT).toPath())) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    @Test
    public void setAndGetForm() throws Exception {
        JsonObject form = JsonParser.parseString(api.getIndexForm(TOKEN, DOMAIN)).getAsJsonObject();
        assertTrue(form.get("successful").getAsBoolean());
        assertTrue(form.toString().contains("identifier"));
    }

    @Test
    public void insertUpdateDeleteSync() throws Exception {
        // Passing only an identifier on delete is enough. The update swaps in a longer title, so
        // "dusk" is found only after it.
        assertTrue(ok(api.insert(TOKEN, DOMAIN, json(note("note-s1", "harbour walk")), null)));
        assertTrue(ok(api.update(TOKEN, DOMAIN, json(note("note-s1", "harbour walk at dusk")), null)));
        assertTrue(search("dusk").contains("note-s1"));
        assertTrue(ok(api.delete(TOKEN, DOMAIN, json(note("note-s1", null)), null)));
        assertFalse(search("dusk").contains("note-s1"));
    }

    @Test
    public void insertUpdateDeleteAsync() throws Exception {
        // Same round trip as the synchronous test, but the documents go in as SharedMemory and
        // each Response is read back from the callback's SharedMemory.
        assertTrue(this.<Response>call(cb -> api.insertAsync(TOKEN, DOMAIN, memory(note("note-a1", "mountain hut")), cb))
            .successful());
        assertTrue(this.<Response>call(cb -> api.updateAsync(TOKEN, DOMAIN, memory(note("note-a1", "mountain hut snow")), cb))
            .successful());
        assertTrue(search("snow").contains("note-a1"));
        assertTrue(this.<Response>call(cb -> api.deleteAsync(TOKEN, DOMAIN, memory(note("note-a1", null)), cb))
            .successful());
        assertFalse(search("snow").contains("note-a1"));
    }

    @Test
    public void queryUnderstandOutsideChinaEchoesQuery() throws Exception {
        // The reply's SharedMemory holds JSON whose value object is the response. The assertions
        // expect it to report failure yet still echo the original query as preprocessedQuery.
        JsonObject response = JsonParser.parseString(SharedMemoryTool.readIndexDataList(reply(cb -> api.queryUnderstand(
            TOKEN, "{\"requestId\":\"r1\",\"originalQuery\":\"photos of the sea\"}", cb)))).getAsJsonObject()
            .getAsJsonObject("value");
        assertFalse(response.get("successful").getAsBoolean());
        assertEquals("photos of the sea",
            response.getAsJsonObject("result").get("preprocessedQuery").getAsString());
    }

    @Test
    public void galleryQueryInChinaReadsTheVisionEngineSigner() throws Exception {
        // The region and the vision hosts are set before the search, which asks for a multimodal
        // photoRescore query with parseVector on.
        SystemProperties.set("ro.product.locale.region", "CN");
        VisionHosts.register();
        assertTrue(this.<Response>call(cb -> api.searchAsync(TOKEN, SearchRequest.of(b -> b.index(DOMAIN)
            .query(q -> q.multimodal(m -> m.queryString("cat").type("photoRescore").parseVector(true)))).toJson(), cb))
            .successful());
    }

    @Test
    public void setSearchSwitchStoresTheFlag() throws Exception {
        // The stored key is the calling package and the switch name joined by an underscore, which
        // gives com.hihonor.search_data_access.
        assertTrue(api.setSearchSwitch("{\"callingPkg\":\"com.hihonor.search\"}", "data_access", true));
        assertEquals(1, service.getSharedPreferences("Migrate_trigger", Context.MODE_PRIVATE)
            .getInt("com.hihonor.search_data_access", 0));
        // The same switch requested with the notes token is refused and returns false.
        assertFalse(api.setSearchSwitch(TOKEN, "data_access", true));
    }

    @Test
    public void indexChangeListenerHearsInsert() throws Exception {
        // The change callback may arrive on another thread, so the test waits up to 10 seconds on
        // a latch instead of checking right after insert.
        CountDownLatch heard = new CountDownLatch(1);
        AtomicReference<String> changed = new AtomicReference<>();
        IIndexChangeCallback listener = new IIndexChangeCallback.Stub() {
            @Override
            public void onDataChanged(String pkgName, String version) {
                changed.set(pkgName);
                heard.countDown();
            }

            @Override
            public void onDataChangedLarge(String pkgName, SharedMemory memory, int callType) {
            }
        };
        api.registerIndexChangeListener(DOMAIN, listener);
        assertTrue(ok(api.insert(TOKEN, DOMAIN, json(note("note-l1", "listener note")), null)));
        assertTrue(heard.await(10, TimeUnit.SECONDS));
        assertEquals(DOMAIN, changed.get());
        api.unRegisterIndexChangeListener(DOMAIN, listener);
    }

    @Test
    public void callerWithoutPermissionIsRefused() throws Exception {
        // A non-system uid together with an unknown package. isSupportSearchService turns it down,
        // and insert answers with code 10102.
        ShadowBinder.setCallingUid(10123);
        String token = "{\"callingPkg\":\"com.example.unknown\"}";
        assertFalse(api.isSupportSearchService(token));
        JsonObject response = JsonParser.parseString(api.insert(token, DOMAIN, json(note("x1", "x")), null))
            .getAsJsonObject();
        assertFalse(response.get("successful").getAsBoolean());
        assertEquals(10102, response.get("code").getAsInt());
    }

    @Test
    public void malformedRequestJsonFails() throws Exception {
        // Truncated JSON is reported through code 10499 in a failed response; no exception
        // escapes.
        JsonObject response = JsonParser.parseString(api.insert(TOKEN, DOMAIN, "[{\"identifier\":", null))
            .getAsJsonObject();
        assertFalse(response.get("successful").getAsBoolean());
        assertEquals(10499, response.get("code").getAsInt());
    }

    @Test
    public void missingFormIsNotFound() throws Exception {
        // A domain with no form set gives an unsuccessful response.
        assertFalse(ok(api.getIndexForm(TOKEN, "com.example.none")));
    }

    @Test
    public void appInstalledQueuesTheAppIndexTask() throws Exception {
        // Fetched before the NOTIFY binder is used. The result itself is not kept.
        ComponentContainer.getCurrent().getComponent(NotifyEventManagerInitialize.class);
        INotifyService notify = INotifyService.Stub.asInterface(service.onBind(new Intent(ACTION + "NOTIFY")));
        NotifyEvent event = new NotifyEvent();
        event.setEventType(NotifyEvent.EventType.APP_INSTALLED);
        event.setParams(new HashMap<>(Collections.singletonMap("pkgName", "com.example.maps")));
        notify.onEvent(event);
        SearchServiceCore core = ComponentContainer.getCurrent().getComponent(SearchServiceCore.class);
        boolean queued = false;
        // The event is queued off the test thread, so this polls up to 500 times, 10 ms apart. It
        // stops at the first round that finds the package, and each queue snapshot is closed by
        // try-with-resources.
        for (int i = 0; i < 500 && !queued; i++) {
            try (IndexTaskQueue tasks = core.getTaskScheduler().getTasks("db_crawl_task", "com.hihonor.android.launcher")) {
                for (IndexTaskItem task : tasks) {
                    queued |= task.getTaskBody().contains("com.example.maps");
                }
            }
            Thread.sleep(10);
        }
        assertTrue(queued);
    }

    /**
     * A null title leaves a document holding only the identifier, which is what the delete calls
     * send.
     */
    private static IndexData note(String id, String title) {
        IndexData data = new IndexData();
        data.put("identifier", id);
        if (title != null) {
            data.put("title", title);
        }
        return data;
    }

    /**
     * The TypeToken keeps the element type, so the JSON is an array holding one IndexData object.
     */
    private static String json(IndexData data) {
        return GsonEx.getGson().toJson(Collections.singletonList(data), new TypeToken<List<IndexData>>() {
        }.getType());
    }

    private static SharedMemory memory(IndexData data) throws Exception {
        return SharedMemoryTool.writeObject(new ArrayList<>(Collections.singletonList(data)), "test");
    }

    /**
     * A response with no successful field throws NullPointerException here instead of returning
     * false.
     */
    private static boolean ok(String responseJson) {
        return JsonParser.parseString(responseJson).getAsJsonObject().get("successful").getAsBoolean();
    }

    /**
     * A search for the text in the titles; the reply JSON read from the SharedMemory.
     */
    private String search(String text) throws Exception {
        // A match on the title field, so a hit means the identifier appears somewhere in the
        // returned JSON text.
        SharedMemory reply = api.search(TOKEN, SearchRequest.of(b -> b.index(DOMAIN)
            .query(q -> q.match(m -> m.field("title").query(text)))).toJson());
        assertNotNull(reply);
        return SharedMemoryTool.readIndexDataList(reply);
    }

    /**
     * The result type comes from the caller, as in this.<Response>call(...).
     */
    private <T> T call(AsyncCall call) throws Exception {
        return SharedMemoryTool.readObject(reply(call));
    }

    /**
     * Waits up to 20 seconds for onResult. The two assertions fail the test on a timeout or on a
     * null SharedMemory.
     */
    private static SharedMemory reply(AsyncCall call) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<SharedMemory> result = new AtomicReference<>();
        call.run(new ISearchResultCallback.Stub() {
            @Override
            public void onResult(SharedMemory sharedMemory) {
                result.set(sharedMemory);
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNotNull(result.get());
        return result.get();
    }

    /**
     * Unlike Consumer, this interface can throw checked exceptions, so lambdas can call the binder
     * methods directly.
     */
    private interface AsyncCall {
        void run(ISearchResultCallback callback) throws Exception;
    }
}
