/*
 * Static helpers for the search service's file handling: they translate storage paths between the
 * /storage/ and /data/media/ or /mnt/media_rw/ forms depending on the Android release, build
 * per-user index directories under /data/user_de, classify files by extension or MIME type, size
 * folders and the primary volume, check whether a Lucene index opens, mask paths, copy files and
 * compute SHA-256 digests. The class holds no mutable state; every member is static, and the only
 * shared data are the constant prefixes and extension sets. isAfterAndroidQ decides whether
 * resetInnerPath rewrites a path, and fileExist and getUserId run every path through
 * resetInnerPath first. The index helpers build paths from user 0 plus an authority, so
 * getRelativeIndexDir, pkgIndexDirExist, isIndexDirEmpty and getIndexDatabaseSize all point at the
 * same tree.
 */
package com.hihonor.searchservice.server.util;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.hihonor.searchservice.common.util.StringUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.systemserver.searchservice.bean.FileTypeBlacklist;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.FSDirectory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件操作工具类
 *
 */
public final class FileUtils {
    /**
     * Kind labels for how a location is given; nothing in this class reads them.
     */
    public static final String URI_TYPE = "uri";
    public static final String PATH_TYPE = "path";

    /**
     * The pairs of prefixes are swapped by resetIndexPath, resetInnerPath and resetPath:
     * /data/media/ pairs with /storage/emulated/, and /mnt/media_rw/ pairs with /storage/.
     */
    public static final String MEDIA_PATH_PREFIX = "/data/media/";
    public static final String MEDIA_SD_PATH_PREFIX = "/mnt/media_rw/";
    public static final String EMULATED_PATH_PREFIX = "/storage/emulated/";
    public static final String EMULATED_SD_PATH_PREFIX = "/storage/";

    private static final String TAG = "FileUtils";

    /**
     * Key read from the JSON config by getConfigJsonVersion, and the string it returns when the
     * file is missing or cannot be read or parsed.
     */
    private static final String VERSION_KEY = "version";
    private static final String INVALID_VERSION = "-1";

    /**
     * Matches the -1 that String.lastIndexOf returns when the character is absent.
     */
    private static final int ERROR_INT = -1;
    /**
     * Every index directory helper builds its path under this user id, whatever user the caller
     * belongs to.
     */
    private static final int PRIMARY_USER = 0;
    /**
     * Five minutes in milliseconds (300,000), the limit checked by isScannerTimeout.
     */
    private static final long MAX_SCAN_TIME = 5 * 60 * 1000;
    private static final String APK = "apk";
    private static final String TXT = "txt";
    private static final String PDF = "pdf";

    /**
     * Lower-case extensions without the dot; lookups are exact and case sensitive, so they match
     * the lower-cased output of getFileType.
     */
    private static final Set<String> ALLOWED_ARCHIVE_FORMAT_SET =
            new HashSet<>(Arrays.asList("rar", "zip", "7z"));
    private static final Set<String> ALLOWED_WORD_FORMAT_SET = new HashSet<>(
            Arrays.asList("doc", "docx", "dot", "dotx", "docm", "dotm", "wps", "wpt"));
    private static final Set<String> ALLOWED_EXCEL_FORMAT_SET =
            new HashSet<>(Arrays.asList("xls", "xlsx", "xlt", "xltx", "xlsm", "xltm", "xlsb", "et",
                    "ett", "csv"));
    private static final Set<String> ALLOWED_PPT_FORMAT_SET = new HashSet<>(
            Arrays.asList("ppt", "pptx", "pot", "pps", "potx", "ppsx", "pptm", "ppsm", "dps",
                    "dpt"));
    private static final Set<String> ALLOWED_IMAGE_FORMAT_SET =
            new HashSet<>(Arrays.asList("bmp", "jpg", "jpeg", "png", "gif"));
    private static final Set<String> ALLOWED_AUDIO_FORMAT_SET = new HashSet<>(
            Arrays.asList("aac", "wav", "wma", "cda", "flac", "m4a", "mid", "mka", "mp2", "mpa",
                    "mpc", "ape", "ofr", "ogg", "ra", "wv", "tta", "ac3", "dts", "wv", "shn",
                    "vqf", "spc", "nsf", "adx", "psf", "minipsf", "psf2", "minipsf2", "rsn", "zst"));
    private static final Set<String> ALLOWED_VEDIO_FORMAT_SET = new HashSet<>(
            Arrays.asList("avi", "wmv", "avs", "flv", "mkv", "mov", "3gp", "mp4", "mpg", "mpeg",
                    "dat", "dsm", "ogm", "vob", "rm", "rmvb", "ts", "tp", "ifo", "nsv"));

    /**
     * Divisor for getLuceneIndexMaxSize: the index may take up to one twentieth of total storage.
     */
    private static final int RATIO = 20;
    private static final int TYPE_TOTAL_STORE = 0;
    private static final int TYPE_AVAILABLE_STORE = 1;

    /**
     * 200 MiB, i.e. 209,715,200 bytes; at or below this much free space checkIfStoreContent
     * returns false.
     */
    private static final long MAX_AVAILABLE_STORE_SIZE = 200 * 1024 * 1024;
    private static final long FILE_SIZE_BYTE_5M = 5 * 1024 * 1024;

    /**
     * 10 KiB read buffer for hashing; MAX_THRESHOLD (1 KiB) is the buffer for JSON reads and file
     * copies.
     */
    private static final int BUFFER = 1024 * 10;
    private static final int READ_INPUT_END_FLAG = -1;
    private static final String MODEL_VERIFY_STYLE = "SHA-256";

    /**
     * Turns a signed byte into 0 to 255 before hex formatting, so a byte of -1 prints as "ff"
     * rather than a sign-extended value.
     */
    private static final int SHA256_MASK = 0xff;

    private static final int MAX_THRESHOLD = 1024;

    private FileUtils() { }

