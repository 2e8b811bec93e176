package com.hihonor.voicekit.nlu.analyzer.callback;

/**
 * Results that the engine reports for a request besides its direct reply, such as streamed parts.
 */
public interface NluAnalyzerCallback {
    /**
     * result is the string read from the engine's transaction and may be null.
     */
    void onResult(String result);
}
