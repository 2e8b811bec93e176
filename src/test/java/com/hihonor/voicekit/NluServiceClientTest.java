package com.hihonor.voicekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.hihonor.hosts.VoiceHosts;
import com.hihonor.voicekit.nlu.NluServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

// The kits run inside any app; a bare Application keeps the test off the search service's own start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NluServiceClientTest {
    @Test
    public void initThenAnalyzeGetsTheEngineAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VoiceHosts.register(app);
        NluServiceClient client = new NluServiceClient();
        CountDownLatch connected = new CountDownLatch(1);
        AtomicInteger code = new AtomicInteger(-1);
        try {
            assertTrue(client.init(app, (connectCode, connectDesc) -> {
                code.set(connectCode);
                connected.countDown();
            }));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(connected.await(5, TimeUnit.SECONDS));
            assertEquals(0, code.get());
            assertTrue(client.hasConnected());

            String reply = client.analyzeGalleryIntention("{\"query\":\"photos of cats\"}");
            // No language engine runs on the host, so its answer is the error reply, not an intention.
            assertEquals(4, JsonParser.parseString(reply).getAsJsonObject().get("code").getAsInt());
        } finally {
            client.destroy();
        }
        assertEquals("", client.analyzeGalleryIntention("{\"query\":\"photos of cats\"}"));
    }
}
