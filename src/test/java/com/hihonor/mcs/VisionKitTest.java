/*
 * Tests the newer vision kit clients, several older detectors, the story database helper and a few
 * data classes under Robolectric. Kit clients refuse the main thread, so their calls run on a
 * worker through offMainThread while the test thread keeps idling the main looper to deliver
 * service connections. Clients are closed while holding the LOOPER lock, which the looper-idling
 * side also takes. The story database is a shared singleton, so tests close and delete it, and one
 * helper also clears the singleton by reflection. Old-kit callbacks are collected in Answers so a
 * test can check exactly how many answers arrived and of what kind.
 */
package com.hihonor.mcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionImageMetadata;
import com.hihonor.hosts.VisionHosts;
import com.hihonor.mcs.intelligence.vision.image.ImageCompositionDetect;
import com.hihonor.mcs.intelligence.vision.image.bean.ScreenCompositionParam;
import com.hihonor.mcs.intelligence.vision.image.bean.ScreenCompositionResult;
import com.hihonor.mcs.intelligence.vision.image.imageeraser.ImageEraserDetect;
import com.hihonor.mcs.intelligence.vision.image.imageeraser.ImageEraserDetector;
import com.hihonor.mcs.intelligence.vision.image.imageeraser.bean.EraserResult;
import com.hihonor.mcs.intelligence.vision.imagelabel.FeatureDetector;
import com.hihonor.mcs.intelligence.vision.imagelabel.ImageLabeler;
import com.hihonor.mcs.intelligence.vision.imagelabel.bean.Feature;
import com.hihonor.mcs.intelligence.vision.imagelabel.bean.FeatureResult;
import com.hihonor.mcs.intelligence.vision.imagelabel.bean.InputFeature;
import com.hihonor.mcs.intelligence.vision.imagelabel.bean.LabelResult;
import com.hihonor.mcs.intelligence.visionkit.api.AestheticsImageDetector;
import com.hihonor.mcs.intelligence.visionkit.api.FaceQualityDetector;
import com.hihonor.mcs.intelligence.visionkit.api.ImageLabelDetector;
import com.hihonor.mcs.intelligence.visionkit.api.StoryRecommenderDbUtil;
import com.hihonor.mcs.intelligence.visionkit.api.TextFeatureExtractor;
import com.hihonor.mcs.intelligence.visionkit.data.EngineInfo;
import com.hihonor.mcs.intelligence.visionkit.data.TextFeatureVector;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.manager.StoryDatabaseManager;
import com.hihonor.mcs.intelligence.visionkit.data.faceenhance.FaceData;
import com.hihonor.mcs.intelligence.visionkit.data.faceenhance.FaceEnhanceResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.PhotoData;
import com.hihonor.mcs.intelligence.visionkit.data.socialanalysis.PersonConcurrent;
import com.hihonor.mcs.intelligence.visionkit.data.socialanalysis.PersonGraph;
import com.hihonor.mcs.intelligence.visionkit.data.text.OcrParser;
import com.hihonor.mcs.intelligence.visionkit.data.text.Text;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The new vision kit against the vision engine stand-in: every call runs off the main thread while
 * the main looper delivers the service connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisionKitTest {
    private Context context;

    @Before
    public void setUp() {
        // Each test starts from the application context with the vision hosts registered again.
        context = RuntimeEnvironment.getApplication();
        VisionHosts.register();
    }

    /** Held while the main looper runs; a client closes under it, since Robolectric posts a disconnect on unbind. */
    private static final Object LOOPER = new Object();

    /**
     * Runs the task on a new thread and, until it finishes, idles the main looper under LOOPER
     * every 5 ms so posted connection callbacks reach the worker waiting for them. future.get then
     * returns the result or rethrows the task's failure wrapped in ExecutionException, so
     * assertions inside the task still fail the test.
     */
    static <T> T offMainThread(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        new Thread(future).start();
        while (!future.isDone()) {
            synchronized (LOOPER) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(5);
        }
        return future.get();
    }

    /** The database is a process-wide singleton; a closed one is dropped so that the next use opens a new one. */
    private void deleteStoryDatabase() throws ReflectiveOperationException {
        // The manager is closed and its file removed before the static field storyDatabaseManager
        // is set to null, so the next getInstance builds a fresh manager over a new file.
        StoryDatabaseManager.getInstance(context).close();
        context.deleteDatabase("visionAnalyse.db");
        Field instance = StoryDatabaseManager.class.getDeclaredField("storyDatabaseManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void textFeatureExtractorExtractsZeroVectorOfModelSize() throws Exception {
        // Availability is checked on the main thread, which is allowed, while getClient must run
        // off it.
        assertEquals(FeatureAbility.SUPPORT, TextFeatureExtractor.getAvailability(context));
        VisionResult<TextFeatureVector> result = offMainThread(() -> {
            TextFeatureExtractor extractor = TextFeatureExtractor.getClient(context, 60, "SearchService", new HashMap<>());
            assertNotNull(extractor);
            assertEquals(0, extractor.open());
            // open must return 0 before extraction. The call blocks on the worker thread while the
            // test thread pumps the looper.
            VisionResult<TextFeatureVector> vector = extractor.textFeatureExtract("white cat");
            synchronized (LOOPER) {
                extractor.close();
            }
            return vector;
        });
        assertEquals(0, result.getResultCode());
        // The vector comes back with model version "1000000" and 512 entries, each exactly 0.
        assertEquals("1000000", result.getResult().getModelVersion());
        assertEquals(512, result.getResult().getBaseFeatureVector().length);
        for (float value : result.getResult().getBaseFeatureVector()) {
            assertEquals(0f, value, 0f);
        }
    }

    @Test
    public void imageLabelDetectorFindsNoLabelOnSmallBitmap() throws Exception {
        assertEquals(FeatureAbility.SUPPORT, ImageLabelDetector.getAvailability(context));
        VisionResult<com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelResult> result = offMainThread(() -> {
            ImageLabelDetector detector = ImageLabelDetector.getClient(context, 60, "SearchService", new HashMap<>());
            assertEquals(0, detector.open());
            Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            // false is passed as the second detect argument. A blank 32x32 image must yield code
            // 0, and either a null or an empty label list is accepted.
            VisionResult<com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelResult> labels = detector.detect(VisionImage.fromBitmap(bitmap), false);
            synchronized (LOOPER) {
                detector.close();
            }
            return labels;
        });
        assertEquals(0, result.getResultCode());
        assertTrue(result.getResult().getLabelContent() == null || result.getResult().getLabelContent().isEmpty());
    }

    @Test
    public void callOnMainThreadIsRefused() {
        // Robolectric runs the test on the main looper thread, so getClient throws
        // IllegalThreadStateException here. That is why the other tests wrap it in offMainThread.
        assertThrows(IllegalThreadStateException.class,
                () -> TextFeatureExtractor.getClient(context, 60, "SearchService", new HashMap<>()));
    }

    @Test
    public void storyRecommenderDbUtilSyncsPhotosAndReadsPersonGraphBack() {
        String json = "[{\"localId\":\"1\",\"hash\":\"h1\",\"path\":\"/sdcard/1.jpg\",\"dateTaken\":1700000000000,"
                + "\"faces\":[{\"localFaceId\":1,\"tagId\":\"ser_a\",\"age\":30},{\"localFaceId\":2,\"tagId\":\"ser_b\",\"gender\":1}]},"
                + "{\"localId\":\"2\",\"hash\":\"h2\",\"path\":\"/sdcard/2.jpg\",\"faces\":[{\"localFaceId\":3,\"tagId\":\"ser_a\"}]},"
                + "{\"localId\":\"3\",\"path\":\"/sdcard/3.jpg\"}]";
        // Three photos: the first has faces ser_a and ser_b together, the second has only ser_a,
        // and the third has no hash and no faces.
        List<PhotoData> photos = new Gson().fromJson(json, new TypeToken<List<PhotoData>>() { }.getType());
        StoryRecommenderDbUtil dbUtil = new StoryRecommenderDbUtil();
        try {
            // Sync still returns code 0. The rejected entry is reported only in the result string,
            // by its index 2.
            VisionResult<String> synced = dbUtil.syncImageData(photos, context);
            assertEquals(0, synced.getResultCode());
            assertEquals("wrong image data idx: [2]", synced.getResult());

            // Two distinct people come back, with one co-occurring pair seen once, since only the
            // first photo holds both ser_a and ser_b.
            PersonGraph graph = dbUtil.getPersonGraph(context);
            assertEquals(2, graph.getPersonList().size());
            assertEquals(1, graph.getConcurrentList().size());
            PersonConcurrent pair = graph.getConcurrentList().get(0);
            assertEquals(1, pair.getConcurrentNum());
            assertEquals(2, graph.getTotalNum());
        } finally {
            // The file is removed even when an assertion fails, so its rows do not reach later
            // tests.
            StoryDatabaseManager.getInstance(context).close();
            context.deleteDatabase("visionAnalyse.db");
        }
    }

    @Test
    public void storyRecommenderDbUtilCountsARepeatedHashOnce() throws Exception {
        String photo = "{\"localId\":\"1\",\"hash\":\"h1\",\"path\":\"/sdcard/1.jpg\",\"dateTaken\":1700000000000,"
                + "\"faces\":[{\"localFaceId\":1,\"tagId\":\"ser_a\"},{\"localFaceId\":2,\"tagId\":\"ser_b\"}]}";
        // The same photo is listed twice, with the same hash h1.
        List<PhotoData> photos = new Gson().fromJson("[" + photo + "," + photo + "]",
                new TypeToken<List<PhotoData>>() { }.getType());
        StoryRecommenderDbUtil dbUtil = new StoryRecommenderDbUtil();
        // The database is reset first so rows from earlier tests cannot change the counts.
        deleteStoryDatabase();
        try {
            assertEquals(0, dbUtil.syncImageData(photos, context).getResultCode());
            PersonGraph graph = dbUtil.getPersonGraph(context);
            assertEquals(2, graph.getPersonList().size());
            assertEquals(1, graph.getConcurrentList().size());
            // The pair count stays 1, not 2, so the second copy with the repeated hash is not
            // counted again.
            assertEquals(1, graph.getConcurrentList().get(0).getConcurrentNum());
        } finally {
            deleteStoryDatabase();
        }
    }

    @Test
    public void faceQualityDetectorTakesAnyFaceList() throws Exception {
        VisionResult<FaceEnhanceResult> result = offMainThread(() -> {
            // The detector is used without open. The test requires only a non-null result,
            // whatever its code, for a single default FaceData and a null third argument.
            FaceQualityDetector detector = FaceQualityDetector.getClient(context, 60, "SearchService", new HashMap<>());
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            VisionResult<FaceEnhanceResult> quality = detector.detect(VisionImage.fromBitmap(bitmap),
                    Collections.singletonList(new FaceData()), null);
            synchronized (LOOPER) {
                detector.close();
            }
            return quality;
        });
        assertNotNull(result);
    }

    @Test
    public void ocrParserReturnsEmptyTextWhenNoLineIsUsable() {
        // Both lines have empty text, so no line gives the page its corner points.
        Text text = new OcrParser(1.0f).parseOcrResult(new String[] {
                "1,1,9,1,9,9,1,9\u247e1,1,9,1,9,9,1,9", "\u247e", "0", "\u247e", "\u247e"});
        // The parser is built with scale 1.0. When no line is usable the parse still returns a
        // Text, and that Text has no blocks.
        assertTrue(text.getBlocks().isEmpty());
    }

    @Test
    public void oldImageLabelerUsedAfterCloseFailsFast() throws Exception {
        // null is passed as the second getClient argument, and the labeler is closed before it is
        // ever used.
        ImageLabeler labeler = ImageLabeler.getClient(context, null);
        labeler.close();
        // After close, detect returns 521 and getAvailability returns 500.
        assertEquals(521, labeler.detect(
                com.hihonor.mcs.intelligence.vision.VisionImage.fromBitmap(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)),
                new LabelResult()));
        assertEquals(500, labeler.getAvailability());
    }

    /** Keeps every answer an old-kit callback gets: results as given, errors as their codes. */
    private static final class Answers<T> implements VisionCallback<T> {
        /**
         * Results and error codes share one list in arrival order, so a test can check both the
         * number and the kind of every answer.
         */
        final List<Object> list = new ArrayList<>();

        @Override
        public void onResult(T result) {
            list.add(result);
        }

        @Override
        public void onError(int errorCode) {
            list.add(errorCode);
        }
    }

    @Test
    public void oldImageEraserReportsABadImageOnce() throws Exception {
        Answers<EraserResult> answers = new Answers<>();
        // The metadata sets a width and format 41 but no height.
        VisionImageMetadata noHeight = new VisionImageMetadata.Builder().setWidth(2).setFormat(41).build();
        // process returns 200 for the bad image and also reports 200 through the callback exactly
        // once. The list check below would fail on a second error or on any result.
        assertEquals(200, new ImageEraserDetect(context).process(SharedMemory.create("image", 8),
                SharedMemory.create("mask", 4), noHeight, false, null, answers));
        assertEquals(Collections.singletonList(200), answers.list);
    }

    @Test
    public void screenCompositionAnswersAnAsyncCallerOnce() {
        // An engine that answers at once, with no boxes.
        ImageCompositionDetect detect = new ImageCompositionDetect(context) {
            @Override
            public int prepare() {
                return 0;
            }

            @Override
            protected int getAsynOutModeResult(Bundle input, IAIPluginVisionCallback callback) {
                try {
                    // An empty Bundle carries no boxes. RemoteException is a checked exception of
                    // the callback and is rethrown unchecked here.
                    callback.onResult(new Bundle());
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
                return 0;
            }
        };
        Answers<ScreenCompositionResult> answers = new Answers<>();
        // A 720x960 image is accepted: detect returns 0 and exactly one result arrives, with an
        // empty box list.
        assertEquals(0, detect.detect(com.hihonor.mcs.intelligence.vision.VisionImage.fromBitmap(
                Bitmap.createBitmap(720, 960, Bitmap.Config.ARGB_8888)), null, new ScreenCompositionParam(), answers));
        assertEquals(1, answers.list.size());
        assertTrue(((ScreenCompositionResult) answers.list.get(0)).getBoundingBoxes().isEmpty());

        // Too small for composition: one error.
        answers.list.clear();
        // The 32x32 image is refused with 200, given both as the return value and as the single
        // callback answer.
        assertEquals(200, detect.detect(com.hihonor.mcs.intelligence.vision.VisionImage.fromBitmap(
                Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)), null, new ScreenCompositionParam(), answers));
        assertEquals(Collections.singletonList(200), answers.list);
    }

    /** Like offMainThread, but the main looper delivers nothing, so no service connects, for the first 100 ms. */
    private static <T> T offMainThreadWithSlowBind(Callable<T> task) throws Exception {
        // The task starts at once, but for 100 ms nothing idles the main looper, so bind callbacks
        // wait in its queue. offMainThread then pumps the looper while a further thread waits on
        // this future.
        FutureTask<T> future = new FutureTask<>(task);
        new Thread(future).start();
        Thread.sleep(100);
        return offMainThread(future::get);
    }

    @Test
    public void oldDetectorsCalledRightAfterGetClientWaitForTheBind() throws Exception {
        // Both old clients are created on the test thread and used immediately, before any bind
        // callback has been delivered.
        ImageEraserDetector eraser = ImageEraserDetector.getClient(context, "SearchService");
        FeatureDetector features = FeatureDetector.getClient(context);
        VisionImageMetadata metadata = new VisionImageMetadata.Builder().setWidth(2).setHeight(2).setFormat(41).build();
        // The erase runs on its own thread and blocks waiting for the bind. The looper pumping
        // started below delivers that bind.
        FutureTask<Integer> erase = new FutureTask<>(() -> eraser.erase(SharedMemory.create("image", 8),
                SharedMemory.create("mask", 4), metadata, new EraserResult()));
        new Thread(erase).start();
        // A single two-value feature is enough, since the call only has to reach the engine's
        // prepare.
        InputFeature input = new InputFeature(Collections.singletonList(new Feature(Arrays.asList(1f, 0f))));
        // The stand-in has neither engine, so each call that waited for the bind gets its prepare's 601.
        assertEquals(601, (int) offMainThreadWithSlowBind(() -> features.calculateSimilarity(input, new FeatureResult())));
        // erase.get is read after the looper has been pumped, so its bind has arrived too.
        assertEquals(601, (int) erase.get());
        eraser.close();
        features.close();
    }

    @Test
    public void engineInfoKeepsItsDescriptionAcrossAParcel() {
        Bundle metaData = new Bundle();
        // Each engine's description is a pipe-separated list of key:value pairs.
        // "dependency:label>base" points to the base entry, and features are separated by
        // semicolons, as the assertions below show.
        metaData.putString("label", "versionName:1.0|resourcePath:/models|dependency:label>base|features:tag;scene");
        metaData.putString("base", "versionName:2.0");
        Parcel parcel = Parcel.obtain();
        new EngineInfo(metaData, "label").writeToParcel(parcel, 0);
        // The read position is reset to the start before unparcelling. Otherwise createFromParcel
        // would begin reading at the end of the written data.
        parcel.setDataPosition(0);
        EngineInfo received = EngineInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("label", received.getEngineName());
        assertEquals("1.0", received.getVersionName());
        assertEquals("/models", received.getResourcePath());
        // The dependency survives the parcel as its own engine info, carrying base's version 2.0.
        assertEquals("2.0", received.getDependency().get("base").getVersionName());
        assertEquals(Arrays.asList("tag", "scene"), received.getFeatures());
    }

    @Test
    public void imageLabelDetectorRecognizesProductOnAnRgb565Bitmap() throws Exception {
        int[] codes = offMainThread(() -> {
            ImageLabelDetector detector = ImageLabelDetector.getClient(context, 60, "SearchService", new HashMap<>());
            assertEquals(0, detector.open());
            // The same detector gets an ARGB_8888 and an RGB_565 bitmap of equal size, one after
            // the other.
            int argb = detector.recognizeProduct(VisionImage.fromBitmap(
                    Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888))).getResultCode();
            int rgb565 = detector.recognizeProduct(VisionImage.fromBitmap(
                    Bitmap.createBitmap(32, 32, Bitmap.Config.RGB_565))).getResultCode();
            synchronized (LOOPER) {
                detector.close();
            }
            return new int[] {argb, rgb565};
        });
        // The bitmap is converted to ARGB_8888 for the engine, so it gets the engine's answer, not a refusal.
        assertEquals(codes[0], codes[1]);
    }

    @Test
    public void aestheticsImageDetectorSendsAByteArrayImage() throws Exception {
        // 32 * 32 * 3 / 2 = 1536 zero bytes are wrapped as the image.
        byte[] bytes = new byte[32 * 32 * 3 / 2];
        VisionImage image = VisionImage.fromByteArray(bytes,
                new com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata.Builder().setWidth(32).setHeight(32).build());
        // Only getClient needs the worker thread. The private method below is called on the test
        // thread.
        AestheticsImageDetector detector = offMainThread(
                () -> AestheticsImageDetector.getClient(context, 60, "SearchService", new HashMap<>()));
        // No aesthetics engine runs on the host, so the request is read where the detector builds it.
        Method processInputData = AestheticsImageDetector.class.getDeclaredMethod("processInputData", VisionImage.class);
        processInputData.setAccessible(true);
        // processInputData is private, so it is reached by reflection. The Bundle it returns holds
        // the raw bytes under input_image_byte_key and the width under origin_width.
        Bundle request = (Bundle) processInputData.invoke(detector, image);
        assertArrayEquals(bytes, request.getByteArray("input_image_byte_key"));
        assertEquals(32, request.getInt("origin_width"));
    }
}
