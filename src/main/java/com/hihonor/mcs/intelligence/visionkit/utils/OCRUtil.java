/*
 * Helpers that check a bitmap before OCR, turn a bitmap into planar RGB floats or a size-capped
 * Base64 JPEG, pull the input bitmap out of a Bundle, and grow a four-corner point box to cover
 * more points. The methods share no mutable state. The only static field, negativeZeroFloatBits,
 * is read-only and used by the float min. Callers would normally run checkBitmap or
 * getBitmapFromBundle first, because both reject null and recycled bitmaps before any pixels are
 * read.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Base64;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * OCRUtil is a util to build vision data
 *
 */

public class OCRUtil {

    private static final String TAG = "OCRUtil";
    private static final int MIN_WIDTH_HEIGHT_FOR_FS_OCR = 20;
    private static final int MAX_WIDTH_HEIGHT_RATIO = 50;
    private static final int MAX_PIXEL_FOR_FOCUS = 200000000;
    private static final int MAX_JPG_QUALITY_100 = 100;
    private static final int JPG_QUALITY_STRIDE = 10;
    private static final int JPG_QUALITY_90 = 90;
    private static final float NEGATIVE_FLOAT_NUM = -0.0f;
    /**
     * Holds the raw bit pattern of -0.0f. The float min needs it because -0.0f == 0.0f is true, so
     * the sign of zero can only be told apart by its bits.
     */
    private static long negativeZeroFloatBits = Float.floatToRawIntBits(NEGATIVE_FLOAT_NUM);

    private enum OCRResult {
        CORNER_POINTS,
        TEXT_VALUE,
        COST_TIME
    }

    private enum BoundingBox {
        LEFT_TOP_X,
        LEFT_TOP_Y,
        RIGHT_TOP_X,
        RIGHT_TOP_Y,
        RIGHT_BOTTOM_X,
        RIGHT_BOTTOM_Y,
        LEFT_BOTTOM_X,
        LEFT_BOTTOM_Y
    }

    /**
     * The values index the four corners of a quad in extendPoints, in the order top-left,
     * top-right, bottom-right, bottom-left. POINT_COORDINATE_LENGTH (4) is the minimum array size
     * that extendPoints accepts.
     */
    private enum PointCoordinate {
        COORDINATE_ZERO(0),
        COORDINATE_ONE(1),
        COORDINATE_TWO(2),
        COORDINATE_THREE(3),
        POINT_COORDINATE_LENGTH(4);

        private final int value;

        PointCoordinate(int value) {
            this.value = value;
        }

        /**
         * get the code value
         *
         * @return the code value
         */
        public int getOrdinal() {
            return this.value;
        }
    }

    /**
     * max
     *
     * @param x x 边框
     * @param y y边框
     * @return max
     */
    public static int max(final int x, final int y) {
        return x < y ? y : x;
    }

    /**
     * min
     *
     * @param x x边框
     * @param y y边框
     * @return min
     */
    public static int min(final int x, final int y) {
        return x > y ? y : x;
    }

    private static Point copy(final Point p) {
        return new Point(p.x, p.y);
    }

