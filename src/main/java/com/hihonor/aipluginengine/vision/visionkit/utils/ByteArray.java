/*
 * Pools byte arrays of the two NV21 frame sizes, 1920x1080 and 1280x720 at 1.5 bytes per pixel, so
 * camera frames can reuse buffers. obtainByteArray pops a pooled instance when the length matches
 * one of those sizes and its list is not empty, and allocates otherwise. recycle pushes matching
 * instances back until the list holds 10 or 15. Each free list is a stack linked through the
 * instances' own next fields, and every list and counter change happens under POOL_SYNC.
 */
package com.hihonor.aipluginengine.vision.visionkit.utils;

/**
 * @file_description : ByteArray，字节数组封装。
 * 封装字节数组，提供数组大小和数组的信息。
 * <p>
 * 使用例子如下。<br>
 * <pre>{@code
 * ByteArray.obtainByteArray(640*480); // 获取大小为640*480的字节数组封装
 * }</pre>
 */
public class ByteArray {

    private static final Object POOL_SYNC = new Object();

    /**
     * NV21 数据长度
     * 目前只适配1080p和720p
     */
    private static final int NV21_LENGTH_1080P = 1920 * 1080 * 3 / 2;

    private static final int NV21_LENGTH_720P = 1280 * 720 * 3 / 2;

    /**
     * sPoolWith720P 的最大大小
     */
    private static final int MAX_720P_POOL_SIZE = 15;

    /**
     * sPoolWith1080P 的最大大小
     */
    private static final int MAX_1080P_POOL_SIZE = 10;

    /**
     * ByteArray 对象
     */
    private static ByteArray sPoolWith720P;

    /**
     * ByteArray 对象
     */
    private static ByteArray sPoolWith1080P;

    private static int s1080PoolSize = 0;

    private static int s720PoolSize = 0;

    private ByteArray mNext1080P;

    private ByteArray next720P;

    private int mLength;

    private byte[] mData;

    /**
     * 构造函数
     *
     * @param length 数组长度
     */
    private ByteArray(int length) {
        this.mLength = length;
        this.mData = new byte[length];
    }

    /**
     * 获取数组，记得每次使用完数组后使用{@link #recycle()} 回收数组
     *
     * @return byte数组
     */
    public byte[] getData() {
        return this.mData;
    }

    /**
     * 获取字节数组封装
     *
     * @param length 数组长度
     * @return 字节数组封装
     */
    public static ByteArray obtainByteArray(int length) {
        synchronized (POOL_SYNC) {
            ByteArray byteArray;
            // Exact length match only. A pooled array keeps the bytes its last user left, so
            // callers must overwrite what they later read.
            if (length == NV21_LENGTH_1080P && sPoolWith1080P != null) {
                byteArray = sPoolWith1080P;
                sPoolWith1080P = byteArray.mNext1080P;
                byteArray.mNext1080P = null;
                s1080PoolSize--;
                byteArray.mLength = length;
                return byteArray;
            }
            if (length == NV21_LENGTH_720P && sPoolWith720P != null) {
                byteArray = sPoolWith720P;
                sPoolWith720P = byteArray.next720P;
                byteArray.next720P = null;
                s720PoolSize--;
                byteArray.mLength = length;
                return byteArray;
            }
        }
        // Any other length, or an empty list, gets a new zero-filled array; recycle keeps only the
        // two frame lengths.
        return new ByteArray(length);
    }

    /**
     * 获取复制字节array
     *
     * @return 返回复制array
     */
    public ByteArray getCopy() {
        synchronized (POOL_SYNC) {
            // The monitor is reentrant, so obtainByteArray can lock POOL_SYNC again. All mLength
            // bytes are overwritten, so stale pooled bytes never reach the copy.
            ByteArray byteArray = ByteArray.obtainByteArray(this.mLength);
            for (int i = 0; i < mLength; i++) {
                byteArray.getData()[i] = this.mData[i];
            }
            return byteArray;
        }
    }

    /**
     * 回收
     * 将经过初始化的数组放在对应的数组尺寸队列中
     */
    public void recycle() {
        synchronized (POOL_SYNC) {
            // After recycle, the instance may go to the next obtainByteArray caller, so the old
            // owner must stop using getData. If the matching list is full, the instance is simply
            // left to garbage collection.
            if (s1080PoolSize < MAX_1080P_POOL_SIZE && this.mLength == NV21_LENGTH_1080P) {
                this.mNext1080P = sPoolWith1080P;
                sPoolWith1080P = this;
                s1080PoolSize++;
            }
            if (s720PoolSize < MAX_720P_POOL_SIZE && this.mLength == NV21_LENGTH_720P) {
                this.next720P = sPoolWith720P;
                sPoolWith720P = this;
                s720PoolSize++;
            }
        }
    }
}
