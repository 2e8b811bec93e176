package com.hihonor.mcs.intelligence.vision.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.mcs.intelligence.vision.VisionImage;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * Bitmap parse format util
 *
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    // Bytes per pixel in RGB output
    private static final int INT_THREE = 3;

    // Bytes per pixel in RGBA input
    private static final int INT_FOUR = 4;

    private BitmapUtils() {
    }

    /**
     * Get input bitmap from bundle with key "bitmap_input"
     * Need check legality before use it
     *
     * @param bundle the bundle
     * @return input bitmap
     */
    public static Bitmap getBitmapFromBundle(Bundle bundle) {
        if (bundle == null) {
            RunLog.e(TAG, "bundle is null");
            return null;
        }

        Bitmap bitmap = bundle.getParcelable("bitmap_input");
        if (bitmap == null || bitmap.isRecycled()) {
            RunLog.e(TAG, "bitmap is null or is recycled");
            return null;
        }

        return bitmap;
    }



    /**
     * Change bitmap to rgb format
     *
     * @param bitmap data for compress
     * @return rgb data
     */
    public static byte[] bitmap2RGB(Bitmap bitmap) {
        // Assumes a 4-byte-per-pixel config; with any other config the 4-to-3 byte packing below
        // is wrong.
        int bytes = bitmap.getByteCount();

        ByteBuffer buffer = ByteBuffer.allocate(bytes);
        bitmap.copyPixelsToBuffer(buffer);

        byte[] rgbaBytes = buffer.array();

        // Keeps the first three bytes of every four, dropping the fourth; e.g. a 2x2 bitmap gives
        // 16 bytes in and 12 out. A trailing partial pixel is discarded.
        byte[] pixels = new byte[(rgbaBytes.length / INT_FOUR) * INT_THREE];
        int pixelCount = rgbaBytes.length / INT_FOUR;
        for (int i = 0; i < pixelCount; i++) {
            pixels[i * INT_THREE] = rgbaBytes[i * INT_FOUR];
            pixels[i * INT_THREE + 1] = rgbaBytes[i * INT_FOUR + 1];
            pixels[i * INT_THREE + 2] = rgbaBytes[i * INT_FOUR + 2];
        }

        return pixels;
    }

    /**
     * Returns the raw pixel bytes in the bitmap's own config, with no conversion and no
     * compression.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);

        return byteBuffer.array();
    }


    /**
     * Bitmap to byte array
     *
     * @param bitmap the bitmap data
     * @return data after change
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 is the maximum for JPEG, which is still lossy, and any alpha channel is
        // lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * decode encoded image bytes to bitmap
     *
     * @param bytes encoded image data
     * @return Bitmap
     */
    public static Bitmap byte2Bitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // Returns null when the bytes cannot be decoded as an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Transfer the data to parcel file descriptor
     *
     * @param context the context
     * @param bytes data for copy
     * @return parcel file descriptor
     */
    public static ParcelFileDescriptor byteToPdf(Context context, byte[] bytes) {
        ParcelFileDescriptor ppf = null;
        MemoryFile memoryFile = null;
        try {
            // A null bytes array throws NullPointerException here, because this method does not
            // guard it.
            memoryFile = new MemoryFile(context.getPackageName(), bytes.length);
            memoryFile.writeBytes(bytes, 0, 0, bytes.length);

            // getFileDescriptor is looked up by reflection and may be absent, which ends in the
            // catch block and a null return.
            Method getFileDescriptorMethod = memoryFile.getClass().getDeclaredMethod("getFileDescriptor");

            if (getFileDescriptorMethod.invoke(memoryFile) instanceof FileDescriptor) {
                // The descriptor is duplicated so it stays valid after the memory file is closed
                // below.
                ppf = ParcelFileDescriptor.dup((FileDescriptor) getFileDescriptorMethod.invoke(memoryFile));
            }
        } catch (NoSuchMethodException | IOException | IllegalAccessException
                | InvocationTargetException e) {
            RunLog.e(TAG, "write memoryFile exception=" + e.getMessage());
        }

        // Closed on both the success and the failure path; the caller owns only the returned
        // duplicate.
        if (memoryFile != null) {
            memoryFile.close();
        }

        return ppf;
    }

    /**
     * check bitmap is valid or not
     *
     * @param bitmap input bitmap
     * @return true valid false invalid
     */
    public static boolean checkImageValid(Bitmap bitmap) {
        // A recycled bitmap counts as invalid because its pixels can no longer be read.
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * check VisionImage contain valid bitmap or not
     *
     * @param image input visionImage
     * @return true valid false invalid
     */
    public static boolean checkImageValid(VisionImage image) {
        return image != null && image.getBitmap() != null && !image.getBitmap().isRecycled();
    }

    /**
     * scale bitmap to target size when both width and height differ from it
     *
     * @param bitmap input bitmap
     * @param targetWidth target width
     * @param targetHeight target height
     * @return result bitmap
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        long start = SystemClock.elapsedRealtime();
        if (!checkImageValid(bitmap) || targetWidth <= 0 || targetHeight <= 0) {
            return bitmap;
        }

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // Scales only when both width and height differ from the target; if either one already
        // matches, the input is returned unchanged.
        if (width != targetWidth && height != targetHeight) {
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            RunLog.i(TAG, "compressBitmap: spendTime/ms:" + (SystemClock.elapsedRealtime() - start));
            return newBitmap;
        }

        return bitmap;
    }
}
