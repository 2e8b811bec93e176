package com.hihonor.intellianalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcelable;

import com.hihonor.awareness.dataplatform.DataPlatformStore;
import com.hihonor.hosts.VoiceHosts;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.businessevent.BusinessEventReport;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BusinessContent;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BusinessEventAttributes;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.StandardBusinessEvent;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.DataPlatformOperationalQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.citycode.CityCodeResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Optional;

// The kits run inside any app; a bare Application keeps the test off the search service's own start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataPlatformTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        VoiceHosts.register(app);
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
        for (int i = 0; i < 50 && received == null; i++) {
            Thread.sleep(100);
            for (Parcelable event : DataPlatformStore.getEvents()) {
                if (event instanceof StandardBusinessEvent && ((StandardBusinessEvent) event).getId() == 1001) {
                    received = (StandardBusinessEvent) event;
                }
            }
        }
        assertNotNull(received);
        assertEquals("cats", received.getCommonMap().get("query"));
    }

    @Test
    public void queryCityCodeAnswersWithTheCityThePlatformHolds() {
        DataPlatformStore.setCity("Shenzhen", "440300");
        Optional<CityCodeResponse> city = DataPlatformOperationalQueryService.getInstance()
                .queryCityCode(app, new CallerInfo("searchservice"));
        assertTrue(city.isPresent());
        assertEquals("440300", city.get().getCityCode());
        assertEquals("Shenzhen", city.get().getCityName());
    }
}
