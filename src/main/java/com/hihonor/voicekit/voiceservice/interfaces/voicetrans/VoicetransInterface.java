package com.hihonor.voicekit.voiceservice.interfaces.voicetrans;

/**
 * A voice translation session; VoiceServiceImpl hands out none yet.
 */
public interface VoicetransInterface {
}
