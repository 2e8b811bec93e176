package com.hihonor.voicekit.voiceservice.interfaces.voicecontrol;

import com.hihonor.aipluginengine.voiceservice.common.VoicekitCallbackInfo;

/**
 * The engine's answer to an upload or operation message.
 */
public interface VoicekitCallback {
    /**
     * Receives the engine's answer to a single upload or operation message.
     */
    void onCallback(VoicekitCallbackInfo voicekitCallbackInfo);
}
