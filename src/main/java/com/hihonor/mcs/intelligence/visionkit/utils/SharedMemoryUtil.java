/*
 * Moves byte arrays between processes through Android SharedMemory regions, using a
 * length-prefixed layout. Writers create a region 8 bytes larger than the data, write a 4-byte int
 * length at offset 0 followed by the data, and can store the region in a Bundle as a Parcelable.
 * Readers map the region read-only and copy either the stored length or the whole mapping, capped
 * at 128 MiB. One reader closes the region afterwards; the others leave that to the caller through
 * releaseMemory. Reading needs API level O_MR1 or later and returns null on older devices.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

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
 * 通过 共享内存 bundle 传输大小较大的数据。
 *
 */
@Deprecated
public class SharedMemoryUtil {
    private static final String TAG = "SharedMemoryUtil";

    /**
     * Upper bound on any length the readers will allocate: 128 MiB, or 134,217,728 bytes. A length
     * outside 1 to this value makes the read return null instead of allocating.
     */
    private static final int MAX_INPUT_DATA_SIZE = 128 * 1024 * 1024;
    /**
     * Spare bytes added to each region. The int length prefix uses 4 of them, so a region for 100
     * bytes is 108 bytes long and the write ends at position 104.
     */
    private static final int REDUNDANT_SHARE_MEM_SIZE = 8;

    private SharedMemoryUtil() {
    }

    /**
     * bytes 数组放置到 共享内存 bundle
     * 注意：
     * 1. 使用完后禁止调用 {@link SharedMemory#close()}的方式释放，避免fd没关闭
     * 2. 在onDestroy中释放。释放用 {@link #releaseMemory(SharedMemory)}
     *
     * @param data       跨进程传递的bundle
     * @param memoryName bundle中存放共享内存的key值
     * @param bytesdata  字节数组
     */
    public static void putBytesToBundle(Bundle data, String memoryName, byte[] bytesdata) {
        // A missing Bundle or an empty key aborts before any shared memory is created, so nothing
        // needs releasing. A null or empty array gets past this check but leaves the Bundle
        // untouched, because no region comes back.
        if (data == null || TextUtils.isEmpty(memoryName)) {
            VisionLog.error(TAG, "putBytesToBundle failed! illegal args");
            return;
        }
        // The one-argument overload names the region with TAG. The Bundle holds a reference to the
        // region, which must later be freed with releaseMemory rather than closed directly.
        SharedMemory mMemory = putBytesToSharedMemory(bytesdata);
        if (mMemory != null) {
            data.putParcelable(memoryName, mMemory);
        }
    }

    /**
     * bytes 数组放置到 共享内存 bundle,用于关联共享内存获取
     * 注意：
     * 1. 使用完后禁止调用 {@link SharedMemory#close()}的方式释放，避免fd没关闭
     * 2. 在onDestroy中释放。释放用 {@link #releaseMemory(SharedMemory)}
     *
     * @param data       跨进程传递的bundle
     * @param memoryName 共享内存数组的名称，同时作为bundle的key值
     * @param bytesdata  字节数组
     */
    public static void putBytesToBundleWithShareMemoryKey(Bundle data, String memoryName, byte[] bytesdata) {
        if (data == null || TextUtils.isEmpty(memoryName)) {
            VisionLog.error(TAG, "putBytesToBundle failed! illegal args");
            return;
        }
        // Here the key also names the region, so one string identifies it both in the Bundle and
        // as the shared memory name.
        SharedMemory mMemory = putBytesToSharedMemory(memoryName, bytesdata);
        if (mMemory != null) {
            data.putParcelable(memoryName, mMemory);
        }
    }

    /**
     * bytes 数组放置到 共享内存
     *
     * @param bytesdata 字节数组
     * @return SharedMemory 返回创建或映射的SharedMemory对象，
     * 创建失败返回null.SharedMemory中的内存空间的读写需要调用者手动处理。调用完成后，注意及时调用releaseMemory(SharedMemory sharedMemory)进行处理。
     */
    public static SharedMemory putBytesToSharedMemory(byte[] bytesdata) {
        return putBytesToSharedMemory(TAG, bytesdata);
    }

