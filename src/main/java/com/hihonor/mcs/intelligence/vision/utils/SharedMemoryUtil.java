/*
 * Packs a byte array into an Android SharedMemory region as a 4-byte int length followed by the
 * data, and unpacks it again. putBytesToBundle and putBytesToSharedMemory create and fill the
 * region through writeToMemo. getBytesFromSharedMemory reads the length header and that many bytes
 * through readMemo, then always unmaps and closes the region, so each region can be read once.
 */
package com.hihonor.mcs.intelligence.vision.utils;

import android.os.Build;
import android.os.Bundle;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

/**
 *  Provides functions to put and get sharedMemory data
 *
 */
public class SharedMemoryUtil {
    /**
     * The upper bound on the length header accepted by readMemo is 256*1024*2*256 = 134,217,728
     * bytes (128 MiB); any larger header makes readMemo return null without allocating.
     */
    private static final int MAX_INPUT_DATA_SIZE = 256 * 1024 * 2 * 256;

    private static final String TAG = "SharedMemoryUtil";

    /**
     * Extra bytes beyond the data; the int length header that writeToMemo writes first uses 4 of
     * them.
     */
    private static final int REDUNDANT_SHARE_MEM_SIZE = 8;

    private SharedMemoryUtil() {
    }

    /**
     * Puts a byte array into a SharedMemory instance, then puts the
     * SharedMemory instance into bundle with a key name.
     *
     * @param bundle target bundle
     * @param key    bundle key
     * @param bytes  data to store
     */
    public static void putBytesToBundle(Bundle bundle, String key, byte[] bytes) {
        if (bundle == null || TextUtils.isEmpty(key)) {
            RunLog.e(TAG, "putBytesToBundle failed! illegal args");
            return;
        }

        // If the bytes are null or empty, or no region comes back, nothing is put, and the bundle
        // keeps any earlier value under key.
        SharedMemory sharedMemory = putBytesToSharedMemory(bytes);
        if (sharedMemory != null) {
            bundle.putParcelable(key, sharedMemory);
        }
    }

    /**
     * put data to sharedMemory
     *
     * @param bytes data
     * @return sharedMemory instance
     */
    public static SharedMemory putBytesToSharedMemory(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            RunLog.e(TAG, "putBytesToSharedMemory failed! illegal args");
            return null;
        }

        SharedMemory sharedMemory = null;
        int dataSize = bytes.length;
        // reserve extra bytes for the length header written before the data
        int sharedMemorySize = dataSize + REDUNDANT_SHARE_MEM_SIZE;
        try {
            // SharedMemory.create needs API 27 and a positive size; e.g. 100 data bytes give a
            // 108-byte region.
            sharedMemory = SharedMemory.create(TAG, sharedMemorySize);
            // Returns the buffer position after the header and the data, i.e. dataSize + 4; e.g.
            // 104 for 100 bytes.
            int writeToMemoPosition = writeToMemo(bytes, sharedMemory);
            if (sharedMemorySize < writeToMemoPosition) {
                RunLog.e(TAG, "shareMemorySize should not less than writeToMemoPosition!");
                releaseMemory(sharedMemory);
                return null;
            }
            RunLog.d(TAG, "putBytesToSharedMemory done. " + dataSize);
        } catch (ErrnoException | BufferOverflowException | ReadOnlyBufferException e) {
            RunLog.e(TAG, "putBytesToSharedMemory exception: " + e.getMessage());
        }

        return sharedMemory;
    }

    /**
     * Gets a byte array from a SharedMemory instance and releases it.
     *
     * @param sharedMemory sharedMemory instance
     * @return stored data, or null on failure
     */
    public static byte[] getBytesFromSharedMemory(SharedMemory sharedMemory) {
        // SharedMemory exists only from API 27, so older versions get null here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            RunLog.e(TAG, "getBytesFromSharedMemory failed! sdk version: "
                    + Build.VERSION.SDK_INT);
            return null;
        }

        byte[] bytes = null;
        try {
            bytes = readMemo(sharedMemory);
        } catch (ErrnoException | BufferUnderflowException e) {
            RunLog.e(TAG, "getBytesFromSharedMemory failed! exception:" + e.getMessage());
        } finally {
            // The region is closed whether the read succeeds or not, so the caller must not use
            // sharedMemory afterwards.
            releaseMemory(sharedMemory);
        }
        return bytes;
    }

    /**
     * release shared memory
     *
     * @param sharedMemory sharedMemory instance
     */
    private static void releaseMemory(SharedMemory sharedMemory) {
        if (sharedMemory == null) {
            return;
        }
        try {
            SharedMemory.unmap(sharedMemory.mapReadOnly());
        } catch (ErrnoException e) {
            RunLog.e(TAG, "release sharedMemory failure." + e.getMessage());
        } finally {
            // close runs even when mapping fails, so the region's descriptor is released on every
            // path past the null check.
            sharedMemory.close();
        }
    }

    private static int writeToMemo(byte[] tempBuffer, SharedMemory sharedMemory)
            throws BufferOverflowException, ReadOnlyBufferException, ErrnoException {
        if (tempBuffer == null || tempBuffer.length == 0 || sharedMemory == null) {
            RunLog.e(TAG, "write person graph or sharedMemory is null.");
            return 0;
        }
        // Each call maps a fresh buffer at position 0. putInt writes the length big-endian, the
        // ByteBuffer default, and readMemo relies on that when it reads it back with getInt.
        ByteBuffer byteBuffer = sharedMemory.mapReadWrite();
        byteBuffer.position(0);
        byteBuffer.putInt(tempBuffer.length);
        byteBuffer.put(tempBuffer);
        return byteBuffer.position();
    }

    private static byte[] readMemo(SharedMemory sharedMemory)
            throws ErrnoException, BufferUnderflowException {
        if (sharedMemory == null) {
            RunLog.e(TAG, "read person graph failed: sharedMemory is null");
            return null;
        }
        byte[] tempBuffer;
        ByteBuffer byteBuffer = sharedMemory.mapReadOnly();
        // Reads the 4-byte length header written by writeToMemo; the data starts right after it at
        // position 4.
        int size = byteBuffer.getInt();
        if (size > MAX_INPUT_DATA_SIZE) {
            RunLog.e(TAG, "readMemo len exceed max! size: " + size);
            return null;
        }
        tempBuffer = new byte[size];
        RunLog.d(TAG, "readMemo get size: " + size);
        // Throws BufferUnderflowException if fewer than size bytes follow the header;
        // getBytesFromSharedMemory catches it and returns null.
        byteBuffer.get(tempBuffer, 0, size);
        RunLog.d(TAG, "readMemo done");

        return tempBuffer;
    }
}
