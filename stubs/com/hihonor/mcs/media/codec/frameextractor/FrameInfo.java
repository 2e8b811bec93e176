// Stand-in for the device media frame extractor's FrameInfo (com.hihonor.mcs.media.codec.frameextractor).
package com.hihonor.mcs.media.codec.frameextractor;

/**
 * The outcome of one decode: 0 for a frame, 1001 at the end of the stream, another code on failure.
 */
public class FrameInfo {
    private int err;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }
}
