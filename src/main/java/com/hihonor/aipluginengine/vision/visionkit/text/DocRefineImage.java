package com.hihonor.aipluginengine.vision.visionkit.text;

import android.graphics.Bitmap;

/**
 * The refined document image.
 */
public class DocRefineImage {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Takes the image of another instance.
     *
     * @param other the image to copy
     */
    public void setImageResult(DocRefineImage other) {
        if (other != null) {
            // This shares the same Bitmap object rather than its pixels, so recycling it affects
            // both instances. A null argument leaves the current image unchanged.
            bitmap = other.bitmap;
        }
    }
}
