/*
 * Checks two behaviours of the lite flavour under Robolectric. Starting the application logs its
 * version at INFO under the tag HnSearchService. TracedExecutorService hands the submitting
 * thread's trace id to each task it runs.
 */
package com.hihonor.searchservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.logger.TracedExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = LiteHnSearchService.class)
public class LiteHnSearchServiceTest {
    @Test
    public void startLogsVersionThroughAndroidLog() {
        // The test triggers nothing itself: the log entry must already be there from the
        // application Robolectric created for LiteHnSearchService before the test ran.
        assertTrue(ShadowLog.getLogsForTag("HnSearchService").stream()
            .anyMatch(item -> item.type == Log.INFO && item.msg.endsWith("version: 140.20.2.125")));
    }

    @Test
    public void tracedExecutorCarriesTraceIdIntoTask() throws Exception {
        ExecutorService executor = new TracedExecutorService(Executors.newSingleThreadExecutor());
        try {
            DSLog.setThreadTraceId("req-1");
            // The single-thread executor reuses one worker. The null result on the next line
            // therefore shows the id travels with each submit and does not stay on the worker.
            assertEquals("req-1", executor.submit(DSLog::getThreadTraceId).get(5, TimeUnit.SECONDS));
            DSLog.clearThreadTraceId();
            assertEquals(null, executor.submit(DSLog::getThreadTraceId).get(5, TimeUnit.SECONDS));
        } finally {
            // Cleared again in finally so a failed assertion cannot leave the id on the test
            // thread.
            DSLog.clearThreadTraceId();
            executor.shutdownNow();
        }
    }
}
