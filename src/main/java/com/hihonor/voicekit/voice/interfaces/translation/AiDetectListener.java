package com.hihonor.voicekit.voice.interfaces.translation;

import com.hihonor.voicekit.voice.remote.translation.TextDetectResult;

/**
 * The answer to one detect call.
 */
public interface AiDetectListener {
    void onDetectError(int errorCode, String msg);

    void onDetectResult(TextDetectResult result);
}
