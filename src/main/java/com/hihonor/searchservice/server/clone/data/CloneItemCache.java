/*
 * Works out which databases, shared preferences, files and model files are cloned, and holds them
 * in three maps keyed by URI-like strings. For backup, initCloneDataByConfigs reads the clone.json
 * asset and keeps only items whose local data exists. backupExtraData then writes those maps, plus
 * the current system version, as JSON. For restore, restoreFromExtraData reads that JSON back and
 * keeps only items whose version flags allow the move between system versions. getStructuredList,
 * getFileList and getItemInfo all answer from the same maps. Only clear() empties them, so
 * repeated init or restore calls add to the earlier entries.
 */
package com.hihonor.searchservice.server.clone.data;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.clone.ClonePhone;
import com.hihonor.searchservice.server.clone.util.CloneUtil;
import com.hihonor.searchservice.server.clone.util.FileUtil;
import com.hihonor.searchservice.tools.EnvUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * 克隆存储容器类
 */
public class CloneItemCache {
    private static final String TAG = "CloneItemCache";

    /**
     * uri分割符 非文件系统路径分割符
     */
    private static final String URI_SEPARATOR = "/";

    /**
     * 魔法系统版本 key 持久化档app版本中需要使用
     */
    private static final String MAGIC_UI_VERSION = "magic_ui_version";

    /**
     * 默认克隆配置文件名
     */
    private static final String DEFAULT_CLONE_FILE = "clone.json";

    /**
     * Database items keyed by "dbName/tableName"; getStructuredList later puts URI_PREFIX in front
     * of each key.
     */
    private Map<String, DbItemBean> dbItemMap = new HashMap<>();

    /**
     * Shared-preference items keyed by preference file name; one entry gathers the keys of every
     * config item with that name.
     */
    private Map<String, KvItemBean> kvItemMap = new HashMap<>();

    /**
     * File items keyed by relative path, or by pack path for directories and model files; entries
     * from the files and binary_category_model sections share this map.
     */
    private Map<String, FileItemBean> fileItemMap = new HashMap<>();

    /**
     * 构造克隆数据
     *
     * @param modelsNeedClone 模型文件夹下可克隆文件列表
     */
    public void initCloneDataByConfigs(List<String> modelsNeedClone) {
        DSLog.wt(TAG, "start parse config to init clone data");
        String content = FileUtil.getAssetsContentByLine(EnvUtil.getInstance().getContext().getAssets(),
            DEFAULT_CLONE_FILE).stream().collect(Collectors.joining());
        // An empty asset leaves all three maps as they were.
        if (TextUtils.isEmpty(content)) {
            DSLog.it(TAG, "no data need to clone");
            return;
        }
        JsonObject rootJson = JsonUtil.parseJson(content);
        if (rootJson == null) {
            return;
        }
        // The sections run in this order, so files are parsed before models, and a model whose
        // pack path already came from the files section is skipped there.
        if (rootJson.has(CloneConstant.DATABASES)) {
            parseAndCheckDbData(rootJson);
        }
        if (rootJson.has(CloneConstant.SHAPED_PREFS)) {
            parseAndCheckKvData(rootJson);
        }
        if (rootJson.has(CloneConstant.FILES)) {
            parseAndCheckFileData(rootJson);
        }
        if (rootJson.has(CloneConstant.BINARY_CATEGORY_MODEL)) {
            parseAndCheckModelData(rootJson, modelsNeedClone);
        }
        DSLog.it(TAG, "end parse and check config");
    }

    /**
     * 获取待备份数据
     *
     * @return json字符串
     */
    public String backupExtraData() {
        JsonObject extraJson = new JsonObject();
        // Each map is stored as a JSON string value, not as a nested object, which is why the
        // restore methods call getAsString and parse the text a second time; empty maps are left
        // out, but the version below is always added.
        if (!dbItemMap.isEmpty()) {
            extraJson.addProperty(CloneConstant.DATABASES, JsonUtil.beanToJson(dbItemMap));
        }
        if (!kvItemMap.isEmpty()) {
            extraJson.addProperty(CloneConstant.SHAPED_PREFS, JsonUtil.beanToJson(kvItemMap));
        }
        if (!fileItemMap.isEmpty()) {
            extraJson.addProperty(CloneConstant.FILES, JsonUtil.beanToJson(fileItemMap));
        }
        // 持久化档加上magic版本信息
        extraJson.addProperty(MAGIC_UI_VERSION, CloneUtil.getMagicOsVersion());
        return extraJson.toString();
    }