    /**
     * True when the bare extension is in any allowed set or is apk, txt or pdf; "jpg" passes but
     * "JPG" or ".jpg" do not, so callers must strip the dot and lower-case first.
     */
    public static boolean isContainsSuffix(String suffix) {
        return ALLOWED_WORD_FORMAT_SET.contains(suffix)
                || ALLOWED_EXCEL_FORMAT_SET.contains(suffix)
                || ALLOWED_PPT_FORMAT_SET.contains(suffix)
                || ALLOWED_ARCHIVE_FORMAT_SET.contains(suffix)
                || ALLOWED_AUDIO_FORMAT_SET.contains(suffix)
                || ALLOWED_VEDIO_FORMAT_SET.contains(suffix)
                || ALLOWED_IMAGE_FORMAT_SET.contains(suffix)
                || APK.equals(suffix)
                || TXT.equals(suffix)
                || PDF.equals(suffix);
    }

    /**
     * 获取文件对象
     *
     * @param parentDir 父目录
     * @return 文件对象
     */
    public static File getFile(String parentDir) {
        // A null child makes the two-argument overload canonicalize parentDir alone.
        return getFile(parentDir, null);
    }

    /**
     * 获取文件对象
     *
     * @param parentDir 父目录
     * @param child 子目录
     * @return 文件对象
     */
    public static File getFile(String parentDir, String child) {
        // An empty or null parent yields null, as does an IOException while canonicalizing, so
        // callers must check for null.
        if (TextUtils.isEmpty(parentDir)) {
            return null;
        }

        File file = null;
        try {
            if (TextUtils.isEmpty(child)) {
                // getCanonicalFile resolves "." and ".." and symbolic links, e.g. "/a/b/../c"
                // becomes "/a/c".
                file = new File(parentDir).getCanonicalFile();
            } else {
                file = new File(parentDir, child).getCanonicalFile();
            }
        } catch (IOException e) {
            DSLog.et(TAG, "getFile IOException: %s", e.getMessage());
        }
        return file;
    }

    /**
     * 创建文件目录
     *
     * @param dataDirPath 数据存储目录
     * @param authorityDirName 包名等构成的目录名字
     * @return 文件目录
     */
    public static File getDirPath(String dataDirPath, String authorityDirName) {
        // Returns the File for dataDirPath/authorityDirName, creating missing directories; a
        // failed mkdirs or SecurityException is only logged and the File is still returned, so its
        // existence is not guaranteed.
        if (TextUtils.isEmpty(dataDirPath) || TextUtils.isEmpty(authorityDirName)) {
            return null;
        }
        File indexDirFileObj = null;
        try {
            indexDirFileObj = new File(dataDirPath, authorityDirName);
            if (!indexDirFileObj.exists()) {
                if (!indexDirFileObj.mkdirs()) {
                    DSLog.vt(TAG, "file directory create failed!");
                }
            }
        } catch (SecurityException e) {
            DSLog.et(TAG, "makeRootDirectory file has occurs SecurityException: %s",
                    e.getMessage());
        }
        return indexDirFileObj;
    }

    /**
     * 获取目录
     *
     * @return 目录
     */
    public static File getDirectory() {
        // Root index directory of user 0, the folder whose total size checkIfStoreContent
        // measures.
        return new File(getIndexDirectoryPath(PRIMARY_USER));
    }

    /**
     * 索引库文件目录
     *
     * @param userId 用户id
     *
     * @return /data/user_de/+userId+/com.hihonor.searchservice/files
     */
    public static String getIndexDirectoryPath(int userId) {
        // For userId 10 this yields "/data/user_de/10/<service package>/files"; getIndexBasePath
        // and getIndexFilePath hold the two fixed parts of the same path.
        return "/data/user_de" + "/" + userId + "/" + "com.hihonor.searchservice" + "/files";
    }

    /**
     * 当前用户索引库文件目录
     *
     * @return 当前用户索引库文件目录
     */
    public static String getCurUserIndexDirectoryPath() {
        return getIndexDirectoryPath(UserUtils.getUserId());
    }

    /**
     * 获取相对索引目录
     *
     * @param authority 包名
     * @return 相对索引目录
     */
    public static String getRelativeIndexDir(String authority) {
        // Always "0/" plus the authority, e.g. "0/com.example", resolved against the user-0 index
        // root by the callers below.
        return PRIMARY_USER + File.separator + authority;
    }

    /**
     * 判断是否创建了目录
     *
     * @param packageName 包名
     * @return 结果
     */
    public static boolean pkgIndexDirExist(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        boolean result = false;
        try {
            // Checks "/data/user_de/0/…/files/0/<packageName>"; a SecurityException is logged and
            // reported as not existing.
            File indexSubDirectoryPath = new File(getIndexDirectoryPath(PRIMARY_USER),
                    getRelativeIndexDir(packageName));
            result = indexSubDirectoryPath.exists();
        } catch (SecurityException e) {
            DSLog.et(TAG, "pkgIndexDirExist SecurityException: %s", e.getMessage());
        }
        return result;
    }

    /**
     * 判断目录是否为空
     *
     * @param packageName 包名
     * @return 结果
     */
    public static boolean isIndexDirEmpty(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        // A missing directory, an unreadable listing (null) and an empty listing all count as
        // empty, as does an empty package name.
        File destDirFile = getFile(getIndexDirectoryPath(PRIMARY_USER),
                getRelativeIndexDir(packageName));
        if (destDirFile != null && destDirFile.exists()) {
            File[] files = destDirFile.listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory, which is
            // treated the same as having no entries.
            return files == null || files.length == 0;
        }
        return true;
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath 文件路径
     * @return 结果
     */
    public static boolean fileExist(String filePath) {
        // The path is first translated by resetInnerPath, so on releases up to Android 10 a
        // /storage/ path is checked at its /data/media/ or /mnt/media_rw/ location.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            // replaceFirst inside resetInnerPath compiles its prefix as a regex, which is why
            // PatternSyntaxException is caught here.
            String resetInnerPath = resetInnerPath(filePath);
            File file = new File(resetInnerPath);
            return file.exists();
        } catch (PatternSyntaxException | SecurityException e) {
            DSLog.et(TAG, "fileExist has Exception: %s", e.getMessage());
            return false;
        }
    }

