package com.hihonor.aipluginengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.hihonor.aipluginengine.vision.common.ConnectionCallback;
import com.hihonor.aipluginengine.vision.common.InputImage;
import com.hihonor.aipluginengine.vision.internal.VisionClient;
import com.hihonor.aipluginengine.vision.object.LabelDetector;
import com.hihonor.aipluginengine.vision.visionkit.object.Label;
import com.hihonor.hosts.VisionHosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The old vision API against the AI plugin engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisionClientTest {
    @Test
    public void visionClientConnectsAndLabelDetectorFindsNoLabel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VisionHosts.register();
        CountDownLatch connected = new CountDownLatch(1);
        VisionClient client = new VisionClient();
        assertTrue(client.init(context, new ConnectionCallback() {
            @Override
            public void onServiceConnect() {
                connected.countDown();
            }

            @Override
            public void onServiceDisconnect() {
            }
        }));
        for (int i = 0; i < 400 && connected.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            connected.await(5, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, connected.getCount());

        LabelDetector detector = new LabelDetector();
        Label label = new Label();
        int code = detector.detect(InputImage.fromBitmap(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)),
                label, null);
        assertEquals(0, code);
        assertTrue(label.getLabelContent().isEmpty());
        assertEquals(0, detector.release());
        client.destroy();
    }
}
