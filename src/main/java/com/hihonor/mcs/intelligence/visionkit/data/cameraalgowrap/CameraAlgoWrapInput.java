/*
 * Mutable holder for one camera frame that callers fill through its setters and read back through
 * its getters. The time stamp is split into separate second and microsecond fields. Unset fields
 * stay at 0 or null.
 */
package com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap;

/**
 * One camera frame: its id, time stamp, size and image bytes.
 */
public class CameraAlgoWrapInput {
    private long frameId;
    private long second;
    private long microsecond;
    /**
     * The setter stores the caller's array itself, not a copy, so later writes to that array show
     * through getImageBuffer.
     */
    private byte[] imageBuffer;
    private int imageWidth;
    private int imageHeight;

    public long getFrameId() {
        return frameId;
    }

    public void setFrameId(long frameId) {
        this.frameId = frameId;
    }

    public long getSecond() {
        return second;
    }

    public void setSecond(long second) {
        this.second = second;
    }

    public long getMicrosecond() {
        return microsecond;
    }

    public void setMicrosecond(long microsecond) {
        this.microsecond = microsecond;
    }

    public byte[] getImageBuffer() {
        return imageBuffer;
    }

    public void setImageBuffer(byte[] imageBuffer) {
        this.imageBuffer = imageBuffer;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
