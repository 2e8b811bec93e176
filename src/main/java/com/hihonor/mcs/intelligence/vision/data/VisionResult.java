package com.hihonor.mcs.intelligence.vision.data;

/**
 * Result of a vision call: the engine's result code (0 is success) and the result itself.
 *
 * @param <T> type of the result
 */
public class VisionResult<T> extends com.hihonor.mcs.intelligence.visionkit.data.VisionResult<T> {
    /**
     * Adds no state; it keeps the visionkit result under this package.
     */
    public VisionResult() {
    }

    public VisionResult(int resultCode, T result) {
        super(resultCode, result);
    }
}
