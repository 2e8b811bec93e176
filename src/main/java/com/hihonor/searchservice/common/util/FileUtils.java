/*
 * Groups path and file helpers: extension checks against fixed lowercase format sets, canonical
 * file resolution, extension extraction, splitting a path into simple name and directory, quiet
 * closing, stream copying, UTF-8 string writing and a storage-to-media path rewrite. The support
 * checks take the extension from FilePathUtils, not from getFileType in this class. getFileType
 * builds on getFile and writeString builds on createFile. The other helpers stand alone and share
 * no mutable state.
 */
package com.hihonor.searchservice.common.util;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.FilePathUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * 文件工具类
 *
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Format sets hold lowercase extensions without the dot, and a lookup succeeds only when the
     * extracted type equals one of these strings exactly.
     */
    private static final Set<String> ALLOWED_PDF = new HashSet<>(Arrays.asList("pdf"));

    private static final Set<String> ALLOWED_TXT = new HashSet<>(Arrays.asList("txt"));

    private static final Set<String> ALLOWED_ARCHIVE_FORMAT_SET = new HashSet<>(Arrays.asList(
            "rar", "zip", "7z"));

    private static final Set<String> ALLOWED_WORD_FORMAT_SET = new HashSet<>(Arrays.asList(
            "doc", "docx"));

    private static final Set<String> ALLOWED_EXCEL_FORMAT_SET = new HashSet<>(Arrays.asList(
            "xls", "xlsx"));

    private static final Set<String> ALLOWED_PPT_FORMAT_SET = new HashSet<>(Arrays.asList(
            "ppt", "pptx"));

    public static final Set<String> ALLOWED_IMAGE_FORMAT_SET = new HashSet<>(Arrays.asList(
            "png", "jpeg", "jpg", "bmp", "tif", "webp", "jfif"));

    public static final Set<String> ALLOWED_VIDEO_FORMAT_SET = new HashSet<>(Arrays.asList(
            "mp4", "mkv", "avi", "wmv", "mov"));

    public static final Set<String> ALLOWED_AUDIO_FORMAT_SET = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "wma", "wav", "flac"));

    /**
     * These are the two roots used by resetPath. Both end in a slash, so whatever follows the
     * prefix is kept in place.
     */
    private static final String STORAGE_ROOT_PATH = "/storage/emulated/";

    private static final String MEDIA_ROOT_PATH = "/data/media/";

    /**
     * 判断是否为支持的解析文档
     *
     * @param filePath 文件路径
     * @return 是否支持解析类型
     */
    public static boolean isSupportParseContent(String filePath) {
        // Null or empty paths are rejected before the library extension lookup is called.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String type = FilePathUtils.getFileType(filePath);
        // Archives, plain text, Word, Excel, PowerPoint and PDF types count as parseable. For
        // example, a type of docx matches the Word set, while png fails every set here.
        return ALLOWED_ARCHIVE_FORMAT_SET.contains(type) || ALLOWED_TXT.contains(type)
                || ALLOWED_WORD_FORMAT_SET.contains(type) || ALLOWED_EXCEL_FORMAT_SET.contains(type)
                || ALLOWED_PPT_FORMAT_SET.contains(type) || ALLOWED_PDF.contains(type);
    }

    /**
     * 判断是否为支持的图片格式
     *
     * @param filePath 文件路径
     * @return 是否为支持的图片格式
     */
    public static boolean isSupportForImage(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String type = FilePathUtils.getFileType(filePath);
        return ALLOWED_IMAGE_FORMAT_SET.contains(type);
    }

    /**
     * 判断是否为支持的视频格式
     *
     * @param filePath 文件路径
     * @return 是否为支持的视频格式
     */
    public static boolean isSupportForVideo(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String type = FilePathUtils.getFileType(filePath);
        return ALLOWED_VIDEO_FORMAT_SET.contains(type);
    }

    /**
     * 判断是否为支持的音频格式
     *
     * @param filePath 文件路径
     * @return 是否为支持的音频格式
     */
    public static boolean isSupportForAudio(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String type = FilePathUtils.getFileType(filePath);
        return ALLOWED_AUDIO_FORMAT_SET.contains(type);
    }

    /**
     * 获取文件
     *
     * @param parentPath 父目录
     * @return 文件Optional封装
     */
    public static Optional<File> getFile(String parentPath) {
        return getFile(parentPath, null);
    }

    /**
     * 获取文件
     *
     * @param parentPath 父目录
     * @param childPath  子目录
     * @return 文件Optional封装
     */
    public static Optional<File> getFile(String parentPath, String childPath) {
        // Returns an empty Optional for an empty parent, and also when canonical resolution
        // throws, because file is then still null.
        File file = null;
        if (TextUtils.isEmpty(parentPath)) {
            DSLog.it(TAG, "file path is null");
            return Optional.empty();
        }
        try {
            // With no child, only the parent path is resolved. Otherwise the child is resolved
            // relative to the parent, and canonicalization collapses any '..' segments.
            if (TextUtils.isEmpty(childPath)) {
                file = new File(parentPath).getCanonicalFile();
            } else {
                file = new File(parentPath, childPath).getCanonicalFile();
            }
        } catch (IOException e) {
            DSLog.et(TAG, "getFile IOException: %s", e.getMessage());
        }
        return Optional.ofNullable(file);
    }

    /**
     * 获取文件类型
     *
     * @param path 文件路径
     * @return 文件类型
     */
    public static String getFileType(String path) {
        String canonicalPath;
        try {
            Optional<File> fileOpt = getFile(path);
            if (!fileOpt.isPresent()) {
                DSLog.et(TAG, "fileOpt not exit");
                return "";
            }
            canonicalPath = fileOpt.get().getCanonicalPath();
        } catch (IOException e) {
            DSLog.et(TAG, "getFileType has Exception: %s.", e.getMessage());
            return "";
        }
        // The extension is everything after the last dot in the full canonical path, lowercased
        // with an English locale. '/sdcard/Docs/Report.PDF' gives 'pdf', and a path with no dot
        // gives an empty string.
        int index = canonicalPath.lastIndexOf('.');
        if (index == -1) {
            return "";
        }
        return canonicalPath.substring(index + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * 获取文件名
     *
     * @param filePath 文件路径
     * @return 文件名
     */
    public static String getFileSimpleName(String filePath) {
        // If there is no slash, lastIndexOf returns -1 and the whole string comes back;
        // 'a/b/c.txt' gives 'c.txt'.
        int index = filePath.lastIndexOf("/");
        return filePath.substring(index + 1);
    }

    /**
     * 获取目录路径
     *
     * @param filePath 文件路径
     * @return 目录路径
     */
    public static String getDir(String filePath) {
        // The path must contain a slash, because substring(0, -1) would throw otherwise.
        // 'a/b/c.txt' gives 'a/b', without the trailing slash.
        int index = filePath.lastIndexOf("/");
        return filePath.substring(0, index);
    }

    /**
     * 关闭流
     *
     * @param closeable Closeable
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            DSLog.et(TAG, "Failed to close closeable");
        }
    }

    /**
     * 关闭载体
     *
     * @param closeables closeables
     */
    public static void closeQuietly(Closeable... closeables) {
        // Each closeable is tried in turn, so a failure on one is logged and the rest are still
        // closed.
        for (Closeable c : closeables) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
                DSLog.et(TAG, "Failed to close closeable");
            }
        }
    }

    /**
     * 拷贝数据到指定文件
     *
     * @param in  InputStream
     * @param out OutputStream
     * @return 写入的字节数
     */
    public static long copy(InputStream in, OutputStream out) {
        // The count covers the bytes written before any read or write failure, so a partial copy
        // returns a smaller number instead of throwing.
        long byteCount = 0;
        try {
            byte[] buf = new byte[4096];
            int l;
            while ((l = in.read(buf)) != -1) {
                out.write(buf, 0, l);
                byteCount += l;
            }
        } catch (IOException e) {
            DSLog.et(TAG, e.getMessage());
        } finally {
            // Both streams are closed here whatever the outcome, so callers must not reuse them
            // afterwards.
            try {
                out.close();
                in.close();
            } catch (IOException e) {
                DSLog.et(TAG, e.getMessage());
            }
        }
        return byteCount;
    }

    /**
     * write string data to file
     *
     * @param data     data
     * @param filePath filePath
     */
    public static void writeString(String data, String filePath) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(filePath)) {
            DSLog.wt(TAG, "params is invalid");
            return;
        }
        File file = new File(filePath);
        // createFile runs only when the file is missing. An existing file is opened below, and
        // FileOutputStream truncates it before writing.
        if (!file.exists() && !createFile(file)) {
            DSLog.wt(TAG, "create file fail");
            return;
        }
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             FileChannel channel = fileOutputStream.getChannel()) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(4096);
            byte[] byteArray = data.getBytes(StandardCharsets.UTF_8);
            int writeOffset = 0;
            while (writeOffset < byteArray.length) {
                // Data is written in 4096-byte chunks through one reused buffer, so 10000 bytes go
                // out as 4096, 4096 and 1808.
                int writeLength =
                        byteArray.length > writeOffset + 4096 ? 4096 : byteArray.length - writeOffset;
                byteBuffer.clear();
                byteBuffer.put(byteArray, writeOffset, writeLength);
                // flip sets the limit to the bytes just put, so the write sends only this chunk.
                byteBuffer.flip();
                channel.write(byteBuffer);
                writeOffset += 4096;
            }
        } catch (IOException e) {
            DSLog.et(TAG, "writeDataToFile exception.");
        }
    }

    /**
     * create file
     *
     * @param file file
     * @return true if the file was created by this call
     */
    public static boolean createFile(File file) {
        // Returns false for a null file, a path with no parent such as a bare name, a parent
        // directory that cannot be created, an IOException, or a file that already exists, because
        // createNewFile reports false in that last case.
        if (file == null) {
            DSLog.wt(TAG, "file is null in createFile");
            return false;
        }
        boolean isSuccess = false;
        File fileParent = file.getParentFile();
        if (fileParent == null) {
            return false;
        }
        if (!fileParent.exists() && !fileParent.mkdirs()) {
            DSLog.wt(TAG, "mkdirs fail");
            return false;
        }
        try {
            isSuccess = file.createNewFile();
        } catch (IOException e) {
            DSLog.wt(TAG, "create file exception");
            return false;
        }
        if (!isSuccess) {
            DSLog.wt(TAG, "createNewFile() fail");
        }
        return isSuccess;
    }

    /**
     * 将/storage/emulated/开头的路径替换为/data/media/开头的路径
     *
     * @param resourcePath 文件路径
     * @return 替换后的文件路径
     */
    public static String resetPath(String resourcePath) {
        if (TextUtils.isEmpty(resourcePath)) {
            return resourcePath;
        }
        // Only a leading match is rewritten, and replaceFirst treats the prefix as a regular
        // expression, which matches literally because it has no special characters.
        // '/storage/emulated/0/DCIM/a.jpg' becomes '/data/media/0/DCIM/a.jpg'; any other path
        // comes back unchanged.
        if (resourcePath.startsWith(STORAGE_ROOT_PATH)) {
            return resourcePath.replaceFirst(STORAGE_ROOT_PATH, MEDIA_ROOT_PATH);
        }
        return resourcePath;
    }
}
