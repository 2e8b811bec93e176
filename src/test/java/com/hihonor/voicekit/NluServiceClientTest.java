/*
 * Robolectric tests drive the voice kit's language clients through init, a main-looper idle that
 * lets the pending connection land, a call, and destroy. Each client test registers the hosts on
 * the bare Application before creating a client, and uses latches or timeouts so that a stuck step
 * fails the test instead of hanging it. The last test checks response parsing on its own, with no
 * client.
 */
package com.hihonor.voicekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.hihonor.hosts.VoiceHosts;
import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionResult;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.voicekit.nlu.NluServiceClient;
import com.hihonor.voicekit.nlu.analyzer.NluAnalyzerServiceClient;
import com.hihonor.voicekit.nlu.model.ResponseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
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
            // Robolectric keeps main-looper work queued until idled, so this runs the pending
            // connection and its callback before the latch is awaited.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(connected.await(5, TimeUnit.SECONDS));
            // The connect callback reports 0 here for a successful connection; the initial -1
            // means it never ran.
            assertEquals(0, code.get());
            assertTrue(client.hasConnected());

            String reply = client.analyzeGalleryIntention("{\"query\":\"photos of cats\"}");
            // No language engine runs on the host, so its answer is the error reply, not an intention, as the
            // search service's NluClient reads it.
            assertEquals("4", JsonUtil.jsonToBean(reply, GalleryIntentionResult.class).errorCode);
        } finally {
            client.destroy();
        }
        // Once destroyed, the client answers with an empty string rather than an error reply.
        assertEquals("", client.analyzeGalleryIntention("{\"query\":\"photos of cats\"}"));
    }

    @Test
    public void analyzerCallbackThatThrowsDoesNotLockOutDestroy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VoiceHosts.register(app);
        NluAnalyzerServiceClient client = new NluAnalyzerServiceClient();
        CountDownLatch told = new CountDownLatch(1);
        assertTrue(client.init(app, (connectCode, connectDesc) -> {
            told.countDown();
            throw new IllegalStateException("client callback failed");
        }));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told.await(5, TimeUnit.SECONDS));
        // The failing callback must not leave the manager's lock held, or destroy blocks for ever.
        FutureTask<Void> destroy = new FutureTask<>(client::destroy, null);
        Thread thread = new Thread(destroy);
        // As a daemon, a thread still blocked in destroy will not keep the JVM alive after the
        // test fails.
        thread.setDaemon(true);
        thread.start();
        destroy.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void destroyWhileTheBindIsPendingReleasesTheBinding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VoiceHosts.register(app);
        NluServiceClient client = new NluServiceClient();
        // The looper is never idled, so the bind is still pending when destroy runs.
        assertTrue(client.init(app, (connectCode, connectDesc) -> { }));
        // The last client leaves before the connection lands.
        client.destroy();
        // An empty list of bound connections shows destroy unbound the service even though no
        // connection had arrived.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void unreadableResponseIsNotTakenForSuccess() {
        assertEquals(0, ResponseResult.parserResult("{\"code\":0,\"message\":\"ok\"}").getCode());
        // Only an explicit code of 0 counts as success; a missing code or unparseable text both
        // give 4, the same error code the engine reply carries above.
        assertEquals(4, ResponseResult.parserResult("{\"message\":\"ok\"}").getCode());
        assertEquals(4, ResponseResult.parserResult("not json").getCode());
    }
}