    /**
     * 解析恢复的extra数据
     *
     * @param extraData 恢复额外数据
     */
    public void restoreFromExtraData(String extraData) {
        if (TextUtils.isEmpty(extraData)) {
            DSLog.wt(TAG, "there is no any business, or extra data is null");
            return;
        }
        JsonObject dataObject = JsonUtil.parseJson(extraData);
        if (dataObject == null || dataObject.size() == 0) {
            return;
        }
        // newDiff is the current system version minus the backup's; e.g. a backup from 6 restored
        // on 7 gives 1, which checkMagicVersion accepts only for items with toHigh set.
        int srcVersion = dataObject.get(MAGIC_UI_VERSION).getAsInt();
        int newDiff = CloneUtil.getMagicOsVersion() - srcVersion;
        DSLog.it(TAG, "newDiff is :" + newDiff);
        // Restored items are put into the maps as they are, so a key already present is replaced.
        restoreDb(dataObject, newDiff);
        restoreSp(dataObject, newDiff);
        restoreFile(dataObject, newDiff);
    }

    private void restoreFile(JsonObject dataObject, int newDiff) {
        // A missing section is handed to jsonToBean as an empty string, and only a present
        // Optional adds items.
        String fileStr =
            Optional.ofNullable(dataObject.get(CloneConstant.FILES)).map(JsonElement::getAsString).orElse("");

        DSLog.it(TAG, "restoreFile fileStr:" + fileStr);
        Optional<Map<String, FileItemBean>> fileFromJsonOptional = JsonUtil.jsonToBean(fileStr,
            new TypeToken<HashMap<String, FileItemBean>>() {
            }.getType());
        fileFromJsonOptional.ifPresent(fileMap -> {
            for (Map.Entry<String, FileItemBean> entry : fileMap.entrySet()) {
                FileItemBean fileItem = entry.getValue();
                if (fileItem == null) {
                    continue;
                }
                DSLog.it(TAG, "fileItem.getRelativePath:" + fileItem.getRelativePath());
                boolean checkVersion = checkMagicVersion(newDiff, fileItem.isToHigh(), fileItem.isToLow());
                if (!checkVersion) {
                    continue;
                }
                DSLog.it(TAG, "restoreFile entry.getKey(): %s, entry.getValue(): %s", entry.getKey(),
                    entry.getValue().toString());
                fileItemMap.put(entry.getKey(), fileItem);
            }
        });
    }

    private void restoreSp(JsonObject dataObject, int newDiff) {
        String kvStr =
            Optional.ofNullable(dataObject.get(CloneConstant.SHAPED_PREFS)).map(JsonElement::getAsString).orElse("");

        DSLog.it(TAG, "restoreSp kvStr:" + kvStr);
        Optional<Map<String, KvItemBean>> kvFromJsonOptional = JsonUtil.jsonToBean(kvStr,
            new TypeToken<HashMap<String, KvItemBean>>() {
            }.getType());
        kvFromJsonOptional.ifPresent(kvMap -> {
            for (Map.Entry<String, KvItemBean> entry : kvMap.entrySet()) {
                KvItemBean kvItem = entry.getValue();
                if (kvItem == null) {
                    continue;
                }
                boolean checkVersion = checkMagicVersion(newDiff, kvItem.isToHigh(), kvItem.isToLow());
                if (!checkVersion) {
                    continue;
                }
                kvItemMap.put(entry.getKey(), entry.getValue());
                DSLog.it(TAG, "restoreSp kvItemMap.put:" + entry.getValue());
            }
        });
    }

