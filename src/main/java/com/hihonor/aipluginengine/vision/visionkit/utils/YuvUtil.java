/*
 * Rotates NV21 frames by quarter turns, and turns NV21 data into ARGB_8888 bitmaps by encoding it
 * as JPEG and decoding that JPEG. rotateYuv picks one of three rotation routines by angle. Each
 * routine writes the full-size Y plane and then the interleaved V/U plane into a new array of the
 * same length. The direction-aware methods combine the two: a non-zero direction rotates by 90
 * degrees and swaps width and height before decoding.
 */
package com.hihonor.aipluginengine.vision.visionkit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * yuv operations util
 */
public class YuvUtil {
    private static final int CIRCLE_DEGREE = 360;

    private static final int PORTRAIT_ROTATE_DEGREE = 90;

    private static final int BOTTOMUP_ROTATE_DEGREE = 180;

    private static final int REVERSE_PORTRAIT_ROTATE_DEGREE = 270;

    private static final int DOUBLE = 2;

    private static final int TRIPLE = 3;

    private static final int QUALITY = 100;

    private YuvUtil() {

    }

    /**
     * rotate a nv21 buffer
     *
     * @param nv21 nv21 buffer
     * @param width width
     * @param height height
     * @param degree rotation degree
     * @return rotated nv21
     */
    public static byte[] rotateYuv(byte[] nv21, int width, int height, int degree) {
        // The angle is reduced mod 360, so 450 acts as 90. Any other remainder, including 0 and
        // negative ones such as -90, leaves the data as it is and returns the same array rather
        // than a copy.
        int rotation = degree % CIRCLE_DEGREE;

        switch (rotation) {
            case PORTRAIT_ROTATE_DEGREE:
                nv21 = rotateYuv90(nv21, width, height);
                break;
            case BOTTOMUP_ROTATE_DEGREE:
                nv21 = rotateYuv180(nv21, width, height);
                break;
            case REVERSE_PORTRAIT_ROTATE_DEGREE:
                nv21 = rotateYuv270(nv21, width, height);
                break;
            default:
                break;
        }

        return nv21;
    }

    /**
     * Clockwise quarter turn: each source column, read bottom to top, becomes one output row, so
     * the output is height wide and width high.
     */
    private static byte[] rotateYuv90(byte[] nv21, int width, int height) {
        byte[] res = new byte[nv21.length];
        int wh = width * height;
        int k = 0;

        // For width 4 and height 2, the first output row is Y[4], Y[0], then Y[5], Y[1], and so
        // on.
        for (int i = 0; i < width; i++) {
            for (int j = height - 1; j >= 0; j--) {
                res[k++] = nv21[width * j + i];
            }
        }
        k = 0;
        // Chroma moves as whole V/U pairs: each pair column i, i+1 is read bottom to top over the
        // height/2 chroma rows, keeping the byte order inside the pair.
        for (int i = 0; i < width; i += DOUBLE) {
            for (int j = height / DOUBLE - 1; j >= 0; j--) {
                res[wh + k] = nv21[wh + (width * j) + i];
                res[wh + k + 1] = nv21[wh + (width * j) + i + 1];
                k += DOUBLE;
            }
        }
        return res;
    }

    /**
     * Half turn: both planes are reversed end to end.
     */
    private static byte[] rotateYuv180(byte[] nv21, int width, int height) {
        byte[] res = new byte[nv21.length];
        int wh = width * height;
        int k = 0;

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Y byte k lands at wh-1-k, so for a 4x2 frame source index 0 goes to 7.
                res[wh - k - 1] = nv21[(width * i) + j];
                k++;
            }
        }
        k = 0;
        for (int i = 0; i < height / DOUBLE; i++) {
            for (int j = 0; j < width; j += 2) {
                // Chroma is reversed pair by pair, not byte by byte, so each V stays before its U,
                // and the last pair ends at wh*3/2, the end of the frame.
                res[wh * TRIPLE / DOUBLE - k - 2] = nv21[wh + (width * i) + j];
                res[wh * TRIPLE / DOUBLE - k - 1] = nv21[wh + (width * i) + j + 1];
                k += 2;
            }
        }

        return res;
    }

    /**
     * Counter-clockwise quarter turn: source columns are taken right to left, each read top to
     * bottom, so the output is again height wide.
     */
    private static byte[] rotateYuv270(byte[] nv21, int width, int height) {
        byte[] res = new byte[nv21.length];
        int wh = width * height;
        int k = 0;

        for (int i = width - 1; i >= 0; i--) {
            for (int j = 0; j < height; j++) {
                res[k++] = nv21[width * j + i];
            }
        }
        k = 0;
        // Starting at width-2 lands on the V byte of the rightmost pair, so pairs are taken whole,
        // from right to left.
        for (int i = width - 2; i >= 0; i -= DOUBLE) {
            for (int j = 0; j < height / DOUBLE; j++) {
                res[wh + k] = nv21[wh + (width * j) + i];
                res[wh + k + 1] = nv21[wh + (width * j) + i + 1];
                k += DOUBLE;
            }
        }
        return res;
    }

    /**
     * nv21 bytes to bitmap
     *
     * @param data nv21 bytes
     * @param width width
     * @param height height
     * @param format format
     * @param quality quality
     * @return bitmap
     */
    public static Bitmap yuvToBitmap(byte[] data, int width, int height, int format, int quality) {
        // With no strides given, the data is read as a tightly packed frame of width x height.
        YuvImage image = new YuvImage(data, format, width, height, null);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The whole frame is compressed, with quality from 0 to 100; the class default of 100
        // keeps the JPEG loss lowest.
        image.compressToJpeg(new Rect(0, 0, width, height), quality, stream);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full size, and the bitmap uses 4 bytes per pixel.
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size(), options);

        FileUtil.closeSilently(stream);
        return bitmap;
    }

    /**
     * yuv bytes to bitmap adapter camera direction
     *
     * @param data      nv21 bytes
     * @param width     nv21 width
     * @param height    nv21 height
     * @param format    nv21 format
     * @param quality   nv21 quality
     * @param direction camera direction
     * @return rotated bitmap
     */
    public static Bitmap yuvToBitmapAdapterDirection(byte[] data, int width, int height, int format, int quality,
                                                     int direction) {
        // An empty array gives null before any decoding is tried.
        if (data.length == 0) {
            return null;
        }
        // Direction 0 keeps the frame as it is, and every other value is treated alike, as a
        // single 90-degree clockwise turn.
        if (direction == 0) {
            return yuvToBitmap(data, width, height, format, quality);
        } else {
            byte[] rotateData = rotateYuv(data, width, height, PORTRAIT_ROTATE_DEGREE);
            // Width and height are swapped because the rotated frame is height wide, so 640x480
            // becomes 480x640.
            return yuvToBitmap(rotateData, height, width, format, quality);
        }
    }

    /**
     * yuv bytes to bitmap adapter camera direction
     *
     * @param data   yuv bytes
     * @param width  width
     * @param height height
     * @param direction  camera direction
     * @return Bitmap
     */
    public static Bitmap yuvToBitmapAdapterDirection(byte[] data, int width, int height, int direction) {
        // Uses NV21 as the format and 100 as the JPEG quality.
        return yuvToBitmapAdapterDirection(data, width, height, ImageFormat.NV21, QUALITY, direction);
    }
}
