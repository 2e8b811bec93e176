/*
 * Static helpers for the composition flow that convert face and clock rectangles to and from flat
 * int arrays and reduce a screen size to its aspect ratio. Others derive a minimum display side,
 * flatten a two-dimensional int array, check document edge-protection sizes and shrink large
 * bitmaps to fit 4096 by 3072. The methods share no state beyond constants, and on bad input most
 * of them log and return an empty array, null or a flag. Flat rectangle arrays use groups of four
 * ints in left, top, width, height order, which faceRectToArray writes and faceArrayToRect reads.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.composition;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class ImageComposerUtil {
    private static final String TAG = "ImageComposerUtil";
    private static final int STANDARD_WIDTH = 4096;
    private static final int DEFAULT_SCALE_VALUE = 1;
    private static final int STANDARD_HEIGHT = 3072;
    private static final int FACE_RECT_SIZE = 4;

    private ImageComposerUtil() {}

    /**
     * 根据屏幕的分辨率计算屏幕的比例
     *
     * @param screenWidth 宽
     * @param screenHeight 高
     * @return 缩放比例
     */
    public static String calScaleSize(int screenWidth, int screenHeight) {
        // Both sides are divided by their greatest common divisor to give the reduced ratio as
        // "width height"; for 1080 by 2400 the gcd is 120, giving "9 20". The gcd is zero only
        // when both sides are zero, and then the result stays "1 1".
        BigInteger gcd = BigInteger.valueOf(screenWidth).gcd(BigInteger.valueOf(screenHeight));
        int heightScale = DEFAULT_SCALE_VALUE;
        int widthScale = DEFAULT_SCALE_VALUE;
        if (gcd.intValue() != 0) {
            // 根据最终计算得到能被高整除的最大因子，缩放程度一样
            widthScale = screenWidth / gcd.intValue();
            heightScale = screenHeight / gcd.intValue();
        }
        String scale = widthScale + " " + heightScale;
        VisionLog.debug(TAG, "get scale=" + scale);
        return scale;
    }

    /**
     * 将clockRect一维数组转为Rect
     *
     * @param rect rect
     * @return clockRectArr 一维数组
     */
    public static int[] getClockRectArr(Rect rect) {
        if (rect == null) {
            VisionLog.error(TAG, "clockRect is null!");
            return new int[0];
        }
        // Width and height replace right and bottom, the same layout that faceArrayToRect reads
        // back.
        return new int[] {rect.left, rect.top, rect.width(), rect.height()};
    }

    /**
     * 根据触发时屏幕长宽，最小边，计算最小边尺寸
     *
     * @param screenWidth 屏幕宽
     * @param screenHeight 屏幕高
     * @param maxMagnifyFactor 最大放大因子
     * @return int 返回最小边尺寸值
     */
    public static int calDisplayMinSize(int screenWidth, int screenHeight, float maxMagnifyFactor) {
        float screenMinSize;
        // A zero factor would make the float division give infinity, so the smaller screen side is
        // returned unscaled instead.
        if (maxMagnifyFactor == 0) {
            VisionLog.warn(TAG, "get maxMagnifyFactor is zero return default size");
            screenMinSize = Math.min(screenWidth, screenHeight);
            return (int) screenMinSize;
        }
        // The smaller side divided by the factor, truncated toward zero; 1080 by 2400 with factor
        // 3.0 gives 360.
        screenMinSize = Math.min(screenWidth, screenHeight) / maxMagnifyFactor;
        VisionLog.debug(TAG, "get screenMinSize=" + screenMinSize);
        return (int) screenMinSize;
    }

    /**
     * 将一维数组转成人脸框 Rect格式
     *
     * @param faceRect 人脸框 数组格式
     * @return faceRect 的拷贝
     */
    public static Rect[] faceArrayToRect(int[] faceRect) {
        // The length must be a multiple of four; an empty array passes this check and yields an
        // empty Rect array.
        if (faceRect == null || faceRect.length % FACE_RECT_SIZE != 0) {
            VisionLog.warn(TAG, "faceRectList is null or is illegal!");
            return new Rect[0];
        }
        Rect[] faceRectArray = new Rect[faceRect.length / FACE_RECT_SIZE];
        for (int i = 0; i < faceRect.length; i = i + FACE_RECT_SIZE) {
            int faceLeft = faceRect[i];
            int faceTop = faceRect[i + 1];
            // Width and height are added to the origin to get right and bottom, so the group 10,
            // 20, 30, 40 becomes Rect(10, 20, 40, 60).
            int faceRight = faceRect[i + 2] + faceLeft;
            int faceBottom = faceRect[i + 3] + faceTop;
            faceRectArray[i / FACE_RECT_SIZE] = new Rect(faceLeft, faceTop, faceRight, faceBottom);
        }
        return faceRectArray;
    }

    public static int[] faceRectToArray(Rect[] faceRect) {
        if (faceRect == null || faceRect.length == 0) {
            VisionLog.warn(TAG, "faceRect is null or is empty!");
            return new int[0];
        }
        List<Integer> faceRectList = new ArrayList<>();
        // Null entries are skipped, so the output holds four ints per non-null rect and can be
        // shorter than four times the input length.
        for (Rect faceRect1 : faceRect) {
            if (faceRect1 == null) {
                continue;
            }
            faceRectList.add(faceRect1.left);
            faceRectList.add(faceRect1.top);
            faceRectList.add(faceRect1.width());
            faceRectList.add(faceRect1.height());
        }
        return faceRectList.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * 将二维int数组转换为一维数组
     *
     * @param wordSizeArr 二维数组，一维数组元素个数为偶数
     * @return 一维int数组
     */
    public static int[] convertArr2DTo1D(int[][] wordSizeArr) {
        if (wordSizeArr == null) {
            VisionLog.error(TAG, "wordSizeArr is null!");
            return null;
        }
        // The output is sized from the first row's length, so every row is expected to have that
        // same length.
        int[] edgeSize1DArr = new int[wordSizeArr.length * wordSizeArr[0].length];
        int count = 0;
        for (int[] subArr : wordSizeArr) {
            // Any row of odd length makes the whole call return null, even after earlier rows have
            // been copied.
            if (subArr.length % 2 != 0) {
                VisionLog.error(TAG, "wordSizeArr size is non-even number");
                return null;
            }
            for (int value : subArr) {
                edgeSize1DArr[count++] = value;
            }
        }
        return edgeSize1DArr;
    }

    /**
     * 校验文档矫正参数protectEdgeSize合法性
     *
     * @param protectEdgeSize protectEdgeSize
     * @param orgBitMap orgBitMap
     * @return 是否非法
     */
    public static boolean checkProtectEdgeParam(int[] protectEdgeSize, Bitmap orgBitMap) {
        // Returns true when the values are invalid and false when they pass. Indexes 0 and 2 are
        // the left and right margins and must be equal; indexes 1 and 3 are top and bottom.
        if (protectEdgeSize == null || protectEdgeSize.length != 4) {
            VisionLog.error(TAG, "protectEdgeSize is null or protectEdgeSize.length != 4");
            return true;
        }
        if (protectEdgeSize[0] != protectEdgeSize[2]) {
            VisionLog.error(TAG, "protectEdgeSize left != right");
            return true;
        }
        // Left and right together may take at most half the width, so for a 1000-pixel-wide bitmap
        // 250 each passes and 251 each fails. The same half rule applies to top plus bottom
        // against the height, and top need not equal bottom.
        if (protectEdgeSize[0] + protectEdgeSize[2] > orgBitMap.getWidth() * 0.5) {
            VisionLog.error(TAG, "protectEdgeSize left + right length > bitmap width * 0.5");
            return true;
        }
        if (protectEdgeSize[1] + protectEdgeSize[3] > orgBitMap.getHeight() * 0.5) {
            VisionLog.error(TAG, "protectEdgeSize top + bottom length > bitmap height * 0.5");
            return true;
        }
        return false;
    }

    /**
     * 将输入图吧resize匹配到4K画质
     *
     * @param bitmap 待处理bitmap
     * @return 处理后的bitmap
     */
    public static Bitmap resizeToStandardSize(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            VisionLog.error(TAG, "resizeToStandardSize input param bitmap is null or isRecycled!");
            return null;
        }
        int orgWidth = bitmap.getWidth();
        int orgHeight = bitmap.getHeight();
        if (orgWidth == 0 || orgHeight == 0) {
            VisionLog.error(TAG, "orgWidth or orgHeight is 0!");
            return null;
        }
        // Only images wider than 4096 or taller than 3072 are shrunk; smaller ones are returned as
        // the same instance.
        if (orgWidth > STANDARD_WIDTH || orgHeight > STANDARD_HEIGHT) {
            float scaleRatio = (float) orgWidth / (float) orgHeight;
            VisionLog.info(TAG, "input bitmap scale ratio:" + scaleRatio);
            int targetWidth;
            int targetHeight;

            // 以4:3画幅为分界线，超过用Width，不超过用Height
            if (scaleRatio >= ((float) STANDARD_WIDTH / (float) STANDARD_HEIGHT)) {
                targetWidth = STANDARD_WIDTH;
                targetHeight = (int) ((float) STANDARD_WIDTH / scaleRatio);
            } else {
                targetHeight = STANDARD_HEIGHT;
                targetWidth = (int) ((float) STANDARD_HEIGHT * scaleRatio);
            }
            VisionLog.debug(TAG, "orgWidth:" + orgWidth + ","
                + "orgHeight:" + orgHeight + ","
                + "targetWidth:" + targetWidth + ","
                + "targetHeight:" + targetHeight);
            return BitmapUtils.resizeBitmap(bitmap, targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        } else {
            VisionLog.debug(TAG, "bitmap size is:" + orgWidth + " " + orgHeight + "; unnecessary resize");
            return bitmap;
        }
    }
}
