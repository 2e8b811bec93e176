package com.hihonor.mcs.intelligence.visionkit.api.engine;

/**
 * Receives the result of a call that does not wait for the engine.
 *
 * @param <T> type of the result
 */
public interface IVisionResultCallback<T> {
    void onResult(T result);

    void onError(int errorCode);
}
