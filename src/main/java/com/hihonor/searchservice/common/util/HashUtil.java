/*
 * Produces a fingerprint for a file. getMd5 hashes the full contents with MD5 when the name ends
 * in a listed picture suffix, and otherwise returns the canonical path joined to the last-modified
 * time. Content hashing streams the file through a pooled ByteReader and renders the digest as
 * lowercase hex with bytesToString. quitSafely closes the channel and the stream whatever the
 * outcome.
 */
package com.hihonor.searchservice.common.util;

import com.hihonor.searchservice.logger.DSLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 哈希工具类
 *
 */
public class HashUtil {
    private static final String TAG = "HashUtil";

    private static final String ALG_MD5 = "MD5";

    private static final int END_OF_STREAM = -1;

    private static final int HEX_DIGITS_RIGHT_MOVE_FOUR = 4;

    private static final int BYTE_OFFER = 0x0F;

    private static final int DATA_LENGTH_TWICE = 2;

    public static MessageDigest getMd5Digest() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(ALG_MD5);
    }

    /**
     * 判断正确的文件名字的图片格式
     *
     * @param fileName 文件名
     * @return 是否为图片格式
     */
    public static boolean isPicture(String fileName) {
        for (FileType me : FileType.values()) {
            // The name is lowercased before the suffix test, so 'Photo.JPG' matches the '.jpg'
            // entry.
            if (fileName.toLowerCase(Locale.ROOT).endsWith(me.getFileType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取文件的MD5，非图片文件返回路径与修改时间拼接的字符串
     *
     * @param file 文件
     * @return 文件的MD5
     */
    public static String getMd5(File file) {
        try {
            // The canonical path, not the path as given, decides between content hashing and the
            // path-based form.
            String fileName = file.getCanonicalPath();
            if (isPicture(fileName)) {
                return getMd5WithByte(file);
            }
            return getMd5WithPath(file);
        } catch (IOException e) {
            DSLog.et(TAG, "getCanonicalPath error");
        }
        return "";
    }

    /**
     * getMd5WithByte
     *
     * @param file file
     * @return MD5 TO string
     */
    public static String getMd5WithByte(File file) {
        // Returns null for a null file, or when opening the file, reading it or creating the
        // digest fails. getMd5 passes that null straight through to its caller.
        String result = null;
        if (null == file) {
            return result;
        }
        MessageDigest digest;
        FileChannel fileChannel = null;
        FileInputStream fileInputStream = null;
        try {
            digest = getMd5Digest();
            fileInputStream = new FileInputStream(file);
            fileChannel = fileInputStream.getChannel();
            ByteReader byteReader = ByteReader.obtain();
            int length;
            // read returns -1 only at end of file. Each chunk feeds only its first length bytes to
            // the digest, because the rest of the shared buffer may still hold older data.
            while (END_OF_STREAM != (length = byteReader.read(fileChannel))) {
                digest.update(byteReader.buffer(), 0, length);
            }
            // Recycling clears the buffer and offers the reader back to the pool for the next
            // hash.
            byteReader.recycle();
            byte[] bytes = digest.digest();
            result = bytesToString(bytes);
        } catch (NoSuchAlgorithmException | IOException exp) {
            DSLog.et(TAG, "getMd5 exp");
        } finally {
            quitSafely(fileChannel);
            quitSafely(fileInputStream);
        }
        return result;
    }

    /**
     * getMd5WithPath
     *
     * @param file file
     * @return 文件路径与修改时间拼接的字符串
     */
    public static String getMd5WithPath(File file) {
        if (file == null) {
            DSLog.et(TAG, "file is null when MD5 encrypt,return empty text as MD5 code");
            return "";
        }
        try {
            String path = file.getCanonicalPath();
            // Produces text such as '/sdcard/a.txt-0' for a missing file, because
            // File.lastModified returns 0 in that case. Any change to the file's timestamp changes
            // the result.
            return path + "-" + file.lastModified();
        } catch (IOException e) {
            DSLog.et(TAG, "getCanonicalPath error when MD5 encrypt");
            return "";
        }
    }

    /**
     * Convert a byte array to a hex string.
     *
     * @param digest the digest.
     * @return the converted hex string.
     */
    public static String bytesToString(byte[] digest) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // Each byte becomes two hex characters, so a 16-byte MD5 digest gives 32 characters.
        char[] resultCharArray = new char[digest.length * DATA_LENGTH_TWICE];
        int index = 0;
        for (byte b : digest) {
            // The mask is needed because b is sign-extended to int before the shift. For 0xAB
            // (-85), the shifted high bits mask to 10, giving 'a', and b & 0x0F gives 11, giving
            // 'b', so the pair is 'ab'.
            resultCharArray[index++] = hexDigits[b >>> HEX_DIGITS_RIGHT_MOVE_FOUR & BYTE_OFFER];
            resultCharArray[index++] = hexDigits[b & BYTE_OFFER];
        }
        return new String(resultCharArray);
    }

    /**
     * 关闭流
     *
     * @param c beSecureClass
     */
    public static void quitSafely(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // Close failures are only logged, so cleanup never throws to the caller.
            DSLog.e(TAG, "quitSafely " + e.getMessage());
        }
    }

    /**
     * 图片类型枚举
     */
    public enum FileType {
        /**
         * FileType
         */
        JPG(".jpg"), JPG_L(".JPG"), JPEG(".jpeg"), PNP(".png"), PNP_L(".png"), BMP(".bmp"), GIF(".gif"),
        WEBP(".webp");

        private String fileType;

        FileType(String fileType) {
            this.fileType = fileType;
        }

        public String getFileType() {
            return this.fileType;
        }
    }
}
