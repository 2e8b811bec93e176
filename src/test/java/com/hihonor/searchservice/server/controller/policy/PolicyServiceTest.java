package com.hihonor.searchservice.server.controller.policy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.searchservice.tools.EnvUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Content parsing runs only while the phone is idle: turning the screen on stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyServiceTest {
    @Test
    public void screenOnStopsParsing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnvUtil.getInstance().setContext(app);
        // the receiver is a singleton that keeps the first callback: start from none, as the app does
        java.lang.reflect.Field instance = Class.forName(PolicyService.class.getName() + "$PolicyReceiver")
                .getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, hence the null target; it must be cleared before the callback is
        // set and registerPolicy runs.
        instance.set(null, null);
        CountDownLatch stopped = new CountDownLatch(1);
        PolicyService.setPolicyCallback(new PolicyService.PolicyCallback() {
            @Override
            public void start() {
            }

            @Override
            public void stop() {
                stopped.countDown();
            }
        });
        PolicyService.registerPolicy();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // sendBroadcast only queues delivery on the main looper; idling it runs the receiver on
        // this thread.
        shadowOf(Looper.getMainLooper()).idle();

        // The 5 s bound keeps a missed stop() from hanging the run.
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
    }
}
