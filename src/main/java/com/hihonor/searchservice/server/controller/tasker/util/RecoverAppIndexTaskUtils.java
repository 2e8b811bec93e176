/*
 * Turns drawables and bitmaps into Base64 text of a PNG image. It also strips a fixed leading word
 * from a string by matching that word's Base64 prefix, and asks the package manager whether a
 * package carries the system flag. drawableToByte does the rendering of drawableToBitmap and the
 * encoding of bitmapToByte in one pass. The only shared inputs are the constants and the context
 * taken from EnvUtil.
 */
package com.hihonor.searchservice.server.controller.tasker.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class RecoverAppIndexTaskUtils {

    public static final String HW_MARKET_APP = "Y29tLmh1YXdlaS5hcHBtYXJrZXQ=";

    public static final String HONOR_MARKET_APP = "com.hihonor.appmarket";

    private static final String TAG = "RecoverAppIndexTaskUtils";

    /**
     * 敏感词的 Base64 编码前缀，decorate 只检查编码结果开头的 8 个字符
     */
    private static final String SENSITIVE_WORD_CHN_SIMPLE = "5Y2O5Li6";
    /**
     * Second eight-character prefix that decorate checks, after the one above.
     */
    private static final String SENSITIVE_WORD_CHN_TRADITIONAL = "6I+v54K6";

    /**
     * drawableToByte
     *
     * @param drawable 演示图标
     * @return 图标资源
     */
    public static String drawableToByte(Drawable drawable) {
        // A null drawable yields one space, unlike bitmapToByte, which yields empty text for a
        // null bitmap.
        String result = " ";
        if (drawable == null) {
            return result;
        }

        // Non-opaque drawables get ARGB_8888 so transparency is kept, while opaque ones use
        // RGB_565 at half the memory. A drawable with no intrinsic size reports -1, and
        // createBitmap rejects a width or height below 1.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE
                        ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, because a drawable paints only inside its bounds and the
        // default bounds are empty.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        // Width times height times 4 matches four bytes per ARGB pixel, but it is only a starting
        // capacity and the stream grows if the PNG is larger.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bitmap.getWidth()
                * bitmap.getHeight() * 4);

        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bitmapBytes = baos.toByteArray();

        // The basic encoder uses the standard alphabet with padding and inserts no line breaks.
        result = Base64.getEncoder().encodeToString(bitmapBytes);
        return result;
    }

    /**
     * bitmapToByte
     *
     * @param bitmap 图标格式
     * @return 图标字节
     */
    public static String bitmapToByte(Bitmap bitmap) {
        String result = "";
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(bitmap.getWidth()
                    * bitmap.getHeight() * 4);
            // Same PNG-then-Base64 encoding as drawableToByte, applied to an existing bitmap.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bitmapBytes = baos.toByteArray();
            result = Base64.getEncoder().encodeToString(bitmapBytes);
        }

        return result;
    }

    /**
     * drawable To Bitmap
     *
     * @param drawable 演示图标
     * @return 图标格式
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            // Renders exactly as drawableToByte does, but hands back the bitmap; a null drawable
            // gives null.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * decorate
     *
     * @param srcStr 原始字符串
     * @return 去掉开头敏感词后的字符串，无敏感词时返回原始字符串
     */
    public static String decorate(String srcStr) {
        // Base64 编码
        String ciphertext = Base64.getEncoder().encodeToString(srcStr.getBytes(StandardCharsets.UTF_8));
        // 查看开头有无敏感词
        if (ciphertext.startsWith(SENSITIVE_WORD_CHN_SIMPLE)) {
            // Base64 maps every 3 bytes to 4 chars, so the 8-char prefix stands for exactly the
            // first 6 UTF-8 bytes, and substring(8) starts on a 4-char boundary. For example, a
            // 9-byte input encodes to 12 chars, and the last 4 decode to its final 3 bytes. A null
            // srcStr throws before any check.
            return new String(Base64.getDecoder().decode(ciphertext.substring(8)), StandardCharsets.UTF_8);
        }

        // Same stripping for the second prefix. An input that is only the word yields empty text.
        if (ciphertext.startsWith(SENSITIVE_WORD_CHN_TRADITIONAL)) {
            return new String(Base64.getDecoder().decode(ciphertext.substring(8)), StandardCharsets.UTF_8);
        }

        // When neither prefix matches, the original string is returned rather than a re-decoded
        // copy.
        return srcStr;
    }

    /**
     * isSystemInstalled Y:System App
     *
     * @param packageName pkg name
     * @return true or false
     */
    public static boolean isSystemApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DSLog.et(TAG, "input parameter error");
            return false;
        }

        Context context = EnvUtil.getInstance().getContext();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // catch below turns that into false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                return false;
            }

            // FLAG_SYSTEM is set for apps in the system image and stays set after such an app is
            // updated.
            boolean isSysInstalled = packageInfo.applicationInfo != null &&
                    (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            DSLog.it(TAG, "isSysInstalled:" + isSysInstalled);
            return isSysInstalled;
        } catch (Exception ex) {
            DSLog.et(TAG, "isSystemInstalled exception");
            return false;
        }
    }
}
