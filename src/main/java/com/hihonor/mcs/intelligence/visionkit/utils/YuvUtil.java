package com.hihonor.mcs.intelligence.visionkit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * YuvUtil yuv数据旋转与转换
 *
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
     *  rotate yuv data
     *
     * @param data  raw data
     * @param width  width
     * @param height  height
     * @param rotationDegree  angle of rotation
     * @return byte array
     */
    public static byte[] rotateYuv(byte[] data, int width, int height, int rotationDegree) {
        // Only exact multiples of 90 rotate after the remainder. Negative or other angles, such as
        // -90 or 45, fall to the default and return the input array itself, not a copy.
        int rotation = rotationDegree % CIRCLE_DEGREE;
        switch (rotation) {
            case PORTRAIT_ROTATE_DEGREE:
                return rotateYuv90(data, width, height);
            case BOTTOMUP_ROTATE_DEGREE:
                return rotateYuv180(data, width, height);
            case REVERSE_PORTRAIT_ROTATE_DEGREE:
                return rotateYuv270(data, width, height);
            default:
                break;
        }
        return data;
    }

    /**
     *  rotate yuv data by 90 degrees
     *
     * @param data  raw data
     * @param width  width
     * @param height  height
     * @return byte array
     */
    private static byte[] rotateYuv90(byte[] data, int width, int height) {
        // Expects width*height luma bytes followed by interleaved chroma pairs, with even width
        // and height. The result is height wide and width tall.
        byte[] yuv = new byte[data.length];
        int index = 0;
        int y = width * height;

        int i = 0;
        int j;
        // Clockwise turn: output row j is input column j read from bottom to top. For example,
        // width 4 and height 2 start with data[4], then data[0].
        for (j = 0; j < width; ++j) {
            for (int k = height - 1; k >= 0; --k) {
                yuv[i++] = data[width * k + j];
            }
        }

        // Each chroma pair covers a 2x2 block, so columns advance by two and both bytes are copied
        // together to keep their order.
        for (j = 0; j < width; j += DOUBLE) {
            for (int k = height / DOUBLE - 1; k >= 0; --k) {
                yuv[y + index] = data[y + width * k + j];
                yuv[y + index + 1] = data[y + width * k + j + 1];
                index += DOUBLE;
            }
        }

        return yuv;
    }

    /**
     *  rotate yuv data by 180 degrees
     *
     * @param data  raw data
     * @param width  width
     * @param height  height
     * @return byte array
     */
    private static byte[] rotateYuv180(byte[] data, int width, int height) {
        byte[] yuv = new byte[data.length];
        int y = width * height;
        // For example, 640x480 gives y = 307200 and size = 460800, one past the last chroma byte.
        // data must be at least this long.
        int size = y * TRIPLE / DOUBLE;

        int count = 0;
        // Reversing the luma plane alone turns it by 180 degrees.
        for (int index = y - 1; index >= 0; --index) {
            yuv[index] = data[count++];
        }

        // chroma pairs are placed in reverse order, each pair keeping its byte order
        count = 0;
        for (int k = 0; k < height / DOUBLE; ++k) {
            for (int j = 0; j < width; j += DOUBLE) {
                int index = size - 1 - count;
                yuv[index - 1] = data[y + width * k + j];
                yuv[index] = data[y + width * k + j + 1];
                count += DOUBLE;
            }
        }

        return yuv;
    }

    /**
     * yuv rotate270
     *
     * @param data   frame image yuv data
     * @param width  frame image width
     * @param height frame image height
     * @return byte Array
     */
    private static byte[] rotateYuv270(byte[] data, int width, int height) {
        byte[] yuv = new byte[data.length];
        int index = 0;
        int y = width * height;

        int i = 0;
        int j;
        // Counter-clockwise turn: the first output row is the rightmost input column read top to
        // bottom. Here index walks the luma plane and i the chroma plane.
        for (j = width - 1; j >= 0; --j) {
            for (int k = 0; k < height; ++k) {
                yuv[index++] = data[width * k + j];
            }
        }

        // Starts at width - 2, the first byte of the last chroma pair, so no pair is split.
        for (j = width - DOUBLE; j >= 0; j -= DOUBLE) {
            for (int k = 0; k < height / DOUBLE; ++k) {
                yuv[y + i] = data[y + width * k + j];
                yuv[y + i + 1] = data[y + width * k + j + 1];
                i += DOUBLE;
            }
        }

        return yuv;
    }

    /**
     * yuv to bitmap
     *
     * @param yuvData yUV byte
     * @param mWidth  frame image width
     * @param mHeight frame image height
     * @param format  YuvImage format
     * @param quality quality
     * @return Bitmap
     */
    public static Bitmap yuvToBitmap(byte[] yuvData, int mWidth, int mHeight, int format, int quality) {
        Bitmap bipmap;
        // Null strides let YuvImage derive the row strides from the width and format.
        YuvImage yuvImage = new YuvImage(yuvData, format, mWidth, mHeight, null);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The frame goes through JPEG because YuvImage gives no direct Bitmap conversion. The
        // whole frame rectangle is encoded.
        yuvImage.compressToJpeg(new Rect(0, 0, mWidth, mHeight), quality, outputStream);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample size 1 decodes at full resolution. The result is null if the JPEG cannot be
        // decoded.
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        byte[] jpegBytes = outputStream.toByteArray();
        bipmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, options);
        FileUtils.closeSilently(outputStream);
        return bipmap;
    }

    /**
     * yuvToBitmap, adapter to different direction.
     *
     * @param yuvData   rawData
     * @param width     width
     * @param height    height
     * @param format    format
     * @param quality   quality
     * @param direction image direction
     * @return Bitmap
     */
    public static Bitmap yuvToBitmapAdapterDirection(byte[] yuvData, int width, int height, int format, int quality,
                                                     int direction) {
        Bitmap bipmap;
        // A null array throws here; an empty one yields null without converting.
        if (yuvData.length == 0) {
            return null;
        }
        // Any non-zero direction means a 90-degree turn, so width and height swap for the rotated
        // buffer.
        if (direction == 0) {
            bipmap = yuvToBitmap(yuvData, width, height, format, quality);
        } else {
            byte[] rotateYuvData = rotateYuv(yuvData, width, height, PORTRAIT_ROTATE_DEGREE);
            bipmap = yuvToBitmap(rotateYuvData, height, width, format, quality);
        }
        return bipmap;
    }

    /**
     * yuvToBitmap, adapter to different direction.
     *
     * @param yuvData   rawData
     * @param width     width
     * @param height    height
     * @param direction image direction
     * @return Bitmap
     */
    public static Bitmap yuvToBitmapAdapterDirection(byte[] yuvData, int width, int height, int direction) {
        // Uses NV21, the chroma layout the rotation code assumes, and maximum JPEG quality.
        return yuvToBitmapAdapterDirection(yuvData, width, height, ImageFormat.NV21, QUALITY, direction);
    }
}
