/*
 * Provides static file-system helpers for index storage: building per-user and versioned index
 * paths, finding version directories up to two levels deep, recursive delete, copy, move, size and
 * free-space queries, and a retry loop. deleteFile is the base of the others, since move and
 * copyFolder both empty the target with it before writing, and removeParentIfEmptyDir uses it to
 * prune an emptied parent. move and copyFolder have the (Path, Path) to boolean shape that retry
 * expects, so either can be passed to it with the same source and target. Most failures are
 * reported through DSLog and boolean results rather than exceptions.
 */
package com.hihonor.smartsearch.utils;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.mapping.IndexFormService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * 文件工具类
 *
 */

public abstract class FileUtil {
    private static final String TAG = "SmartSearch FileUtil";
    /**
     * User ID that getDirectory passes to getIndexDirectoryPath.
     */
    private static final String PRIMARY_USER = "0";

    /**
     * Appended by getBackUpPath, so "/x/idx" becomes "/x/idx_backup".
     */
    private static final String BACKUP_SUFFIX = "_backup";

    /**
     * 多版本路径
     *
     */
    public static class MultiVersionPath {
        /**
         * 底层存储路径
         */
        private final String path;

        /**
         * 版本号
         */
        private final String version;

        public String getPath() {
            return path;
        }

        public String getVersion() {
            return version;
        }

        /**
         * version is empty for a match found directly under the searched path, and holds the
         * intermediate directory name for a match one level deeper.
         */
        public MultiVersionPath(String filePath, String newVersion) {
            this.path = filePath;
            this.version = newVersion;
        }
    }

    /**
     * 获取Directory目录
     *
     * @return 返回
     */
    public static File getDirectory() {
        // Always resolves to the primary user's index directory, whichever user is calling.
        return new File(getIndexDirectoryPath(PRIMARY_USER));
    }

    /**
     * 获取底层索引存储路径
     *
     * @param user 用户ID
     * @return 底层索引路径文件夹的路径地址
     */
    public static String getIndexDirectoryPath(String user) {
        // Pure string concatenation; nothing is checked on disk, so the directory may not exist.
        return ("/data/user_de/" + user + "/com.hihonor.searchservice/files");
    }

    /**
     * 判断版本号是否合法
     *
     * @param version 版本号
     * @param path    多版本的存放路径
     * @return 是否合法
     */
    public static boolean isValidVersion(String version, String path) {
        // 版本号为空或不包含路径分隔符
        boolean res = TextUtils.isEmpty(version) || !version.contains(File.separator);
        // 多版本的存放路径非空时，版本号还不能与已有的索引名重名
        if (!TextUtils.isEmpty(path)) {
            // A version equal to an existing index name under path is rejected even without a
            // separator, so a version directory cannot collide with an index directory.
            res = res && !IndexFormService.getIndicesNames(path).contains(version);
        }
        return res;
    }