    private void restoreDb(JsonObject dataObject, int newDiff) {
        String dbStr =
            Optional.ofNullable(dataObject.get(CloneConstant.DATABASES)).map(JsonElement::getAsString).orElse("");

        DSLog.it(TAG, "restoreDb dbStr:" + dbStr);
        Optional<Map<String, DbItemBean>> dbFromJsonOptional = JsonUtil.jsonToBean(dbStr,
            new TypeToken<HashMap<String, DbItemBean>>() {
            }.getType());
        dbFromJsonOptional.ifPresent(dbFromJsonMap -> {
            for (Map.Entry<String, DbItemBean> entry : dbFromJsonMap.entrySet()) {
                DbItemBean dbItemBean = entry.getValue();
                if (dbItemBean == null) {
                    continue;
                }
                // 判断版本号以及本地数据
                boolean checkVersion = checkMagicVersion(newDiff, dbItemBean.isToHigh(),
                        dbItemBean.isToLow());
                // Besides the version rule, a database item is kept only when its table exists on
                // this device.
                if (!checkVersion || !CloneUtil.isTableExists(dbItemBean.getTableName())) {
                    continue;
                }
                DSLog.it(TAG, "restoreDb entry.getKey():" + entry.getKey());
                dbItemMap.put(entry.getKey(), dbItemBean);
            }
        });
    }

    /**
     * 获取批处理模式的uri结构列表
     *
     * @return List
     */
    public ArrayList<String> getStructuredList() {
        // Only database and shared-preference items are listed here, while files go through
        // getFileList; e.g. key "search.db/history" becomes URI_PREFIX + "/search.db/history", and
        // preference "cfg" becomes URI_PREFIX + "/shared_prefs/cfg".
        ArrayList<String> bulkInsertStructureUri = new ArrayList<>((dbItemMap.size() + kvItemMap.size()));
        dbItemMap.keySet().stream().forEach(uri -> bulkInsertStructureUri.add(makeUri(CloneConstant.URI_PREFIX, uri)));
        kvItemMap.keySet().stream().forEach(uri -> bulkInsertStructureUri.add(
            makeUri(CloneConstant.URI_PREFIX, CloneConstant.SHAPED_PREFS, uri)));
        return bulkInsertStructureUri;
    }

    private void parseAndCheckFileData(JsonObject rootJson) {
        JsonArray fileArray = rootJson.getAsJsonArray(CloneConstant.FILES);
        List<FileItemBean> fileItemList = JsonUtil.fromJsonArray(fileArray, FileItemBean.class);
        for (FileItemBean fileItemBean : fileItemList) {
            if (fileItemBean == null) {
                continue;
            }
            String relativePath = fileItemBean.getRelativePath();

            // 检验平台路径合法性
            String patternString = "^(\\w+\\/?)+(\\w+\\.?\\w+)*$";
            // Accepts word-character segments separated by '/', with an optional single dot inside
            // a name, such as "dir/sub/name.txt"; a leading '/', ".." or other characters fail the
            // match.
            if (!Pattern.matches(patternString, relativePath)) {
                DSLog.wt(TAG, relativePath + " is not valid relative path");
                continue;
            }

            // 检测数据存在性
            if (!CloneUtil.isFileDataExists(ClonePhone.getFilesPath() + relativePath)) {
                continue;
            }

            // 取出父节点判断是否与当前路径重复 当前deep仅为一级 无需遍历
            int lastIndexOfSeparator = relativePath.lastIndexOf(File.separator);
            String parentPath;
            if (lastIndexOfSeparator != -1) {
                parentPath = relativePath.substring(0, lastIndexOfSeparator);
            } else {
                parentPath = "";
            }
            // An item is skipped when any key already in fileItemMap is a prefix of its parent
            // path; e.g. with key "a" stored, "a/b.txt" (parent "a") is dropped. A path with no
            // separator has no parent and bypasses this check.
            if (!TextUtils.isEmpty(parentPath)) {
                long duplicatedCount = fileItemMap.keySet().stream().filter(key -> parentPath.startsWith(key)).count();
                if (duplicatedCount != 0) {
                    continue;
                }
            }
            // A directory is keyed by its pack path, e.g. "a/b" under "clone_pack/a_b.zip", so
            // getFileList and getItemInfo see the archive name; a plain file keeps its relative
            // path as the key.
            if (fileItemBean.isDir()) {
                fileItemMap.put(fileItemBean.getPackPath(), fileItemBean);
            } else {
                fileItemMap.put(relativePath, fileItemBean);
            }
        }
    }