    /**
     * bytes 数组放置到 共享内存
     *
     * @param bytesdata 字节数组
     * @param memName   共享内存数组的名称
     * @return SharedMemory 返回创建或映射的SharedMemory对象，
     * 创建失败返回null.SharedMemory中的内存空间的读写需要调用者手动处理。调用完成后，注意及时调用releaseMemory(SharedMemory sharedMemory)进行处理。
     */
    public static SharedMemory putBytesToSharedMemory(String memName, byte[] bytesdata) {
        SharedMemory mMemory = null;
        if (bytesdata == null || bytesdata.length == 0) {
            VisionLog.error(TAG, "putBytesToSharedMemory failed! illegal args");
            return mMemory;
        }
        // 分别准备存放：数据长度，数据
        int dataSize = bytesdata.length;
        // Example: 100 data bytes give a 108-byte region, with room for the 4-byte length prefix
        // that is written first.
        int shareMemorySize = dataSize + REDUNDANT_SHARE_MEM_SIZE;
        try {
            // 分配Ashmem内存
            mMemory = SharedMemory.create(memName, shareMemorySize);
            // 将数据写入共享的内存
            int writeToMemoPosition = writeToMemo(bytesdata, mMemory);
            // writeToMemo returns 4 plus the data length. This compares that against the allocated
            // size and frees the region when the data would not fit.
            if (shareMemorySize < writeToMemoPosition) {
                VisionLog.error(TAG, "shareMemorySize should not less than writeToMemoPosition!");
                releaseMemory(mMemory);
                return null;
            }
            VisionLog.debug(TAG, "putBytesToSharedMemory done. " + bytesdata.length);
        } catch (ErrnoException | BufferOverflowException | ReadOnlyBufferException e) {
            VisionLog.error(TAG, "putBytesToSharedMemory exception: " + e.getMessage());
        }
        return mMemory;
    }

    /**
     * 从SharedMemory中获取bytes数组
     *
     * @param sharedMemory 字节数组对应的SharedMemory对象
     * @return 字节数组
     */
    public static byte[] getBytesFromSharedMemory(SharedMemory sharedMemory) {
        // SharedMemory mapping is refused below API 27 (O_MR1). On this path the region is not
        // released.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            VisionLog.error(TAG, "getBytesFromSharedMemory failed! sdk version: " + Build.VERSION.SDK_INT);
            return null;
        }
        byte[] dataByte = null;
        try {
            // readMemo relies on the int length prefix, so it pairs with regions written by this
            // class's writeToMemo.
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
     * 从SharedMemory中获取bytes数组. 调用完后需自己释放。 {@link #releaseMemory(SharedMemory)}
     *
     * @param sharedMemory 字节数组对应的SharedMemory对象
     * @return 字节数组
     */
    public static byte[] getBytesFromSharedMemoryWithoutRelease(SharedMemory sharedMemory) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            VisionLog.error(TAG, "getBytesFromSharedMemory failed! sdk version: " + Build.VERSION.SDK_INT);
            return null;
        }
        byte[] dataByte = null;
        try {
            // Same read as getBytesFromSharedMemory, but the region stays open and the caller must
            // call releaseMemory.
            dataByte = readMemo(sharedMemory);
        } catch (ErrnoException | BufferUnderflowException exception) {
            VisionLog.error(TAG, "getBytesFromSharedMemory failed! exception:" + exception.getMessage());
        }
        return dataByte;
    }