    /**
     * 扩展复制点的坐标
     *
     * @param pvi 旧点
     * @param point 新点
     * @return 所有点
     */
    public static Point[] extendPoints(final Point[] pvi, final Point[] point) {
        // An array shorter than four is returned unchanged, so a caller cannot tell from the
        // result alone that nothing was merged.
        if (pvi.length < PointCoordinate.POINT_COORDINATE_LENGTH.getOrdinal()) {
            VisionLog.error(TAG, "Invalid block points number: " + pvi.length);
            return pvi;
        }
        // A null first corner marks an empty box. It is seeded with copies of the first four
        // points, so `point` must then hold at least four non-null entries, and later edits to pvi
        // never alias the caller's points.
        if (pvi[PointCoordinate.COORDINATE_ZERO.getOrdinal()] == null) {
            pvi[PointCoordinate.COORDINATE_ZERO.getOrdinal()] =
                    copy(point[PointCoordinate.COORDINATE_ZERO.getOrdinal()]);
            pvi[PointCoordinate.COORDINATE_ONE.getOrdinal()] =
                    copy(point[PointCoordinate.COORDINATE_ONE.getOrdinal()]);
            pvi[PointCoordinate.COORDINATE_TWO.getOrdinal()] =
                    copy(point[PointCoordinate.COORDINATE_TWO.getOrdinal()]);
            pvi[PointCoordinate.COORDINATE_THREE.getOrdinal()] =
                    copy(point[PointCoordinate.COORDINATE_THREE.getOrdinal()]);
            return pvi;
        }

        // This grows pvi in place to the axis-aligned box holding every point. For example, with
        // corner 0 at (5,5) and a point at (2,8), corner 0 becomes (2,5) and corner 3 takes x=2
        // and y=max(y,8).
        for (Point p : point) {
            pvi[PointCoordinate.COORDINATE_ZERO.getOrdinal()].x = min(
                    pvi[PointCoordinate.COORDINATE_ZERO.getOrdinal()].x, p.x);
            pvi[PointCoordinate.COORDINATE_ZERO.getOrdinal()].y = min(
                    pvi[PointCoordinate.COORDINATE_ZERO.getOrdinal()].y, p.y);

            pvi[PointCoordinate.COORDINATE_ONE.getOrdinal()].x = max(
                    pvi[PointCoordinate.COORDINATE_ONE.getOrdinal()].x, p.x);
            pvi[PointCoordinate.COORDINATE_ONE.getOrdinal()].y = min(
                    pvi[PointCoordinate.COORDINATE_ONE.getOrdinal()].y, p.y);

            pvi[PointCoordinate.COORDINATE_TWO.getOrdinal()].x = max(
                    pvi[PointCoordinate.COORDINATE_TWO.getOrdinal()].x, p.x);
            pvi[PointCoordinate.COORDINATE_TWO.getOrdinal()].y = max(
                    pvi[PointCoordinate.COORDINATE_TWO.getOrdinal()].y, p.y);

            pvi[PointCoordinate.COORDINATE_THREE.getOrdinal()].x = min(
                    pvi[PointCoordinate.COORDINATE_THREE.getOrdinal()].x, p.x);
            pvi[PointCoordinate.COORDINATE_THREE.getOrdinal()].y = max(
                    pvi[PointCoordinate.COORDINATE_THREE.getOrdinal()].y, p.y);
        }

        return pvi;
    }

    /**
     * 获取位图对应指定大小的像素值
     *
     * @param bitmap 位图
     * @param inputWidth  输入图片宽度
     * @param inputHeight 输入图片高度
     * @return bitmap pixels value
     */
    public static float[] getPixel(final Bitmap bitmap, final int inputWidth, final int inputHeight) {
        if ((inputWidth <= 0) || (inputHeight <= 0)) {
            VisionLog.error(TAG, "Input image size zero");
            return new float[0];
        }

        if (bitmap == null) {
            VisionLog.error(TAG, "error: Try to get pixel on a null bitmap.");
            return new float[0];
        }

        if (bitmap.isRecycled()) {
            VisionLog.error(TAG, "error: Try to get pixel on a recycled bitmap.");
            return new float[0];
        }

        Bitmap bitRes;
        // When the size already matches, createScaledBitmap can hand back the source bitmap
        // itself. The ARGB_8888 copy makes sure that the recycle at the end frees only a private
        // bitmap and not the caller's.
        if (((inputWidth == bitmap.getWidth()) && (inputHeight == bitmap.getHeight()))) {
            bitRes = Bitmap.createScaledBitmap(bitmap, inputWidth, inputHeight, true);
            bitRes = bitRes.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            bitRes = Bitmap.createScaledBitmap(bitmap, inputWidth, inputHeight, true);
        }

        if (bitRes == null) {
            VisionLog.error(TAG, "error: Try to createScaledBitmap ");
            return new float[0];
        }

        // The output is planar: all red values first, then all green, then all blue. For a 2x2
        // image the array has 12 entries, and the pixel at row 1, column 0 goes to index 2 for
        // red, 6 for green and 10 for blue.
        float[] value = new float[inputWidth * inputHeight * 3];

        int[] bitpixels = new int[inputWidth * inputHeight];
        // getPixels reads rows top to bottom with stride inputWidth, so the running `pixel` index
        // matches inputWidth * row + col.
        bitRes.getPixels(bitpixels, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        int pixel = 0;
        for (int row = 0; row < inputHeight; ++row) {
            for (int col = 0; col < inputWidth; ++col) {
                int pixelValue = bitpixels[pixel++];
                value[inputWidth * row + col]
                        = Color.red(pixelValue);
                value[inputWidth * row + col + inputWidth * inputHeight]
                        = Color.green(pixelValue);
                value[inputWidth * row + col + inputWidth * inputHeight * 2]
                        = Color.blue(pixelValue);
            }
        }
        if (!bitRes.isRecycled()) {
            bitRes.recycle();
        }
        return value;
    }

    /**
     * 比较两值大小，获取最小值
     *
     * @param float1 左边界
     * @param float2 右边界
     * @return 边界值
     */
    public static float min(final float float1, final float float2) {
        // A NaN first argument is returned as is. A NaN second argument makes the comparison below
        // false, so that NaN is returned as well.
        if(Float.isNaN(float1)) {
            return float1;
        }
        // -0.0f is treated as smaller than 0.0f. min(0.0f, -0.0f) returns the second argument
        // through this bit check, and min(-0.0f, 0.0f) returns the first through the <= test
        // below.
        if(float1 == 0.0f && float2 == 0.0f) {
            long bits = Float.floatToRawIntBits(float2);
            if(bits == negativeZeroFloatBits) {
                return float2;
            }
        }
        if(float1 <= float2) {
            return float1;
        } else {
            return float2;
        }
    }

    /**
     * 检查位图
     *
     * @param bitmap 位图
     * @return 位图是否可用
     */
    public static boolean checkBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            VisionLog.error(TAG, "Try to get test output on a null bitmap.");
            return false;
        }
        VisionLog.info(TAG,"checkBitmap width = " + bitmap.getWidth()
                + ",height = " + bitmap.getHeight());
        // Both sides must be at least 20 pixels. For example, a 1000x15 bitmap is rejected.
        if (bitmap.getHeight() < MIN_WIDTH_HEIGHT_FOR_FS_OCR
                || bitmap.getWidth() < MIN_WIDTH_HEIGHT_FOR_FS_OCR) {
            VisionLog.error(TAG,"width or height is too small!");
            return false;
        }

