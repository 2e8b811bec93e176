/*
 * Packs a file or the contents of a directory into a zip archive, and extracts a zip archive into
 * a target directory. The public zip opens one ZipOutputStream and hands each top-level child to
 * the private recursive zip, which names each file entry by its path relative to the input
 * directory. unZip reads entries one at a time and resolves each name through sanitizeFileName so
 * that it stays inside the target directory. It then streams each file's bytes through writeFile,
 * which caps the size of each file. Failures are logged and end the work: zip reports them in its
 * boolean result, while unZip returns nothing.
 */
package com.hihonor.searchservice.server.clone.util;

import android.text.TextUtils;

import com.hihonor.searchservice.logger.DSLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩/解压工具类
 */
public class ZipUtil {
    private static final String TAG = "ZipUtil";

    /**
     * Counts only file entries and is checked after each write, so extraction stops right after
     * the 1025th file has been written.
     */
    private static final int MAX_UNZIP_ENTRIES = 1024;

    /**
     * Caps each extracted file at 104,857,600 bytes; writeFile gives up once the running total
     * passes this.
     */
    private static final int TOO_BIG = 100 * 1024 * 1024;

    private static final int BYTE_BUFFER = 512;

    private static final int END_OF_FILE = -1;

    private static final int CACHE_SIZE = 4096;

    private ZipUtil() {
        // do nothing
    }

