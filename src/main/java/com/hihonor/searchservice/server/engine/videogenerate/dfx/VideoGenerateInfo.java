/*
 * Keeps one lazily created instance per process, reached through getInstance, whose only mutable
 * state is a string map that callers share by setting and reading it.
 */
package com.hihonor.searchservice.server.engine.videogenerate.dfx;

import java.util.Map;

public class VideoGenerateInfo {
    private static final String TAG = "VideoGenerateInfo";
    private Map<String, String> hitMap;

    /**
     * Returns the stored reference itself, so any change made through it is seen by every caller
     * of getInstance.
     */
    public Map<String, String> getHitMap() {
        return hitMap;
    }

    public void setHitMap(Map<String, String> hitMap) {
        this.hitMap = hitMap;
    }

    private VideoGenerateInfo() {

    }

    public static VideoGenerateInfo getInstance() {
        return VideoGenerateInfo.SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder only when getInstance first touches it, which gives lazy,
     * thread-safe creation without explicit locking.
     */
    private static class SingletonHolder {
        private static final VideoGenerateInfo INSTANCE = new VideoGenerateInfo();
    }
}
