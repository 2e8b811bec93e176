package com.hihonor.voicekit.voice.interfaces.asr;

import com.hihonor.voicekit.voice.remote.asr.SpeechRecognizerResult;

/**
 * This interface provides the asr callback to the client.
 *
 */
public interface SpeechRecognizerListener {

    /**
     * Action for asr initialization completion.
     */
    void onInited();

    /**
     * The activity callback function to be executed when the ASR service starts.
     */
    void onStart();

    /**
     * The activity callback function to be executed when speaking starts.
     */
    void onSpeechStart();

    /**
     * Action when the asr volume changes.
     *
     * @param recognizerResult The asr result.
     */
    void onRmsChanged(SpeechRecognizerResult recognizerResult);

    /**
     * The activity callback function to be executed when speaking ends.
     */
    void onSpeechEnd();

    /**
     * The partial result of the speech recognition.
     *
     * @param recognizerResult The asr result.
     */
    void onPartialResult(SpeechRecognizerResult recognizerResult);

    /**
     * The result of the speech recognition.
     *
     * @param recognizerResult The asr result.
     */
    void onResult(SpeechRecognizerResult recognizerResult);

    /**
     * When an error occurs during the recognition process, the callback function to be executed.
     *
     * @param errorCode Error code.
     * @param errMsg Error message.
     */
    void onError(int errorCode, String errMsg);
}
