/*
 * Copies byte arrays and bitmap pixels into Android SharedMemory regions so they can be passed
 * between processes in a Bundle, and reads them back. Each region holds only the raw bytes and is
 * sized exactly to the data, so readers take the length from the mapping's limit. For bitmaps the
 * writer copies pixels with copyPixelsToBuffer and may store the size under origin_width and
 * origin_height. The reader needs those values and the same Bitmap.Config to rebuild the image.
 * Regions must be freed with releaseMemory, either by the AndRelease readers or by the caller.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

/**
 * SharedMemory 工具类.处理和数组的转换、存取等操作
 *
 */
public class VisionSharedMemoryUtil {
    private static final String TAG = "VisionSharedMemoryUtil";
    /**
     * 128 MiB (134,217,728 bytes) is the largest region the readers will copy into a new array.
     * Larger or empty regions read as null.
     */
    private static final int MAX_INPUT_DATA_SIZE = 128 * 1024 * 1024;

    private VisionSharedMemoryUtil() {
    }

    /**
     * bytes 数组放置到 共享内存 bundle
     * 注意：
     *  使用时机：用于需要跨进程传输的场景
     *  1. 使用完后禁止调用 {@link SharedMemory#close()}的方式释放，避免fd没关闭
     *  2. 在onDestroy中释放。释放用 {@link #releaseMemory(SharedMemory)}
     *
     * @param bunlde     跨进程传递的bundle
     * @param memoryName 共享内存数组的名称
     * @param bundleKey  bundle的key值，用于从bundle中取值
     * @param bytesData  需要存放共享内存的数据bytes
     * @return 返回创建或映射的SharedMemory对象，
     *         创建失败返回null.SharedMemory中的内存空间的读写需要调用者手动处理。调用完成后，注意及时调用releaseMemory(SharedMemory sharedMemory)进行处理。
     */
    public static SharedMemory putBytesToBundle(Bundle bunlde, String memoryName, String bundleKey,
        byte[] bytesData) {
        // Invalid arguments return null before any region exists, so there is nothing to release.
        if (bunlde == null || TextUtils.isEmpty(memoryName) || TextUtils.isEmpty(bundleKey)) {
            VisionLog.error(TAG, "putBytesToBundle failed! illegal args");
            return null;
        }
        // The returned region is also referenced from the Bundle. The caller owns it and frees it
        // with releaseMemory.
        SharedMemory sharedMemory = putBytesToSharedMemory(memoryName, bytesData);
        if (sharedMemory != null) {
            bunlde.putParcelable(bundleKey, sharedMemory);
        } else {
            VisionLog.error(TAG, "sharedMemory is invalid");
        }
        return sharedMemory;
    }

    /**
     * bytes 数组放置到 共享内存
     * 注意：
     *  使用时机：用于需要跨进程传输的场景
     *  1. 使用完后禁止调用 {@link SharedMemory#close()}的方式释放，避免fd没关闭
     *  2. 在onDestroy中释放。释放用 {@link #releaseMemory(SharedMemory)}
     *
     * @param memName   共享内存数组的名称
     * @param bytesData 字节数组
     * @return 返回创建或映射的SharedMemory对象，
     *         创建失败返回null. SharedMemory中的内存空间的读写需要调用者手动处理。调用完成后，注意及时调用releaseMemory(SharedMemory sharedMemory)进行处理。
     */
    public static SharedMemory putBytesToSharedMemory(String memName, byte[] bytesData) {
        SharedMemory mSharedMemory = null;
        // There is no length prefix here, so the region is exactly as large as the data, and the
        // name must be non-empty.
        if (bytesData == null || bytesData.length == 0 || TextUtils.isEmpty(memName)) {
            VisionLog.error(TAG, "putBytesToSharedMemory failed! illegal args");
            return null;
        }
        // 分别准备存放：数据
        int sharedMemorySize = bytesData.length;
        try {
            // 分配Ashmem内存
            mSharedMemory = SharedMemory.create(memName, sharedMemorySize);
            // 将数据写入共享的内存
            int writeToMemoPosition = writeToMemo(bytesData, mSharedMemory);
            // On success writeToMemo returns the data length, so this only trips when more was
            // written than allocated. The region is then released and null returned.
            if (sharedMemorySize < writeToMemoPosition) {
                VisionLog.error(TAG, "shareMemorySize should not less than writeToMemoPosition!");
                releaseMemory(mSharedMemory);
                return null;
            }
            VisionLog.info(TAG, "putBytesToSharedMemory done. " + sharedMemorySize);
        } catch (ErrnoException | BufferOverflowException | ReadOnlyBufferException e) {
            VisionLog.error(TAG, "putBytesToSharedMemory exception: " + e.getMessage());
        }
        return mSharedMemory;
    }

