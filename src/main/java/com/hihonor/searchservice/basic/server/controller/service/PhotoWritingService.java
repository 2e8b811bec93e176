package com.hihonor.searchservice.basic.server.controller.service;

import com.hihonor.searchservice.logger.DSLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 文件写入
 *
 */
public class PhotoWritingService implements Callable {
    public static final String RESULT_CODE = "result_code";
    public static final String SAVE_PATH = "save_path";
    /**
     * Result codes are stored in the map as strings: "1" for success and "0" for failure.
     */
    public static final Integer WRITE_SUCCESS = 1;
    public static final Integer WRITE_FAIL = 0;
    private static final int PRIMARY_USER = 0;
    private static final String TAG = "PhotoWritingService";
    private static final String DEFAULT_FILE = "local_file";
    private static final String INDEX_STORAGE_DIR = "/data/data/com.hihonor.searchservice/files";
    private String filePath;
    private String pkgName;
    private byte[] fileContent;

    public PhotoWritingService(String filePath, String pkgName, byte[] fileContent) {
        this.filePath = filePath;
        this.pkgName = pkgName;
        this.fileContent = fileContent;
    }

    /**
     * Resolves the primary user's directory.
     */
    public static File getDirectory() {
        int userId = PRIMARY_USER;
        String directoryPath = getIndexDirectoryPath(userId);
        return new File(directoryPath);
    }

    public static String getIndexDirectoryPath(int userId) {
        // User 0 maps to the fixed files directory; any other id, e.g. 10, gives
        // /data/user/10/com.hihonor.searchservice/files.
        return userId == PRIMARY_USER ? INDEX_STORAGE_DIR : "/data/user/" + userId + "/com.hihonor.searchservice/files";
    }

    @Override
    public Map<String, String> call() {
        // 创建父文件目录
        String directoryPath = "";
        // If canonicalizing fails, the path stays empty, so the base directory becomes just the
        // separator followed by local_file.
        try {
            directoryPath = getDirectory().getCanonicalPath();
        } catch (IOException e) {
            DSLog.et(TAG, "get file path fail");
        }
        DSLog.dt(TAG, "save path " + directoryPath);
        String saveBaseDir = directoryPath + File.separator + DEFAULT_FILE;
        String saveParentPath = saveBaseDir + File.separator + this.pkgName;
        Map<String, String> result = new HashMap<>();
        // Both paths are canonicalized before comparison, so a pkgName or file name whose ..
        // segments escape local_file is rejected with an empty save_path.
        if (!isInsideDirectory(saveBaseDir, saveParentPath + File.separator + getFileName(this.filePath))) {
            DSLog.et(TAG, "save path is out of storage directory");
            result.put(RESULT_CODE, WRITE_FAIL.toString());
            result.put(SAVE_PATH, "");
            return result;
        }
        // An empty string from mkdir signals failure, and then no file is written.
        String saveFileDir = mkdir(saveParentPath);
        if (saveFileDir.isEmpty()) {
            // 创建文件夹失败，不写入文件
            result.put(RESULT_CODE, WRITE_FAIL.toString());
            result.put(SAVE_PATH, "");
        } else {
            // 创建文件夹成功，写入文件
            String saveFilePath = saveFileDir + File.separator + getFileName(this.filePath);
            Integer writeResult = writeFile(saveFilePath, this.fileContent);
            result.put(RESULT_CODE, writeResult.toString());
            result.put(SAVE_PATH, saveFilePath);
        }
        return result;
    }

    private static boolean isInsideDirectory(String baseDir, String targetPath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(targetPath).getCanonicalPath();
            // Appending the separator keeps a sibling such as local_file2 from passing as inside
            // local_file, and makes the base directory itself fail the check.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            DSLog.et(TAG, "resolve path fail " + e.getMessage());
            return false;
        }
    }

    private String mkdir(String filePath) {
        Path directories = null;
        try {
            Path dirPaths = Paths.get(filePath);
            // createDirectories also succeeds when the directory already exists, returning the
            // same path.
            directories = Files.createDirectories(dirPaths);
        } catch (IOException e) {
            DSLog.it(TAG, "directory make fail " + e.getMessage());
        }
        if (directories == null) {
            DSLog.it(TAG, "directories is null");
            return "";
        }
        return directories.toString();
    }

    /**
     * write file
     *
     * @param savePath save path
     * @param fileData file data
     * @return write status
     */
    protected Integer writeFile(String savePath, byte[] fileData) {
        File file = new File(savePath);
        Integer writeResultNum = WRITE_FAIL;
        try {
            if (!file.exists()) {
                DSLog.it(TAG, "need build file");
                file.createNewFile();
            }
            // Files.write with no options creates or truncates the file, so earlier content is
            // replaced.
            Files.write(file.toPath(), fileData);
            writeResultNum = WRITE_SUCCESS;
        } catch (IOException e) {
            DSLog.et(TAG, "write fail " + e.getMessage());
        }
        return writeResultNum;
    }

    /**
     * found filename from path
     *
     * @param filePath file path
     * @return file name
     */
    public static String getFileName(String filePath) {
        // Returns the text after the last slash, e.g. a/b/c.jpg gives c.jpg. A path with no slash
        // gives an empty name, as does one that ends in a slash.
        int lineIndex = filePath.lastIndexOf('/');
        if (lineIndex >= 0) {
            return filePath.substring(lineIndex + 1);
        }
        DSLog.et(TAG, "fileName is empty");
        return "";
    }

    public static String getFilePath(File parentDir, String pkgName, String fileName) {
        // Creates the local_file and package directories as a side effect before returning the
        // path.
        return getTwoLevelDir(parentDir, pkgName) + File.separator + fileName;
    }

    public static File getOneLevelDir(File parentDir) {
        // Makes sure parentDir/local_file is a directory, deleting a regular file of that name
        // first; the mkdir results are not checked.
        File oneLevelDir = new File(parentDir, DEFAULT_FILE);
        if (oneLevelDir.exists()) {
            if (oneLevelDir.isFile()) {
                oneLevelDir.delete();
                oneLevelDir.mkdir();
            }
        } else {
            oneLevelDir.mkdir();
        }
        return oneLevelDir;
    }

    public static File getTwoLevelDir(File parentDir, String pkgName) {
        File oneLevelDir = getOneLevelDir(parentDir);
        // Applies the same replace-or-create rule to the package directory inside local_file.
        File twoLevelDir = new File(oneLevelDir, pkgName);
        if (twoLevelDir.exists()) {
            if (twoLevelDir.isFile()) {
                twoLevelDir.delete();
                twoLevelDir.mkdir();
            }
        } else {
            twoLevelDir.mkdir();
        }
        return twoLevelDir;
    }
}
