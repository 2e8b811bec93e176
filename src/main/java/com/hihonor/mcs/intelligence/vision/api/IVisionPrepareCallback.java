package com.hihonor.mcs.intelligence.vision.api;

/**
 * Told the result code of the engine's prepare once the service is connected.
 */
public interface IVisionPrepareCallback {
    void onPrepare(int resultCode);
}
