/*
 * Robolectric tests for the speech synthesizer, speech recognizer and voice service clients, each
 * run on a bare Application. Each test builds a client and initialises it with a listener that
 * pushes error codes into a four-slot queue. It then waits up to five seconds for each code it
 * expects. After VoiceHosts.register, each client reports VoiceEnginePlugin.ENGINE_UNAVAILABLE.
 * When the plugin service component is declared unbindable, the recognizer and synthesizer report
 * 1001 instead. Each test destroys its client at the end.
 */
package com.hihonor.voicekit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.aipluginengine.voiceservice.common.RecognizeReportEvent;
import com.hihonor.aipluginengine.voiceservice.common.VoiceKitMessage;
import com.hihonor.hosts.VoiceHosts;
import com.hihonor.voicekit.voice.interfaces.asr.SpeechRecognizerListener;
import com.hihonor.voicekit.voice.interfaces.tts.TtsListener;
import com.hihonor.voicekit.voice.remote.asr.SpeechRecognizerResult;
import com.hihonor.voicekit.voice.remote.tts.SpeechSynthesizerResult;
import com.hihonor.voicekit.voice.service.asr.SpeechRecognizerImpl;
import com.hihonor.voicekit.voice.service.tts.SpeechSynthesizerImpl;
import com.hihonor.voicekit.voiceservice.interfaces.VoiceServiceListener;
import com.hihonor.voicekit.voiceservice.interfaces.voicecontrol.VoiceControlInterface;
import com.hihonor.voicekit.voiceservice.interfaces.voicecontrol.VoiceControlListener;
import com.hihonor.voicekit.voiceservice.service.VoiceServiceImpl;
import com.hihonor.voiceengine.plugin.VoiceEnginePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