    /**
     * 从SharedMemory中获取bytes数组，读取长度为整个缓冲区的limit
     *
     * @param sharedMemory 字节数组对应的SharedMemory对象
     * @return 字节数组
     */
    public static byte[] getBytesFromSharedMemoryWithBufferLimit(SharedMemory sharedMemory) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            VisionLog.error(TAG, "getBytesFromSharedMemory failed! sdk version: " + Build.VERSION.SDK_INT);
            return null;
        }
        byte[] dataByte = null;
        try {
            // Copies the whole mapping from offset 0, not just the payload. For a region written
            // with 100 data bytes this returns all 108 bytes, starting with the 4-byte length
            // prefix.
            dataByte = readMemoWithBufferLimit(sharedMemory);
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
            // Requires a non-null sharedMemory. It maps the region read-only and unmaps that
            // mapping, returning false only when mapping throws ErrnoException.
            SharedMemory.unmap(sharedMemory.mapReadOnly());
        } catch (ErrnoException e) {
            VisionLog.error(TAG, "unmap sharedMemory failure");
            return false;
        }
        return true;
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
            // Maps a read-only view and unmaps it. A mapping failure is logged and does not stop
            // the close below.
            SharedMemory.unmap(sharedMemory.mapReadOnly());
        } catch (ErrnoException e) {
            VisionLog.error(TAG, "release sharedMemory failure." + e.getMessage());
        } finally {
            // finally 中关闭内存
            sharedMemory.close();
        }
    }

    /**
     * 将结果涉及的bytes数组写入共享内存，先写入数据长度，再写入数据
     *
     * @param bytesdata    要写入的字节数组
     * @param sharedMemory 将字节数组要写入的SharedMemory对象
     * @return 写入后缓冲区的位置
     */
    public static int writeToMemo(byte[] bytesdata, SharedMemory sharedMemory) throws BufferOverflowException,
        ReadOnlyBufferException, ErrnoException {
        // Missing input returns 0 without writing anything.
        if (bytesdata == null || bytesdata.length == 0 || sharedMemory == null) {
            VisionLog.error(TAG, "write person graph or sharedMemory is null.");
            return 0;
        }
        // 写数据
        ByteBuffer buffer = sharedMemory.mapReadWrite();
        // The explicit reset keeps the length prefix at offset 0, where readMemo expects it.
        buffer.position(0);
        // The 4-byte length uses ByteBuffer's default big-endian order, and readMemo reads it back
        // with getInt in the same order.
        buffer.putInt(bytesdata.length);
        buffer.put(bytesdata);
        // The position after writing is 4 plus the data length, e.g. 104 for 100 bytes.
        return buffer.position();
    }

    private static byte[] readMemo(SharedMemory sharedMemory) throws ErrnoException, BufferUnderflowException {
        if (sharedMemory == null) {
            VisionLog.error(TAG, "read failed: sharedMemory is null,when readMemo");
            return null;
        }
        ByteBuffer buffer = sharedMemory.mapReadOnly();
        if (buffer == null) {
            VisionLog.error(TAG, "read failed: byteBuffer is null,when readMemo");
            return null;
        }
        // The first 4 bytes hold the payload length, and getInt moves the position to 4 so the
        // copy starts at the payload. A mapping shorter than 4 bytes makes getInt throw
        // BufferUnderflowException to the caller.
        int bufferLen = buffer.getInt();
        byte[] dataByte = readBytesFromBufferWithLength(buffer, bufferLen);
        if (dataByte == null) {
            VisionLog.error(TAG, "read failed: dataByte is dataByte,when readMemo");
            return null;
        }
        return dataByte;
    }

    private static byte[] readBytesFromBufferWithLength(ByteBuffer buffer, int bufferLen) {
        byte[] dataByte = null;
        if (buffer == null) {
            VisionLog.error(TAG, "read failed: byteBuffer is null,when readBytesFromBufferWithLength");
            return null;
        }
        VisionLog.info(TAG, "buffer len: " + bufferLen);
        // A zero, negative or oversized length skips the allocation and yields null. A length
        // larger than the bytes remaining makes get throw BufferUnderflowException.
        if (bufferLen > 0 && bufferLen <= MAX_INPUT_DATA_SIZE) {
            dataByte = new byte[bufferLen];
            buffer.get(dataByte, 0, bufferLen);
            VisionLog.debug(TAG, "readMemo done");
        }
        return dataByte;
    }

    private static byte[] readMemoWithBufferLimit(SharedMemory sharedMemory) throws ErrnoException,
        BufferUnderflowException {
        if (sharedMemory == null) {
            VisionLog.error(TAG, "read failed: sharedMemory is null,when readMemoWithBufferLimit");
            return null;
        }
        ByteBuffer buffer = sharedMemory.mapReadOnly();
        if (buffer == null) {
            VisionLog.error(TAG, "read failed: byteBuffer is null,when readMemoWithBufferLimit");
            return null;
        }
        // Uses the mapping's limit, the full region size, as the length and reads from position 0,
        // so the prefix and spare bytes are included.
        int bufferLen = buffer.limit();
        byte[] dataByte = readBytesFromBufferWithLength(buffer, bufferLen);
        if (dataByte == null) {
            VisionLog.error(TAG, "read failed: dataByte is null,when readMemoWithBufferLimit");
            return null;
        }
        return dataByte;
    }
}