    /**
     * 获取用户id
     *
     * @param filePath 文件路径
     * @return 用户id
     */
    public static String getUserId(String filePath) {
        // Takes the user id from a /storage/emulated/<id> path, falling back to the current user
        // id for empty or non-matching paths.
        if (TextUtils.isEmpty(filePath)) {
            return String.valueOf(UserUtils.getCurrentUserId());
        }
        // On Android 10 and below this rewrites "/storage/emulated/" to "/data/media/", after
        // which neither pattern below matches and the current user id is returned.
        filePath = resetInnerPath(filePath);
        // First case: the path is exactly the user root, e.g. "/storage/emulated/10" returns "10".
        String regex = "^" + EMULATED_PATH_PREFIX + "(\\d+)$";
        if (filePath.matches(regex)) {
            return filePath.substring(EMULATED_PATH_PREFIX.length());
        }
        // Second case: a path below the user root; "/storage/emulated/10/DCIM/a.jpg" leaves
        // "10/DCIM/a.jpg" after the prefix, and the text before its first slash, "10", is
        // returned.
        regex = "^" + EMULATED_PATH_PREFIX + "(\\d+)/.*";
        if (filePath.matches(regex)) {
            String suffix = filePath.substring(EMULATED_PATH_PREFIX.length());
            return suffix.substring(0, suffix.indexOf("/"));
        }
        return String.valueOf(UserUtils.getCurrentUserId());
    }

    /**
     * 构造路径
     *
     * @param userId 用户id
     * @return 路径
     */
    public static String getIndexPathByUserId(int userId) {
        // For userId 10 this gives "<user-0 index root>/10", a per-user folder inside user 0's
        // index directory.
        return getIndexDirectoryPath(PRIMARY_USER) + File.separator + userId;
    }

