/*
 * Static helpers that convert images between Bitmap, JPEG bytes, Base64 text, packed ARGB int
 * arrays and NV21 byte layouts, and that scale, rotate and validate them. Scaling goes through the
 * Android Bitmap API, or in resizeByOpencv through a native method whose library is loaded once by
 * the static initializer. The shared isLoadJni flag records whether that load worked, and
 * resizeByOpencv checks it before the native call. The YUV conversions are plain Java loops:
 * decodeNv21ToBitmap builds ARGB pixels from NV21, and bitmapToNv21 reads pixels and passes them
 * to argbToNv21. Both resize paths first run a bitmap with the wrong config through
 * transToArgbConfig.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;
import android.os.SystemClock;
import android.util.Base64;

import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.Optional;

/**
 * 位图工具类
 *
 */
public class BitmapUtils {
    private static final int YUV_TOTAL_DIGIT = 128;

    /**
     * Scale applied to luma in decodeNv21ToBitmap after the offset of 16 is removed.
     */
    private static final float YUV_DISPLACEMENT_FACTOR = 1.164f;

    private static final float YUV_RED_FACTOR = 1.596f;

    private static final float YUV_GREEN_FACTOR = 0.813f;

    private static final float YUV_BLACK_FACTOR = 2.018f;

    private static final float YUV_GREEN_DECREASE_FACTOR = 0.391f;

    /**
     * Opaque alpha byte that is OR-ed into every packed pixel built in this class.
     */
    private static final int RGBA_TRANSFER_MEDIUM = 0xFF000000;

    /**
     * Mask that turns a signed Java byte into its unsigned 0..255 value.
     */
    private static final int YUV_TRANSFER_MEDIUM = 0xFF;

    private static final int TIMES_BIT_TO_BYTE = 8;

    /**
     * In computeSampleSize, sizes up to this value round to a power of two, and larger ones round
     * up to a multiple of it.
     */
    private static final int COMPUTE_SAMPLE_SIZE = 8;

    private static final int DEFAULTINSAMPLESIZE = 1;

    private static final int NEXT_POWER_2 = 2;

    private static final int NEXT_POWER_4 = 4;

    private static final int NEXT_POWER_8 = 8;

    private static final int NEXT_POWER_16 = 16;

    private static final int NEXT_POWER_MAX = 30;

    private static final int INT_THREE = 3;

    private static final int INT_TWO = 2;

    private static final int BUFFER_OFFSET = 2;

    private static final int HALF_INT_DIGIT = 8;

    private static final int INT_DIGIT = 16;

    private static final int INT_DIGIT_24 = 24;

    private static final int LONG_INT_DIGIT = 0XFF;

    private static final int INT_ZERO = 0;

    private static final int QUALITY_HIGH = 100;

    private static final String TAG = "BitmapUtils";

    /**
     * Written only by the static initializer. When it is false, resizeByOpencv returns null
     * without calling the native method.
     */
    private static boolean isLoadJni;

    static {
        VisionLog.info(TAG, "resize static");
        try {
            // UnsatisfiedLinkError is caught so that class initialization still succeeds and the
            // pure-Java helpers stay usable without the native library.
            System.loadLibrary("OpencvResize_Android");
            VisionLog.info(TAG, "load jni successfully");
            isLoadJni = true;
        } catch (UnsatisfiedLinkError e) {
            isLoadJni = false;
            VisionLog.error(TAG, "WARNING: could not load library OpencvResize_Android! url: " + e.getMessage());
        }
    }

    private BitmapUtils() {
    }

    /**
     * Falls back to ARGB_8888 when the bitmap reports a null config.
     */
    private static Bitmap.Config getConfig(Bitmap bitmap) {
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        return bitmapConfig;
    }