    private void parseAndCheckModelData(JsonObject rootJson, List<String> modelsNeedClone) {
        JsonArray modelArray = rootJson.getAsJsonArray(CloneConstant.BINARY_CATEGORY_MODEL);
        List<FileItemBean> fileItemList = JsonUtil.fromJsonArray(modelArray, FileItemBean.class);
        for (FileItemBean fileItemBean : fileItemList) {
            if (fileItemBean == null) {
                DSLog.it(TAG, "model path parse failed");
                continue;
            }
            String fileRoot = fileItemBean.getRelativePath();
            // 检测数据存在性
            boolean fileDataExists = CloneUtil.isFileDataExists(ClonePhone.getFilesPath() + fileRoot);
            if (!fileDataExists) {
                DSLog.it(TAG, "isFileDataExists: false. path" + ClonePhone.getFilesPath() + fileRoot);
                continue;
            }
            // With an empty model list nothing is added, though the existence check above still
            // runs for each configured root.
            if (modelsNeedClone.isEmpty()) {
                continue;
            }
            for (String file : modelsNeedClone) {
                // Each model file gets its own copy of the configured bean with its own relativePath.
                Optional<FileItemBean> copiedBean = JsonUtil.jsonToBean(JsonUtil.beanToJson(fileItemBean),
                    TypeToken.get(FileItemBean.class).getType());
                if (!copiedBean.isPresent()) {
                    continue;
                }
                FileItemBean modelItemBean = copiedBean.get();
                // The root and the model name are joined by plain concatenation, e.g. "model/" and
                // "x.bin" give "model/x.bin", so the separator must come from one of them.
                modelItemBean.setRelativePath(fileRoot + file);
                String packPath = modelItemBean.getPackPath();
                // When a pack path is already a key, the earlier entry stays, whether it came from
                // the files section or from an earlier model.
                if (!fileItemMap.isEmpty() && fileItemMap.containsKey(packPath)) {
                    continue;
                }
                fileItemMap.put(packPath, modelItemBean);
            }
        }
    }

    private void parseAndCheckDbData(JsonObject rootJson) {
        JsonArray dbArray = rootJson.getAsJsonArray(CloneConstant.DATABASES);
        List<DbItemBean> dbBeans = JsonUtil.fromJsonArray(dbArray, DbItemBean.class);
        for (DbItemBean dbItemBean : dbBeans) {
            if (dbItemBean == null) {
                continue;
            }
            if (!CloneUtil.isDbDataExists(dbItemBean.getTableName())) {
                DSLog.it(TAG, "no data in table: %s", dbItemBean.getTableName());
                continue;
            }
            // Items with the same database and table share one key, and they are merged below
            // rather than replacing each other.
            String uri = makeUri(dbItemBean.getDbName(), dbItemBean.getTableName());
            // 判断是否存在同名泛型配置
            if (!dbItemMap.containsKey(uri)) {
                dbItemMap.put(uri, dbItemBean);
                continue;
            }
            // 存在同名泛型配置
            DbItemBean targetDp = dbItemMap.get(uri);
            // 判断是否需要合入传入schema中的规则json串
            if (dbItemBean.hasCondition()) {
                // An incoming item with a condition ORs its selection into the stored one. An
                // incoming item without one clears the stored filter, so the whole table is then
                // taken. Once the stored item has no condition, expandCondition leaves it
                // unfiltered; e.g. configs "x=?", then one with no filter, then "y=?" end with no
                // filter.
                targetDp.expandCondition(dbItemBean.getSelections(), dbItemBean.getSelectionArgs());
                continue;
            }
            // 传入schema中规则json为空
            targetDp.clearCondition();
        }
        DSLog.it(TAG, "parseAndCheckDbData() dbItemMap.size:" + dbItemMap.size());
    }