    /**
     * 图片和图片的长度放置到 共享内存 bundle,主要用于跨进程传输图片场景
     * 注意：
     *  使用时机：用于需要跨进程传输的场景
     * 1. 使用完后禁止调用 {@link SharedMemory#close()}的方式释放，避免fd没关闭
     * 2. 在onDestroy中释放。释放用 {@link #releaseMemory(SharedMemory)}
     *
     * @param bunlde     跨进程传递的bundle
     * @param bitmap     图片
     * @param memoryName 共享内存数组的名称
     * @param bundleKey  bundle的key值，用于从bundle中取值
     * @param shouldRecycleBm    是否回收Bitmap
     * @return 返回创建或映射的SharedMemory对象，
     *         创建失败返回null. SharedMemory中的内存空间的读写需要调用者手动处理。调用完成后，注意及时调用releaseMemory(SharedMemory sharedMemory)进行处理。
     */
    public static SharedMemory putBitmapAndSizeToBundle(Bundle bunlde, Bitmap bitmap, String memoryName,
        String bundleKey, boolean shouldRecycleBm) {
        // An invalid bitmap returns here without being recycled, even when shouldRecycleBm is
        // true.
        if (!BitmapUtils.checkImageValid(bitmap)) {
            VisionLog.error(TAG, "bitmap is invalid when putBitmapAndSizeToBundle");
            return null;
        }
        if (bunlde == null || TextUtils.isEmpty(memoryName) || TextUtils.isEmpty(bundleKey)) {
            VisionLog.error(TAG, "input params is invalid");
            if (shouldRecycleBm) {
                // When recycling is requested the bitmap is consumed on this failure path too. The
                // caller must not use it after any call that passes the validity check.
                recycleBitmap(bitmap);
            }
            return null;
        }
        // 保存图片大小，用于反转图片
        bunlde.putInt("origin_width", bitmap.getWidth());
        bunlde.putInt("origin_height", bitmap.getHeight());

        // When shouldRecycleBm is true, the bitmap is recycled afterwards whether or not the copy
        // succeeds.
        byte[] bitmapBytesData = convertBitmapToBytes(bitmap, shouldRecycleBm);
        if (bitmapBytesData == null || bitmapBytesData.length == 0) {
            VisionLog.error(TAG, "image bytes is null");
            return null;
        }
        return putBytesToBundle(bunlde, bundleKey, memoryName, bitmapBytesData);
    }

