package com.hihonor.aipluginengine.vision.visionkit.common;

import android.graphics.Bitmap;

/**
 * An input frame: a bitmap or a file path, and whether it must be resized before detection.
 */
public class Frame {
    private final Bitmap bitmap;

    private final String filePath;

    private final boolean isNeedResize;

    /**
     * Either bitmap or filePath may be null. Nothing here checks that at least one of them is
     * given.
     */
    public Frame(Bitmap bitmap, String filePath, boolean isNeedResize) {
        this.bitmap = bitmap;
        this.filePath = filePath;
        this.isNeedResize = isNeedResize;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isNeedResize() {
        return isNeedResize;
    }
}
