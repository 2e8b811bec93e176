/*
 * Reads configuration and index data from app assets, and copies, creates and deletes files on
 * disk. readProperties reads a JSON asset through getAssetsContentByLine and keeps the "chinese"
 * or "english" block chosen by CloneUtil.getLanguageAndCountryCode, while loadAssetsProperties and
 * getDefaultIndexForm read other asset formats directly. copyFileOrDir recurses through
 * directories and hands each file to inputStreamToFile. deleteFile recurses the other way,
 * removing children before their directory. Failures are logged and turned into empty results,
 * null or false rather than thrown as IOException.
 */
package com.hihonor.searchservice.server.clone.util;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.index.IndexForm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * 文件处理
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * 1KB 字节数
     */
    private static final int KILOBYTE_SIZE = 1024;

    /**
     * 最大文件20M
     */
    private static final int MAX_FILE_SIZE = 20 * KILOBYTE_SIZE * KILOBYTE_SIZE;

    /**
     * 读取结束标识
     */
    private static final int READ_END_FLAG = -1;

    /**
     * 最大缓存
     */
    private static final int BUF_SIZE = 64 * KILOBYTE_SIZE;

    private FileUtil() {
    }

    /**
     * 读取配置文件方法
     *
     * @param assetsPro 配置文件名
     * @return 配置文件内容
     */
    public static Map<String, String> readProperties(String assetsPro) {
        // The lines are joined with no separator, which keeps valid JSON valid because line breaks
        // between tokens carry no meaning. A missing or unreadable asset gives an empty list and
        // so an empty map.
        List<String> contentLines = getAssetsContentByLine(
                EnvUtil.getInstance().getContext().getAssets(), assetsPro);
        // 将list转换为string以便于生成json对象
        String json = contentLines.stream().collect(Collectors.joining());
        if (TextUtils.isEmpty(json)) {
            return Collections.emptyMap();
        }
        Map<String, String> propertiesMap = new HashMap<>();
        // 生成josn对象
        JsonObject jsonObject = JsonUtil.parseJson(json);
        if (jsonObject == null) {
            Log.w(TAG, "parse config error");
            return propertiesMap;
        }
        // 获取指定数据
        JsonObject mapJson = new JsonObject();
        // zh-CN selects the "chinese" object and every other locale selects the "english" one. If
        // the chosen key is absent, the empty JsonObject stays and the result map is empty.
        if (TextUtils.equals(CloneUtil.getLanguageAndCountryCode(), "zh-CN")) {
            if (jsonObject.has("chinese")) {
                mapJson = jsonObject.getAsJsonObject("chinese");
            }
        } else {
            if (jsonObject.has("english")) {
                mapJson = jsonObject.getAsJsonObject("english");
            }
        }
        for (Map.Entry<String, JsonElement> entry: mapJson.entrySet()) {
            // Each value is read with getAsString, so the chosen block is expected to hold only
            // primitive values.
            propertiesMap.put(entry.getKey(), entry.getValue().getAsString());
        }
        return propertiesMap;
    }
    /**
     * 将 Properties 文件加载到 Properties 对象中
     *
     * 从指定文件中加载属性到 Properties 对象。
     * 该方法适用于从 assets 文件夹下加载属性文件。
     *
     * @param assetManager Android 平台的AssetManager对象，用于访问assets文件夹中的资源。
     * @param propertiesPath 属性文件的路径，相对于 assets 文件夹。
     * @return 包含加载的属性的 Properties 对象，如果加载失败则返回 null。
     */
    public static Properties loadAssetsProperties(AssetManager assetManager, String propertiesPath) {
        if (assetManager == null || TextUtils.isEmpty(propertiesPath)) {
            DSLog.wt(TAG, "input param maybe null in loadAssetsProperties");
            return null;
        }
        // properties is created just before load. A failure in open returns null, while a failure
        // inside load returns the Properties object as far as it was filled.
        Properties properties = null;
        try {
            try (InputStream inputStream = assetManager.open(propertiesPath)) {
                properties = new Properties();
                properties.load(inputStream);
            }
        } catch (IOException | IllegalArgumentException e) {
            DSLog.ket(TAG, e.getClass().getSimpleName() + "in loadAssetsProperties");
        }
        return properties;
    }

    /**
     * assets文件逐行读取
     *
     * @param assets assets管理对象
     * @param name 文件名
     * @return 文件内容
     */
    public static List<String> getAssetsContentByLine(AssetManager assets, String name) {
        if (assets == null || TextUtils.isEmpty(name)) {
            DSLog.wt(TAG, "input param maybe null in getAssetsContentByLine");
            return Collections.emptyList();
        }
        String line;
        List<String> assetsInfo = new ArrayList<>();
        // 给 try-with-resources 语句来管理你的资源
        try (InputStream open = assets.open(name);
             BufferedReader reader = new BufferedReader(new InputStreamReader(open, StandardCharsets.UTF_8))) {
            // Empty lines are skipped, and lines read before an IOException are still returned.
            while ((line = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    assetsInfo.add(line);
                }
            }
        } catch (IOException e) {
            DSLog.ket(TAG, "read file exception");
        }
        return assetsInfo;
    }

    /**
     * 文件复制
     *
     * @param srcFile 源文件
     * @param dstFile 目标文件
     */
    public static void copyFileOrDir(File srcFile, File dstFile) {
        if (srcFile == null || dstFile == null) {
            return;
        }
        // A source that does not exist is neither a file nor a listable directory, so it ends at
        // the empty-list check below.
        if (srcFile.isFile()) {
            File parentFile = dstFile.getParentFile();
            // Missing parent directories of the target are created first. The result of mkdirs is
            // not checked, so a failure shows up only as the copy failing inside
            // inputStreamToFile.
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            try (InputStream fis = new FileInputStream(srcFile)) {
                inputStreamToFile(fis, dstFile);
            } catch (IOException e) {
                DSLog.ket(TAG, e.getMessage());
            }
        } else {
            String[] list = srcFile.list();
            // An empty source directory returns before anything is made, so no matching empty
            // directory appears at the target.
            if (list == null || list.length == 0) {
                return;
            }
            for (String s : list) {
                // Each child keeps its name under the target, so the source tree layout is
                // mirrored.
                File childDstFile = new File(dstFile, s);
                File childSrcFile = new File(srcFile, s);
                // 递归复制
                copyFileOrDir(childSrcFile, childDstFile);
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1, and FileOutputStream truncates any existing
     * target. The input stream is closed by the caller, not here. Returns false on the first
     * IOException, which can leave a partly written file.
     */
    private static boolean inputStreamToFile(InputStream inputStream, File newFile) {
        // 文件缓冲区
        byte[] bufArr = new byte[KILOBYTE_SIZE];
        try (OutputStream os = new FileOutputStream(newFile)) {
            int len = inputStream.read(bufArr);
            while (len != READ_END_FLAG) {
                // 将输入流写出到目标文件
                os.write(bufArr, 0, len);
                // 读取下一段
                len = inputStream.read(bufArr);
            }
            os.flush();
        } catch (IOException e) {
            DSLog.ket(TAG, "copy file exception");
            return false;
        }
        return true;
    }

    /**
     * Returns false when the file already exists, since createNewFile reports that case as false.
     * It also returns false for a path with no parent, such as a bare file name.
     */
    public static boolean createFile(File filePath) {
        if (filePath == null) {
            DSLog.wt(TAG, "file is null in createFile");
            return false;
        }
        File parentFile = filePath.getParentFile();
        if (parentFile == null) {
            return false;
        }
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                DSLog.wt(TAG, "mkdirs fail");
                return false;
            }
        }
        try {
            if (!filePath.createNewFile()) {
                DSLog.wt(TAG, "createNewFile() fail");
                return false;
            }
        } catch (IOException e) {
            DSLog.ket(TAG, "create file exception");
            return false;
        }
        return true;
    }

    /**
     * 文件删除
     *
     * @param deleteFile 要删除的file
     */
    public static void deleteFile(File deleteFile) {
        if (deleteFile == null || !deleteFile.exists()) {
            return;
        }
        // Children are deleted first so the directory is empty when its own delete runs. Failures
        // are only logged and the walk continues.
        if (deleteFile.isFile()) {
            if (!deleteFile.delete()) {
                DSLog.it(TAG, "delete file fail");
            }
        } else if (deleteFile.isDirectory()) {
            File[] files = deleteFile.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
            if (!deleteFile.delete()) {
                DSLog.it(TAG, "delete dir fail");
            }
        } else {
            DSLog.it(TAG, "not file or dir");
        }
    }

    /**
     * 获取默认索引表单信息
     *
     * @param assets assets管理对象
     * @param name 文件名
     * @return 文件内容
     */
    public static List<IndexForm> getDefaultIndexForm(AssetManager assets, String name) {
        if (assets == null || TextUtils.isEmpty(name)) {
            DSLog.wt(TAG, "input param maybe null");
            return Collections.emptyList();
        }
        List<IndexForm> indexFormList = new ArrayList<>();
        // 给 try-with-resources 语句来管理你的资源
        try (InputStream open = assets.open(name);
             JsonReader reader = new JsonReader(new InputStreamReader(open, "UTF-8"))) {
            Gson gson = new Gson();
            // The asset must be a JSON array whose elements are parsed one at a time. On an
            // IOException, the forms parsed so far are returned.
            reader.beginArray();
            while (reader.hasNext()) {
                IndexForm indexForm = gson.fromJson(reader, IndexForm.class);
                indexFormList.add(indexForm);
            }
            reader.endArray();
        } catch (IOException e) {
            DSLog.ket(TAG, "read indexForm exception");
        }
        return indexFormList;
    }

    /**
     * 获取本地模型
     *
     * @return 模型名列表
     */
    public static String[] getLocalModel() {
        // The model folder sits under the current user's index directory. Names are returned, not
        // full paths, and an empty array covers both a failed FileUtils.mkDir and an empty folder.
        String indexRootPath = FileUtils.getIndexDirectoryPath(UserUtils.getUserId())
                + File.separator + "model";
        File rootFile = new File(indexRootPath);
        if (FileUtils.mkDir(rootFile)) {
            String[] list = rootFile.list();
            if (list == null || list.length == 0) {
                return new String[0];
            }
            return list;
        }
        return new String[0];
    }
}
