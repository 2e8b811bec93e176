/*
 * Exercises the data-analysis kits against the data platform that VoiceHosts registers. A business
 * event must reach DataPlatformStore, a city query must return what the store holds, a malformed
 * usage page must still yield rows, and a bulk event sent after the service dies must rebind.
 * setUp registers the hosts and empties the store, and tearDown empties it again. Kit calls that
 * block on a service connection go through runOffMainThread, which keeps the main looper turning
 * while they wait.
 */
package com.hihonor.intellianalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import com.hihonor.awareness.dataplatform.DataPlatformInquiryProvider;
import com.hihonor.awareness.dataplatform.DataPlatformStore;
import com.hihonor.awareness.dataplatform.service.DataPlatformEventReceiveService;
import com.hihonor.hosts.VoiceHosts;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.bulkevent.BulkEventReport;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.businessevent.BusinessEventReport;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BulkEventAttributes;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BulkEventContent;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BusinessContent;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BusinessEventAttributes;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.EventReceiveResultEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.StandardBusinessEvent;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.DataPlatformOperationalQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.apppreload.AppPreloadDpDataQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.citycode.CityCodeResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.FutureTask;

// The kits run inside any app; a bare Application keeps the test off the search service's own start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataPlatformTest {
    /**
     * Under the bare Application config this is a plain Application, so VoiceHosts installs the
     * engine and data platform packages into its package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Registered before any kit call, so the binds and provider queries the tests make find a
        // target.
        VoiceHosts.register(app);
        // Emptied after registration and again in tearDown, so events or a city from another test
        // do not show up here.
        DataPlatformStore.clear();
    }

    @After
    public void tearDown() {
        DataPlatformStore.clear();
    }

    @Test
    public void appendEventReachesTheDataPlatform() throws InterruptedException {
        BusinessEventAttributes attributes = new BusinessEventAttributes.Builder()
                .setItemTypeId(1001).setItemVersion(1).build();
        BusinessContent content = new BusinessContent.Builder().putCommonField("query", "cats").build();
        BusinessEventReport.getInstance().appendEvent(app, attributes, content);

        // The kit sends from its own handler thread.
        StandardBusinessEvent received = null;
        // Polls up to 50 times at 100 ms, about five seconds, because appendEvent returns before
        // the event is delivered. The match on id 1001 relies on the event carrying the item type
        // id set above.
        for (int i = 0; i < 50 && received == null; i++) {
            Thread.sleep(100);
            for (Parcelable event : DataPlatformStore.getEvents()) {
                if (event instanceof StandardBusinessEvent && ((StandardBusinessEvent) event).getId() == 1001) {
                    received = (StandardBusinessEvent) event;
                }
            }
        }
        assertNotNull(received);
        // The common field put into the content must come back in the received event's common map.
        assertEquals("cats", received.getCommonMap().get("query"));
    }

    @Test
    public void queryCityCodeAnswersWithTheCityThePlatformHolds() {
        // The store's city is the only source here, and the query must return exactly these two
        // values.
        DataPlatformStore.setCity("Shenzhen", "440300");
        Optional<CityCodeResponse> city = DataPlatformOperationalQueryService.getInstance()
                .queryCityCode(app, new CallerInfo("searchservice"));
        assertTrue(city.isPresent());
        assertEquals("440300", city.get().getCityCode());
        assertEquals("Shenzhen", city.get().getCityName());
    }

    /** A full page of 50 usage rows whose last row was cut short. */
    public static class TruncatedPageProvider extends DataPlatformInquiryProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // 49 well-formed rows with distinct timestamps come first, then one row whose
            // timestamp value is cut off. Together they form a full page of 50 under the key
            // result.
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < 49; i++) {
                rows.add("{\"pkgName\":\"com.example.app\",\"eventTimestamp\":" + (1700000000000L + i) + "}");
            }
            rows.add("{\"pkgName\":\"com.example.app\",\"eventTimestamp\":");
            Bundle result = new Bundle();
            result.putStringArrayList("result", rows);
            return result;
        }
    }

    @Test
    public void queryUseAppInfoStopsAtRowWithoutReadableTimestamp() {
        // Registered after setUp under the inquiry authority, so the kit's call lands on this
        // provider rather than the one VoiceHosts created.
        Robolectric.setupContentProvider(TruncatedPageProvider.class, DataPlatformInquiryProvider.AUTHORITY);
        Optional<List<String>> rows = AppPreloadDpDataQueryService.getInstance(app, new CallerInfo("searchservice"))
                .queryUseAppInfoBy(0L, new ArrayList<>(Collections.singletonList(1)),
                        new ArrayList<>(Collections.singletonList("com.example.app")));
        assertTrue(rows.isPresent());
        // The page held 50 entries and 50 come back, so the cut-off row does not empty the result.
        assertEquals(50, rows.get().size());
    }

    @Test
    public void bulkEventResendAfterServiceDeathReleasesOldBinding() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        BulkEventAttributes attributes = new BulkEventAttributes.Builder().setItemTypeId(2001).setItemVersion(1).build();
        List<BulkEventContent> contents = Collections.singletonList(
                new BulkEventContent.Builder().putCommonField("query", "cats").build());
        List<EventReceiveResultEnum> statuses = Collections.synchronizedList(new ArrayList<>());
        // Each run of send reuses the same attributes and contents. statuses collects results from
        // the kit's callback thread, hence the synchronized list.
        Runnable send = () -> BulkEventReport.getInstance().appendEvent(app, attributes, contents, statuses::add);

        runOffMainThread(send);
        // The first send leaves exactly one bound connection, and its disconnect is simulated
        // next.
        assertEquals(1, shadowApp.getBoundServiceConnections().size());
        ServiceConnection first = shadowApp.getBoundServiceConnections().get(0);
        // the data platform process dies
        first.onServiceDisconnected(new ComponentName(DataPlatformEventReceiveService.PACKAGE_NAME,
                DataPlatformEventReceiveService.CLASS_NAME));

        runOffMainThread(send);
        // Two statuses, the second a success, show the resend reached the service. The first
        // connection must be unbound with only one still bound, so the dead binding is not kept
        // beside the new one.
        assertEquals(2, statuses.size());
        assertEquals(EventReceiveResultEnum.SUCCESS, statuses.get(1));
        assertTrue(shadowApp.getUnboundServiceConnections().contains(first));
        assertEquals(1, shadowApp.getBoundServiceConnections().size());
    }

    /** appendEvent blocks for the connection, which the main looper delivers. */
    private static void runOffMainThread(Runnable task) throws Exception {
        FutureTask<Void> future = new FutureTask<>(task, null);
        new Thread(future).start();
        // Idles the main looper every 5 ms so the connection callbacks posted there run while the
        // worker thread waits on them.
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Rethrows any failure of the task, wrapped in ExecutionException, so it fails the test
        // instead of ending silently on the worker thread.
        future.get();
    }
}