// The kits run inside any app; a bare Application keeps the test off the search service's own start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechClientsTest {
    /**
     * One Application instance is used as the context of every client in the test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ttsConnectsAndGetsTheEngineAnswer() throws Exception {
        // Called before the client is built; the two tests that expect a failed bind do not call
        // it.
        VoiceHosts.register(app);
        // Capacity 4: add throws IllegalStateException once the queue is full, so a fifth unread
        // error would throw inside the listener.
        BlockingQueue<Integer> errors = new ArrayBlockingQueue<>(4);
        SpeechSynthesizerImpl tts = new SpeechSynthesizerImpl(app);
        tts.init(new HashMap<>(), new Tts(errors));
        // Runs the work posted to the main looper before the test waits for the answer.
        shadowOf(Looper.getMainLooper()).idle();
        // poll returns null after five seconds without a code, and that fails the assertEquals.
        assertEquals(Integer.valueOf(VoiceEnginePlugin.ENGINE_UNAVAILABLE), errors.poll(5, TimeUnit.SECONDS));
        tts.destroy();
    }

    @Test
    public void asrConnectsAndGetsTheEngineAnswer() throws Exception {
        VoiceHosts.register(app);
        BlockingQueue<Integer> errors = new ArrayBlockingQueue<>(4);
        SpeechRecognizerImpl asr = new SpeechRecognizerImpl(app);
        // The recognizer is initialised with null parameters, whereas the synthesizer and voice
        // service get an empty map.
        asr.init(null, new Asr(errors));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(VoiceEnginePlugin.ENGINE_UNAVAILABLE), errors.poll(5, TimeUnit.SECONDS));
        asr.destroy();
    }

    @Test
    public void voiceControlGetsTheEngineAnswer() throws Exception {
        VoiceHosts.register(app);
        BlockingQueue<Integer> errors = new ArrayBlockingQueue<>(4);
        VoiceServiceImpl voice = new VoiceServiceImpl(app);
        Voice listener = new Voice(errors);
        voice.init(new HashMap<>(), listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(VoiceEnginePlugin.ENGINE_UNAVAILABLE), errors.poll(5, TimeUnit.SECONDS));
        // The control is created only after the service's own init error has been read.
        VoiceControlInterface control = voice.createVoiceControlImpl();
        // The same Voice object listens to the control, so control errors land in the same queue
        // as the service's error.
        control.init(new Intent(), listener);
        control.recognizeText(new Intent());
        control.release();
        // Two more codes are expected from the control calls, and they are read in arrival order.
        assertEquals(Integer.valueOf(VoiceEnginePlugin.ENGINE_UNAVAILABLE), errors.poll(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(VoiceEnginePlugin.ENGINE_UNAVAILABLE), errors.poll(5, TimeUnit.SECONDS));
        voice.destroy();
    }

    @Test
    public void engineAbsentFailsTheBind() throws Exception {
        // Without the voice engine installed the plugin service cannot be bound.
        shadowOf(app).declareComponentUnbindable(
                new ComponentName(VoiceEnginePlugin.PACKAGE_NAME, VoiceEnginePlugin.PLUGIN_SERVICE));
        BlockingQueue<Integer> errors = new ArrayBlockingQueue<>(4);
        SpeechRecognizerImpl asr = new SpeechRecognizerImpl(app);
        asr.init(null, new Asr(errors));
        // Unlike the tests above, the main looper is not idled before this poll.
        assertEquals(Integer.valueOf(1001), errors.poll(5, TimeUnit.SECONDS));
        asr.destroy();
    }

    @Test
    public void ttsEngineAbsentFailsTheInit() throws Exception {
        // Without the voice engine installed the plugin service cannot be bound.
        shadowOf(app).declareComponentUnbindable(
                new ComponentName(VoiceEnginePlugin.PACKAGE_NAME, VoiceEnginePlugin.PLUGIN_SERVICE));
        BlockingQueue<Integer> errors = new ArrayBlockingQueue<>(4);
        SpeechSynthesizerImpl tts = new SpeechSynthesizerImpl(app);
        tts.init(new HashMap<>(), new Tts(errors));
        // Here the code comes through onInitError, which the Tts listener turns into a queue
        // entry.
        assertEquals(Integer.valueOf(1001), errors.poll(5, TimeUnit.SECONDS));
        tts.destroy();
    }

    /**
     * Records only onError codes; all other recognizer callbacks are ignored.
     */
    private static final class Asr implements SpeechRecognizerListener {
        private final BlockingQueue<Integer> errors;

        Asr(BlockingQueue<Integer> errors) {
            this.errors = errors;
        }

        @Override
        public void onError(int errorCode, String errMsg) {
            // Runs on whatever thread the client calls back on; the blocking queue hands the code
            // to the waiting test thread.
            errors.add(errorCode);
        }

        @Override
        public void onInited() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSpeechStart() {
        }

        @Override
        public void onRmsChanged(SpeechRecognizerResult recognizerResult) {
        }

        @Override
        public void onSpeechEnd() {
        }

        @Override
        public void onPartialResult(SpeechRecognizerResult recognizerResult) {
        }

        @Override
        public void onResult(SpeechRecognizerResult recognizerResult) {
        }
    }

    /**
     * Only init errors are recorded. Speak and delete errors are ignored, so the tests see nothing
     * from them.
     */
    private static final class Tts implements TtsListener {
        private final BlockingQueue<Integer> errors;

        Tts(BlockingQueue<Integer> errors) {
            this.errors = errors;
        }

        @Override
        public void onInitError(int errorCode, String errorMsg) {
            // Throws if four codes are already waiting unread.
            errors.add(errorCode);
        }

        @Override
        public void onInited() {
        }

        @Override
        public void onSpeak(SpeechSynthesizerResult speechSynthesizerResult) {
        }

        @Override
        public void onSpeakError(SpeechSynthesizerResult speechSynthesizerResult) {
        }

        @Override
        public void onSpeakEnd(SpeechSynthesizerResult speechSynthesizerResult) {
        }

        @Override
        public void onDeleted() {
        }

        @Override
        public void onDeleteError(int errorCode, String errorMsg) {
        }
    }

    /**
     * Implements both listener interfaces, so one object serves the voice service init and the
     * control init, and both feed one queue.
     */
    private static final class Voice implements VoiceServiceListener, VoiceControlListener {
        private final BlockingQueue<Integer> errors;

        Voice(BlockingQueue<Integer> errors) {
            this.errors = errors;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // Both the service and the control report here, so the codes in the queue are not
            // tagged by their source.
            errors.add(errorCode);
        }

        @Override
        public void onInited() {
        }

        @Override
        public void startRecord() {
        }

        @Override
        public void stopRecord() {
        }

        @Override
        public void onSpeechStart() {
        }

        @Override
        public void onRmsChanged(int rmsdB) {
        }

        @Override
        public void onSpeechEnd() {
        }

        @Override
        public void onPartialResult(VoiceKitMessage voiceKitMessage) {
        }

        @Override
        public void onResult(VoiceKitMessage voiceKitMessage) {
        }

        @Override
        public void onUiResult(VoiceKitMessage voiceKitMessage) {
        }

        @Override
        public void onBusinessAbort() {
        }

        @Override
        public void onReportUpload(List<RecognizeReportEvent> events) {
        }

        @Override
        public void onDmInited() {
        }

        @Override
        public void onNluResult(String nluData) {
        }

        @Override
        public void onServiceConnected() {
        }
    }
}
