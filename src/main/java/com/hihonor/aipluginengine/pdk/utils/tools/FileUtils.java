/*
 * Reads text from the app's assets or from a local file, lists asset directories, and copies an
 * asset out to local storage, returning an empty string, an empty Optional or false for the
 * failures it catches instead of throwing. Each asset method obtains its AssetManager through
 * generateAssetManager. The methods that open streams by hand release them in a finally block
 * through closeStream, so a failed read or write still closes whatever was opened. The class keeps
 * no state between calls; it holds only constants and cannot be instantiated.
 */
package com.hihonor.aipluginengine.pdk.utils.tools;

import android.content.Context;
import android.content.res.AssetManager;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * 文件读取方法
 * <p>
 * 当前类为文件读取方法，支持从assets目录以及指定文件进行读取
 */
public class FileUtils {
    /**
     * 字节数组大小
     */
    private static final int BUFFER = 10 * 1024;

    /**
     * 读取输入流的结束标志
     */
    private static final int READ_INPUT_END_FLAG = -1;

    /**
     * 单行读取的最大长度，超过该长度的行将被忽略
     */
    private static final int MAX_DATA = 1024;

    /**
     * 文件读取数据大小
     */
    private static final int EXPECTED_BUFFER_DATA = 3096;

    private static final String TAG = "FileUtils";

    private FileUtils() {}

    /**
     * 获取assets目录下对应文件内容
     * <p>
     * 用于从assets目录中按照对应文件名读取文件内容
     *
     * @param context     上下文
     * @param fileName    文件名称
     * @param charsetName 数据编码格式
     * @return 返回文件内容字符串或者空字符串（失败场景）
     */
    public static String readFromAssetsBy(Context context, String fileName, String charsetName) {
        RunLog.d(TAG, "readFromAssetsBy, fileName: " + fileName + ", charsetName: " + charsetName);
        InputStream inputStream = null;
        try {
            // Checked here because generateAssetManager calls context.getAssets() without a null
            // check of its own.
            if (context == null) {
                RunLog.e(TAG, "context is null");
                return "";
            }
            Optional<AssetManager> assetManagerOpt = generateAssetManager(context);
            if (!assetManagerOpt.isPresent()) {
                RunLog.e(TAG, "readFromAssetsBy: asset manager generate failed");
                return "";
            }
            AssetManager assetManager = assetManagerOpt.get();
            inputStream = assetManager.open(fileName);
            if (inputStream == null) {
                RunLog.e(TAG, "inputStream is null");
                return "";
            }
            // The whole asset is read in one call into a buffer sized by available(); if that
            // single read returns a different count, the method gives up with an empty string. For
            // a 4096-byte asset, available() of 4096 and a read of 4096 decode normally, while a
            // read of 2048 yields "". An empty asset gives a zero-length buffer and a read of 0,
            // so it also ends as an empty string.
            int readLen = inputStream.available();
            byte[] bytes = new byte[readLen];
            int readBytes = inputStream.read(bytes);
            if (readLen != readBytes) {
                RunLog.e(TAG, "read failed: " + readLen);
                return "";
            }
            // An unknown charset name raises UnsupportedEncodingException, a subclass of
            // IOException, so it ends in the catch below and returns an empty string.
            return new String(bytes, charsetName);
        } catch (IOException e) {
            RunLog.e(TAG, "IOException");
            return "";
        } finally {
            // inputStream is still null when the method returns before open, which closeStream
            // tolerates.
            closeStream(inputStream);
        }
    }

