package com.hihonor.voicekit.voiceservice.interfaces;

import com.hihonor.voicekit.voiceservice.interfaces.voicecontrol.VoiceControlInterface;
import com.hihonor.voicekit.voiceservice.interfaces.voicetrans.VoicetransInterface;

import java.util.Map;

/**
 * The voice engine's voice service: init, then voice control and voice translation sessions.
 */
public interface VoiceService {
    /**
     * initParams are string key/value pairs; listener receives the init outcome as onInited or
     * onError.
     */
    void init(Map<String, String> initParams, VoiceServiceListener listener);

    void destroy();

    VoiceControlInterface createVoiceControlImpl();

    VoicetransInterface createVoiceTransImpl();
}
