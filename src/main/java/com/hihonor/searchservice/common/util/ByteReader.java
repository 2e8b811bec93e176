/*
 * Pools fixed-size heap buffers for reading a FileChannel in chunks. obtain() hands out a pooled
 * reader if one is still alive, or else allocates a new one. Callers read repeatedly, use the
 * first n bytes of buffer(), and then call recycle() to return the reader. The pool holds at most
 * five readers through weak references, so the garbage collector may reclaim idle ones.
 */
package com.hihonor.searchservice.common.util;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 读取字节的工具类
 *
 */
public class ByteReader {
    private static int defaultBufferSize = 256 * 1024;

    private static Queue<WeakReference<ByteReader>> readerQueue = new LinkedBlockingQueue<>(5);

    private ByteBuffer byteBuffer;

    /**
     * 设置默认的buffer大小
     *
     * @param defaultBufferSize 默认buffer大小
     */
    public static void setDefaultBufferSize(int defaultBufferSize) {
        // Affects only readers created after the call; readers already in the pool keep their old
        // size.
        ByteReader.defaultBufferSize = defaultBufferSize;
    }

    /**
     * 获取ByteReader
     *
     * @return ByteReader
     */
    public static ByteReader obtain() {
        WeakReference<ByteReader> ref;
        while ((ref = readerQueue.poll()) != null) {
            ByteReader reader = ref.get();
            if (reader != null) {
                return reader;
            }
        }
        return new ByteReader();
    }

    private ByteReader() {
        byteBuffer = ByteBuffer.allocate(defaultBufferSize);
    }

    public int read(FileChannel fileChannel) throws IOException {
        byteBuffer.clear();
        return fileChannel.read(byteBuffer);
    }

    public byte[] buffer() {
        return byteBuffer.array();
    }

    public void recycle() {
        byteBuffer.clear();
        readerQueue.offer(new WeakReference<>(this));
    }
}
