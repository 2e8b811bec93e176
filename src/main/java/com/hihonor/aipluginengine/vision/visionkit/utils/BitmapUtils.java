/*
 * Static helpers that move OCR images between formats and sizes: JPEG plus Base64 encoding,
 * several kinds of resizing, sample-size rounding, gray mask expansion, NV21 to ARGB decoding, and
 * copying camera Image planes into a pooled ByteArray. resizeBitmapByMinSide chooses the target
 * size and delegates the scaling to the two-size resizeBitmap. computeSampleSize uses nextPowerOf2
 * for small factors. getDataFromImage takes its output from ByteArray.obtainByteArray, so the
 * caller owns the result and may return it with recycle. Each public method that takes a Bitmap
 * returns null when it is null.
 */
package com.hihonor.aipluginengine.vision.visionkit.utils;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;
import android.util.Base64;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * OCR bitmap 工具类
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * 图像质量压缩率
     */
    private static final int QUALITY_HIGH = 100;

    /**
     * 二进制转整数进位
     */
    private static final int HALF_INT_DIGIT = 8;

    /**
     * 整型位数
     */
    private static final int INT_DIGIT = 16;

    /**
     * 32位图像二进制计算中间数字
     */
    private static final int INT_DIGIT_24 = 24;

    /**
     * 二进制转uint
     */
    private static final int LONG_INT_DIGIT = 255;

    /**
     * yuv数字128
     */
    private static final int YUV_TOTAL_DIGIT = 128;

    /**
     * yuv转rgb的算法因子
     */
    private static final float YUV_BLACK_FACTOR = 2.018F;

    /**
     * yuv转rgb的算法因子
     */
    private static final float YUV_DISPLACEMENT_FACTOR = 1.164F;

    /**
     * yuv转rgb的算法因子
     */
    private static final float YUV_GREEN_FACTOR = 0.813F;

    /**
     * yuv转rgb的算法因子
     */
    private static final float YUV_GREEN_DECREASE_FACTOR = 0.391F;

    /**
     * yuv转rgb的算法因子
     */
    private static final float YUV_RED_FACTOR = 1.596F;

    /**
     * 传输中间数字
     */
    private static final int RGBA_TRANSFER_MEDIUM = 0xff000000;

    /**
     * 传输中间数字
     */
    private static final int YUV_TRANSFER_MEDIUM = 255;

    /**
     * nextPowerOf2 正常输入的上限为2的该值次幂
     */
    private static final int NEXT_POWER_MAX = 30;

    /**
     * 采样率为2的n次幂的次数
     */
    private static final int NEXT_POWER_2 = 2;

    /**
     * 采样率为2的n次幂的次数
     */
    private static final int NEXT_POWER_4 = 4;

    /**
     * 采样率为2的n次幂的次数
     */
    private static final int NEXT_POWER_16 = 16;

    /**
     * 采样率为2的n次幂的次数
     */
    private static final int NEXT_POWER_8 = 8;

    /**
     * 采样率分界值（不大于该值取2的幂，大于该值取该值的倍数）
     */
    private static final int COMPUTE_SAMPLE_SIZE = 8;

    /**
     * 缓冲区偏移
     */
    private static final int BUFFER_OFFSET = 2;

    /**
     * 默认采样率
     */
    private static final int DEFAULTINSAMPLESIZE = 1;

    /**
     * 每字节的位数
     */
    private static final int TIMES_BIT_TO_BYTE = 8;

    /**
     * 通过私有化构造函数来防止实例化工具类
     */
    private BitmapUtils() {
    }

    /**
     * Bitmap.getConfig can return null for pixel formats without a public Config, so ARGB_8888 is
     * the fallback.
     */
    private static Bitmap.Config getConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }

    /**
     * 编码成一个字符串
     *
     * @param image 编码图像
     * @return 编码后的字符串
     */
    public static String encodeImage(Bitmap image) {
        // img starts empty, so if the stream throws the method returns an empty string, while a
        // null image returns null.
        String img = "";
        if (image == null) {
            return null;
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            image.compress(Bitmap.CompressFormat.JPEG, QUALITY_HIGH, out);
            byte[] imageByte = out.toByteArray();
            img = Base64.encodeToString(imageByte, Base64.NO_WRAP);
        } catch (IOException e) {
            RunLog.e(TAG, "failed to encode image!!");
        }
        return img;
    }

    /**
     * 压缩图片至指定大小
     *
     * @param bitmapIn   需要压缩的图片
     * @param sizeToComp 需要压缩到的大小
     * @return 压缩后的图片
     */
    public static Bitmap resizeBitmap(Bitmap bitmapIn, int sizeToComp) {
        if (bitmapIn == null) {
            RunLog.e(TAG, "bitmap is null");
            return null;
        }
        Matrix matrix = new Matrix();
        int byteCount = bitmapIn.getByteCount();
        if (byteCount <= 0) {
            RunLog.e(TAG, "bitmap is empty");
            return null;
        }
        // Byte count grows with area, so scaling both sides by the square root of the ratio scales
        // the bytes by the ratio itself. A 1000x1000 ARGB_8888 bitmap has 4,000,000 bytes, and
        // sizeToComp 1,000,000 gives sqrt(0.25) = 0.5, so the result is 500x500, about 1,000,000
        // bytes. A target above the current size gives a factor over 1 and enlarges.
        float scaleFactor = (float) Math.sqrt((float) sizeToComp / byteCount);
        RunLog.i(TAG, "compressSize=" + scaleFactor);
        matrix.postScale(scaleFactor, scaleFactor);
        return Bitmap.createBitmap(
            bitmapIn, 0, 0, bitmapIn.getWidth(),
            bitmapIn.getHeight(), matrix, true);
    }

    /**
     * 压缩BITMAP针对识别引擎的协议要求，如果不能达到要求，则需要进行长宽的分开压缩比例
     *
     * @param bitmapIn     需要压缩缩放的bitmap
     * @param bitmapWidth  需要压缩到的目标宽度
     * @param bitmapHeight 需要压缩到的目标高度
     * @return 压缩后重大小符合的bitmap数据
     */
    public static Bitmap resizeBitmap(Bitmap bitmapIn,
        int bitmapWidth, int bitmapHeight) {
        if (bitmapIn == null) {
            RunLog.e(TAG, "inputBitmap is null");
            return null;
        }
        RunLog.i(TAG, "resizeBitmap started");
        long start = System.currentTimeMillis();
        Bitmap bitmap;
        // Other configs are first copied to ARGB_8888, and that temporary copy is recycled once
        // scaled. Scaling here is filtered.
        if (bitmapIn.getConfig() == Bitmap.Config.ARGB_8888) {
            bitmap = Bitmap.createScaledBitmap(bitmapIn, bitmapWidth, bitmapHeight, true);
        } else {
            Bitmap bmpTmp = bitmapIn.copy(Bitmap.Config.ARGB_8888, true);
            bitmap = Bitmap.createScaledBitmap(bmpTmp, bitmapWidth, bitmapHeight, true);
            bmpTmp.recycle();
        }
        long finish = System.currentTimeMillis();
        RunLog.i(TAG, "resizeBitmap stopped, cost " + (finish - start) + " ms.");
        return bitmap;
    }

    /**
     * 当输入bitmap的宽或高超过给定上限时按比例缩小，
     * 未超过时不缩放，仅将宽高修正为偶数。
     *
     * @param inputBitmap   原始输入bitmap
     * @param maxLongSize   宽度上限
     * @param maxShortSize 高度上限
     * @return 判别后的bitmap
     */
    public static Bitmap resizeBitmapByMinSide(Bitmap inputBitmap, int maxLongSize, int maxShortSize) {
        if (inputBitmap == null) {
            RunLog.e(TAG, "input bitmap is null");
            return null;
        }
        int intputBitmapWidth = inputBitmap.getWidth();
        int inputBitmapHeight = inputBitmap.getHeight();
        if (intputBitmapWidth <= 0 || inputBitmapHeight <= 0) {
            RunLog.e(TAG, "bitmap input illegal");
            return null;
        }
        // maxLongSize limits width and maxShortSize limits height. If either is exceeded, the
        // smaller ratio is applied to both sides, so the image fits both limits and keeps its
        // aspect.
        if (intputBitmapWidth > maxLongSize || inputBitmapHeight > maxShortSize) {
            float xScaleRatio = (float) maxLongSize / intputBitmapWidth;
            float yScaleRatio = (float) maxShortSize / inputBitmapHeight;
            // Width is the tighter limit. For 1280x720 with limits 640 and 480, x is 0.5 and y is
            // 0.667, so the height becomes 720 x 0.5 = 360 and the output is 640x360.
            if (xScaleRatio < yScaleRatio) {
                RunLog.d(TAG, "scale width < scale height, resize width is 640");
                int outputImgHeight = Float.valueOf(inputBitmapHeight * xScaleRatio).intValue();
                if (outputImgHeight % 2 != 0) {
                    outputImgHeight = outputImgHeight - 1;
                }
                // A very wide, flat image can scale to height 0, or to 1, which is lowered to 0;
                // either is rejected.
                if (outputImgHeight <= 0) {
                    RunLog.e(TAG, "scale height < 0, may error");
                    return null;
                }
                return resizeBitmap(inputBitmap, maxLongSize, outputImgHeight);
            } else {
                // Height is the tighter limit, or the two tie. For 800x1000 with limits 640 and
                // 480, x is 0.8 and y is 0.48, so the width becomes 384 and the output is 384x480.
                RunLog.d(TAG, "scale width > scale height, resize height is 480");
                int outputImgWidth = Float.valueOf(intputBitmapWidth * yScaleRatio).intValue();
                if (outputImgWidth % 2 != 0) {
                    outputImgWidth = outputImgWidth - 1;
                }
                if (outputImgWidth <= 0) {
                    RunLog.e(TAG, "scale width < 0, may error");
                    return null;
                }
                return resizeBitmap(inputBitmap, outputImgWidth, maxShortSize);
            }
        } else {
            // Within both limits nothing is scaled, but odd sides lose one pixel. 301x200 becomes
            // 300x200, and a side of 1 becomes 0 and returns null.
            RunLog.i(TAG, String.format(Locale.ENGLISH,
                "input bitmap width: [%d], height: [%d], not need resize",
                intputBitmapWidth, inputBitmapHeight));
            // 偶数判断
            int tmpBitmapWidth = intputBitmapWidth;
            int tmpBitmapHeight = inputBitmapHeight;
            if (tmpBitmapWidth % 2 != 0) {
                tmpBitmapWidth = tmpBitmapWidth - 1;
            }
            if (tmpBitmapHeight % 2 != 0) {
                tmpBitmapHeight = tmpBitmapHeight - 1;
            }
            if (tmpBitmapWidth <= 0 || tmpBitmapHeight <= 0) {
                RunLog.e(TAG, "tempWidth or tempHeight < 0, may error");
                return null;
            }

            // 如果偶数判断长宽没发生变化，就不转换bitmap，输出原图
            if (tmpBitmapWidth == intputBitmapWidth && tmpBitmapHeight == inputBitmapHeight) {
                // The input object itself is returned, not a copy, so recycling one recycles the
                // other.
                return inputBitmap;
            }

            // 长宽发生变化，就转换bitmap，输出修正后的图
            return resizeBitmap(inputBitmap, tmpBitmapWidth, tmpBitmapHeight);
        }
    }

    /**
     * 图像缩放（不做滤波），必要时先转换为指定的颜色格式
     *
     * @param bitmapIn   need scale bitmap
     * @param bitmapWidth  image width want to scale
     * @param bitmapHeight image height want to scale
     * @param config       image color format
     * @return 缩放好的图像
     */
    public static Bitmap resizeBitmap(Bitmap bitmapIn,
        int bitmapWidth, int bitmapHeight, Bitmap.Config config) {
        if (bitmapIn == null) {
            RunLog.e(TAG, "inputBitmap is null");
            return null;
        }
        RunLog.d(TAG, "resizeBitmap started");
        long start = System.currentTimeMillis();
        Bitmap bitmap;
        // The caller picks the target config, and scaling is unfiltered, so pixels are sampled
        // rather than blended.
        if (bitmapIn.getConfig() == config) {
            bitmap = Bitmap.createScaledBitmap(bitmapIn, bitmapWidth, bitmapHeight, false);
        } else {
            Bitmap bmpTmp = bitmapIn.copy(config, true);
            bitmap = Bitmap.createScaledBitmap(bmpTmp, bitmapWidth, bitmapHeight, false);
            bmpTmp.recycle();
        }
        long finish = System.currentTimeMillis();
        RunLog.d(TAG, "resizeBitmap stopped, cost " + (finish - start) + " ms.");
        return bitmap;
    }

    /**
     * 缩放系数
     *
     * @param scale 原始图片相对于缩放后图片的缩放比率
     * @return caculated scale
     */
    public static int computeSampleSize(float scale) {
        // The negated test also catches NaN, which fails every comparison, so zero, negative and
        // NaN scales all give 1.
        if (!(scale > 0)) {
            return DEFAULTINSAMPLESIZE;
        }
        int initialSize = (int) Math.ceil(1.0f / scale);
        if (initialSize < DEFAULTINSAMPLESIZE) {
            initialSize = DEFAULTINSAMPLESIZE;
        }
        int roundedSize;
        // Up to 8, the size rounds up to a power of two, and above 8 to a multiple of 8. Scale 0.2
        // gives 5 and then 8, scale 0.3 gives 4 and keeps it, and scale 0.1 gives 10 and then (10
        // + 7) / 8 x 8 = 16.
        if (initialSize <= COMPUTE_SAMPLE_SIZE) {
            roundedSize = nextPowerOf2(initialSize);
        } else {
            roundedSize = (initialSize + COMPUTE_SAMPLE_SIZE - 1) / COMPUTE_SAMPLE_SIZE * COMPUTE_SAMPLE_SIZE;
        }
        return roundedSize;
    }

    /**
     * 将字节流转换为二进制
     *
     * @param inputBitmap 输入图片
     * @param maskByte    字节缓冲区
     * @return 转换后的二进制缓冲区
     */
    public static int[] byteArrToIntArr(Bitmap inputBitmap, byte[] maskByte) {
        if (inputBitmap == null) {
            RunLog.e(TAG, "inputBitmap is null");
            return null;
        }
        // The mask must hold exactly one byte per pixel; any other length returns null.
        if (maskByte.length != inputBitmap.getWidth() * inputBitmap.getHeight()) {
            RunLog.e(TAG, "maskByte is illegal");
            return null;
        }
        int total = inputBitmap.getWidth() * inputBitmap.getHeight();
        int[] iPixel = new int[total];
        for (int iIdi = 0; iIdi < total; iIdi++) {
            // Each byte fills R, G and B with alpha 0xFF, so the pixel is gray, e.g. 0x40 becomes
            // 0xFF404040.
            iPixel[iIdi] = RGBA_TRANSFER_MEDIUM
                | ((maskByte[iIdi] & LONG_INT_DIGIT) << INT_DIGIT)
                | ((maskByte[iIdi] & LONG_INT_DIGIT) << HALF_INT_DIGIT)
                | (maskByte[iIdi] & LONG_INT_DIGIT);
        }
        return iPixel;
    }

    /**
     * Decode NV21 to Bitmap.
     *
     * @param yuv       Yuv byte array
     * @param width     Yuv data width
     * @param height Yuv data height
     * @return Bitmap
     */
    public static Bitmap decodeNv21ToBitmap(byte[] yuv, int width, int height) {
        // yuv must hold at least width*height*3/2 bytes: the full luma plane, then one
        // interleaved chroma pair per 2x2 block.
        int index = 0;
        int iuv = width * height;
        int[] rgb = new int[iuv];
        // step1: 把NV21转换成ARGB格式;
        for (int iIdj = 0; iIdj < height; iIdj++) {
            for (int iIdk = 0; iIdk < width; iIdk++) {
                int y = yuv[iIdj * width + iIdk] & LONG_INT_DIGIT;
                // After the luma plane, NV21 stores V then U for each 2x2 block, and each chroma
                // row is width bytes long. (iIdk & ~1) rounds the column down to even, so pixel
                // row 3, column 5 reads chroma row 1, offset 4: V at iuv + width + 4, and U one
                // byte later.
                int u = yuv[iuv + (iIdj >> 1) * width + (iIdk & ~1) + 1] & LONG_INT_DIGIT;
                int v = yuv[iuv + (iIdj >> 1) * width + (iIdk & ~1) + 0] & LONG_INT_DIGIT;

                // Luma below 16 is raised to 16, so the limited-range term (y - 16) never goes
                // negative.
                y = y < 16 ? 16 : y;

                // 计算R、G、B的值
                int r = Math.round(YUV_DISPLACEMENT_FACTOR * (y - 16) + YUV_RED_FACTOR * (v - YUV_TOTAL_DIGIT));
                int g = Math.round(YUV_DISPLACEMENT_FACTOR * (y - 16)
                    - YUV_GREEN_FACTOR * (v - YUV_TOTAL_DIGIT) - YUV_GREEN_DECREASE_FACTOR
                    * (u - YUV_TOTAL_DIGIT));
                int b = Math.round(YUV_DISPLACEMENT_FACTOR * (y - 16) + YUV_BLACK_FACTOR * (u - YUV_TOTAL_DIGIT));

                // The chroma terms can push a channel outside 0 to 255, so each is clamped before
                // packing.
                r = r < 0 ? 0 : (r > YUV_TRANSFER_MEDIUM ? YUV_TRANSFER_MEDIUM : r);
                g = g < 0 ? 0 : (g > YUV_TRANSFER_MEDIUM ? YUV_TRANSFER_MEDIUM : g);
                b = b < 0 ? 0 : (b > YUV_TRANSFER_MEDIUM ? YUV_TRANSFER_MEDIUM : b);
                // Adding the shifted channels equals OR-ing them because each sits in its own
                // byte, with 0xFF alpha on top.
                rgb[index++] = RGBA_TRANSFER_MEDIUM + (r << INT_DIGIT) + (g << HALF_INT_DIGIT) + b;
            }
        }
        // step2: 将得到的数据转换成bitmap
        Bitmap bmpout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmpout.setPixels(rgb, 0, width, 0, 0, width, height);
        return bmpout;
    }

    /**
     * 从 Image 里获取数据
     *
     * @param image  相机输出原始帧
     * @param isHead 为true时色度按VU交错写入（NV21），否则按UV交错写入
     * @return bytebuffer用于图像数据传输
     */
    public static ByteArray getDataFromImage(Image image, boolean isHead) {
        // 按裁剪区域逐平面拷贝，亮度平面连续写入，色度平面按像素步长交错写入
        Rect crop = image.getCropRect();
        int format = image.getFormat();
        int width = crop.width();
        int height = crop.height();
        Image.Plane[] planes = image.getPlanes();
        // For YUV_420_888, getBitsPerPixel is 12, so the size is width x height x 3 / 2. That is
        // exactly the length ByteArray pools for 1080p and 720p frames, and other sizes get a
        // fresh array.
        ByteArray data = ByteArray.obtainByteArray(width * height * ImageFormat.getBitsPerPixel(format) / 8);
        byte[] rowData = new byte[planes[0].getRowStride()];
        int channelOffset = 0;
        int uOffset = 0;
        int vOffset = 0;
        int shift = 0;
        for (int i = 0; i < planes.length; i++) {
            ByteBuffer buffer = planes[i].getBuffer();
            int rowStride = planes[i].getRowStride();
            int pixelStride = planes[i].getPixelStride();
            if (i == 0) {
                shift = 0;
            } else {
                // Chroma planes have half the width and height, so their crop offset and size are
                // shifted right by one.
                shift = 1;
            }
            int w = crop.width() >> shift;
            int h = crop.height() >> shift;
            ((Buffer) buffer).position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
            for (int row = 0; row < h; row++) {
                // With 12 bits per pixel this integer division gives 1, the byte size of one
                // sample.
                int length = ImageFormat.getBitsPerPixel(format) / HALF_INT_DIGIT;
                // Rows whose samples sit next to each other are copied straight in. After each
                // such row, the chroma write positions move to just past the bytes written so far.
                if (pixelStride == length) {
                    length *= w;
                    buffer.get(data.getData(), channelOffset, length);
                    channelOffset += length;
                    // 色度交错写入的起点紧跟在已写入的数据之后
                    uOffset = isHead ? channelOffset + 1 : channelOffset;
                    // With isHead true, V takes the even slot and U the odd one, giving NV21 VU
                    // order; otherwise the order is UV. For a 4x4 crop, luma fills bytes 0 to 15,
                    // then V goes to 16, 18, 20, 22 and U to 17, 19, 21, 23, filling all 24 bytes.
                    vOffset = isHead ? channelOffset : channelOffset + 1;
                } else {
                    // Interleaved rows are read only up to their last sample, 1 + (w - 1) x
                    // pixelStride bytes, so the padding after it is not needed.
                    length += (w - 1) * pixelStride;
                    buffer.get(rowData, 0, length);
                    if (i == 1) {
                        for (int col = 0; col < w; col++) {
                            // Every pixelStride-th byte is a sample of this plane; successive
                            // samples land two bytes apart to leave room for the other chroma
                            // channel.
                            data.getData()[uOffset] = rowData[col * pixelStride];
                            uOffset += 2;
                        }
                    }
                    if (i == 2) {
                        for (int col = 0; col < w; col++) {
                            data.getData()[vOffset] = rowData[col * pixelStride];
                            vOffset += 2;
                        }
                    }
                }
                // Skips to the next row's start, but not after the last row, where moving a full
                // stride could go past the buffer's limit and throw.
                if (row < h - 1) {
                    ((Buffer) buffer).position(buffer.position() + rowStride - length);
                }
            }
        }
        return data;
    }

    /**
     * 根据图片的长宽大小，选择适当的诸边数据倍数值
     *
     * @param width         图片或者屏幕长
     * @param height 图片或者屏幕宽
     * @param sideLen      屏幕或者图片边长，即长宽进行适配的边长
     * @return 长度条件 倍数系数
     */
    public static float getScaleBySideLength(int width, int height, int sideLen) {
        float widthMatchScale = sideLen / (float) width;
        float heightMatchScale = sideLen / (float) height;
        // The smaller ratio fits the longer side to sideLen. 4000x3000 with 1000 gives 0.25, not
        // 0.333, so the result is 1000x750. A zero side divides to Infinity and loses to the other
        // ratio.
        return widthMatchScale > heightMatchScale ? heightMatchScale : widthMatchScale;
    }

    /**
     * 计算2的幂
     *
     * @param i 输入值
     * @return 2的幂
     */
    private static int nextPowerOf2(int i) {
        // Decrementing first keeps exact powers unchanged: 8 becomes 7, then 8 again, not 16. 1
        // becomes 0 and returns 1, and 0 skips the decrement and also returns 1.
        if (i > 0 && i <= 1 << NEXT_POWER_MAX) {
            i--;
        }
        // 将最高位以下的位全部置1，再加1得到2的幂
        i |= i >> 1;
        i |= i >> NEXT_POWER_2;
        i |= i >> NEXT_POWER_4;
        i |= i >> NEXT_POWER_8;
        i |= i >> NEXT_POWER_16;
        return i + 1;
    }
}
