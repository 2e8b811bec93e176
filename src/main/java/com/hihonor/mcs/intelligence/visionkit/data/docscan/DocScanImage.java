/*
 * Mutable holder for one Bitmap; the getter returns exactly what the setter stored, or null
 * before.
 */
package com.hihonor.mcs.intelligence.visionkit.data.docscan;

import android.graphics.Bitmap;

/**
 * The scanned document image.
 */
public class DocScanImage {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
