/*
 * Keeps two bounded free lists of byte buffers sized for NV21 frames at 1920x1080 and 1280x720, so
 * frame buffers can be reused rather than reallocated. obtainByteArray pops a pooled instance when
 * the requested length matches one of these sizes and that list is non-empty, and allocates
 * otherwise; recycle pushes an instance onto its matching list while the list is under its cap.
 * One shared lock guards all list heads, links and counters.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

/**
 * 类描述：对byte数组的封装再利用
 *
 */
public class ByteArray {

    /**
     * NV21 stores a full-size luma plane plus a half-size chroma plane, so 1920*1080*3/2 = 3110400
     * bytes.
     */
    private static final int NV21_LENGTH_1080P = 1920 * 1080 * 3 / 2;
    private static final int NV21_LENGTH_720P = 1280 * 720 * 3 / 2;

    /**
     * Once a list holds this many instances, recycle leaves further instances of that size
     * unpooled.
     */
    private static final int MAX_1080P_POOL_SIZE = 10;
    private static final int MAX_720P_POOL_SIZE = 15;

    private static int s1080PoolSize = 0;
    private static int s720PoolSize = 0;

    private static final Object POOL_SYNC = new Object();
    private byte[] mData;
    private int mLength;
    /**
     * Each pooled instance links to the next one in its size's list, so the pool needs no extra
     * container.
     */
    private ByteArray mNext1080P;
    private ByteArray mNext720P;
    private static ByteArray sPoolWith1080P;
    private static ByteArray sPoolWith720P;

    private ByteArray(int byteArrayLength) {
        mLength = byteArrayLength;
        mData = new byte[byteArrayLength];
    }

    public byte[] getData() {
        return this.mData;
    }

    /**
     * 获取对象实例
     */
    public static ByteArray obtainByteArray(int byteArrayLength) {
        synchronized (POOL_SYNC) {
            if (byteArrayLength == NV21_LENGTH_1080P && sPoolWith1080P != null) {
                ByteArray m = sPoolWith1080P;
                sPoolWith1080P = m.mNext1080P;
                m.mNext1080P = null;
                s1080PoolSize--;
                m.mLength = byteArrayLength;
                return m;
            }

            if (byteArrayLength == NV21_LENGTH_720P && sPoolWith720P != null) {
                ByteArray m = sPoolWith720P;
                sPoolWith720P = m.mNext720P;
                m.mNext720P = null;
                s720PoolSize--;
                m.mLength = byteArrayLength;
                return m;
            }
        }
        // Any other length, or an empty list, falls through to a fresh allocation outside the
        // lock.
        return new ByteArray(byteArrayLength);

    }

    /**
     * 拷贝
     */
    public ByteArray getCopy() {
        synchronized (POOL_SYNC) {
            // The lock is reentrant, so calling obtainByteArray while already holding it is
            // allowed.
            ByteArray copy = obtainByteArray(mLength);
            for (int i = 0; i < mLength; i++) {
                copy.getData()[i] = this.mData[i];
            }
            return copy;
        }
    }

    /**
     * 回收到对象池
     */
    public void recycle() {
        synchronized (POOL_SYNC) {
            // Lengths other than the two NV21 sizes are never pooled.
            if (s1080PoolSize < MAX_1080P_POOL_SIZE && mLength == NV21_LENGTH_1080P) {
                this.mNext1080P = sPoolWith1080P;
                sPoolWith1080P = this;
                s1080PoolSize++;
            }

            if (s720PoolSize < MAX_720P_POOL_SIZE && mLength == NV21_LENGTH_720P) {
                this.mNext720P = sPoolWith720P;
                sPoolWith720P = this;
                s720PoolSize++;
            }
        }
    }
}