    /**
     * 此方法用于从指定的路径中读取json文件内容，并将其转换为String类型
     *
     * @param jsonFile 指定加载的文件
     * @return 配置文件内容
     */
    public static Optional<String> getJsonFileContent(File jsonFile) {
        RunLog.d(TAG, "getJsonFileContent called");
        if (jsonFile == null) {
            RunLog.e(TAG, "jsonFile is null");
            return Optional.empty();
        }
        // The capacity is only an initial size hint; the builder grows past it for larger files.
        StringBuilder result = new StringBuilder(EXPECTED_BUFFER_DATA);
        // 读取json配置文件内容
        try (FileInputStream fileInputStream = new FileInputStream(jsonFile);
             InputStreamReader reader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
             BufferedReader bufferedReader = new BufferedReader(reader)) {
            String line;
            // readLine strips the line terminators and lines are appended with no separator, so
            // multi-line JSON is joined into one line. A line of 1024 or more characters is
            // dropped entirely, not truncated: a 1023-character line is kept, a 1024-character one
            // is skipped.
            while ((line = bufferedReader.readLine()) != null) {
                if (line.length() < MAX_DATA) {
                    result.append(line);
                }
            }
        } catch (FileNotFoundException e) {
            RunLog.e(TAG, "read Json failed:FileNotFoundException");
            return Optional.empty();
        } catch (IOException e) {
            RunLog.e(TAG, "read Json failed:IOException");
            return Optional.empty();
        }
        return Optional.of(result.toString());
    }

    /**
     * 根据文件路径获取资产中文件列表
     *
     * @param context  上下文
     * @param filePath 相对assets文件路径
     * @return 获取相应目录
     */
    public static Optional<String[]> getFileFromAssets(Context context, String filePath) {
        Optional<AssetManager> assetManagerOpt = generateAssetManager(context);
        if (!assetManagerOpt.isPresent()) {
            RunLog.e(TAG, "getFileFromAssets: asset manager generate failed");
            return Optional.empty();
        }
        AssetManager assetManager = assetManagerOpt.get();
        try {
            return Optional.of(assetManager.list(filePath));
        } catch (IOException e) {
            RunLog.e(TAG, "get file from assets failed", e);
            return Optional.empty();
        }
    }


    /**
     * 从资产路径中读取文件并拷贝到自身存储空间
     *
     * @param context 上下文
     * @param src     相对assets路径的资产目录路径
     * @param dst     拷贝后的本地存储空间目录路径
     * @return 是否拷贝成功
     */
    public static boolean copyAssetsFileToStorage(Context context, String src, File dst) {
        InputStream inputStream = null;
        FileOutputStream os = null;
        Optional<AssetManager> assetManagerOpt = generateAssetManager(context);
        if (!assetManagerOpt.isPresent()) {
            RunLog.e(TAG, "copyAssetsFileToStorage: asset manager generate failed");
            return false;
        }
        AssetManager assetManager = assetManagerOpt.get();
        try {
            inputStream = assetManager.open(src);
            // FileOutputStream creates dst or truncates an existing file; a missing parent
            // directory raises FileNotFoundException, which the IOException handler turns into
            // false.
            os = new FileOutputStream(dst);
            byte[] buffer = new byte[BUFFER];
            int length = READ_INPUT_END_FLAG;
            // Copies in 10 KB chunks, writing only the bytes each read returned: a 25600-byte
            // asset is written as 10240, 10240 and 5120 bytes before read returns -1.
            while ((length = inputStream.read(buffer)) != READ_INPUT_END_FLAG) {
                os.write(buffer, 0, length);
            }
            RunLog.d(TAG, "copy file success: " + src);
            return true;
        } catch (IOException e) {
            RunLog.e(TAG, "copy file failed" + src, e);
            return false;
        } finally {
            // Close failures are only logged, so they never change the value already chosen by the
            // try or catch block.
            closeStream(inputStream);
            closeStream(os);
        }
    }

    /**
     * 获取asset manager
     *
     * 从上下文中获取资产管理器
     *
     * @param context 上下文
     * @return 返回asset manager
     */
    private static Optional<AssetManager> generateAssetManager(Context context) {
        // A null context throws NullPointerException here; only readFromAssetsBy checks for it
        // beforehand.
        AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            RunLog.e(TAG, "assetManager is null");
            return Optional.empty();
        }
        return Optional.of(assetManager);
    }

    /**
     * 关闭文件/输入输出流
     *
     * 安全关闭文件流/输入输出流
     *
     * @param closeable 待关闭的资源类
     */
    private static void closeStream(Closeable closeable) {
        // Accepts null so callers can pass streams that were never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                RunLog.e(TAG, "File stream close exception", e);
            }
        }
    }
}
