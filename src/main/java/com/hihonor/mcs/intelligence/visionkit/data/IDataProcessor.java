package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Bundle;

/**
 * A data object that goes to the engine as a Bundle and comes back from the engine's Bundle.
 *
 * @param <T> type of the data object
 */
public interface IDataProcessor<T> {
    /**
     * Writes this object into a Bundle for the engine.
     *
     * @return the Bundle
     */
    Bundle convertToBundle();

    /**
     * Reads the engine's answer.
     *
     * @param bundle the engine's Bundle, with its "resultCode"
     * @return the result code and the object read
     */
    VisionResult<T> convertToVisionResult(Bundle bundle);
}