    /**
     * 获取path路径下所有的versionName文件夹
     *
     * @param path        路径
     * @param versionName 文件夹名称
     * @return 获取到的文件夹的列表
     */
    public static List<MultiVersionPath> getAllVersionPath(String path, String versionName) {
        List<MultiVersionPath> versionPaths = new ArrayList<>();
        // Both arguments are required; an empty list, not null, is returned for bad input, a
        // missing path or an unlistable directory.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(versionName)) {
            DSLog.et("SmartSearch FileUtil", "path parameter is error");
            return versionPaths;
        }
        File file = new File(path);
        if (!file.exists()) {
            return versionPaths;
        }
        // listFiles returns null when path is not a directory or cannot be read.
        File[] files = file.listFiles();
        if (files == null) {
            return versionPaths;
        }
        for (File itemFile : files) {
            if (!itemFile.exists() || !itemFile.isDirectory()) {
                continue;
            }
            // Only two depths are searched: for path /a and name v, /a/v yields (/a/v, "") and
            // /a/x/v yields (/a/x/v, "x"); deeper levels are never scanned.
            if (versionName.equals(itemFile.getName())) {
                versionPaths.add(new MultiVersionPath(itemFile.toString(), ""));
            } else {
                File[] itemFiles = itemFile.listFiles();
                if (itemFiles != null) {
                    for (File childFile : itemFiles) {
                        if (childFile.isDirectory() && versionName.equals(childFile.getName())) {
                            versionPaths.add(new MultiVersionPath(childFile.toString(), itemFile.getName()));
                        }
                    }
                }
            }
        }
        return versionPaths;
    }

    /**
     * 截断路径，获取父目录
     *
     * @param path 文件路径
     * @return 父路径
     */
    public static String getPathPrefix(String path) {
        // With "/" as separator, "a/b/c" gives "a/b"; null or a path without a separator gives an
        // empty string.
        return (path == null || !path.contains(File.separator)) ? "" :
                path.substring(0, path.lastIndexOf(File.separator));
    }

    /**
     * 删除文件;递归
     *
     * @param file 文件
     * @return 是否删除成功
     */
    public static boolean deleteFile(File file) {
        // Deletes everything below file with no filter.
        return deleteFile(file, null);
    }

    /**
     * 删除文件;递归
     *
     * @param file 文件
     * @param removeFilter 移除过滤器
     * @return 是否删除成功
     */
    public static boolean deleteFile(File file, Function<File, Boolean> removeFilter) {
        boolean res = true;
        // A missing file counts as already deleted.
        if (!file.exists()) {
            return true;
        }

        // 传递进来的文件不是文件夹或无法列出内容
        File[] files = file.listFiles();
        // A null listing means file is a plain file or cannot be listed, so it is deleted
        // directly.
        if (files == null) {
            res = file.delete();
        } else {
            // 执行递归删除的操作
            for (File itemFile : files) {
                // Children rejected by the filter are kept, and the same filter is applied inside
                // each recursive call.
                if (removeFilter != null && !removeFilter.apply(itemFile)) {
                    continue;
                }
                // The recursive call removes the directory itself, so the exists check below then
                // skips it; plain files are deleted by that check.
                if (itemFile.isDirectory()) {
                    // 递归的地方
                    res = res & deleteFile(itemFile, removeFilter);
                }
                if (itemFile.exists() && !itemFile.delete()) {
                    DSLog.et(TAG, "deleteFile, Failed to delete");
                    res = false;
                }
                // Each cleared child is logged only while no failure has been seen so far in this
                // directory.
                if (res) {
                    DSLog.it(TAG, "clear path " + itemFile);
                }
            }
            // res becomes the outcome of deleting the directory itself, which File.delete refuses
            // while any child remains.
            res = file.delete();
        }
        return res;
    }

    /**
     * 如果父目录为空文件夹，进行删除
     *
     * @param file         文件
     * @param isUpperClear 是否上层清理
     * @return 是否删除成功
     */
    public static boolean removeParentIfEmptyDir(File file, boolean isUpperClear) {
        boolean res = true;
        // Does nothing and reports success unless upper clearing is requested.
        if (file == null || !isUpperClear) {
            return res;
        }
        File parentFile = file.getParentFile();
        if (parentFile == null || !parentFile.exists()) {
            return res;
        }
        File[] files = parentFile.listFiles();
        // Only an empty or unlistable parent is removed; a parent that still has entries is kept
        // and true is returned.
        if (files == null || files.length == 0) {
            res = deleteFile(parentFile);
            DSLog.it(TAG, "clear path:" + parentFile.toString());
        }
        return res;
    }

    /**
     * 目标的多版本文件夹是否存在
     *
     * @param version      多版本的名字
     * @param parentPath   父路径
     * @param databasekeys db-key值
     * @return 是否存在
     */
    public static boolean isIndexVersionPathExit(String version, String parentPath, String databasekeys) {
        // Builds <index data path>/<version>, or <index data path>/<parentPath>/<version> when a
        // parent is given; the key selects the data path through ConfigSetup.
        StringBuilder builder = new StringBuilder(ConfigSetup.getIndexDataPath(databasekeys)).append(File.separator);
        if (TextUtils.isEmpty(parentPath)) {
            builder.append(version);
        } else {
            builder.append(parentPath)
                    .append(File.separator).append(version);
        }
        // Checks existence only, so a plain file at that path also counts.
        return Paths.get(builder.toString()).toFile().exists();
    }

    /**
     * 文件移动
     *
     * @param sourcePath 旧路径
     * @param targetPath 新路径
     * @return 是否移动成功
     */
    public static boolean move(Path sourcePath, Path targetPath) {
        // 要迁移的路径不存在则失败
        if (!sourcePath.toFile().exists()) {
            DSLog.et(TAG, "move Failed :source file not exists");
            return false;
        }

        // The target is removed first because Files.move without options fails when the target
        // exists; if that removal fails, nothing is moved.
        if (!FileUtil.deleteFile(targetPath.toFile())) {
            return false;
        }

        try {
            // On IOException the target has already been removed while the source stays in place.
            Files.move(sourcePath, targetPath);
        } catch (IOException e) {
            DSLog.et(TAG, "move Failed :" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 获取备份路径
     *
     * @param rebuildDataPath 备份路径的父路径
     * @return 父路径备份名称
     */
    public static Path getBackUpPath(String rebuildDataPath) {
        // Empty input is only logged; the suffix is still appended.
        if (TextUtils.isEmpty(rebuildDataPath)) {
            DSLog.et(TAG, "parameter is error");
        }
        return Paths.get(rebuildDataPath + BACKUP_SUFFIX);
    }

    /**
     * 获取可用空间
     *
     * @param filePath 路径
     * @return 可用空间
     */
    public static long getStorageUse(Path filePath) {
        if (filePath == null) {
            DSLog.et(TAG, "parameter is error");
            return 0L;
        }
        // Returns the bytes available to this process on the partition holding the path.
        return filePath.toFile().getUsableSpace();
    }

    /**
     * 获取文件夹大小
     *
     * @param folderPath 路径
     * @return 文件夹大小
     */
    public static long getFolderSize(File folderPath) {
        if (folderPath == null) {
            DSLog.et(TAG, "parameter is error");
            return 0L;
        }
        long size = 0;
        try {
            // A null listing counts as zero, so passing a plain file returns 0 rather than its
            // length.
            File[] fileList = folderPath.listFiles();
            if (fileList == null) {
                return 0;
            }
            for (int ind = 0; ind < fileList.length; ind++) {
                // 如果是文件夹
                if (fileList[ind].isDirectory()) {
                    // Sums regular file lengths, recursing into subdirectories; directory entries
                    // themselves add nothing.
                    size += getFolderSize(fileList[ind]);
                } else {
                    size += fileList[ind].length();
                }
            }
        } catch (Exception e) {
            // On an exception the sum gathered so far is returned.
            DSLog.et(TAG, "getFolderSize exception:" + e.getMessage());
        }
        return size;
    }

    /**
     * 文件夹复制
     *
     * @param sourcePath 旧路径
     * @param targetPath 新路径
     * @return 是否复制成功
     */
    public static boolean copyFolder(Path sourcePath, Path targetPath) {
        boolean res = true;

        try {
            File sourceFile = sourcePath.toFile();
            if (!sourceFile.exists()) {
                DSLog.wt(TAG, "source folder not exits");
                return false;
            }
            // The source is checked before the target is deleted, so a missing source leaves the
            // target in place.
            if (!deleteFile(targetPath.toFile())) {
                return false;
            }

            // deleteFile removed the old target, so it is recreated here before children are
            // copied into it.
            File targetFile = targetPath.toFile();
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            File[] sourceFileArray = sourceFile.listFiles();
            if (sourceFileArray == null) {
                DSLog.et(TAG, "copy :sourceFileArray is null");
                return true;
            }

            for (File childFile : sourceFileArray) {
                if (childFile.isFile()) {
                    // Files.copy without a replace option works here because the target was
                    // emptied above.
                    Files.copy(childFile.toPath(), Paths.get(targetPath + File.separator + childFile.getName()));
                } else {
                    // Each subdirectory is copied by a recursive call that again clears and
                    // recreates its own target; any failing branch makes the overall result false.
                    res = res & copyFolder(Paths.get(sourceFile + File.separator + childFile.getName()),
                            Paths.get(targetPath + File.separator + childFile.getName()));
                }
            }
        } catch (IOException e) {
            DSLog.et(TAG, "copy Failed :" + e.getMessage());
            return false;
        }
        return res;
    }

    /**
     * 重试
     *
     * @param retryNum         重试数量
     * @param sourcePath       旧路径
     * @param targetPath       新路径
     * @param operationFunc    操作
     * @return 是否重试成功
     */
    public static Boolean retry(int retryNum, Path sourcePath, Path targetPath,
                                BiFunction<Path, Path, Boolean> operationFunc) {
        int maxRetryTimes = retryNum;
        boolean res = false;
        // 如果重试成功则退出循环
        while (!res && maxRetryTimes >= 0) {
            // The operation runs once and then up to retryNum more times until it returns true;
            // with retryNum 2 it runs at most 3 times, and a negative count never runs it.
            res = operationFunc.apply(sourcePath, targetPath);
            maxRetryTimes = maxRetryTimes - 1;
        }
        return res;
    }
}