    /**
     * 将图片转为bytes，存入共享内存后放入bundle
     * 注意：
     *  使用时机：用于需要跨进程传输的场景
     * 1. 使用完后禁止调用 {@link SharedMemory#close()}的方式释放，避免fd没关闭
     * 2. 在onDestroy中释放。释放用 {@link #releaseMemory(SharedMemory)}
     *
     * @param resultBundle 子服务调用回调后，返回的bundle,形参，里面没有数据
     * @param bitmap       待写入bundle的图片
     * @param bundleKey    图片存入bundle的key值
     * @param shouldRecycleBm 是否立即回收Bitmap
     * @return 返回创建或映射的SharedMemory对象，
     *         创建失败返回null. SharedMemory中的内存空间的读写需要调用者手动处理。调用完成后，注意及时调用releaseMemory(SharedMemory sharedMemory)进行处理。
     */
    public static SharedMemory convertBitmapToBytesAndPutToBundle(Bundle resultBundle, Bitmap bitmap, String bundleKey,
        boolean shouldRecycleBm) {
        // These early returns leave the bitmap unrecycled; only the conversion step recycles it.
        if (resultBundle == null) {
            VisionLog.error(TAG, "resultBundle is null");
            return null;
        }
        if (!BitmapUtils.checkImageValid(bitmap)) {
            VisionLog.error(TAG, "bitmap is null when convertBitmapToBytesAndPutToBundle");
            return null;
        }
        if (TextUtils.isEmpty(bundleKey)) {
            VisionLog.error(TAG, "bundleKey is null");
            return null;
        }
        byte[] bytes = convertBitmapToBytes(bitmap, shouldRecycleBm);
        if (bytes == null || bytes.length == 0) {
            VisionLog.error(TAG, "bytes is null when convertBitmapToBytesAndPutToBundle");
            return null;
        }
        // Appending the Bundle's hash code to the key gives regions from different result Bundles
        // distinct names.
        String memName = bundleKey + resultBundle.hashCode();
        // No width or height is stored here. The getBitmapFromBundle readers return null for this
        // Bundle unless origin_width and origin_height are added separately.
        return putBytesToBundle(resultBundle, memName, bundleKey, bytes);
    }

    /**
     * 从Bundle中获取SharedMemory对象，然后转化为字节数组bytes,处理完成后自动释放SharedMemory
     *
     * @param mBundle 带着bytes的bundle对象。从里面获取SharedMemory,然后转化为bytes
     * @param key 获取bytes对应的SharedMemory的key值
     * @param config 图片格式
     * @return 返回根据从bundle取出的bytes生成的图片
     */
    public static Bitmap getBitmapFromBundleAndRelease(Bundle mBundle, String key, Bitmap.Config config) {
        if (mBundle == null || TextUtils.isEmpty(key) || config == null) {
            VisionLog.error(TAG, "input params is invalid");
            return null;
        }

        // The region is read and released before the size is checked, so it is freed even when the
        // Bundle lacks a valid size. A missing key gives a null region, and readMemo turns that
        // into null.
        byte[] bytes = getBytesFromSharedMemoryAndRelease((SharedMemory) mBundle.getParcelable(key));
        // getInt returns 0 for a missing key, and the check below treats 0 as invalid.
        int width = mBundle.getInt("origin_width");
        int height = mBundle.getInt("origin_height");
        if (height == 0 || width == 0 || bytes == null || bytes.length <= 0) {
            VisionLog.error(TAG, "image params is invalid");
            return null;
        }
        return convertBytesToBitmap(bytes, width, height, config);
    }
    /**
     * 从Bundle中获取SharedMemory对象，然后转化为字节数组bytes,处理完成后没有释放对应的bytes 最后需要自己释放SharedMemory。
     *
     * @param mBundle 带着bytes的bundle对象。从里面获取SharedMemory,然后转化为bytes
     * @param key 获取bytes对应的SharedMemory的key值
     * @param config 图片格式
     * @return 返回根据从bundle取出的bytes生成的图片
     */
    public static Bitmap getBitmapFromBundleWithoutRelease(Bundle mBundle, String key, Bitmap.Config config) {
        if (mBundle == null || TextUtils.isEmpty(key) || config == null) {
            VisionLog.error(TAG, "input params is invalid when getBitmapFromBundleWithoutRelease");
            return null;
        }

        // The region stays open here, and the caller remains responsible for releasing it.
        byte[] bytes = getBytesFromSharedMemoryWithoutRelease((SharedMemory) mBundle.getParcelable(key));
        int width = mBundle.getInt("origin_width");
        int height = mBundle.getInt("origin_height");
        if (height == 0 || width == 0 || bytes == null || bytes.length <= 0) {
            VisionLog.error(TAG, "bitmap size or imageBytes is invalid when getBitmapFromBundle");
            return null;
        }
        return convertBytesToBitmap(bytes, width, height, config);
    }

