/*
 * Pairs a detected code, held as a PreLoadCodeInfo, with the intents that route it. Both fields
 * are null until their setters are called.
 */
package com.hihonor.mcs.intelligence.visionkit.data.infoextractionservice;

import android.content.Intent;
import com.hihonor.mcs.intelligence.visionkit.data.preloadcode.PreLoadCodeInfo;
import java.util.ArrayList;

/**
 * A code found in an image and the intents that route it.
 */
public class CodeDetectAndRouteInfo {
    private PreLoadCodeInfo preLoadCodeInfo;
    private ArrayList<Intent> intents;

    public PreLoadCodeInfo getPreLoadCodeInfo() {
        return preLoadCodeInfo;
    }

    public void setPreLoadCodeInfo(PreLoadCodeInfo preLoadCodeInfo) {
        this.preLoadCodeInfo = preLoadCodeInfo;
    }

    public ArrayList<Intent> getIntents() {
        return intents;
    }

    /**
     * Stores the caller's list itself, so later changes to it are seen through getIntents.
     */
    public void setIntents(ArrayList<Intent> intents) {
        this.intents = intents;
    }
}