    /**
     * 清理文件目录
     *
     * @param dir 文件对象
     * @return 结果
     */
    public static boolean deleteFile(File dir) {
        // Deletes everything inside dir but not dir itself; the result is true only if every entry
        // was removed, and a missing dir or an unlistable one counts as success.
        boolean succ = true;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return succ;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    // Sub-directories are emptied first because File.delete fails on a non-empty
                    // directory; the recursive result is ANDed in so one failure anywhere makes
                    // the whole call return false.
                    succ &= deleteFile(file);
                }
                // Runs for files and for the just-emptied sub-directories alike.
                if (!file.delete()) {
                    DSLog.et(TAG, "deleteFile, Failed to delete");
                    succ = false;
                }
            }
        }
        return succ;
    }

    /**
     * 清理目录
     *
     * @param dir 文件对象
     * @return 结果
     */
    public static boolean deleteDir(File dir) {
        // Empties dir through deleteFile and then removes dir itself; an absent dir counts as
        // already deleted, and any failure stops the process and returns false.
        if (!dir.exists()) {
            return true;
        }
        if (!deleteFile(dir)) {
            DSLog.et(TAG, "deleteDir, deleteFile fail");
            return false;
        }
        if (!dir.delete()) {
            DSLog.et(TAG, "deleteDir fail");
            return false;
        }
        return true;
    }

    /**
     * 清理目录
     *
     * @param filePath 文件路径
     * @return 结果
     */
    public static boolean deleteDir(String filePath) {
        // getFile canonicalizes the path, so a symbolic link is resolved and its target is what
        // gets deleted; an empty path returns false.
        File file = getFile(filePath);
        if (file != null) {
            return deleteDir(file);
        }
        return false;
    }

    /**
     * 获取文件标题
     *
     * @param filePath 文件路径
     * @return 文件标题
     */
    public static String getFileTitle(String filePath) {
        // getFile already returns a canonical file, so the second canonicalization below yields
        // the same path.
        File file = getFile(filePath);
        if (file == null) {
            return "";
        }
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            DSLog.et(TAG, "getFileTitle has Exception: %s", e.getMessage());
            return "";
        }
        // The text after the last separator, e.g. "/sdcard/x/a.txt" gives "a.txt"; for the root
        // "/" it is empty and "" is returned.
        String name = path.substring(path.lastIndexOf(File.separator) + 1);
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name;
    }

    /**
     * 获取文件类型
     *
     * @param fileName 文件名字
     * @return 文件类型
     */
    public static String getFileType(String fileName) {
        // Lower-cased text after the last dot, e.g. "Photo.JPG" gives "jpg"; no dot gives "". The
        // dot may sit in a directory name, since the whole string is searched.
        int lastIndexOfDot = fileName.lastIndexOf('.');
        if (lastIndexOfDot == ERROR_INT) {
            return "";
        } else {
            return fileName.substring(lastIndexOfDot + 1).toLowerCase(Locale.ENGLISH);
        }
    }

    /**
     * 解析媒体文件类型
     *
     * @param mimeType 文件类型
     * @return 文件类型
     */
    public static int resolveMediaType(String mimeType) {
        // Maps a MIME type to a code: 4 playlist, 5 subtitle, 2 audio, 3 video, 1 image, 6
        // document, 0 none or null.
        int fileType = 0;
        // The order of checks matters: playlists come before audio because "audio/x-mpegurl" also
        // starts with "audio/", and subtitles come before documents because "text/vtt" also starts
        // with "text/"; swapping them would give 2 and 6 instead of 4 and 5.
        if (isPlaylistMimeType(mimeType)) {
            fileType = 4;
        } else if (isSubtitleMimeType(mimeType)) {
            fileType = 5;
        } else if (isAudioMimeType(mimeType)) {
            fileType = 2;
        } else if (isVideoMimeType(mimeType)) {
            fileType = 3;
        } else if (isImageMimeType(mimeType)) {
            fileType = 1;
        } else if (isDocumentMimeType(mimeType)) {
            fileType = 6;
        }
        return fileType;
    }

    public static boolean isAudioMimeType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        // Prefix test ignoring case, so "Audio/MP3" also counts; the video and image checks below
        // work the same way.
        return StringUtils.startsWithIgnoreCase(mimeType, "audio/");
    }

    public static boolean isVideoMimeType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        return StringUtils.startsWithIgnoreCase(mimeType, "video/");
    }

    public static boolean isImageMimeType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        return StringUtils.startsWithIgnoreCase(mimeType, "image/");
    }

    /**
     * 是否是播放列表文件
     *
     * @param mimeType 文件
     * @return 结果
     */
    public static boolean isPlaylistMimeType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        // Lower-cased with Locale.ROOT so the match does not depend on the device language; the
        // subtitle and document switches do the same.
        switch (mimeType.toLowerCase(Locale.ROOT)) {
            case "audio/mpegurl":
            case "audio/x-mpegurl":
            case "audio/x-scpls":
            case "application/x-mpegurl":
            case "application/vnd.apple.mpegurl":
            case "application/vnd.ms-wpl":
            case "application/x-extension-smpl":
            case "application/xspf+xml":
                return true;
            default:
                return false;
        }
    }

    /**
     * 是否是字幕文件
     *
     * @param mimeType 文件
     * @return 结果
     */
    public static boolean isSubtitleMimeType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        switch (mimeType.toLowerCase(Locale.ROOT)) {
            case "application/lrc":
            case "application/smil+xml":
            case "application/ttml+xml":
            case "application/x-extension-sub":
            case "application/x-extension-cap":
            case "application/x-extension-srt":
            case "application/x-extension-vtt":
            case "application/x-subrip":
            case "text/vtt":
                return true;
            default:
                return false;
        }
    }

    /**
     * 是否是文档
     *
     * @param mimeType 文件
     * @return 结果
     */
    public static boolean isDocumentMimeType(String mimeType) {
        if (mimeType == null) {
            return false;
        }

        // Any "text/" type counts as a document, so "text/plain" and "text/html" return true
        // without the list below.
        if (StringUtils.startsWithIgnoreCase(mimeType, "text/")) {
            return true;
        }

        switch (mimeType.toLowerCase(Locale.ROOT)) {
            case "application/epub+zip":
            case "application/msword":
            case "application/pdf":
            case "application/rtf":
            case "application/vnd.ms-excel":
            case "application/vnd.ms-excel.addin.macroenabled.12":
            case "application/vnd.ms-excel.sheet.binary.macroenabled.12":
            case "application/vnd.ms-excel.sheet.macroenabled.12":
            case "application/vnd.ms-excel.template.macroenabled.12":
            case "application/vnd.ms-powerpoint":
            case "application/vnd.ms-powerpoint.addin.macroenabled.12":
            case "application/vnd.ms-powerpoint.presentation.macroenabled.12":
            case "application/vnd.ms-powerpoint.slideshow.macroenabled.12":
            case "application/vnd.ms-powerpoint.template.macroenabled.12":
            case "application/vnd.ms-word.document.macroenabled.12":
            case "application/vnd.ms-word.template.macroenabled.12":

            case "application/vnd.oasis.opendocument.chart":
            case "application/vnd.oasis.opendocument.database":
            case "application/vnd.oasis.opendocument.formula":
            case "application/vnd.oasis.opendocument.graphics":
            case "application/vnd.oasis.opendocument.graphics-template":
            case "application/vnd.oasis.opendocument.presentation":
            case "application/vnd.oasis.opendocument.presentation-template":
            case "application/vnd.oasis.opendocument.spreadsheet":
            case "application/vnd.oasis.opendocument.spreadsheet-template":
            case "application/vnd.oasis.opendocument.text":
            case "application/vnd.oasis.opendocument.text-master":
            case "application/vnd.oasis.opendocument.text-template":
            case "application/vnd.oasis.opendocument.text-web":
            case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
            case "application/vnd.openxmlformats-officedocument.presentationml.slideshow":
            case "application/vnd.openxmlformats-officedocument.presentationml.template":
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.template":
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.template":
            case "application/vnd.stardivision.calc":
            case "application/vnd.stardivision.chart":
            case "application/vnd.stardivision.draw":
            case "application/vnd.stardivision.impress":
            case "application/vnd.stardivision.impress-packed":
            case "application/vnd.stardivision.mail":
            case "application/vnd.stardivision.math":
            case "application/vnd.stardivision.writer":
            case "application/vnd.stardivision.writer-global":
            case "application/vnd.sun.xml.calc":
            case "application/vnd.sun.xml.calc.template":
            case "application/vnd.sun.xml.draw":
            case "application/vnd.sun.xml.draw.template":
            case "application/vnd.sun.xml.impress":
            case "application/vnd.sun.xml.impress.template":
            case "application/vnd.sun.xml.math":
            case "application/vnd.sun.xml.writer":
            case "application/vnd.sun.xml.writer.global":
            case "application/vnd.sun.xml.writer.template":
            case "application/x-mspublisher":
                return true;

            default:
                return false;
        }
    }

    /**
     * 还原索引库路径
     *
     * @param indexPath 索引库路径
     * @return 索引库路径
     */
    public static String resetIndexPath(String indexPath) {
        // Turns an internal path back into its /storage/ form: "/data/media/0/a" becomes
        // "/storage/emulated/0/a", and "/mnt/media_rw/sd1/x" becomes "/storage/sd1/x"; other paths
        // are unchanged and empty input gives "".
        if (TextUtils.isEmpty(indexPath)) {
            return "";
        }
        if (indexPath.startsWith(MEDIA_PATH_PREFIX)) {
            return indexPath.replaceFirst(MEDIA_PATH_PREFIX, EMULATED_PATH_PREFIX);
        } else if (indexPath.startsWith(MEDIA_SD_PATH_PREFIX)) {
            return indexPath.replaceFirst(MEDIA_SD_PATH_PREFIX, EMULATED_SD_PATH_PREFIX);
        }
        return indexPath;
    }

    /**
     * 重置路径
     *
     * @param srcPath 源文件路径
     * @return 替换后文件路径
     */
    public static String resetInnerPath(String srcPath) {
        if (TextUtils.isEmpty(srcPath)) {
            return "";
        }
        // Only Android 10 and below rewrite paths; on later releases the /storage/ path is
        // returned as given.
        if (!isAfterAndroidQ()) {
            // The longer "/storage/emulated/" must be tested before "/storage/", which is also its
            // prefix; in the opposite order "/storage/emulated/0/a" would become
            // "/mnt/media_rw/emulated/0/a" instead of "/data/media/0/a".
            if (srcPath.startsWith(EMULATED_PATH_PREFIX)) {
                return srcPath.replaceFirst(EMULATED_PATH_PREFIX, MEDIA_PATH_PREFIX);
            } else if (srcPath.startsWith(EMULATED_SD_PATH_PREFIX)) {
                return srcPath.replaceFirst(EMULATED_SD_PATH_PREFIX, MEDIA_SD_PATH_PREFIX);
            }
        }
        return srcPath;
    }

    /**
     * 是否主存储
     *
     * @param filePath 文件路径
     * @return 结果
     */
    public static boolean isPrimaryStorage(String filePath) {
        // Empty paths, paths that cannot be canonicalized and IOExceptions all give false.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String canonicalPath;
        try {
            File file = getFile(filePath);
            if (file == null) {
                return false;
            }
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            DSLog.et(TAG, "isPrimaryStorage has Exception: %s", e.getMessage());
            return false;
        }
        // Primary storage is recognized by either the internal form "/data/media/" or the public
        // form "/storage/emulated/"; SD card paths under "/storage/<volume>/" give false.
        return canonicalPath.startsWith(MEDIA_PATH_PREFIX)
                || canonicalPath.startsWith(EMULATED_PATH_PREFIX);
    }

    /**
     * 扫描是否过期
     *
     * @param scanStartTime 开始时间
     * @return 结果
     */
    public static boolean isScannerTimeout(long scanStartTime) {
        // With scanStartTime 1,000,000 the scan times out once the clock reads 1,300,000 ms or
        // later.
        long mScanEndTime = System.currentTimeMillis();
        return mScanEndTime >= scanStartTime + MAX_SCAN_TIME;
    }

    /**
     * 创建文件
     *
     * @param tmpIndexDir 临时索引目录
     * @return 结果
     */
    public static boolean mkDir(File tmpIndexDir) {
        // An existing directory counts as success; otherwise the result is that of mkdirs, which
        // also creates missing parents.
        boolean isOk = true;
        if (!tmpIndexDir.exists()) {
            isOk = tmpIndexDir.mkdirs();
            if (!isOk) {
                DSLog.et(TAG, "create index directory failed");
            }
        }
        return isOk;
    }

    /**
     * 关闭无异常处理
     *
     * @param stream 流
     */
    public static void closeQuietly(Closeable stream) {
        // A null stream is ignored and a failing close is logged, so this can run in finally
        // blocks without throwing.
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException e) {
                DSLog.et(TAG, "Failed to close closeable");
            }
        }
    }

    /**
     * Reads the primary volume's file system with StatFs and multiplies block count by block size,
     * e.g. 1,000,000 available blocks of 4096 bytes give 4,096,000,000 bytes; a missing service or
     * volume, an unknown type or a RuntimeException gives 0.
     */
    private static long getStoreSize(Context context, int type) {
        long ret = 0;
        try {
            StorageManager mStorageManager =
                    (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (mStorageManager != null) {
                StorageVolume volume = mStorageManager.getPrimaryStorageVolume();
                if (volume != null) {
                    String filePath =  StorageVolumeUtils.getStorageVolumePath(volume);
                    StatFs statFs = new StatFs(filePath);
                    long blockSizeByte = statFs.getBlockSizeLong();
                    if (type == TYPE_AVAILABLE_STORE) {
                        // Available blocks are those usable by ordinary apps; total uses the full
                        // block count of the volume.
                        ret = statFs.getAvailableBlocksLong() * blockSizeByte;
                    } else if (type == TYPE_TOTAL_STORE) {
                        ret = statFs.getBlockCountLong() * blockSizeByte;
                    }
                }
            }
        } catch (RuntimeException e) {
            DSLog.et(TAG, "getStoreSize error: %s", e.getMessage());
        }
        return ret;
    }

    /**
     * 获取可用存储空间
     *
     * @param context 上下文环境
     *
     * @return 可用存储空间大小
     */
    public static long getAvailableStore(Context context) {
        return getStoreSize(context, TYPE_AVAILABLE_STORE);
    }

    /**
     * 获取总存储空间
     *
     * @param context 上下文环境
     *
     * @return 总存储空间大小
     */
    public static long getTotalStore(Context context) {
        return getStoreSize(context, TYPE_TOTAL_STORE);
    }

    /**
     * 获取制定文件夹大小，递归路径
     *
     * @param file 制定文件
     *
     * @return 文件夹大小
     */
    public static long getFolderSize(File file) {
        // Sums file lengths recursively; a null file, an unlistable directory or a plain file
        // (listFiles returns null) gives 0, and a SecurityException keeps the sum reached so far.
        if (file == null) {
            return 0;
        }
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (File fileItem : fileList) {
                    if (fileItem == null) {
                        continue;
                    }
                    // Directories recurse and contribute their contents; directory entries
                    // themselves add no bytes.
                    size += fileItem.isDirectory() ? getFolderSize(fileItem) : fileItem.length();
                }
            }
        } catch (SecurityException e) {
            DSLog.et(TAG, "getFolderSize error: %s", e.getMessage());
        }
        return size;
    }

    /**
     * One twentieth of total primary storage, e.g. 128 GiB total allows about 6.4 GiB of index; if
     * storage cannot be read the limit is 0.
     */
    public static long getLuceneIndexMaxSize(Context context) {
        return getTotalStore(context) / RATIO;
    }

    /**
     * Content is stored only when both limits pass; the folder size check runs first, so when both
     * fail only the size message is logged.
     */
    private static boolean checkIfStoreContent(Context context) {
        // if available store <= 200M, do not store content.
        long availableStore = getAvailableStore(context);

        // if lucene index size bigger than total/20, do not store content.
        File file = getDirectory();
        long folderSize = getFolderSize(file);

        // When getTotalStore returns 0 the limit is 0, and any folder size, even 0, meets it, so
        // false is returned.
        if (folderSize >= getLuceneIndexMaxSize(context)) {
            DSLog.et(TAG, "folder size too big, not store content.");
            return false;
        } else if (availableStore <= MAX_AVAILABLE_STORE_SIZE) {
            DSLog.et(TAG, "available store size too small, not store content.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取文件大小
     *
     * @param dirOrFilePath 文件路径
     *
     * @return 文件大小
     */
    public static long getFileSize(String dirOrFilePath) {
        // A path that is null, empty or only whitespace gives 0, as does one that getFile cannot
        // canonicalize or that does not exist.
        if (dirOrFilePath == null || TextUtils.isEmpty(dirOrFilePath.trim())) {
            return 0;
        }

        long size = 0;

        File file = getFile(dirOrFilePath);
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                size = getFolderSize(file);
            } else {
                size = file.length();
            }
        }

        return size;
    }

    /**
     * 获取索引数据库大小
     *
     * @param authority 包名
     *
     * @return 索引数据库大小
     */
    public static long getIndexDatabaseSize(String authority) {
        if (authority == null || TextUtils.isEmpty(authority.trim())) {
            return 0;
        }

        // Measures "<user-0 index root>/0/<authority>", the same folder pkgIndexDirExist checks.
        return getFileSize(getIndexDirectoryPath(PRIMARY_USER) + File.separator
                + getRelativeIndexDir(authority));
    }

    /**
     * 是否应用索引文件异常
     *
     * @param file 文件
     * @return 结果
     */
    public static boolean isIndexDirDamaged(File file) {
        // Treats the folder as a Lucene index and reports damage when opening it throws an
        // IOException; a null file is reported as not damaged.
        if (file == null) {
            return false;
        }
        FSDirectory indexDirectory = null;
        DirectoryReader reader = null;
        try {
            indexDirectory = FSDirectory.open(Paths.get(file.getCanonicalFile().toURI()));
            // DirectoryReader.open throws IndexNotFoundException, an IOException, when no commit
            // exists, so an empty or missing index folder also counts as damaged.
            reader = DirectoryReader.open(indexDirectory);
        } catch (IOException e) {
            DSLog.et(TAG, "failed to open indexDir: %s", file.getName());
            // The finally block still closes whatever was opened before this return takes effect.
            return true;
        } finally {
            closeQuietly(indexDirectory);
            closeQuietly(reader);
        }

        return false;
    }

    /**
     * 是否是Android Q以上版本
     *
     * @return 结果
     */
    public static boolean isAfterAndroidQ() {
        String version = Build.VERSION.RELEASE;
        // The major part of RELEASE, before any dot, is parsed as an integer, and only values
        // above 10 count as after Q.
        int dotIndex = version.indexOf('.');
        if (dotIndex >= 0) {
            version = version.substring(0, dotIndex);
        }
        // "8.1.0" parses to 8 and gives false, "10" gives false, and "11" or "14" gives true.
        return Integer.parseInt(version) > 10;
    }

    /**
     * 获取文件迁移根路径
     *
     * @return 文件迁移根路径
     */
    public static String getFileMigrateRootPath() {
        // The root that matches how paths are resolved on this release: public paths after Android
        // 10, internal media paths up to it.
        return isAfterAndroidQ() ? "/storage/emulated/" : "/data/media/";
    }

    /**
     * 获取上级目录
     *
     * @param filePath 文件路径
     * @return 上级目录
     */
    public static String getParentPath(String filePath) {
        // Everything before the last "/", e.g. "/a/b/c.txt" gives "/a/b".
        return filePath.substring(0, filePath.lastIndexOf("/"));
    }

    /**
     * encode file path
     *
     * @param filePath 文件路径
     * @return 加密后文件路径
     */
    public static String encodeFilePath(String filePath) {
        // Masks a path with encodeFolderPath while keeping a file extension readable.
        int lastDotPosition = filePath.lastIndexOf(".");
        int lastXiegangPosition = filePath.lastIndexOf("/");
        String encryptionPath;
        if (lastDotPosition != ERROR_INT && lastDotPosition > lastXiegangPosition) {
            encryptionPath = encodeFolderPath(filePath.substring(0, lastDotPosition))
                    + filePath.substring(lastDotPosition);
        } else if (lastDotPosition == ERROR_INT) {
            encryptionPath = encodeFolderPath(filePath);
        } else {
            encryptionPath = encodeFolderPath(filePath.substring(0, lastDotPosition));
        }

        return encryptionPath;
    }

    /**
     * 获取json配置文件版本
     *
     * @param jsonPath json配置文件路径
     * @return 版本
     */
    public static String getConfigJsonVersion(String jsonPath) {
        // Reads the whole file into memory, parses it as a JSON object and returns its "version"
        // as a string; a missing file, an IOException or invalid JSON returns "-1".
        File file = new File(jsonPath);
        if (!file.exists()) {
            DSLog.it(TAG, "json is not exist");
            return INVALID_VERSION;
        }
        byte[] buffer = new byte[MAX_THRESHOLD];
        int count = 0;
        ByteArrayOutputStream output = null;
        InputStream in = null;
        try {
            in = Files.newInputStream(file.toPath());
            output = new ByteArrayOutputStream();
            // Reads in 1 KiB chunks until read returns -1; write uses count so a short last chunk
            // adds no stale bytes.
            while ((count = in.read(buffer)) != READ_INPUT_END_FLAG) {
                output.write(buffer, 0, count);
            }
            String content = output.toString();
            JSONObject jsonObject = new JSONObject(content);
            // optInt gives 0 when "version" is absent or not numeric, so such a file reports "0"
            // rather than "-1".
            int version = jsonObject.optInt(VERSION_KEY);
            return String.valueOf(version);
        } catch (IOException e) {
            DSLog.et(TAG, "ioException");
        } catch (JSONException e) {
            DSLog.et(TAG, "jsonException");
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioException) {
                DSLog.et(TAG, "dest close IO error");
            }
        }
        // Reached only after a caught exception, since a successful parse returns inside the try.
        return INVALID_VERSION;
    }

    /**
     * 拷贝文件
     *
     * @param oldFilePath 原始文件
     * @param newFileName 拷贝文件名字
     * @return 结果
     */
    public static boolean copyFile(String oldFilePath, String newFileName) {
        // Copies oldFilePath to newFileName byte for byte, creating the target and its parent
        // folders if needed; empty arguments or a missing source give false.
        if (TextUtils.isEmpty(oldFilePath) || TextUtils.isEmpty(newFileName)) {
            DSLog.et(TAG, "copy fail, params is invalid");
            return false;
        }
        boolean result = false;
        File oldFile = new File(oldFilePath);
        if (!oldFile.exists()) {
            DSLog.et(TAG, "old file is not exists");
            return false;
        }
        File newFile = new File(newFileName);
        // An existing target is not recreated; FileOutputStream in inputStreamToFile truncates it,
        // so its old contents are overwritten.
        if (!newFile.exists()) {
            if (!createFile(newFile)) {
                return false;
            }
        }
        // try-with-resources closes the source stream; the copy result only becomes true when
        // every byte was written.
        try (InputStream inputStream = new FileInputStream(oldFile)) {
            result = inputStreamToFile(inputStream, newFile);
        } catch (IOException e) {
            DSLog.et(TAG, "copyFile exception");
        }
        return result;
    }

    /**
     * 创建新文件
     *
     * @param newFile 新文件
     * @return 结果
     */
    public static boolean createFile(File newFile) {
        // Creates parent folders first, then the empty file; a bare name such as "a.txt" has no
        // parent File and returns false.
        if (newFile == null) {
            DSLog.et(TAG, "file is null in createFile");
            return false;
        }
        File parentFile = newFile.getParentFile();
        // createNewFile returns false when the file already exists, so this method also gives
        // false for an existing file.
        if (parentFile == null) {
            return false;
        }
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                DSLog.et(TAG, "mkdirs fail");
                return false;
            }
        }
        try {
            if (!newFile.createNewFile()) {
                DSLog.et(TAG, "createNewFile fail");
                return false;
            }
            return true;
        } catch (IOException e) {
            DSLog.et(TAG, "create file exception");
            return false;
        }
    }

    /**
     * Copies the stream in 1 KiB chunks into newFile, replacing its contents; the caller owns
     * inputStream and must close it.
     */
    private static boolean inputStreamToFile(InputStream inputStream, File newFile) {
        int byteReads;
        byte[] buffer = new byte[MAX_THRESHOLD];
        // The output stream is closed on every path by try-with-resources; an IOException gives
        // false.
        try (FileOutputStream outputStream = new FileOutputStream(newFile)) {
            while ((byteReads = inputStream.read(buffer)) != READ_INPUT_END_FLAG) {
                outputStream.write(buffer, 0, byteReads);
            }
            outputStream.flush();
            return true;
        } catch (IOException e) {
            DSLog.et(TAG, "copy file exception");
            return false;
        }
    }

    /**
     * 加密文件
     *
     * @param filepath 文件路径
     * @return 加密后文件路径
     */
    public static String encodeFolderPath(String filepath) {
        StringBuilder sb = new StringBuilder();
        boolean isXingFollow = false;
        // The flag flips on each non-slash character: false means emit "*", true means emit the
        // real character.
        for (int i = 0; i < filepath.length(); ++i) {
            if ('/' == filepath.charAt(i)) {
                sb.append('/');
            } else {
                if (!isXingFollow) {
                    isXingFollow = true;
                    sb.append('*');
                } else {
                    isXingFollow = false;
                    sb.append(filepath.charAt(i));
                }
            }
        }
        return sb.toString();
    }

    /**
     * True when the last path element starts with a dot, e.g. "/x/.nomedia"; a path without a
     * separator or ending in one gives false.
     */
    public static boolean isHidden(String fullPath) {
        int lastIndex = fullPath.lastIndexOf(File.separator);
        if (lastIndex == -1) {
            return false;
        }
        // A trailing separator leaves no name after it, so charAt would run past the end.
        if (lastIndex == (fullPath.length() - 1)) {
            return false;
        }
        return '.' == fullPath.charAt(lastIndex + 1);
    }

    /**
     * 判断文件类型是否在黑名单内
     *
     * @param fullPath 文件路径
     * @param suffix 后缀
     * @param fileTypeBlacklist 黑名单列表
     * @return 是否在黑名单内
     */
    public static boolean isSuffixInBlacklist(String fullPath, String suffix,
            List<FileTypeBlacklist> fileTypeBlacklist) {

        // An entry matches when the suffix is among its file types and the path lies below its
        // folder: anywhere beneath it when it has children, otherwise only as a direct child,
        // checked by comparing getParentPath with the entry path.
        for (FileTypeBlacklist blackList : fileTypeBlacklist) {
            // The separator is appended so that entry "/a/b" does not match "/a/bc/x.log" by plain
            // prefix.
            if ((blackList.isHasChild() && fullPath.startsWith(blackList.getPath()
                    + File.separator) && blackList.getFileType().contains(suffix))
                    || (!blackList.isHasChild() && getParentPath(fullPath).equals(
                    blackList.getPath()) && blackList.getFileType().contains(suffix))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是有效文件
     *
     * @param fullPath 文件路径
     * @param fileTypeBlacklist 黑名单列表
     * @return List 是否是有效文件
     */
    public static boolean isValidFile(String fullPath, List<FileTypeBlacklist> fileTypeBlacklist) {
        if (fullPath == null) {
            return false;
        }
        // A path is valid only when it has an extension that is not all digits and is not
        // blacklisted for its folder; "a.txt" passes, "a" and "a.001" do not.
        String suffix = getFileType(fullPath);

        if (com.hihonor.searchservice.common.util.TextUtils.isEmpty(suffix)) {
            return false;
        }
        // An extension made only of digits, such as "123" in "log.123", is rejected.
        Pattern pattern = Pattern.compile("^\\d+$");
        Matcher matcher = pattern.matcher(suffix);
        if (matcher.matches()) {
            return false;
        }
        return !isSuffixInBlacklist(fullPath, suffix, fileTypeBlacklist);
    }

    /**
     * Like the first branch of resetIndexPath but only for "/data/media/", with no empty check, so
     * a null argument throws.
     */
    public static String resetPath(String indexPath) {
        if (indexPath.startsWith(MEDIA_PATH_PREFIX)) {
            return indexPath.replaceFirst(MEDIA_PATH_PREFIX, EMULATED_PATH_PREFIX);
        }
        return indexPath;
    }

    /**
     * Internal and external memory files can be parsed
     *
     * @param path 路径
     * @return 结果
     */
    public static boolean isSupportParseContent(String path) {
        // Delegates the check to the shared FileUtils of the common package.
        return com.hihonor.searchservice.common.util.FileUtils.isSupportParseContent(path);
    }

    /**
     * get File ParentPaths
     *
     * @param path 路径
     * @return 父目录
     */
    public static Set<String> getParentPaths(String path) {
        // Collects every ancestor of path: "/a/b/c.txt" splits into "", "a", "b", "c.txt" and
        // yields "/", "/a" and "/a/b"; the last element is skipped as the file itself.
        Set<String> parents = new HashSet<>();
        StringBuffer curBuilder = new StringBuffer();
        String[] strings = path.split("/");
        // curBuilder holds the ancestor built so far; no slash is added after index 0 because the
        // leading empty element stands for the root.
        for (int i = 0; i < strings.length - 1; i++) {
            String parentPath = curBuilder.toString() + "/" + strings[i];
            File parentFile = new File(parentPath);
            parents.add(parentPath);
            if (i != 0) {
                curBuilder.append("/");
            }
            curBuilder.append(strings[i]);
        }
        return parents;
    }

    public static boolean isAppTwinsDirReady() {
        // True only when this fixed directory exists and lists at least one entry; a missing or
        // unreadable directory gives null from listFiles and false.
        File file = new File("/storage/emulated/128");
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * 是否是平行空间
     *
     * @param folderPath 文件路径
     * @return 结果
     */
    public static boolean isParallelHomePath(String folderPath) {
        // Takes the text after the last "/" as a user id and asks UserUtils whether it belongs to
        // a parallel space; "/storage/emulated/10" checks 10.
        boolean isParallel = false;
        int userIdIndex = folderPath.lastIndexOf("/");
        if (userIdIndex < 0) {
            return false;
        }
        // A trailing slash or a non-numeric last element makes parseInt fail, which is logged and
        // answered with false.
        String user = folderPath.substring(userIdIndex + 1);
        DSLog.dt(TAG, "USERID: %s", user);
        try {
            // Integer.parseInt accepts a leading sign, so "-1" reaches isParallelSpaceUserId as
            // -1.
            isParallel = UserUtils.isParallelSpaceUserId(Integer.parseInt(user));
        } catch (NumberFormatException e) {
            DSLog.et(TAG, "convert user to int err:%s", e.getMessage());
        }
        return isParallel;
    }

    /**
     * 校验正式文件模型完整性
     *
     * @param filePath 文件路径
     * @param sign 文件唯一数字签名
     * @return 是否成功
     */
    public static boolean verifyFileIntegrity(String filePath, String sign) {
        // Compares the file's SHA-256 with sign ignoring case, so upper-case hex signatures also
        // match; an empty sign gives false.
        if (TextUtils.isEmpty(sign)) {
            DSLog.wt(TAG, "sha256 is empty");
            return false;
        }
        String digestSign = getSha256(filePath);
        // When the file cannot be read getSha256 returns "", which never equals the non-empty
        // sign, so the check fails.
        boolean matchResult = sign.equalsIgnoreCase(digestSign);
        DSLog.it(TAG, "name: " + filePath + " matchResult: " + matchResult);
        if (!matchResult) {
            DSLog.it(TAG, String.format(Locale.ROOT, "file: %s digestSign %s recordSign5: %s ",
                    filePath, digestSign, sign));
        }
        return matchResult;
    }

    /**
     * 获取sha256
     *
     * @param filePath 文件路径
     * @return sha256
     */
    public static String getSha256(String filePath) {
        // Returns the lower-case hex digest of a readable regular file, or "" for an empty path, a
        // missing, unreadable or non-regular file, or an I/O error.
        if (TextUtils.isEmpty(filePath)) {
            DSLog.wt(TAG, "sha256 target file path empty");
            return "";
        }
        File file = new File(filePath);
        // Directories are rejected here because a FileInputStream cannot read them.
        if (!file.exists() || !file.canRead() || !file.isFile()) {
            DSLog.wt(TAG, String.format(Locale.ROOT,
                    "sha256 target file not exist:%s", file.getName()));
            return "";
        }
        try (FileInputStream boot = new FileInputStream(file)) {
            try (BufferedInputStream bootBuffer = new BufferedInputStream(boot)) {
                return getSha256(bootBuffer);
            }
        } catch (FileNotFoundException e) {
            DSLog.et(TAG, "FileNotFoundException");
        } catch (IOException e) {
            DSLog.et(TAG, "IOException");
        }
        return "";
    }

    /**
     * 获取sha256
     *
     * @param in 文件流
     * @return sha256
     */
    public static String getSha256(InputStream in) {
        // Reads the stream to its end in 10 KiB chunks and digests it; the stream is left open for
        // the caller to close, and any failure returns "".
        int readLen;
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance(MODEL_VERIFY_STYLE);
            byte[] buffer = new byte[BUFFER];
            while ((readLen = in.read(buffer)) != READ_INPUT_END_FLAG) {
                messageDigest.update(buffer, 0, readLen);
            }
            byte[] digest = messageDigest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                // Each of the 32 digest bytes becomes two hex digits, giving a 64-character
                // string.
                hexString.append(String.format(Locale.ROOT, "%02x", b & SHA256_MASK));
            }
            return hexString.toString();
        } catch (FileNotFoundException e) {
            DSLog.et(TAG, "FileNotFoundException");
        } catch (NoSuchAlgorithmException e) {
            DSLog.et(TAG, "NoSuchAlgorithmException");
        } catch (IOException e) {
            DSLog.et(TAG, "IOException");
        }
        return "";
    }

    /**
     * 获取索引文件基础路径
     *
     * @return 索引文件基础路径
     */
    public static String getIndexBasePath() {
        // Fixed first part of the index path; a user id and getIndexFilePath complete it to the
        // same path that getIndexDirectoryPath builds.
        return "/data/user_de";
    }

    /**
     * 获取索引文件相对路径
     *
     * @return 索引文件相对路径
     */
    public static String getIndexFilePath() {
        // Relative part appended after "/data/user_de/<userId>/" to reach the index files.
        return "com.hihonor.searchservice/files";
    }
}
