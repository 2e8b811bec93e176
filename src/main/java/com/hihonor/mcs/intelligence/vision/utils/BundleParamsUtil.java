/*
 * Moves byte data through a file descriptor and reorders NV21 image bytes into NV12.
 * getParcelFileDescriptor copies bytes into an anonymous MemoryFile and returns a duplicated
 * descriptor for it. readFileDescriptor reads any descriptor to its end back into a byte array.
 * nv21ToNv12 stands apart from both.
 */
package com.hihonor.mcs.intelligence.vision.utils;

import android.content.Context;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utilities for passing byte data through file descriptors and converting image formats
 *
 */
public class BundleParamsUtil {
    private static final String TAG = "BundleParamsUtil";

    private static final int INT_FOUR = 4;

    private static final int INT_THOUSAND = 1024;

    private static final int INT_ONE = 1;

    private static final int INT_THREE = 3;

    private static final int INT_TWO = 2;

    public static ParcelFileDescriptor getParcelFileDescriptor(Context context, byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        ParcelFileDescriptor ppf = null;
        MemoryFile memoryFile = null;
        try {
            memoryFile = new MemoryFile(context.getPackageName(), bytes.length);
            memoryFile.writeBytes(bytes, 0, 0, bytes.length);

            // getFileDescriptor is reached by reflection; if the lookup or the call fails, the
            // exception is logged and the method returns null.
            Method getFileDescriptorMethod = memoryFile.getClass().getDeclaredMethod("getFileDescriptor");

            if (getFileDescriptorMethod.invoke(memoryFile) instanceof FileDescriptor) {
                // The descriptor is duplicated so that the returned one stays open after
                // memoryFile.close() below releases the original, and the caller owns the
                // duplicate.
                ppf = ParcelFileDescriptor.dup((FileDescriptor) getFileDescriptorMethod.invoke(memoryFile));
            }
        } catch (NoSuchMethodException | IOException | IllegalAccessException
                | InvocationTargetException e) {
            RunLog.e(TAG, "write memoryFile exception=" + e.getMessage());
        }

        // Runs on success and failure alike, so the MemoryFile is closed in both cases.
        if (memoryFile != null) {
            memoryFile.close();
        }

        return ppf;
    }

    /**
     * fileDescriptor transform to byte[]
     *
     * @param fileDescriptor ParcelFileDescriptor
     * @return byte[]
     * @throws IOException IOException
     */
    public static byte[] readFileDescriptor(ParcelFileDescriptor fileDescriptor)
            throws IOException {
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = new FileInputStream(fileDescriptor.getFileDescriptor());
            baos = new ByteArrayOutputStream();
            // Reads in 4 KB chunks, and each pass appends only the len bytes that read actually
            // returned.
            int unit = 1024 * 4;
            byte[] buffer = new byte[unit];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            byte[] data = baos.toByteArray();
            fis.close();
            baos.close();
            return data;
        } catch (IOException e) {
            RunLog.e(TAG, "readFileDescriptor exception=" + e.getMessage());

            // On a read failure this returns an empty array rather than null, so a caller cannot
            // tell a failure from an empty source by the result alone.
            return new byte[0];
        } finally {
            // The streams are closed again here as well; closing an already closed stream has no
            // effect.
            if (fis != null) {
                fis.close();
            }
            if (baos != null) {
                baos.close();
            }
        }
    }




    /**
     * Change the nv21 format to nv12 format
     *
     * @param nv21 need to change format
     * @return value after change
     */
    public static byte[] nv21ToNv12(byte[] nv21) {
        if (nv21 == null || nv21.length <= 0) {
            return nv21;
        }

        int byteLen = nv21.length;
        byte[] nv12 = new byte[byteLen];
        // NV21 is a full-size Y plane followed by interleaved V/U pairs at half the Y size, so the
        // chroma starts at two thirds of the length; e.g. a 4x2 frame has 12 bytes, Y fills bytes
        // 0-7 and the chroma starts at 8.
        int offset = byteLen * INT_TWO / INT_THREE;

        System.arraycopy(nv21, 0, nv12, 0, offset);

        // Each V,U pair is swapped into U,V, which is the only difference from NV12; if the chroma
        // length is odd, the last byte stays zero.
        for (int i = offset; i < byteLen - 1; i += INT_TWO) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }

        return nv12;
    }
}
