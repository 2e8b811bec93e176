// Stand-in for the device media frame extractor's ExtractorListener (com.hihonor.mcs.media.codec.frameextractor).
package com.hihonor.mcs.media.codec.frameextractor;

/**
 * Told when the extractor has opened its source, or failed to.
 */
public interface ExtractorListener {
    void onPrepared();

    void onError(int errorCode);
}
