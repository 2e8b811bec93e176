/*
 * Serves the sending side of a clone. cloneStart reads the new phone's ability bundle, stores its
 * Lucene version and feature flags, and chooses which local category models to send. cloneQuery
 * refuses the backup if the Lucene versions clash; otherwise it builds a CloneItemCache from those
 * models and lists the structured and file URIs to copy. The copier then fetches each listed item:
 * openFile streams files and zips, and query returns database rows or shared preference values,
 * all looked up in that cache. clear() resets the cache, the staging directory and the model
 * choice for the next backup.
 */
package com.hihonor.searchservice.server.clone;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.hihonor.searchservice.common.util.ConvertDataUtil;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.clone.data.CloneItemCache;
import com.hihonor.searchservice.server.clone.data.DbItemBean;
import com.hihonor.searchservice.server.clone.data.FileItemBean;
import com.hihonor.searchservice.server.clone.data.ItemBean;
import com.hihonor.searchservice.server.clone.data.KvItemBean;
import com.hihonor.searchservice.server.clone.util.CloneUtil;
import com.hihonor.searchservice.server.clone.util.FileUtil;
import com.hihonor.searchservice.server.clone.util.ZipUtil;
import com.hihonor.searchservice.server.internal.contentservice.database.manager.ContentParseDbManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;

public class OldPhone extends ClonePhone {
    private static final String TAG = "SearchServiceOldPhone";
    // 新机能力
    private boolean isSupportFileIndexClone;
    /**
     * Set from the new phone's ability bundle. It gates both the model choice in cloneStart and
     * the serving of model files in openFile.
     */
    private boolean isSupportClipClone;
    /**
     * Set only by getOldPhoneModels, when at least one local model is chosen. openFile serves
     * model files only while this is true.
     */
    private boolean isNeedCloneModel = false;
    // 由模型集合计算出的老机需要拷贝的模型集合
    private final List<String> oldPhoneModels = new ArrayList<>();
    /**
     * Zero means the new phone sent no usable version, which turns off the version check in
     * isSupportClone.
     */
    private int newPhoneLuceneVersion;

    /**
     * Returns the incoming bundle unchanged; its only effect is the state kept in the fields.
     * Without an ability bundle, every flag stays false and the Lucene version stays 0.
     * Boolean.parseBoolean gives false for a missing key, and the Lucene version is converted with
     * 0 as the default.
     */
    @Override
    public Bundle cloneStart(Bundle newPhoneInfo) {
        DSLog.it(TAG, "old phone backup start");
        Bundle newPhoneAbilityInfo = newPhoneInfo.getBundle(Constant.NEW_PHONE_ABILITY_INFO);
        if (newPhoneAbilityInfo != null) {
            String newPhoneVersion = newPhoneAbilityInfo.getString(Constant.VERSION);
            String luceneVersion = newPhoneAbilityInfo.getString(Constant.LUCENE_VERSION, "");
            if (luceneVersion.isEmpty()) {
                newPhoneLuceneVersion = 0;
            } else {
                newPhoneLuceneVersion = ConvertDataUtil.convertToInteger(luceneVersion, 0);
            }
            String isSupportFile = newPhoneAbilityInfo.getString(Constant.IS_SUPPORT_FILE_INDEX_CLONE);
            isSupportFileIndexClone = Boolean.parseBoolean(isSupportFile);
            String isSupportClip = newPhoneAbilityInfo.getString(Constant.IS_SUPPORT_CLIP_CLONE);
            isSupportClipClone = Boolean.parseBoolean(isSupportClip);
            if (isSupportClipClone) {
                // 新机模型版本集合
                String newPhoneClipVersions = newPhoneAbilityInfo.getString(Constant.BINARY_CATEGORY_MODEL_VERSIONS, null);
                // A missing model list is treated as an empty one, which makes getOldPhoneModels
                // select every local model.
                if (newPhoneClipVersions != null) {
                    try {
                        // The value is a JSON array of version strings. If it fails to parse, no
                        // models are chosen, so no model files are served later.
                        String[] clipVersions = JsonUtil.jsonToBean(newPhoneClipVersions, String[].class);
                        // 需要拷贝的模型集合
                        getOldPhoneModels(clipVersions);
                    } catch (JsonSyntaxException ignored) {
                        DSLog.it(TAG, "newPhoneClipVersions format error");
                    }
                } else {
                    try {
                        String[] clipVersions = {};
                        getOldPhoneModels(clipVersions);
                    } catch (JsonSyntaxException ignored) {
                        DSLog.it(TAG, "newPhoneClipVersions format error");
                    }

                }
            }
            DSLog.it(TAG, "support clone file index: %s. support clone file index: %s. version: %s",
                    isSupportFileIndexClone, isSupportClipClone, newPhoneVersion);
        }

        return newPhoneInfo;
    }

