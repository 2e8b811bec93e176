/*
 * Moves byte payloads across a file-descriptor boundary and swaps the chroma order of YUV 4:2:0
 * frames. getParcelFileDescriptor copies bytes into a shared-memory MemoryFile and returns a
 * duplicated descriptor to it, and readFileDescriptor drains a descriptor back into a byte array,
 * so the two form a write/read pair. The NV21/NV12 helpers copy the luma plane unchanged and swap
 * each interleaved chroma pair.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.content.Context;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 信息传输工具类
 *
 */
public class BundleParamsUtil {
    private static final int INT_ONE = 1;
    private static final int INT_THOUSAND = 1024;
    private static final int INT_TWO = 2;
    private static final int INT_THREE = 3;
    private static final int INT_FOUR = 4;
    private static final int ERROR_SIZE = -1;
    private static final String TAG = "BundleParamsUtil";

    private BundleParamsUtil() {
    }

    /**
     * 将输入的byte数组转成ParcelFileDescriptor，用作输出描述符
     * @param context 上下文
     * @param bundleParams 输入的byte数组
     */
    public static ParcelFileDescriptor getParcelFileDescriptor(Context context, byte[] bundleParams) {
        if (bundleParams == null) {
            return null;
        }
        MemoryFile memoryFile = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // The region is named after the package and sized exactly to the payload.
            memoryFile = new MemoryFile(context.getPackageName(), bundleParams.length);
            memoryFile.writeBytes(bundleParams, 0, 0, bundleParams.length);
            // getFileDescriptor is reached through reflection, and the result is checked to be a
            // FileDescriptor before the cast.
            Method method = memoryFile.getClass().getDeclaredMethod("getFileDescriptor");
            if (method.invoke(memoryFile) instanceof FileDescriptor) {
                FileDescriptor fileDescriptor = (FileDescriptor) method.invoke(memoryFile);
                // dup creates an independent descriptor, so closing memoryFile below does not
                // invalidate the one returned.
                parcelFileDescriptor = ParcelFileDescriptor.dup(fileDescriptor);
            }
        } catch (NoSuchMethodException | IOException | IllegalAccessException | InvocationTargetException e) {
            VisionLog.error(TAG, "write memoryFile exception=" + e.getMessage());
        }
        if (memoryFile != null) {
            memoryFile.close();
        }
        // Null for null input or when any of the caught exceptions occurs.
        return parcelFileDescriptor;
    }

    /**
     * 从ParcelFileDescriptor中读取全部文件内容。
     * 可用作解析ParcelFileDescriptor接口传入的数据。
     * @param readPfd 读取的文件描述符(ParcelFileDescriptor)
     * @return 读取的文件内容转成byte数组
     */
    public static byte[] readFileDescriptor(final ParcelFileDescriptor readPfd) {
        // Reads in 4096-byte chunks until end of stream. An IOException gives an empty array, not
        // null. The caller keeps ownership of readPfd.
        byte[] fileData = null;
        FileInputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            inputStream = new FileInputStream(readPfd.getFileDescriptor());
            baos = new ByteArrayOutputStream();
            int len = 0;
            byte[] buffer = new byte[4096];
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            fileData = baos.toByteArray();
            inputStream.close();
            baos.close();
        } catch (IOException e) {
            VisionLog.error(TAG, "readFileDescriptor exception=" + e.getMessage());
            fileData = new byte[0];
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    VisionLog.error(TAG, "close bitmap stream failed!");
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    VisionLog.error(TAG, "close bitmap stream failed!");
                }
            }
        }
        return fileData;
    }

    /**
     * 将NV21转NV12
     *
     * @param vByteArray        NV21转NV12
     * @return                  转换后的通道排列格式
     */
    public static byte[] nv21ToNv12(byte[] vByteArray) {
        // Null or empty input is returned as the same reference, not a copy.
        if (vByteArray == null || vByteArray.length <= 0) {
            return vByteArray;
        }

        byte[] nv12 = new byte[vByteArray.length];

        // 首先完全拷贝Y通道
        int ySize = (vByteArray.length * INT_TWO) / INT_THREE;
        System.arraycopy(vByteArray, 0, nv12, 0, ySize);

        // 对剩余UV通道进行交换
        for (int tmpIndex = ySize; tmpIndex < vByteArray.length - 1; tmpIndex += 2) {
            nv12[tmpIndex] = vByteArray[tmpIndex + 1];
            nv12[tmpIndex + 1] = vByteArray[tmpIndex];
        }
        return nv12;
    }

     /**
       * nv12 转nv21
       * @param nv12     nv12格式图片的byte[]
       * @param nv21    nv21格式图片的byte[]
       * @param width    图片宽度
       * @param height   图片高度
       */
    public static void nV12ToNV21(byte[] nv12, byte[] nv21, int width, int height) {

        // nv21 must be allocated by the caller with at least width*height*3/2 bytes; nothing is
        // returned.
        if (nv21 == null || nv12 == null) {
            return;
        }
        int frameSize = width * height;
        int i;
        System.arraycopy(nv12, 0, nv21, 0, frameSize);

        for (i = 0;  i < frameSize; i++) {
            nv21[i] = nv12[i];
        }
        // Copies each NV12 first chroma byte into the second slot of the NV21 pair, and the next
        // loop does the reverse. Example: U0 V0 becomes V0 U0.
        for (i = 0;  i + 1 < frameSize / 2;  i += 2) {
            nv21[frameSize + i + 1] = nv12[i + frameSize];
        }
        for (i = 0; i + 1 < frameSize / 2; i += 2) {
            nv21[frameSize + i] = nv12[i + frameSize + 1];
        }
    }
}
