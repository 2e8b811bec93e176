package com.hihonor.mcs.intelligence.visionkit.data.imageenhance;

import java.util.UUID;

/**
 * Listens for enhanced photos; each listener has its own id, which names its task to the engine.
 */
public abstract class PhotoEnhanceResultListener {
    /**
     * Fixed when the listener is made, so every new listener means a new task id.
     */
    private final String uuid = UUID.randomUUID().toString();

    public String getUUID() {
        return uuid;
    }

    public abstract void onResult(ImageEnhanceResult result);
}