    /**
     * zip
     *
     * @param inputFileName  输入文件或文件夹
     * @param outputFileName 输出zip文件
     * @return boolean
     */
    public static boolean zip(String inputFileName, String outputFileName) {
        if (TextUtils.isEmpty(inputFileName) || TextUtils.isEmpty(outputFileName)) {
            DSLog.w(TAG, "input param maybe null in zip");
            return false;
        }
        File input = new File(inputFileName);
        if (!input.exists()) {
            DSLog.w(TAG, "file maybe not exist in zip");
            return false;
        }
        File output = new File(outputFileName);
        if (!FileUtil.createFile(output)) {
            DSLog.w(TAG, "create zip file fail");
            return false;
        }
        // Becomes true if at least one top-level child is zipped; a failing child does not stop
        // the others. An empty directory leaves an empty archive and returns false.
        boolean zipResult = false;
        try (ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(output))) {
            if (input.isFile()) {
                zipResult = zip(outputStream, input, "");
            } else {
                File[] inputFiles = input.listFiles();
                if (inputFiles == null) {
                    // The try-with-resources still closes the archive stream on this early return.
                    return false;
                }
                for (File file : inputFiles) {
                    zipResult |= zip(outputStream, file, "");
                }
            }
        } catch (IOException exception) {
            DSLog.ket(TAG, "zip IOException:" + exception.getClass().getSimpleName());
        }
        return zipResult;
    }

    /**
     * Recurses into directories, extending basePathName by one level each time; only regular files
     * become entries.
     */
    private static boolean zip(ZipOutputStream outputStream, File inputFile, String basePathName) {
        if (!inputFile.isDirectory()) {
            byte[] cache = new byte[CACHE_SIZE];
            try (FileInputStream inputStream = new FileInputStream(inputFile)) {
                // For example, basePathName "docs/" and file "a.txt" give the entry "docs/a.txt".
                // The separator comes from File.separator.
                outputStream.putNextEntry(new ZipEntry(basePathName + inputFile.getName()));
                int nRead = inputStream.read(cache);
                while (nRead != END_OF_FILE) {
                    outputStream.write(cache, 0, nRead);
                    nRead = inputStream.read(cache);
                }
                outputStream.closeEntry();
            } catch (IOException exception) {
                DSLog.ket(TAG, "zip IOException:" + exception.getClass().getSimpleName());
                return false;
            }
            return true;
        } else {
            File[] inputFileList = inputFile.listFiles();
            if (inputFileList == null) {
                // An unreadable directory yields false, and so does an empty subdirectory, since
                // its loop never runs and no entry is written for it.
                return false;
            }
            boolean zipResult = false;
            for (File file : inputFileList) {
                zipResult |= zip(outputStream, file, basePathName + inputFile.getName() + File.separator);
            }
            return zipResult;
        }
    }

    /**
     * unZip
     *
     * @param inputFileName  输入的zip文件
     * @param outputFileName 输出的文件或文件夹
     */
    public static void unZip(String inputFileName, String outputFileName) {
        DSLog.dt(TAG, "zipFilePath:" + inputFileName + " targetDir:" + outputFileName);
        if (TextUtils.isEmpty(inputFileName) || TextUtils.isEmpty(outputFileName)) {
            return;
        }

        File baseDir = new File(outputFileName);
        // 如果不存在，先创建
        if (!baseDir.exists() && !baseDir.mkdirs()) {
            return;
        }
        try (FileInputStream fileInputStream = new FileInputStream(inputFileName);
             ZipInputStream zipInputStream = new ZipInputStream(fileInputStream)) {
            Optional<String> outFileName = Optional.empty();
            int totalEntryArchive = 0;
            for (ZipEntry entry = zipInputStream.getNextEntry();
                 entry != null;
                 entry = zipInputStream.getNextEntry()) {
                // One entry that resolves outside the target directory aborts the whole
                // extraction, and files already extracted stay on disk.
                outFileName = sanitizeFileName(entry.getName(), outputFileName);
                if (!outFileName.isPresent()) {
                    return;
                }
                File outPutFile = new File(outFileName.get());
                // Directory entries are created but not counted toward MAX_UNZIP_ENTRIES.
                if (entry.isDirectory()) {
                    if (!outPutFile.exists() && !outPutFile.mkdirs()) {
                        DSLog.i(TAG, "unzip mkdir is failed");
                        return;
                    }
                } else {
                    File parentDir = outPutFile.getParentFile();
                    // Parent directories are created on demand, because file entries may come
                    // before their directory entries or have none at all.
                    if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                        DSLog.i(TAG, "unzip mkdir is failed");
                        return;
                    }
                    // An existing file is kept here and then truncated and overwritten by
                    // writeFile's FileOutputStream.
                    if (!outPutFile.exists() && !outPutFile.createNewFile()) {
                        DSLog.i(TAG, "unzip create file is failed");
                        return;
                    }
                    // A size overrun or write error stops extraction; the partly written file
                    // remains.
                    if (!writeFile(outPutFile, zipInputStream)) {
                        return;
                    }
                    totalEntryArchive++;
                    if (totalEntryArchive > MAX_UNZIP_ENTRIES) {
                        return;
                    }
                }
            }
        } catch (IOException exception) {
            DSLog.ket(TAG, "UnZip IOException:" + exception.getClass().getSimpleName());
        }
    }

    /**
     * Resolves entryName against intendedDir and returns the canonical path only if it is the
     * directory itself or lies beneath it. With target "/data/out", the entry "../out2/x" resolves
     * to "/data/out2/x", which does not start with "/data/out/", so the result is empty.
     */
    private static Optional<String> sanitizeFileName(String entryName, String intendedDir) {
        if (TextUtils.isEmpty(entryName)) {
            DSLog.w(TAG, "entryName is null");
            return Optional.empty();
        }
        if (TextUtils.isEmpty(intendedDir)) {
            DSLog.w(TAG, "intendedDir is null");
            return Optional.empty();
        }
        File intendedFile = new File(intendedDir, entryName);
        try {
            String canonicalPath = intendedFile.getCanonicalPath();
            String canonicalID = new File(intendedDir).getCanonicalPath();
            // 只接受目标目录本身或其下的路径，避免同前缀的兄弟目录
            String canonicalDirPrefix = canonicalID.endsWith(File.separator)
                    ? canonicalID : canonicalID + File.separator;
            if (canonicalPath.equals(canonicalID) || canonicalPath.startsWith(canonicalDirPrefix)) {
                return Optional.of(canonicalPath);
            }
        } catch (IOException exception) {
            DSLog.ket(TAG, "sanitizeFileName IOException:" + exception.getClass().getSimpleName());
        }
        return Optional.empty();
    }

    /**
     * writeFile 供unzip 调用
     *
     * @param file           file
     * @param zipInputStream zipInputStream
     * @return boolean
     */
    private static boolean writeFile(File file, ZipInputStream zipInputStream) {
        if (file == null) {
            DSLog.w(TAG, "file is null");
            return false;
        }
        if (zipInputStream == null) {
            DSLog.w(TAG, "zipInputStream is null");
            return false;
        }
        byte[] buffer = new byte[BYTE_BUFFER];
        int sumFile = 0;
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             BufferedOutputStream bufferStream = new BufferedOutputStream(fileOutputStream, BYTE_BUFFER)) {
            // On a ZipInputStream, read returns -1 at the end of the current entry, so this loop
            // copies exactly one entry and leaves the stream ready for getNextEntry.
            while (true) {
                int len = zipInputStream.read(buffer, 0, BYTE_BUFFER);
                if (len == END_OF_FILE) {
                    bufferStream.flush();
                    break;
                }
                // The total can exceed TOO_BIG by at most one buffer before the check fires, so an
                // int cannot overflow here.
                sumFile += len;
                if (sumFile > TOO_BIG) {
                    // Returning here still closes the streams, so the bytes written so far are
                    // flushed to the file.
                    return false;
                }
                bufferStream.write(buffer, 0, len);
            }
        } catch (IOException exception) {
            DSLog.ket(TAG, "writeFile IOException:" + exception.getClass().getSimpleName());
            return false;
        }
        return true;
    }
}