    /**
     * Builds the list of items the copier should fetch. The version key is written before the
     * support check, but an unsupported method returns null instead of this bundle.
     */
    @Override
    public Bundle cloneQuery(String method) {
        Bundle result = new Bundle();
        result.putInt(Constant.VERSION, 0);
        if (!isSupportClone(method)) {
            return null;
        }
        // The cache is built once per backup from the models chosen in cloneStart, so cloneStart
        // must run first for models to be included. Later queries reuse the cache until clear()
        // drops it.
        if (dataCache == null) {
            dataCache = new CloneItemCache();
            dataCache.initCloneDataByConfigs(oldPhoneModels);
        }
        ArrayList<String> structuredList = dataCache.getStructuredList();
        if (!structuredList.isEmpty()) {
            DSLog.it(TAG, "need backup structuredList size:" + structuredList.size());
            // The same list is stored under both the URI list key and the count key.
            result.putStringArrayList(Constant.STRUCTURED_DATA_URI_LIST, structuredList);
            result.putStringArrayList(Constant.URI_LIST_COUNT, structuredList);
        }
        // File URIs are offered only when the new phone declared file index clone support. The
        // extra data below is always attached.
        if (isSupportFileIndexClone) {
            ArrayList<String> fileList = dataCache.getFileList();
            if (!fileList.isEmpty()) {
                DSLog.it(TAG, "need backup fileList size:" + fileList.size());
                result.putStringArrayList(Constant.FILE_DATA_URI_LIST, fileList);
            }
        }
        result.putString(Constant.EXTRA_DATA, dataCache.backupExtraData());
        return result;
    }