    /**
     * 获取泛化json配置中的各个key的规则配置
     *
     * @param keyName 明细type结构下的名称
     * @param type 类型
     * @return 规则配置
     */
    public ItemBean getItemInfo(String keyName, String type) {
        if (TextUtils.isEmpty(keyName) || TextUtils.isEmpty(type)) {
            return null;
        }
        switch (type) {
            case CloneConstant.DATABASES:
                return dbItemMap.get(keyName);
            case CloneConstant.SHAPED_PREFS:
                return kvItemMap.get(keyName);
            case CloneConstant.FILES:
            // Model entries are stored in fileItemMap, so both types look in the same map; keyName
            // must be the stored key, such as a directory's pack path.
            case CloneConstant.BINARY_CATEGORY_MODEL:
                return fileItemMap.get(keyName);
            default:
                DSLog.wt(TAG, "not support data type " + type);
                return null;
        }
    }

    private void parseAndCheckKvData(JsonObject rootJson) {
        JsonArray kvJsonArray = rootJson.getAsJsonArray(CloneConstant.SHAPED_PREFS);
        List<KvItemBean> kvItemList = JsonUtil.fromJsonArray(kvJsonArray, KvItemBean.class);
        DSLog.dt(TAG, "kvItemList.size:" + kvItemList.size());
        for (KvItemBean kvItemBean : kvItemList) {
            if (kvItemBean == null) {
                continue;
            }
            String spName = kvItemBean.getName();
            List<KvItemBean.KvType> keys = kvItemBean.getContents();
            if (keys == null || keys.isEmpty()) {
                continue;
            }
            // Keys with no stored value are removed from the bean's own contents list, and a bean
            // left with no keys is dropped.
            Iterator<KvItemBean.KvType> iterator = keys.iterator();
            while (iterator.hasNext()) {
                boolean isKvDataExists = CloneUtil.isKvDataExists(spName, iterator.next().getKey());
                // 标注是否存在sp数据
                if (!isKvDataExists) {
                    iterator.remove();
                }
            }
            if (keys.isEmpty()) {
                DSLog.dt(TAG, "isKvDataExists IN isEmpty");
                continue;
            }
            if (!kvItemMap.containsKey(spName)) {
                kvItemMap.put(spName, kvItemBean);
                continue;
            }
            KvItemBean targetKv = kvItemMap.get(spName);
            // Keys of later items with the same preference name are appended without
            // de-duplication; getValueTypeMap later folds them by key.
            targetKv.expandKeys(kvItemBean.getContents());
        }
    }

    /**
     * 获取文件列表
     *
     * @return file列表
     */
    public ArrayList<String> getFileList() {
        ArrayList<String> fileUris = new ArrayList<>(fileItemMap.size());
        for (Map.Entry<String, FileItemBean> entry : fileItemMap.entrySet()) {
            // Each key becomes URI_PREFIX + "/" + key; e.g. "clone_pack/a_b.zip" gives URI_PREFIX
            // + "/clone_pack/a_b.zip".
            fileUris.add(makeUri(CloneConstant.URI_PREFIX, entry.getKey()));
        }
        return fileUris;
    }

    /**
     * 清空数据
     */
    public void clear() {
        dbItemMap.clear();
        kvItemMap.clear();
        fileItemMap.clear();
    }


    /**
     * Joins the parts with "/", e.g. ("search.db", "history") gives "search.db/history"; a null
     * array gives an empty string.
     */
    private String makeUri(String... paths) {
        if (paths == null) {
            return "";
        }
        StringJoiner stringJoiner = new StringJoiner(URI_SEPARATOR);
        for (String path : paths) {
            stringJoiner.add(path);
        }
        return stringJoiner.toString();
    }

    /**
     * The same system version always passes. Otherwise an item passes when the version rose
     * (newDiff > 0) and toHigh is set, or when it fell (newDiff < 0) and toLow is set. With toHigh
     * true and toLow false, e.g. newDiff 2 passes and newDiff -1 fails.
     */
    private boolean checkMagicVersion(int newDiff, boolean toHigh, boolean toLow) {
        return newDiff == 0 || !((newDiff <= 0 || !toHigh) && (newDiff >= 0 || !toLow));
    }
}
