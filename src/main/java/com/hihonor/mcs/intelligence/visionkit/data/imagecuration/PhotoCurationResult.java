package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

import java.util.List;

/**
 * The curation answer read from the engine's JSON.
 */
public class PhotoCurationResult {
    /**
     * Has no initializer, so it stays null unless the parsed JSON fills it; check it before
     * iterating.
     */
    private List<PhotoCurationItemResult> results;

    public List<PhotoCurationItemResult> getResults() {
        return results;
    }
}
