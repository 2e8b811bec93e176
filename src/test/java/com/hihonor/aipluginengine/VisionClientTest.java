/*
 * Drives the older vision client under Robolectric. It connects a client, runs label detection on
 * a blank bitmap, reads engine versions by API id, decodes small NV21 frames from an array and
 * from a buffer, and checks a face cluster lookup. VisionHosts.register() is called before
 * anything that needs the service or its configuration. The connection test pumps the main looper
 * by hand because the connect callback is delivered there.
 */
package com.hihonor.aipluginengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.Looper;

import com.hihonor.aipluginengine.vision.common.ConnectionCallback;
import com.hihonor.aipluginengine.vision.common.InputImage;
import com.hihonor.aipluginengine.vision.common.InputImageMetadata;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.internal.VisionClient;
import com.hihonor.aipluginengine.vision.object.LabelDetector;
import com.hihonor.aipluginengine.vision.visionkit.face.FaceClusterResult;
import com.hihonor.aipluginengine.vision.visionkit.object.Label;
import com.hihonor.hosts.VisionHosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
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
        // init must return true at once, but the callback only fires later, when the main looper
        // delivers the bound service. That is why the latch is counted down inside the callback
        // instead of being awaited directly.
        assertTrue(client.init(context, new ConnectionCallback() {
            @Override
            public void onServiceConnect() {
                connected.countDown();
            }

            @Override
            public void onServiceDisconnect() {
            }
        }));
        // Each pass idles the main looper and then waits 5 ms, so the loop gives up after at most
        // 400 passes, about 2 seconds of waiting. The assertion below fails if no connect arrived
        // by then.
        for (int i = 0; i < 400 && connected.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            connected.await(5, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, connected.getCount());

        // Detection is only tried once the connection is up. A blank 32x32 ARGB_8888 bitmap must
        // give result code 0 and an empty label list, not an error code.
        LabelDetector detector = new LabelDetector();
        Label label = new Label();
        int code = detector.detect(InputImage.fromBitmap(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)),
                label, null);
        assertEquals(0, code);
        assertTrue(label.getLabelContent().isEmpty());
        // The detector's release must return 0 before the client itself is torn down with destroy.
        assertEquals(0, detector.release());
        client.destroy();
    }

    @Test
    public void engineVersionIsReadOnlyFromTheEntryOfTheAskedApi() {
        Context context = RuntimeEnvironment.getApplication();
        VisionHosts.register();
        // The version is looked up by the full API id, 135169 here, and comes back as the
        // configured string.
        assertEquals("1.0.0", VisionDetectBase.getEngineVersion(context, 135169));
        // 5169 is part of the label engine's id 135169 but is no configured API.
        assertEquals("", VisionDetectBase.getEngineVersion(context, 5169));
    }

    @Test
    public void nv21FrameDecodesToItsColour() {
        // 2x2 frame: luma 128 everywhere, then one V,U pair (NV21 stores V first): V 128, U 160.
        byte[] nv21 = {(byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 160};
        InputImageMetadata metadata = new InputImageMetadata.Builder()
                .setWidth(2).setHeight(2).setFormat(ImageFormat.NV21).build();
        Bitmap bitmap = InputImage.fromByteArray(nv21, metadata).getBitmap();
        // BT.601: R = 1.164*112 = 130, G = 130.4 - 0.391*32 = 118, B = 130.4 + 2.018*32 = 195.
        assertEquals(Color.rgb(130, 118, 195), bitmap.getPixel(0, 0));
    }

    @Test
    public void nv21BufferDecodesOnEveryCallAndKeepsItsPosition() {
        byte[] nv21 = {(byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 160};
        InputImageMetadata metadata = new InputImageMetadata.Builder()
                .setWidth(2).setHeight(2).setFormat(ImageFormat.NV21).build();
        ByteBuffer buffer = ByteBuffer.wrap(nv21);
        // getBitmap is called twice on the same image. Both calls must give the same pixel and
        // leave the buffer's position at 0, so decoding reads the buffer without consuming it.
        InputImage image = InputImage.fromByteBuffer(buffer, metadata);
        assertEquals(Color.rgb(130, 118, 195), image.getBitmap().getPixel(0, 0));
        assertEquals(Color.rgb(130, 118, 195), image.getBitmap().getPixel(0, 0));
        assertEquals(0, buffer.position());
    }

    @Test
    public void faceClusterGroupWithoutTypeGivesMinusOne() {
        FaceClusterResult result = new FaceClusterResult();
        // Group 1 gets type 2. Group 3 was never given a type, so getGroupType returns -1 for it.
        result.setGroupType(1, 2);
        assertEquals(2, result.getGroupType(1));
        assertEquals(-1, result.getGroupType(3));
    }
}
