/*
 * Callback interface that reports a model download result as one integer code.
 */
package com.hihonor.mcs.intelligence.vision.api;

public interface DownloadModelCallback {

    void onResult(int resultCode);
}
