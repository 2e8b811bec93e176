/*
 * Static helpers that move a UTF-8 string through an android.os.SharedMemory region and release
 * the region afterwards. writeToMemo lays the data out as a 4-byte length followed by the bytes,
 * and readMemo expects exactly that layout, so the two must change together. Below API 27,
 * writeToMemo throws ErrnoException with code -1, while the unmap and release paths catch their
 * own error and only log it. releaseMemory unmaps and then closes any non-null region, whereas
 * unMapBuffer only unmaps and leaves the region open.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

import android.os.Build;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * 共享内存工具类
 *
 */
public class ImageCurationSharedMemoryTool {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    public static final int LARGE_THRESHOLD = 1024 * 1024 * 10; // 10M

    /**
     * 图库请求共享内存名
     */
    public static final String SHAREDMEMORY_REQUEST_DATA = "ImageCurationRequestSharedMemory";
    private static final String TAG = "ImageCurationSharedMemoryTool";

    /**
     * 图库响应共享内存名
     */
    public static final String SHAREDMEMORY_RESPONSE_DATA = "ImageCurationResponseSharedMemory";
    private static final String EMPTY_CONTENT = "";

    private ImageCurationSharedMemoryTool() {
    }

    /**
     * 释放共享内存
     *
     * @param sharedMemory 共享内存
     * @throws ErrnoException  系统错误
     */
    public static void releaseMemory(SharedMemory sharedMemory) throws ErrnoException {
        if (null == sharedMemory) {
            return;
        }
        try {
            // The ErrnoException thrown here is caught by the catch below, so on older API levels
            // the method logs and still closes the region in finally.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                VisionLog.error(TAG, "api must great than 27");
                throw new ErrnoException("releaseMemory", -1);
            }
            VisionLog.warn(TAG, "start release memo.");
            // A new read-only view is mapped only to pass it straight to unmap; a failed map ends
            // up in the catch.
            ByteBuffer signalBuffer = sharedMemory.mapReadOnly();
            SharedMemory.unmap(signalBuffer);
        } catch (ErrnoException | IllegalStateException e) {
            VisionLog.error(TAG, "release ImageCurationsharedMemory failure." + e.getMessage());
        } finally {
            // Runs after success and after a caught failure alike, so the region is closed even
            // when unmapping fails.
            sharedMemory.close();
            VisionLog.warn(TAG, "shared memory closed.");
        }
    }
    /**
     * 解除映射
     *
     * @param sharedMemory 共享内存
     * @throws ErrnoException 系统错误
     */
    public static void unMapBuffer(SharedMemory sharedMemory) throws ErrnoException {
        if (null == sharedMemory) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                VisionLog.error(TAG, "api must great than 27");
                throw new ErrnoException("unMapBuffer", -1);
            }
            VisionLog.warn(TAG, "start unmap buffer.");
            // There is no finally close here, unlike releaseMemory, so the caller still owns the
            // open region.
            ByteBuffer signalBuffer = sharedMemory.mapReadOnly();
            SharedMemory.unmap(signalBuffer);
        } catch (ErrnoException | IllegalStateException e) {
            VisionLog.error(TAG, "unMapBuffer ImageCurationsharedMemory failure." + e.getMessage());
        }
    }

    /**
     * 写入数据到共享内存
     *
     * @param data 待写入的数据
     * @param sharedMemory 待写入共享内存对象
     * @return int:返回值标示字符串所占内存大小
     * @throws ErrnoException  系统错误
     * @throws BufferOverflowException 缓存溢出
     */
    public static int writeToMemo(String data, SharedMemory sharedMemory) throws BufferOverflowException,
            ErrnoException {
        // Null or empty text, or a null region, writes nothing and returns 0. A real write returns
        // at least 5 (4 prefix bytes plus one data byte), so 0 means nothing was written.
        if (null == data || TextUtils.isEmpty(data) || null == sharedMemory) {
            VisionLog.error(TAG, "write person graph or sharedMemory is null.");
            return 0;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            VisionLog.error(TAG, "api must great than 27");
            throw new ErrnoException("writeToMemo", -1);
        }
        ByteBuffer byteBuffer = sharedMemory.mapReadWrite();
        // Each call writes from offset 0 and overwrites any earlier payload.
        byteBuffer.position(0);
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        // The prefix counts UTF-8 bytes, not chars: "é" is one char but writes 2 bytes, so the
        // prefix is 2.
        byteBuffer.putInt(bytes.length);
        byteBuffer.put(bytes);
        // The position after both puts is 4 plus the byte count, so "abc" returns 7. A payload
        // larger than the region makes a put throw BufferOverflowException to the caller.
        return byteBuffer.position();
    }

    /**
     * 从共享内存读取数据
     *
     * @param sharedMemory 待读取数据的共享内存对象
     * @return String 返回读到的数据
     * @throws ErrnoException 系统错误
     */
    public static String readMemo(SharedMemory sharedMemory) throws ErrnoException {
        if (null == sharedMemory) {
            VisionLog.error(TAG, "read person graph failed: sharedMemory is null");
            return EMPTY_CONTENT;
        }
        try {
            ByteBuffer buffer = sharedMemory.mapReadOnly();
            // Reads the 4-byte prefix written by writeToMemo, then exactly that many bytes,
            // decoded as UTF-8.
            int len = buffer.getInt();
            byte[] info = new byte[len];
            buffer.get(info, 0, len);
            return new String(info, StandardCharsets.UTF_8);
        } catch (ErrnoException | IllegalStateException e) {
            VisionLog.error(TAG, "readMemo ImageCurationsharedMemory failure." + e.getMessage());
        }
        // Reached only after a caught failure; a null region returns the same empty string
        // earlier.
        return EMPTY_CONTENT;
    }
}