        // This uses integer division, so the ratio is rounded down. A 2549x50 bitmap gives 50 and
        // passes, while 2550x50 gives 51 and fails.
        if (max(bitmap.getWidth(), bitmap.getHeight())
                / min(bitmap.getWidth(), bitmap.getHeight()) > MAX_WIDTH_HEIGHT_RATIO) {
            VisionLog.error(TAG,"ratio is too large!");
            return false;
        }

        // The pixel budget is 200,000,000. For example, 20000x10000 is exactly at the limit and
        // still passes.
        if (bitmap.getWidth() * bitmap.getHeight() > MAX_PIXEL_FOR_FOCUS) {
            VisionLog.error(TAG,"pixels is too large!");
            return false;
        }

        return true;
    }

    /**
     * 压缩为JPEG并转为Base64
     *
     * @param bitmap 位图
     * @param maxEncodedBytes 最大压缩值
     * @return Base64字符串
     */
    public static String encodeImage(final Bitmap bitmap , final int maxEncodedBytes) {
        if (bitmap == null || bitmap.isRecycled() || maxEncodedBytes <= 0) {
            return null;
        }
        int quality = MAX_JPG_QUALITY_100;
        String encodedImage = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The first try is at quality 100. If the output already fits within maxEncodedBytes,
            // no more compressions are made.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] imageBytes = baos.toByteArray();
            quality = JPG_QUALITY_90;
            // Quality goes no lower than 0. The loop ends once the output is small enough or
            // quality 0 has been tried.
            while (imageBytes != null && imageBytes.length > maxEncodedBytes && quality >= 0) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                imageBytes = baos.toByteArray();
                quality = quality - JPG_QUALITY_STRIDE;
            }
            baos.close();
            // The limit applies to the JPEG bytes, not to this Base64 string, which is about 4/3
            // as long. On an IOException the result stays null.
            encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        } catch (IOException ioException) {
            VisionLog.error(TAG, "encodeImage Exception : " + ioException.getMessage());
        } finally {
            try {
                baos.close();
            } catch (IOException ioException) {
                VisionLog.error(TAG, "baos close fail : " + ioException.getMessage());
            }
        }
        // The logged value is one stride below the last quality used, or 90 if the first
        // compression fit. For example, it reads -10 when quality 0 was reached.
        VisionLog.debug(TAG, "after compress quality is " + quality);
        return encodedImage;
    }

    /**
     * 从参数中取出位图
     *
     * @param bundle 参数
     * @return 位图
     */
    public static Bitmap getBitmapFromBundle(final Bundle bundle) {
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is null");
            return null;
        }
        // The bitmap is read under the key "bitmap_input". A missing key and a recycled bitmap
        // both lead to null.
        Bitmap bitmap = bundle.getParcelable("bitmap_input");
        if (bitmap == null || bitmap.isRecycled()) {
            VisionLog.error(TAG, "bitmap is null or is recycled");
            return null;
        }
        return bitmap;
    }
}
