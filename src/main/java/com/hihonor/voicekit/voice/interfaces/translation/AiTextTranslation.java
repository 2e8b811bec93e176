package com.hihonor.voicekit.voice.interfaces.translation;

import java.util.Map;

/**
 * Text translation through the voice engine: init, then language detection.
 */
public interface AiTextTranslation {
    void init(Map<String, String> parameters, AiTranslationListener listener);

    void detect(Map<String, String> parameters, AiDetectListener listener);

    void destroy();
}