    private static Bitmap convertBytesToBitmap(byte[] imageBytes, int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;
        if (height == 0 || width == 0 || imageBytes == null || imageBytes.length <= 0) {
            VisionLog.error(TAG, "image input params is invalid");
            return null;
        }
        if (config == null) {
            VisionLog.error(TAG, "config is invalid");
            return null;
        }
        VisionLog.info(TAG, "bitmap config: " + config);
        // The bitmap is allocated before copying, so a failed copy recycles it to free its pixel
        // memory.
        bitmap = Bitmap.createBitmap(width, height, config);
        try {
            // Throws a RuntimeException when the array holds fewer bytes than the width, height
            // and config require. Example: 100 by 50 in ARGB_8888 needs 20,000 bytes.
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(imageBytes));
        } catch (RuntimeException e) {
            VisionLog.error(TAG, "convert bytes to bitmap failed," + e.getMessage());
            recycleBitmap(bitmap);
            bitmap = null;
        }
        return bitmap;
    }

    private static byte[] convertBitmapToBytes(Bitmap bitmap, boolean shouldRecycleBm) {
        if (bitmap == null) {
            return null;
        }
        byte[] imageBytes = null;
        try {
            // getByteCount equals the pixel data that copyPixelsToBuffer writes, so the buffer is
            // filled exactly.
            int limit = bitmap.getByteCount();
            ByteBuffer imgByteBuffer = ByteBuffer.allocate(limit);
            bitmap.copyPixelsToBuffer(imgByteBuffer);
            if (imgByteBuffer != null) {
                // array returns the heap buffer's whole backing array, which is the allocated
                // size.
                imageBytes = imgByteBuffer.array();
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            VisionLog.error(TAG, "copyPixelsToBuffer fail,exception: " + e.getMessage());
        } finally {
            // 销毁入参位图
            if (shouldRecycleBm) {
                recycleBitmap(bitmap);
            }
        }
        return imageBytes;
    }

    private static void recycleBitmap(Bitmap bitmap) {
        // The isRecycled check makes a call on an already recycled bitmap do nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 从SharedMemory中获取bytes数组
     *
     * @param sharedMemory 字节数组对应的SharedMemory对象
     * @return 字节数组
     */
    public static byte[] getBytesFromSharedMemoryAndRelease(SharedMemory sharedMemory) {
        // SharedMemory needs API 27 (O_MR1). Below it null is returned and the region is not
        // released.
        if (Build.VERSION_CODES.O_MR1 > Build.VERSION.SDK_INT) {
            // 不支持sharedMemory，返回null
            VisionLog.error(TAG, "getBytesFromSharedMemory failed! sdk version: " + Build.VERSION.SDK_INT);
            return null;
        }
        byte[] dataByte = null;
        try {
            dataByte = readMemo(sharedMemory);
        } catch (ErrnoException | BufferUnderflowException exception) {
            VisionLog.error(TAG, "getBytesFromSharedMemory failed! exception:" + exception.getMessage());
        } finally {
            // 释放共享内存
            releaseMemory(sharedMemory);
        }
        return dataByte;
    }

    /**
     * 从SharedMemory中获取bytes数组，注意处理完成后没有释放对应的bytes。最后需要自己释放SharedMemory。
     *
     * @param sharedMemory 字节数组对应的SharedMemory对象
     * @return 字节数组
     */
    public static byte[] getBytesFromSharedMemoryWithoutRelease(SharedMemory sharedMemory) {
        if (Build.VERSION_CODES.O_MR1 > Build.VERSION.SDK_INT) {
            // 不支持sharedMemory，返回null
            VisionLog.error(TAG, "getBytesFromSharedMemory failed! sdk version: " + Build.VERSION.SDK_INT);
            return null;
        }
        byte[] dataByte = null;
        try {
            dataByte = readMemo(sharedMemory);
        } catch (ErrnoException | BufferUnderflowException exception) {
            VisionLog.error(TAG, "getBytesFromSharedMemory failed! exception:" + exception.getMessage());
        }
        return dataByte;
    }

    /**
     * unmap 内存
     *
     * @param sharedMemory 共享内存
     * @return true:unmap 成功，false:unmap 失败
     */
    public static boolean unmapMemory(SharedMemory sharedMemory) {
        try {
            if (sharedMemory == null) {
                VisionLog.error(TAG, "sharedMemory is null");
                return false;
            }
            // Returns false for null input, a null mapping or an ErrnoException, and true once the
            // read-only mapping is unmapped.
            ByteBuffer maskByteBuffer = sharedMemory.mapReadOnly();
            if (maskByteBuffer == null) {
                VisionLog.error(TAG, "maskByteBuffer is null");
                return false;
            }
            SharedMemory.unmap(maskByteBuffer);
            return true;
        } catch (ErrnoException e) {
            VisionLog.error(TAG, "unmap sharedMemory failure");
        }
        return false;
    }

    /**
     * 释放ashmem space
     *
     * @param sharedMemory ashmem的id
     */
    public static void releaseMemory(SharedMemory sharedMemory) {
        if (sharedMemory == null) {
            return;
        }
        try {
            // Maps a read-only view and unmaps it. close then runs in finally, so the descriptor
            // is closed even if mapping throws.
            SharedMemory.unmap(sharedMemory.mapReadOnly());
        } catch (ErrnoException e) {
            VisionLog.error(TAG, "release sharedMemory failure." + e.getMessage());
        } finally {
            // finally 中关闭内存
            sharedMemory.close();
        }
    }

    /**
     * 将结果涉及的bytes数组写入共享内存
     *
     * @param bytesData    要写入的字节数组
     * @param sharedMemory 将字节数组要写入的SharedMemory对象
     * @return 写入后缓冲区的位置，单位:B
     * @throws BufferOverflowException  异常
     * @throws ReadOnlyBufferException  异常
     * @throws ErrnoException 异常
     */
    public static int writeToMemo(byte[] bytesData, SharedMemory sharedMemory) throws BufferOverflowException,
        ReadOnlyBufferException, ErrnoException {
        if (bytesData == null || bytesData.length == 0 || sharedMemory == null) {
            VisionLog.error(TAG, "write graph or sharedMemory is null.");
            return 0;
        }
        // 写数据
        ByteBuffer buffer = sharedMemory.mapReadWrite();
        buffer.put(bytesData);
        // The position equals the number of bytes written. A region smaller than the data throws
        // BufferOverflowException instead.
        return buffer.position();
    }

    private static byte[] readBytesFromBufferWithLength(ByteBuffer buffer, int bufferLen) {
        byte[] dataByte = null;
        if (buffer == null) {
            VisionLog.error(TAG, "read failed: byteBuffer is null,when readBytesFromBufferWithLength");
            return null;
        }
        VisionLog.info(TAG, "buffer len: " + bufferLen);
        // A length outside 1 to MAX_INPUT_DATA_SIZE yields null without allocating.
        if (bufferLen > 0 && bufferLen <= MAX_INPUT_DATA_SIZE) {
            dataByte = new byte[bufferLen];
            buffer.get(dataByte, 0, bufferLen);
        }
        return dataByte;
    }

    private static byte[] readMemo(SharedMemory sharedMemory) throws ErrnoException, BufferUnderflowException {
        if (sharedMemory == null) {
            VisionLog.error(TAG, "read failed: sharedMemory is null,when readMemoWithBufferLimit");
            return null;
        }
        ByteBuffer buffer = sharedMemory.mapReadOnly();
        if (buffer == null) {
            VisionLog.error(TAG, "read failed: byteBuffer is null,when readMemoWithBufferLimit");
            return null;
        }
        // The limit is the region size, so the whole region is returned as data. This matches
        // regions that the writers here size exactly to their data.
        int bufferLen = buffer.limit();
        byte[] dataByte = readBytesFromBufferWithLength(buffer, bufferLen);
        if (dataByte == null) {
            VisionLog.error(TAG, "read failed: dataByte is null,when readMemoWithBufferLimit");
            return null;
        }
        return dataByte;
    }
}