    /**
     * Refuses when the new phone reported a positive Lucene version lower than this phone's, for
     * example ours 92 and theirs 88. A reported 0 skips that comparison. Otherwise only the backup
     * method is accepted.
     */
    @Override
    public boolean isSupportClone(String method) {
        int version = getLuceneVersion();
        DSLog.it(TAG, "oldPhone lucene version is:%d, newPhone lucene version is:%d", version, newPhoneLuceneVersion);
        if (newPhoneLuceneVersion > 0 && version > newPhoneLuceneVersion) {
            return false;
        }

        if (Constant.BACKUP.equals(method)) {
            DSLog.it(TAG, "old device support clone");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a descriptor only in read mode and only for URIs found in the cache under "files".
     * Any other mode, an unknown URI or a missing cache gives null. Paths resolve against the
     * calling user's index directory.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri,  String mode) throws FileNotFoundException {
        ParcelFileDescriptor fd = null;
        if (uri == null) {
            return null;
        }
        DSLog.it(TAG, "start openFile, path: %s", uri.getPath());
        String innerUri = getInnerUri(uri);
        if (dataCache == null) {
            DSLog.wt(TAG, "dataCache is null when openFile");
            return null;
        }
        ItemBean itemInfo = dataCache.getItemInfo(innerUri, "files");
        FileItemBean fileItemBean = (itemInfo instanceof FileItemBean) ? ((FileItemBean) itemInfo) : null;
        if (fileItemBean == null) {
            return null;
        }
        String destPath;
        String srcPath;
        File file;
        if (Constant.MODE_READ.equals(mode)) {
            // Each read wipes the clone_pack staging directory before any new zip is produced.
            deleteClonePath();
            // Model URIs are served only when clip clone is supported and getOldPhoneModels chose
            // models; otherwise fd stays null.
            if (innerUri.contains("model_")) {
                if (isSupportClipClone && isNeedCloneModel) {
                    destPath = getFilesPath() + innerUri;
                    file = new File(destPath);
                    srcPath = getFilesPath() + fileItemBean.getRelativePath();
                    DSLog.it(TAG, "Model clone. destPath: %s, srcPath : %s, innerUri: %s", destPath, srcPath, innerUri);
                    // Zips the item's relative path into the requested name, and opens the archive
                    // only if zipping succeeded.
                    boolean result = ZipUtil.zip(srcPath, destPath);
                    if (result) {
                        fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                    }
                }
            } else {
                destPath = getFilesPath() + innerUri;
                // A .zip destination is produced on demand from the item's relative path. Any
                // other name is opened as it already exists on disk.
                if (isZipFile(destPath)) {
                    file = new File(destPath);
                    srcPath = getFilesPath() + fileItemBean.getRelativePath();
                    boolean result = ZipUtil.zip(srcPath, destPath);
                    if (result) {
                        fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                    }
                } else {
                    fd = ParcelFileDescriptor.open(new File(destPath), ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
        }
        DSLog.it(TAG, "end openFile");
        return fd;
    }

    /**
     * Besides dropping the cache, removes the staging directory and forgets the model choice, so
     * the next backup recomputes both in cloneStart.
     */
    @Override
    protected void clear() {
        super.clear();
        deleteClonePath();
        oldPhoneModels.clear();
        isNeedCloneModel = false;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return 0;
    }

    /**
     * Routes by the first path segment: "/content_analysis/<table>" goes to queryDb and
     * "/shared_prefs/<name>" goes to queryKv. A null URI, an empty path or any other path returns
     * null. The leading slash is stripped before matching.
     */
    public Cursor query(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = uri.getPath();
        DSLog.it(TAG, "start query, path:" + path);
        List<String> pathSegments = uri.getPathSegments();
        if (TextUtils.isEmpty(path) || pathSegments == null || pathSegments.isEmpty()) {
            return null;
        }

        String innerPath = path.substring(1);

        if (innerPath.startsWith(Constant.DB_CONTENT_ANALYSIS)) {
            return queryDb(innerPath, pathSegments);
        } else if (innerPath.startsWith("shared_prefs")) {
            return queryKv(pathSegments);
        } else {
            DSLog.wt(TAG, "The uri is not supported");
            return null;
        }
    }

    /**
     * Requires exactly two segments and a cache entry under "databases" keyed by the whole inner
     * path, such as "content_analysis/<table>". When the entry has a selection, it filters both
     * the row query and the count.
     */
    private Cursor queryDb(String path, List<String> pathSegments) {
        if (pathSegments.size() != 2) {
            return null;
        }

        // 没有从缓存获取路径的需要提前生成缓存，缓存生成失败时不能进行克隆
        if (dataCache == null) {
            DSLog.wt(TAG, "dataCache is null when queryDb");
            return null;
        }

        StringJoiner joiner = new StringJoiner(" ");
        joiner.add("select *").add("from");
        String table = quoteIdentifier(pathSegments.get(Constant.DB_TABLE_NAME_INDEX));
        joiner.add(table);
        ItemBean itemInfo = dataCache.getItemInfo(path, "databases");
        DbItemBean dbItemBean = (itemInfo instanceof DbItemBean) ? ((DbItemBean) itemInfo) : null;
        if (dbItemBean == null) {
            return null;
        }
        String countWhere = "";
        if (dbItemBean.hasCondition()) {
            joiner.add("where");
            joiner.add(dbItemBean.getSelections());
            countWhere = " where " + dbItemBean.getSelections();
        }

        // 只取表中最后 5000 条记录
        joiner.add("limit 5000 offset (select count(*) from " + table + countWhere + ")-5000");

        // The SQL reads: select * from "<table>" where ... limit 5000 offset (select count(*)
        // ...)-5000. With 7000 matching rows the offset is 2000, so the first 2000 rows are
        // skipped and the remaining 5000 are returned.
        return ContentParseDbManager.getInstance(getContext()).query(joiner.toString(), null);
    }

    /**
     * Wraps a table name in double quotes and doubles any quote inside it, so a"b becomes "a""b"
     * and is read as one identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Returns a one-row cursor. Its columns are the keys of the item's value-type map, and each
     * cell is read by CloneUtil.querySp using that key's type. A missing cache, an unknown name or
     * an empty map gives null.
     */
    private Cursor queryKv(List<String> pathSegments) {
        if (pathSegments.size() != 2) {
            return null;
        }

        if (dataCache == null) {
            DSLog.wt(TAG, "dataCache is null when queryKv");
            return null;
        }

        String name = pathSegments.get(Constant.KV_NAME_INDEX);
        ItemBean itemInfo = dataCache.getItemInfo(name, "shared_prefs");
        KvItemBean kvItemBean = (itemInfo instanceof KvItemBean) ? ((KvItemBean) itemInfo) : null;
        if (kvItemBean == null) {
            return null;
        }

        // A null map from the bean becomes an empty map, which is rejected below.
        Map<String, KvItemBean.KvType> map = Optional.of(kvItemBean)
                .map(KvItemBean::getValueTypeMap)
                .orElse(Collections.emptyMap());
        if (map.isEmpty()) {
            DSLog.wt(TAG, "no extra data for " + name);
            return null;
        }

        int size = map.size();
        // Column names come from keySet and row values from entrySet of the same map. Each value
        // lands under its own key only while both iterate in the same order.
        String[] keys = map.keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(keys, size);

        List<Object> row = new ArrayList<>(size);
        for (Map.Entry<String, KvItemBean.KvType> entry : map.entrySet()) {
            row.add(CloneUtil.querySp(getContext(), name, entry.getKey(), entry.getValue().getType()));
        }

        cursor.addRow(row);
        return cursor;
    }

    /**
     * Fills oldPhoneModels by comparing local model versions with the new phone's list. An empty
     * list takes every local model. With one new version V, a single local model is taken if it is
     * below V. With two local models, both must convert to non-zero and the lower one is taken if
     * below V: local 3 and 5 with V 4 takes 3, while local 5 and 6 take nothing. A longer new
     * list, more local models or no local models take nothing.
     */
    private void getOldPhoneModels(String[] newPhoneClipVersions) {
        String[] localModel = FileUtil.getLocalModel();
        if (localModel.length > 0){
            if (newPhoneClipVersions.length == 0) {
                // The list is appended to rather than replaced; only clear() empties it.
                oldPhoneModels.addAll(Arrays.asList(localModel));
                isNeedCloneModel = true;
            } else if (newPhoneClipVersions.length == 1) {
                int maxNewPhoneModelVersion = ConvertDataUtil.convertToInteger(newPhoneClipVersions[0], 0);
                if (localModel.length == 1) {
                    int version = ConvertDataUtil.convertToInteger(localModel[0], 0);
                    if (version < maxNewPhoneModelVersion) {
                        // 本地模型只有一个，直接复制即可
                        oldPhoneModels.addAll(Arrays.asList(localModel));
                        isNeedCloneModel = true;
                    }
                } else if (localModel.length == 2) {
                    int firstModelVersion = ConvertDataUtil.convertToInteger(localModel[0], 0);
                    int secondModelVersion = ConvertDataUtil.convertToInteger(localModel[1], 0);
                    int newPhoneModelVersion = ConvertDataUtil.convertToInteger(newPhoneClipVersions[0], 0);
                    if (firstModelVersion != 0 && secondModelVersion != 0) {
                        int lowerModelVersion = Math.min(firstModelVersion, secondModelVersion);
                        if (lowerModelVersion < newPhoneModelVersion) {
                            // 如果本地两个模型均高于新机模型则不用克隆
                            oldPhoneModels.add(String.valueOf(lowerModelVersion));
                            isNeedCloneModel = true;
                        }
                    }
                }
            }
        }
    }
}
