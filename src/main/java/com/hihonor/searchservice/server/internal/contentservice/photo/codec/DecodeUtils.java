package com.hihonor.searchservice.server.internal.contentservice.photo.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;
import java.util.Optional;

/**
 * Decodes a picture at a reduced size: halved while its short side stays at least minSize; a long,
 * thin picture (short/long below scale) is halved further until its long side fits maxSize.
 */
public final class DecodeUtils {
    private DecodeUtils() {
    }

    /**
     * Decode a bitmap from a file descriptor, sampled down by the size bounds.
     *
     * @param fd descriptor of the picture
     * @param options decode options; inSampleSize and inJustDecodeBounds are set here
     * @param minSize smallest short side kept
     * @param maxSize largest long side of a long, thin picture
     * @param scale short/long ratio below which a picture counts as long and thin
     * @return the bitmap, empty when the picture can't be decoded
     */
    public static Optional<Bitmap> getBitmapByMinSize(FileDescriptor fd, BitmapFactory.Options options,
            int minSize, int maxSize, float scale) {
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // A picture that cannot be decoded leaves the dimensions non-positive, so it ends here.
        if (shortSide <= 0) {
            return Optional.empty();
        }
        int sampleSize = 1;
        // Halve while the next halving still keeps the short side at or above minSize. For
        // example, 4000x3000 with minSize 224 gives sampleSize 8 and a short side of 375.
        while (shortSide / (sampleSize * 2) >= minSize) {
            sampleSize *= 2;
        }
        // This pass may push the short side below minSize. For example, 1000x10000 with scale 0.5,
        // minSize 224 and maxSize 2048 gives sampleSize 8, a 1250 long side and a 125 short side.
        if ((float) shortSide / longSide < scale) {
            while (longSide / sampleSize > maxSize) {
                sampleSize *= 2;
            }
        }
        // inJustDecodeBounds must be reset, or the second decode returns no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return Optional.ofNullable(BitmapFactory.decodeFileDescriptor(fd, null, options));
    }
}
