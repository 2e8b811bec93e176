package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

/**
 * Behaviour counters of one image, keyed by the gallery's local id.
 */
public class ImageBehaviorData {
    /**
     * Has no setter, so it stays null unless reflection fills it.
     */
    private String localId;

    public String getLocalId() {
        return localId;
    }
}