    /**
     * 将bitmap转换为base64格式
     *
     * @param image bitmap
     * @return base64
     */
    public static String encodeImage(Bitmap image) {
        // A null bitmap gives null, but an IOException leaves the empty string set below, so
        // callers see two different failure values.
        if (image == null) {
            return null;
        }
        String imageEncoded = "";
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            image.compress(Bitmap.CompressFormat.JPEG, QUALITY_HIGH, baos);
            byte[] b = baos.toByteArray();
            // NO_WRAP keeps the Base64 output on a single line with no line breaks.
            imageEncoded = Base64.encodeToString(b, Base64.NO_WRAP);
        } catch (IOException e) {
            VisionLog.error(TAG, "failed to encode image!!");
        }
        return imageEncoded;
    }

    /**
     * 将bitmap转换为byte[]
     *
     * @param image bitmap
     * @return byte[]
     */
    public static Optional<byte[]> encodeImageToByte(Bitmap image) {
        if (Objects.nonNull(image)) {
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                image.compress(Bitmap.CompressFormat.JPEG, QUALITY_HIGH, outputStream);
                byte[] data = outputStream.toByteArray();
                return Optional.ofNullable(data);
            } catch (IOException e) {
                VisionLog.info(TAG, "encode image to byte ioexception");
            }
        }
        // Empty when the bitmap is null or when closing the stream throws.
        return Optional.empty();
    }

    /**
     * 压缩图片
     *
     * @param inputBitmap  压缩前图片
     * @param compressSize 压缩后的size
     * @return 压缩后的图片
     */
    public static Bitmap resizeBitmap(Bitmap inputBitmap, int compressSize) {
        if (inputBitmap == null) {
            VisionLog.error(TAG, "bitmap is null");
            return null;
        }
        Matrix matrix = new Matrix();
        int byteCount = inputBitmap.getByteCount();
        if (byteCount <= 0) {
            VisionLog.error(TAG, "bitmap is empty");
            return null;
        }
        // Byte count grows with area, so the square root of the byte ratio gives the per-side
        // factor. Example: a 1000x1000 ARGB_8888 image has 4,000,000 bytes; a compressSize of
        // 1,000,000 gives a ratio of 0.25, a scale of 0.5 and a 500x500 result. A compressSize
        // above byteCount gives a scale above 1, which enlarges the image.
        float ratio = (float) compressSize / byteCount;
        float scale = (float) Math.sqrt(ratio);
        VisionLog.info(TAG, "compressSize=" + scale);
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(), matrix, true);
    }

    /**
     * 调整图片尺寸
     *
     * @param inputBitmap  输入图片
     * @param targetWidth  目标宽度
     * @param targetHeight 目标高度
     * @param config
     * @return 目标大小图片信息
     */
    public static Bitmap resizeBitmap(Bitmap inputBitmap, int targetWidth, int targetHeight, Bitmap.Config config) {
        if (inputBitmap == null) {
            VisionLog.error(TAG, "inputBitmap is null");
            return null;
        }

        VisionLog.debug(TAG, "resizeBitmap started");
        long begin = System.currentTimeMillis();
        Bitmap resized;
        // With a matching config the input is scaled directly and never recycled.
        if (inputBitmap.getConfig() == config) {
            resized = Bitmap.createScaledBitmap(inputBitmap, targetWidth, targetHeight, true);
        } else {
            Bitmap argbBitmap = transToArgbConfig(inputBitmap, config);
            resized = Bitmap.createScaledBitmap(argbBitmap, targetWidth, targetHeight, true);
            // This branch runs only when the configs differ, so transToArgbConfig has returned a
            // fresh copy and not the caller's bitmap. Recycling that copy frees the intermediate
            // without touching the input.
            argbBitmap.recycle();
        }
        long end = System.currentTimeMillis();
        long elapsed = end - begin;
        VisionLog.debug(TAG, "resizeBitmap stopped, cost " + elapsed + " ms.");
        return resized;
    }

    /**
     * 获取缩放百分比
     *
     * @param width       图片的宽度
     * @param height      图片的高度
     * @param maxSideSize 限制的像素大小
     * @return 缩放百分比
     */
    public static float getScaleBySideLength(int width, int height, int maxSideSize) {
        // The smaller ratio makes the longer side fit. Example: 4000x3000 with maxSideSize 1000
        // gives min(0.25, 0.333) = 0.25.
        return Math.min(maxSideSize / (float) width, maxSideSize / (float) height);
    }

    /**
     * 获取缩放系数
     *
     * @param scale 缩放百分比
     * @return 缩放系数
     */
    public static int computeSampleSize(float scale) {
        // A non-positive scale has no meaningful reciprocal, so no subsampling is used.
        if (scale <= 0) {
            return 1;
        }
        // Examples: scale 0.3 gives ceil(3.33) = 4 and then 4; scale 0.2 gives 5, which rounds up
        // to 8; scale 0.1 gives 10, which is over 8, so (10 + 7) / 8 * 8 = 16.
        int roundedSize = Math.max((int) Math.ceil(1 / scale), 1);
        return roundedSize <= COMPUTE_SAMPLE_SIZE
                ? nextPowerOf2(roundedSize)
                : (roundedSize + 7) / 8 * 8;
    }

    /**
     * byte[]转换为int[]
     *
     * @param inputBitmap 无头像图像原图
     * @param maskByte    输出Mask蒙版图像信息
     * @return 抠图后图片信息
     */
    public static int[] byteArrToIntArr(Bitmap inputBitmap, byte[] maskByte) {
        if (inputBitmap == null) {
            VisionLog.error(TAG, "inputBitmap is null");
            return null;
        }
        // The mask needs exactly one byte per pixel, in row-major order.
        if (maskByte.length != inputBitmap.getWidth() * inputBitmap.getHeight()) {
            VisionLog.error(TAG, "maskByte is illegal");
            return null;
        }

        int[] pixels = new int[inputBitmap.getWidth() * inputBitmap.getHeight()];
        for (int k = 0; k < pixels.length; k++) {
            // Each mask byte becomes an opaque gray pixel with R = G = B = that byte. For example,
            // 0x80 becomes 0xFF808080.
            pixels[k]
                    = RGBA_TRANSFER_MEDIUM
                    | ((maskByte[k] & YUV_TRANSFER_MEDIUM) << INT_DIGIT)
                    | ((maskByte[k] & YUV_TRANSFER_MEDIUM) << HALF_INT_DIGIT)
                    | (maskByte[k] & YUV_TRANSFER_MEDIUM);
        }
        return pixels;
    }

    /**
     * nv21Data转Bitmap
     *
     * @param nv21Data Nv21的byte数组
     * @param width    bitmap的输出宽度
     * @param height   bitmap的输出高度
     * @return 转化后的Bitmap
     */
    public static Bitmap decodeNv21ToBitmap(byte[] nv21Data, int width, int height) {
        // In NV21, the first width*height bytes are luma, followed by interleaved V,U pairs at
        // half resolution in each direction. The array must therefore hold at least
        // width*height*3/2 bytes.
        final int nv21Length = width * height;
        int[] out = new int[nv21Length];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int y = 0xff & nv21Data[j + width * i];
                // i >> 1 selects the chroma row, and j & ~1 rounds the column down to even, so
                // each 2x2 block shares one pair with V first and U second. Example: i = 3, j = 5
                // reads V at nv21Length + width + 4 and U one byte later.
                int v = 0xff & nv21Data[nv21Length + width * (i >> 1) + (j & ~0x1) + 0];
                int u = 0xff & nv21Data[nv21Length + width * (i >> 1) + (j & ~0x1) + 1];
                // Luma below 16 is clamped to 16 before scaling, so those values map to zero
                // brightness.
                float luma = (Math.max(y, 16) - 16) * YUV_DISPLACEMENT_FACTOR;
                int r = Math.round(luma + YUV_RED_FACTOR * (v - 128));
                int g = Math.round(luma - YUV_GREEN_FACTOR * (v - 128) - (YUV_GREEN_DECREASE_FACTOR * (u - 128)));
                int b = Math.round(luma + (YUV_BLACK_FACTOR * (u - 128)));

                // Chroma offsets can push channels outside 0..255, so each is clamped before
                // packing.
                r = r < 0 ? 0 : Math.min(r, 255);
                g = g < 0 ? 0 : Math.min(g, 255);
                b = b < 0 ? 0 : Math.min(b, 255);

                out[width * i + j]
                        = RGBA_TRANSFER_MEDIUM
                        | (r << INT_DIGIT)
                        | (g << HALF_INT_DIGIT) | (b);
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(out, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 将image中的YUV格式数据转换byte数组
     *
     * @param image Image对象，包含摄像头捕获到的图像数据，一般为YUV格式
     * @return 转换成功的结果
     */
    public static ByteArray getDataFromImage(Image image, boolean isYVU) {
        // Only the crop rectangle is copied, not the full image buffer.
        Rect crop = image.getCropRect();
        int format = image.getFormat();
        int width = crop.width();
        int height = crop.height();
        Image.Plane[] planes = image.getPlanes();
        // Sized as crop area times bits per pixel over 8. YUV_420_888 reports 12 bits, so a
        // 640x480 crop gets 460,800 bytes: luma first, then interleaved chroma.
        ByteArray dataArray = ByteArray.obtainByteArray(width * height *
                ImageFormat.getBitsPerPixel(format) / TIMES_BIT_TO_BYTE);
        // Sized to plane 0's row stride, which is large enough for a strided chroma row read in
        // the else branch.
        byte[] rowData = new byte[planes[0].getRowStride()];
        int channelOffset = 0;
        int v = 0;
        int u = 0;
        for (int i = 0; i < planes.length; i++) {
            ByteBuffer buffer = planes[i].getBuffer();
            int rowStride = planes[i].getRowStride();
            int pixelStride = planes[i].getPixelStride();
            // Planes after the first are subsampled by two in each direction, so their width,
            // height and crop origin are halved.
            int shift = (i == 0) ? 0 : 1;
            int w = crop.width() >> shift;
            int h = crop.height() >> shift;
            ((Buffer) buffer).position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
            for (int row = 0; row < h; row++) {
                // For a 12-bit format this integer division gives 1 byte per sample.
                int length = ImageFormat.getBitsPerPixel(format) / TIMES_BIT_TO_BYTE;
                // Packed samples (typically the luma plane) are copied one row at a time in bulk.
                // After each copy, u and v point just past the copied data, and isYVU decides
                // which of them takes the first byte of every chroma pair.
                if (pixelStride == length) {
                    length *= w;
                    buffer.get(dataArray.getData(), channelOffset, length);
                    channelOffset += length;

                    u = isYVU ? channelOffset + 1 : channelOffset;
                    v = isYVU ? channelOffset : channelOffset + 1;
                } else {
                    // Reads from the first sample to the last sample of the row, not the whole
                    // stride, then keeps every pixelStride-th byte.
                    length = (w - 1) * pixelStride + length;
                    buffer.get(rowData, 0, length);
                    // Plane 1 is U and plane 2 is V. Each one writes to every second byte, so the
                    // two planes interleave into a single chroma area.
                    if (i == 1) {
                        for (int col = 0; col < w; col++) {
                            dataArray.getData()[u] = rowData[col * pixelStride];
                            u += 2;
                        }
                    }
                    if (i == 2) {
                        for (int col = 0; col < w; col++) {
                            dataArray.getData()[v] = rowData[col * pixelStride];
                            v += 2;
                        }
                    }
                }
                // Skips row padding to reach the start of the next row. This is not done after the
                // last row, because the buffer may end before a full stride.
                if (row < h - 1) {
                    ((Buffer) buffer).position(buffer.position() + rowStride - length);
                }
            }
        }
        return dataArray;
    }

    public static boolean checkImageValid(Bitmap image) {
        return image != null && image.isRecycled() != true;
    }

    public static boolean checkImageValid(VisionImage image) {
        return image != null && image.getBitmap() != null && image.getBitmap().isRecycled() != true;
    }

    public static boolean checkImageByteArrayValid(VisionImage image) {
        return image != null && image.getByteArray() != null && image.getByteArray().length > 0;
    }

    /**
     * 检查图片
     */
    public static boolean checkImageAllValid(VisionImage image) {
        if (image == null) {
            VisionLog.error(TAG, "input image is null");
            return false;
        }
        // When a byte array is present it takes precedence: only the metadata dimensions are
        // checked, and the bitmap is ignored.
        if (image.getByteArray() != null && image.getByteArray().length > 0) {
            return image.getMetadata() != null && image.getMetadata().getWidth() > 0
                    && image.getMetadata().getHeight() > 0;
        }
        if (image.getBitmap() == null || image.getBitmap().isRecycled()) {
            VisionLog.error(TAG, "input image is illegal!");
            return false;
        }
        return true;
    }

    /**
     * 将bitmap转向
     *
     * @param bitmap        图片bitmap
     * @param rotateDegrees 转向角度
     * @return 转向后bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegrees, int width, int height) {
        // Zero degrees returns the same instance, not a copy.
        if (rotateDegrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegrees);
        // width and height pick the source region from (0,0), and the output size follows the
        // rotation. For example, 90 degrees on a 640x480 region gives 480x640. Filtering is off.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * 格式转换
     *
     * @param inputBitmap Bitmap 输入图片
     * @param config
     * @return Bitmap 格式转换后的bitmap
     */
    public static Bitmap transToArgbConfig(Bitmap inputBitmap, Bitmap.Config config) {
        Bitmap transferBitmap = inputBitmap;
        // When the config already matches, the input itself is returned, so callers must not
        // assume they own a separate copy.
        if (inputBitmap.getConfig() != config) {
            transferBitmap = inputBitmap.copy(config, true);
        }
        return transferBitmap;
    }

    /**
     * 将给定的bitmap按照输入的width和height裁剪成nv21格式的图片；其中，width和height不能大于bitmap；
     *
     * @param bitmap 待裁剪的bitmap图片
     * @param width  目标nv21图片宽
     * @param height 目标nv21图片高
     * @return 转换成功的byte[]
     */
    public static byte[] bitmapToNv21(Bitmap bitmap, int width, int height) {
        // The bitmap is cropped from its top-left corner, so the requested size must fit inside
        // it, or null is returned.
        if (Objects.isNull(bitmap) || bitmap.getWidth() < width || bitmap.getHeight() < height) {
            return null;
        }
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        return argbToNv21(argb, width, height);
    }

    /**
     * argb转nv21
     *
     * @param argb   图片的argb值
     * @param width  nv21图片的宽度
     * @param height nv21图片的高度
     * @return 转换后的图片的nv21值
     */
    private static byte[] argbToNv21(int[] argb, int width, int height) {
        if (argb == null) {
            return new byte[0];
        }
        // The output holds a full luma plane plus half as many chroma bytes. Example: 4x2 gives 8
        // luma bytes and 4 chroma bytes, 12 in all.
        int frameSize = width * height;
        int length = frameSize * INT_THREE / INT_TWO;
        int yIndex = 0;
        int uvIndex = frameSize;
        int r;
        int g;
        int b;
        int y;
        int u;
        int v;
        int index = 0;
        byte[] nv21 = new byte[length];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                r = (argb[index] & 0xff0000) >> INT_DIGIT;
                g = (argb[index] & 0xff00) >> HALF_INT_DIGIT;
                b = (argb[index] & 0xff);
                // Fixed-point RGB to YUV: the coefficients are scaled by 256, and adding 128
                // rounds before the shift. Example: white (255,255,255) gives y = (56100 + 128) >>
                // 8 = 219, then 219 + 16 = 235. The chroma sums are zero, so u = v = 128.
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                nv21[yIndex++] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));
                // Chroma is taken from one pixel per 2x2 block and written V then U, which gives
                // the NV21 order.
                if (i % INT_TWO == 0 && index % INT_TWO == 0 && uvIndex < length - INT_TWO) {
                    nv21[uvIndex++] = (byte) ((v < 0) ? 0 : ((v > 255) ? 255 : v));
                    nv21[uvIndex++] = (byte) ((u < 0) ? 0 : ((u > 255) ? 255 : u));
                }
                index++;
            }
        }
        return nv21;
    }

    public static Bitmap resizeByOpencv(Bitmap inputBitmap, int width, int height) {
        // A missing library gives null, but invalid input or a non-positive size returns the input
        // unchanged, so callers see two different fallback results.
        if (!isLoadJni) {
            VisionLog.error(TAG, "load opencv so fail");
            return null;
        }
        if (!checkImageValid(inputBitmap) || width <= 0 || height <= 0) {
            VisionLog.error(TAG, "image is null");
            return inputBitmap;
        }

        // 如果需要转换的长宽和原图一致
        if (inputBitmap.getWidth() == width && inputBitmap.getHeight() == height) {
            return inputBitmap;
        }

        // 记录开始时间，用于分析性能
        long spendTime = SystemClock.elapsedRealtime();

        // 调用加载so方法
        try {
            // 格式转换
            Bitmap imageBitmap = transToArgbConfig(inputBitmap, Bitmap.Config.ARGB_8888);

            // The native method takes height before width.
            Bitmap bitmap = opencvResize(height, width, imageBitmap);

            // 记录方法消耗的时间
            spendTime = SystemClock.elapsedRealtime() - spendTime;
            VisionLog.info(TAG, "compressBitmap: spendTime/ms:" + spendTime);

            return bitmap;
        } catch (UnsatisfiedLinkError e) {
            VisionLog.error(TAG, "opencvResize native exception is " + e);
        }
        return null;
    }

    /*
     * 判断bit是否大于指定size
     * @param inputBitmap 输入bitmap
     * @param compareSize 比较大小
     * @return true 大于size
     */
    public static boolean compareSize(Bitmap inputBitmap, int compareSize) {
        if (!checkImageValid(inputBitmap)) {
            VisionLog.error(TAG, "bitmap is null");
            return false;
        }
        // If compression throws, the size stays 0, so the result is false for any non-negative
        // compareSize. The measure is the quality-100 JPEG size, not the bitmap's memory size.
        int compressedSize = 0;
        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            inputBitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY_HIGH, os);
            byte[] data = os.toByteArray();
            compressedSize = data.length;
        } catch (IOException e) {
            VisionLog.error(TAG, "compareSize Exception:" + e.getMessage());
        }
        return compressedSize > compareSize;
    }

    /**
     * 向上取最接近的2的次幂数
     *
     * @param size 待取值数
     * @return 最接近的2的次幂数
     */
    private static int nextPowerOf2(int size) {
        // Decrementing first keeps exact powers of two unchanged. The shifts copy the highest set
        // bit into every lower bit, and adding 1 carries it up. Example: 5 becomes 4 (100b), then
        // 111b, then 8. 4 becomes 3, then 011b, then 4.
        size--;
        size |= size >> NEXT_POWER_16;
        size |= size >> NEXT_POWER_8;
        size |= size >> NEXT_POWER_4;
        size |= size >> NEXT_POWER_2;
        size |= size >> 1;
        return size + 1;
    }

    /**
     * Implemented in the library loaded by the static initializer. It is only called after
     * isLoadJni is confirmed and the input is ARGB_8888.
     */
    private static native Bitmap opencvResize(int outHeight, int outWidth, Bitmap inputBitmap);
}
