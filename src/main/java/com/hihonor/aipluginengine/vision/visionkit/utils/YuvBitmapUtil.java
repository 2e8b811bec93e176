/*
 * Converts Android bitmaps into raw byte layouts. NV21 is a full-size Y plane followed by V/U
 * pairs, one pair for each 2x2 block; the other target is packed 3-byte BGR. It also swaps the
 * chroma byte order between NV21 and NV12 in caller-supplied buffers. bitmapToNv21 reads the
 * top-left width x height pixels and hands them to argbToNv21, which does the colour math.
 */
package com.hihonor.aipluginengine.vision.visionkit.utils;

import android.graphics.Bitmap;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.nio.ByteBuffer;

/**
 * bitmap to yuv util
 */
public class YuvBitmapUtil {
    private static final String TAG = "YuvBitmapUtil";

    private YuvBitmapUtil() {

    }

    /**
     * bitmapToNv21
     *
     * @param bitmap bitmap
     * @param width width
     * @param height height
     * @return byte[]
     */
    public static byte[] bitmapToNv21(Bitmap bitmap, int width, int height) {
        // The requested size may be smaller than the bitmap but not larger, and an invalid request
        // gives an empty array, not null.
        if (bitmap == null || bitmap.getWidth() < width || bitmap.getHeight() < height) {
            RunLog.e(TAG, "input param illegal!");
            return new byte[0];
        }
        int[] argb = new int[width * height];
        // Stride equals width, so pixels are packed row after row with no gaps, as argbToNv21
        // indexes them.
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);

        return argbToNv21(argb, width, height);
    }

    private static byte[] argbToNv21(int[] argb, int width, int height) {
        // Y takes width*height bytes and chroma half as many again, so 640x480 gives 307200 +
        // 153600 = 460800 bytes; uvIndex starts right after the Y plane.
        byte[] yuv = new byte[width * height * 3 / 2];
        int y;
        int u;
        int v;
        int yIndex = 0;
        int uvIndex = width * height;
        int red;
        int green;
        int blue;

        int argbIndex = 0;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                red = (argb[argbIndex] & 0xff0000) >> 16;
                green = (argb[argbIndex] & 0xff00) >> 8;
                blue = (argb[argbIndex] & 0xff);

                // Integer BT.601 video-range formulas give Y in 16..235, with U and V centred on
                // 128. Pure red (255,0,0) gives Y=82, U=90, V=240.
                y = ((66 * red + 129 * green + 25 * blue + 128) >> 8) + 16;
                u = ((-38 * red - 74 * green + 112 * blue + 128) >> 8) + 128;
                v = ((112 * red - 94 * green - 18 * blue + 128) >> 8) + 128;

                yuv[yIndex++] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));
                // Chroma comes from the top-left pixel of each 2x2 block, on even rows and even
                // positions. argbIndex counts across the whole image, so for an even width its
                // parity matches that of the column.
                if (j % 2 == 0 && argbIndex % 2 == 0) {
                    // V is written before U, as NV21 orders them, and the index check keeps each
                    // pair inside the buffer.
                    if (uvIndex < yuv.length - 2) {
                        yuv[uvIndex++] = (byte) ((v < 0) ? 0 : ((v > 255) ? 255 : v));
                        yuv[uvIndex++] = (byte) ((u < 0) ? 0 : ((u > 255) ? 255 : u));
                    }
                }

                argbIndex++;
            }
        }
        return yuv;
    }

    /**
     * bitmapToBgr
     *
     * @param bitmap bitmap
     * @return byte[]
     */
    public static byte[] bitmapToBgr(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // The loop below treats every 4 bytes as one pixel in R, G, B, A order, which is how an
        // ARGB_8888 bitmap is copied out.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);

        byte[] bytesRgba = byteBuffer.array();
        byte[] bytesBgr = new byte[(bytesRgba.length / 4) * 3];
        // Alpha is dropped and red and blue swap places, so RGBA bytes 10,20,30,255 become BGR
        // 30,20,10.
        for (int i = 0; i < bytesRgba.length / 4; i++) {
            bytesBgr[i * 3] = bytesRgba[i * 4 + 2];
            bytesBgr[i * 3 + 1] = bytesRgba[i * 4 + 1];
            bytesBgr[i * 3 + 2] = bytesRgba[i * 4];
        }

        return bytesBgr;
    }

    /**
     * nV21ToNV12
     *
     * @param nv21 nv21
     * @param nv12 nv12
     * @param width width
     * @param height height
     */
    public static void nV21ToNV12(byte[] nv21, byte[] nv12, int width, int height) {
        // Both buffers come from the caller and must hold at least width*height*3/2 bytes; a null
        // buffer makes the method return with nothing written.
        if (nv21 == null || nv12 == null) {
            return;
        }
        int frameSize = width * height;
        int i = 0;

        // The Y plane is the same in both formats, so it is copied unchanged.
        System.arraycopy(nv21, i, nv12, i, frameSize);
        for (i = 0; i < frameSize; i++) {
            nv12[i] = nv21[i];
        }
        // swap each V/U pair of the interleaved chroma plane
        for (int j = 0; j + 1 < frameSize / 2; j += 2) {
            // For a 4x2 frame, chroma starts at index 8, and the pairs at 8..9 and 10..11 are each
            // swapped.
            nv12[frameSize + j] = nv21[frameSize + j + 1];
            nv12[frameSize + j + 1] = nv21[frameSize + j];
        }
    }

    /**
     * nV12ToNV21
     *
     * @param nv12 nv12
     * @param nv21 nv21
     * @param width width
     * @param height height
     */
    public static void nV12ToNV21(byte[] nv12, byte[] nv21, int width, int height) {
        // Mirrors nV21ToNV12: both only swap the two bytes within each chroma pair, so applying
        // one after the other restores the input.
        if (nv21 == null || nv12 == null) {
            return;
        }
        int frameSize = width * height;
        int i = 0;
        System.arraycopy(nv12, i, nv21, i, frameSize);
        for (i = 0; i < frameSize; i++) {
            nv21[i] = nv12[i];
        }
        // swap each U/V pair of the interleaved chroma plane
        for (int j = 0; j + 1 < frameSize / 2; j += 2) {
            nv21[frameSize + j] = nv12[frameSize + j + 1];
            nv21[frameSize + j + 1] = nv12[frameSize + j];
        }
    }
}
