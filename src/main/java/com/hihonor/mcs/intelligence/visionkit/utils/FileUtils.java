/*
 * Static helpers that read, check and copy files bundled in the app's assets, plus plain
 * file-system work: recursive delete, rename, readability checks, directory creation and SHA-256
 * integrity checks. Asset methods get the AssetManager from the Context, often through
 * generateAssetManager, open a stream and close it in finally or try-with-resources. Most failures
 * are logged through VisionLog and returned as empty maps, lists, Optionals or strings, null, or
 * false. copyAssets is the exception: errors from closing its streams reach the caller as
 * IOException. The class keeps no state between calls; it holds only constants.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SyncFailedException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

/**
 * 文件工具类
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Value InputStream.read returns at end of stream; used by both asset copy methods.
     */
    private static final int END_OF_STREAM = -1;

    /**
     * Chunk size in bytes used only by copyAssets.
     */
    private static final int COPY_BUFFER_SIZE = 2048;

    /**
     * 10 KB chunk used by copyAssetsFileToStorage and verifyFileIntegrity.
     */
    private static final int BUFFER_SIZE = 10 * 1024;

    /**
     * getJsonFileContent keeps only lines shorter than this; a line of exactly 1024 characters is
     * dropped.
     */
    private static final int MAX_LINE_LENGTH = 1024;

    private static final String SHA256_ALGORITHM = "SHA-256";

    private static final int READ_INPUT_END_FLAG = -1;

    /**
     * Masks a signed digest byte to the range 0..255 before hex formatting, e.g. byte -1 becomes
     * 255 and prints as "ff".
     */
    private static final int BYTE_MASK = 0xff;

    /**
     * Starting capacity of the JSON builder only; it still grows for larger files.
     */
    private static final int STRING_BUILDER_CAPACITY = 3096;

    /**
     * Private so the class is used only through its static methods.
     */
    private FileUtils() {
    }

    /**
     * 读属性文件
     *
     * @param context 上下文
     * @param fileName 文件名称
     * @return 返回文件map
     */
    public static Map<String, String> readProperties(Context context, String fileName) {
        if (context == null) {
            VisionLog.error(TAG, "context is null");
            return Collections.emptyMap();
        }
        // The existence check only lists the assets root and compares exact names, so a fileName
        // with a subdirectory such as "cfg/a.properties" never matches and yields an empty map
        // here.
        boolean checkResult = checkAssetsFileExists(context, fileName);
        if (!checkResult) {
            return Collections.emptyMap();
        }

        // Can still return null if the stream could not be opened, hence the check below.
        Properties properties = loadAssetsProperties(context.getAssets(), fileName);
        if (properties == null) {
            VisionLog.error(TAG, fileName + "properties is null");
            return Collections.emptyMap();
        }
        // Copies into a mutable HashMap, turning each key and value into a String with toString.
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            result.put(entry.getKey().toString(), entry.getValue().toString());
        }
        VisionLog.info(TAG, String.format(Locale.ENGLISH,
            "%s size:%d", fileName, result.size()));
        return result;
    }

    /**
     * 将某一assets加载为Properties
     *
     * @param assets 需要加载的asset管理对象
     * @param propertyPath properties文件在assets/中的相对路径
     * @return 加载到的Properties
     */
    public static Properties loadAssetsProperties(AssetManager assets, String propertyPath) {
        // Rejected input returns null rather than an empty Properties, so callers must check for
        // null.
        if (assets == null || TextUtils.isEmpty(propertyPath)) {
            VisionLog.warn(TAG, "input param maybe null in loadAssetsProperties");
            return null;
        }
        Properties properties = null;
        try (InputStream inputStream = assets.open(propertyPath)) {
            properties = new Properties();

            properties.load(inputStream);
            closeStream(inputStream);
        } catch (IOException | IllegalArgumentException e) {
            VisionLog.error(TAG, e.getClass().getSimpleName() + "in loadAssetsProperties");
        }
        // Null when the input was rejected or the asset could not be opened; if load failed
        // partway, the Properties object is returned with whatever entries were read before the
        // failure.
        return properties;
    }

    /**
     * check assets file exist or not
     *
     * @param context Context
     * @param fileName name of file
     * @return 文件存在
     */
    public static boolean checkAssetsFileExists(Context context, String fileName) {
        if (context == null) {
            VisionLog.error(TAG, "context is null");
            return false;
        }
        AssetManager assets = context.getAssets();
        if (assets == null || TextUtils.isEmpty(fileName)) {
            VisionLog.error(TAG, "input param maybe null in loadAssetsProperties");
            return false;
        }

        try {
            // Lists only the top-level entries of the assets root; nested files are not searched.
            String[] fileArr = assets.list("");
            if (fileArr == null || fileArr.length == 0) {
                VisionLog.error(TAG, "Assets has no files");
                return false;
            }
            // Matching is exact and case-sensitive against the full fileName.
            return Arrays.stream(fileArr).anyMatch(name -> TextUtils.equals(name, fileName));
        } catch (IOException e) {
            VisionLog.error(TAG, "getAssets file exception: " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * 读取assets文件，返回一行一行文本
     *
     * @param context            上下文
     * @param assertFilename     相对assets的文件名（路径）
     * @return 返回一样一行文本列表
     */
    public static List<String> readAssetsFile2Lines(Context context, String assertFilename) {
        // Bad input returns an immutable empty list; the normal path returns a mutable ArrayList.
        if(context == null || assertFilename == null || assertFilename.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> stringList = new ArrayList<>();
        AssetManager asset = context.getAssets();
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = asset.open(assertFilename);
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            // readLine strips line terminators; an empty file gives an empty list, and an
            // IOException midway returns the lines read before it.
            for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                stringList.add(s);
            }
        } catch (IOException e) {
            VisionLog.error(TAG, e.getMessage());
        } finally {
            // Each stream is closed on its own; a failing close is only logged, so the collected
            // lines are still returned.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    VisionLog.error(TAG, " inputStream.close() IOException: " + e.getMessage());
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    VisionLog.error(TAG, " reader.close() IOException: " + e.getMessage());
                }
            }
        }
        return stringList;
    }


    /**
     * 读取assets文件，支持指定字符编码
     *
     * @param context 上下文
     * @param fileName 相对路径
     * @param charset 字符集
     * @return 读到的字符串内容
     */
    public static String readFromAssetsBy(Context context, String fileName, String charset) {
        VisionLog.debug(TAG, "readFromAssetsBy, fileName: " + fileName + ", charsetName: "
            + charset);
        // The empty string is returned for every failure, so callers cannot tell an empty asset
        // from an error.
        String result = "";
        InputStream inputStream = null;
        try {
            if (context == null) {
                VisionLog.error(TAG, "context is null");
                return result;
            }
            Optional<AssetManager> optionalAssetManager = generateAssetManager(context);
            if (!optionalAssetManager.isPresent()) {
                VisionLog.error(TAG, "readFromAssetsBy: asset manager generate failed");
                return result;
            }
            inputStream = optionalAssetManager.get().open(fileName);
            if (inputStream == null) {
                VisionLog.error(TAG, "inputStream is null");
                return result;
            }
            // The size comes from available() and is read with a single read call; if fewer bytes
            // arrive, e.g. 4096 of 5000, the method returns "" instead of reading again.
            int length = inputStream.available();
            byte[] read = new byte[length];
            int readResult = inputStream.read(read);
            if (length != readResult) {
                VisionLog.error(TAG, "read failed: " + length);
                return result;
            }
            // An unknown charset name throws UnsupportedEncodingException, a subclass of
            // IOException, so it also ends in "".
            result = new String(read, charset);
        } catch (IOException e) {
            VisionLog.error(TAG, "IOException");
        } finally {
            closeStream(inputStream);
        }
        return result;
    }

    /**
     * 读取准确文件名的json文件中的文本，即分行读入，丢弃过长的行
     *
     * @param jsonFile json文件
     * @return 文件String
     */
    public static Optional<String> getJsonFileContent(File jsonFile) {
        VisionLog.debug(TAG, "getJsonFileContent called");
        if (jsonFile == null) {
            VisionLog.error(TAG, "jsonFile is null");
            return Optional.empty();
        }
        StringBuilder output = new StringBuilder(STRING_BUILDER_CAPACITY);
        try (
            FileInputStream inputStream = new FileInputStream(jsonFile);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream,
                StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(inputStreamReader)) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Kept lines are joined with no separator, so lines "{", "\"a\":1" and "}" become
                // {"a":1}.
                if (line.length() < MAX_LINE_LENGTH) {
                    output.append(line);
                }
            }
        } catch (FileNotFoundException e) {
            VisionLog.error(TAG, "read Json failed:FileNotFoundException");
            return Optional.empty();
        } catch (IOException e) {
            VisionLog.error(TAG, "read Json failed:IOException");
            return Optional.empty();
        }
        return Optional.of(output.toString());
    }

    /**
     * 从assets中读取文件
     *
     * @param context  上下文
     * @param fileName 文件名
     * @return 从assets中读取的文件路径列表
     */
    public static Optional<String[]> getFileFromAssets(Context context, String fileName) {
        // context must be non-null: generateAssetManager calls getAssets on it directly.
        Optional<AssetManager> optionalAssetManager = generateAssetManager(context);
        if (!optionalAssetManager.isPresent()) {
            VisionLog.error(TAG, "getFileFromAssets: asset manager generate failed");
            return Optional.empty();
        }
        try {
            AssetManager assets = optionalAssetManager.get();
            // The array holds entry names relative to fileName, not full paths.
            String[] result = assets.list(fileName);
            return Optional.of(result);
        } catch (IOException e) {
            VisionLog.error(TAG, "get file from assets failed", e);
        }
        return Optional.empty();
    }

    /**
     * 拷贝assets文件到指定目录
     *
     * @param context     上下文
     * @param fileName    文件名
     * @param externalDir 指定目录
     * @return true拷贝成功，否则拷贝失败
     */
    public static boolean copyAssetsFileToStorage(Context context, String fileName, File externalDir) {
        // context must be non-null for the same reason as in getFileFromAssets.
        Optional<AssetManager> optionalAssetManager = generateAssetManager(context);
        if (!optionalAssetManager.isPresent()) {
            VisionLog.error(TAG, "copyAssetsFileToStorage: asset manager generate failed");
            return false;
        }
        boolean isSuccess = true;
        InputStream assetsInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            assetsInputStream = optionalAssetManager.get().open(fileName);
            // externalDir is used as the destination file itself, not as a folder; an existing
            // file there is truncated.
            fileOutputStream = new FileOutputStream(externalDir);
            byte[] buffer = new byte[BUFFER_SIZE];
            int readLen = 0;
            while ((readLen = assetsInputStream.read(buffer)) != END_OF_STREAM) {
                fileOutputStream.write(buffer, 0, readLen);
            }
            // Syncing pushes the written bytes to the storage device before success is reported; a
            // sync failure is only logged and the copy still counts as successful.
            FileDescriptor fileDescriptor = fileOutputStream.getFD();
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.sync();
                } catch (SyncFailedException e) {
                    VisionLog.error(TAG, "sync failed exception");
                }
            }
            VisionLog.debug(TAG, "copy file success: " + fileName);
        } catch (IOException e) {
            // IOException的的子类FileNotFoundException也一起处理了
            isSuccess = false;
            VisionLog.error(TAG, "copy file failed: " + fileName, e);
        } finally {
            // Both streams are closed even after a failure, and close errors are only logged; a
            // partly written destination is not deleted here.
            closeStream(assetsInputStream);
            closeStream(fileOutputStream);
        }
        return isSuccess;
    }

    /**
     * Wraps a missing AssetManager in an empty Optional so each caller can log its own failure and
     * return its own default; a null context throws NullPointerException.
     */
    private static Optional<AssetManager> generateAssetManager(Context context) {
        AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            VisionLog.error(TAG, "assetManager is null");
            return Optional.empty();
        }
        return Optional.of(assetManager);
    }

    /**
     * 关闭流
     *
     * @param stream 流
     */
    public static void closeStream(Closeable stream) {
        // Null is ignored; a close failure is logged through VisionLog with its stack trace and
        // not rethrown.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                VisionLog.error(TAG, "File stream close exception", e);
            }
        }
    }

    /**
     * 该文件是否在assets目录下存在
     *
     * @param context  上下文
     * @param filePath 文件路径
     * @return true存在，false不存在
     */
    public static boolean isAssetsFileExist(Context context, String filePath) {
        // Unlike checkAssetsFileExists, this opens the path, so files in asset subdirectories are
        // found too.
        if (TextUtils.isEmpty(filePath)) {
            VisionLog.info(TAG, "isAssetsFileExist: fileName is empty");
            return false;
        }
        // Starts true; only a failed open clears it.
        boolean result = true;
        Optional<AssetManager> optionalAssetManager = generateAssetManager(context);
        if (!optionalAssetManager.isPresent()) {
            VisionLog.error(TAG, "isAssetsFileExist: asset manager generate failed");
            return false;
        }
        InputStream inputStream = null;
        try {
            inputStream = optionalAssetManager.get().open(filePath);
        } catch (IOException e) {
            result = false;
            VisionLog.error(TAG, "isAssetsFileExist: " + filePath, e);
        } finally {
            closeStream(inputStream);
        }
        return result;
    }

    /**
     * 软关闭句柄，不会抛异常
     *
     * @param closeable 要关闭的句柄
     */
    public static void closeSilently(Closeable closeable) {
        // Same contract as closeStream, but logs only the message, through android.util.Log.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, String.format(Locale.ROOT, "closeSilently got exception: %s", e
                .getMessage()));
        }
    }

    /**
     * 拷贝assets文件到指定目录
     *
     * @param context 上下文
     * @param path 文件路径
     * @throws IOException IO操作异常
     */
    public static void copyAssets(Context context, String path) throws IOException {
        // Only the last path component is kept: path "models/a.bin" is copied to <filesDir>/a.bin,
        // so two assets with the same name in different folders share one destination.
        File assetFile = new File(path);
        File destFile = new File(context.getFilesDir(), assetFile.getName());
        // An existing destination is never overwritten, even when it is stale.
        if (!destFile.exists()) {
            InputStream assetInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                // The output file is created before the asset is opened; it is removed again when
                // the open or a read fails.
                fileOutputStream = new FileOutputStream(destFile);
                // If resources or assets are unavailable, nothing is read and an empty destination
                // file is left behind without an error.
                if (context.getResources() != null && context.getResources().getAssets() != null) {
                    assetInputStream = context.getResources().getAssets().open(path);
                    byte[] buffer = new byte[COPY_BUFFER_SIZE];
                    int readLen = assetInputStream.read(buffer);
                    while (readLen != END_OF_STREAM) {
                        fileOutputStream.write(buffer, 0, readLen);
                        readLen = assetInputStream.read(buffer);
                    }
                }
            } catch (IOException e) {
                // Read and open failures are logged and the partial file is removed; only close
                // failures in finally reach the caller as IOException.
                Log.e(TAG, e.getMessage());
                if (!destFile.delete()) {
                    Log.e(TAG, "delete incomplete file failed");
                }
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (assetInputStream != null) {
                    assetInputStream.close();
                }
            }
        }
    }

    /**
     * 删除文件或者文件夹及文件夹中的文件
     *
     * @param deletePath 删除的文件路径
     * @return true 删除成功，false删除失败
     */
    public static boolean deleteFiles(String deletePath) {
        // NFKC folds compatibility characters, e.g. fullwidth letters into ASCII, before the path
        // is built; a null path throws NullPointerException here.
        deletePath = Normalizer.normalize(deletePath, Normalizer.Form.NFKC);
        // The added separator does not change which file is meant, since File drops trailing
        // separators.
        if (!deletePath.endsWith(File.separator)) {
            deletePath += File.separator;
        }
        File filePath = new File(deletePath);
        if (!filePath.exists()) {
            return false;
        }
        // Children are deleted depth-first before their directory; the first failure returns false
        // at once and leaves the rest in place.
        if (filePath.isDirectory()) {
            if (filePath.listFiles() != null) {
                File[] files = filePath.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (!deleteFiles(files[i].getPath())) {
                            return false;
                        }
                    }
                }
            }
        }
        // A directory can only be deleted once it is empty, which the recursion above ensures on
        // success.
        return filePath.delete();
    }

    /**
     * 重命名文件
     *
     * @param oldPathName 源文件路径
     * @param newPathName 目标文件路径
     * @return true成功, false失败
     */
    public static boolean renameFile(String oldPathName, String newPathName) {
        if (TextUtils.isEmpty(oldPathName)) {
            return false;
        }
        if (TextUtils.isEmpty(newPathName)) {
            return false;
        }
        File oldFile = new File(oldPathName);
        File newFile = new File(newPathName);
        // An existing target is never overwritten.
        if (newFile.exists()) {
            // 目标文件已经存在
            return false;
        }
        // Returns false when the rename fails, e.g. when the source does not exist.
        return oldFile.renameTo(newFile);
    }

    /**
     * is a file and readable
     *
     * @param filePath 文件路径
     * @return true 是，false否
     */
    public static boolean isReadFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        try {
            // Both conditions are needed: a readable directory still returns false.
            return file.canRead() && file.isFile();
        } catch (SecurityException se) {
            VisionLog.error(TAG, "security exception");
            return false;
        }
    }

    /**
     * 数字签名校验
     *
     * @param filePath    文件路径
     * @param filesDigest sign
     * @return true 成功
     */
    public static boolean verifyFileIntegrity(String filePath, String filesDigest) {
        if (TextUtils.isEmpty(filePath)) {
            VisionLog.warn(TAG, "file path empty");
            return false;
        }
        if (TextUtils.isEmpty(filesDigest)) {
            VisionLog.warn(TAG, "sha256 is empty");
            return false;
        }
        File file = new File(filePath);
        // Missing, unreadable or non-regular files are rejected before any hashing.
        if (!file.exists() || !file.canRead() || !file.isFile()) {
            VisionLog.warn(TAG, String.format(Locale.ROOT, "file not exist:%s", file
                .getName()));
            return false;
        }
        // Every path below assigns this before it is returned.
        boolean matchResult = true;
        try(
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis)) {
            // The file is read in 10 KB chunks, so memory use does not grow with its size.
            MessageDigest digest = MessageDigest.getInstance(SHA256_ALGORITHM);
            byte[] buffer = new byte[BUFFER_SIZE];
            int readSize;
            while ((readSize = bis.read(buffer)) != READ_INPUT_END_FLAG) {
                digest.update(buffer, 0, readSize);
            }
            byte[] digestBytes = digest.digest();
            StringBuilder digestSign = new StringBuilder();
            // Each byte becomes two lowercase hex digits, giving a 64-character string for
            // SHA-256.
            for (byte digestByte : digestBytes) {
                digestSign.append(String.format(Locale.ROOT, "%02x", digestByte
                    & BYTE_MASK));
            }
            // Case is ignored, so an uppercase expected digest still matches the lowercase one
            // built above.
            matchResult = filesDigest.equalsIgnoreCase(digestSign.toString());
            VisionLog.info(TAG, "name: " + filePath + " matchResult: " + matchResult);
            if (!matchResult) {
                VisionLog.info(TAG, String.format(Locale.ROOT, "file: %s digestSign %s recordSign5: %s ",
                    file, digestSign, filesDigest));
            }
        } catch (FileNotFoundException e) {
            VisionLog.error(TAG, "FileNotFoundException");
            matchResult = false;
        } catch (NoSuchAlgorithmException e) {
            VisionLog.error(TAG, "NoSuchAlgorithmException");
            matchResult = false;
        } catch (IOException e) {
            VisionLog.error(TAG, "IOException");
            matchResult = false;
        }
        return matchResult;
    }

    /**
     * 创建文件路径
     *
     * @param absoluteFileDir 文件路径
     * @return true 成功
     */
    public static boolean mkDirs(String absoluteFileDir) {
        if (TextUtils.isEmpty(absoluteFileDir)) {
            return false;
        }
        File dir = new File(absoluteFileDir);
        // Returns true for any existing path, even a regular file rather than a directory.
        if (dir.exists()) {
            return true;
        }
        // Creates missing parent directories too; returns false if any of them cannot be created.
        return dir.mkdirs();
    }
}
