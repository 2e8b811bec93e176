/*
 * Holds static bitmap helpers: rotation with optional recycling of the source, and a guarded
 * recycle that logs its caller's label.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo.codec;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.hihonor.searchservice.logger.DSLog;

public class BitmapUtils {
    /**
     * DSL Tag.
     */
    private static final String TAG = "BitmapUtils";

    /**
     * Example: degree 90 on a 400x300 bitmap returns a 300x400 bitmap, with filtering on. The
     * source is recycled only when asked and only if createBitmap returned a different object,
     * because recycling a shared object would also recycle the result.
     */
    public static Bitmap rotateBitmap(Bitmap origin, int degree, boolean needRecycle) {
        if (degree == 0 || origin == null) {
            return origin;
        }

        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap target = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        if (needRecycle && (origin != target)) {
            origin.recycle();
        }

        return target;
    }

    public static void recycle(Bitmap bitmap, String from) {
        // The isRecycled check means repeated calls on the same bitmap recycle it only once.
        if (bitmap != null && !bitmap.isRecycled()) {
            DSLog.it(TAG, "need recycle: " + from);
            bitmap.recycle();
        }
    }
}
