/*
 * Finishes the files part of a phone-clone index merge when the merge cache holds an entry for the
 * file index class. It first indexes new-phone files that sit in the same directory as an
 * old-phone file and whose names end with that file's name, choosing insert, update or delete per
 * file from OldPhoneDataWrapper's path and md5 lookups. It then deletes index entries whose paths
 * are missing on disk. All writes go through one Smartsearch instance under the new phone's user
 * id, and the cache and clone path are cleared last.
 */
package com.hihonor.searchservice.server.systemserver.util;

import com.google.gson.Gson;
import com.hihonor.searchservice.common.util.HashUtil;
import com.hihonor.searchservice.common.util.StringUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.clone.ClonePhone;
import com.hihonor.searchservice.server.clone.NewPhone;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.util.json.GsonEx;
import com.hihonor.smartsearch.index.IndexMergeUtil;
import com.hihonor.smartsearch.model.DTerm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * files索引mergeIndex处理
 */
public class FilesIndexCloneCompleteUtil {
    private static final String TAG = "FilesIndexCloneCompleteUtil";
    private static final String FILE_CLASS_NAME = "com.hihonor.searchservice.file";
    private FilesIndexCloneCompleteUtil() {}

    public static void processForFilesIndexIfRequired() {
        if (IndexMergeUtil.getCache().get(FILE_CLASS_NAME) != null) {
            try (Smartsearch smartsearch = new Smartsearch()) {
                // getSecond() feeds the wrapper's path-existence map, while getFirst() feeds its
                // name and md5 maps and the final delete pass.
                List<IndexData> oldPhoneAllData =
                    IndexMergeUtil.getCache().get(FILE_CLASS_NAME).getSecond();
                List<IndexData> oldPhoneExistData =
                    IndexMergeUtil.getCache().get(FILE_CLASS_NAME).getFirst();
                OldPhoneDataWrapper dataWrapper =
                    new OldPhoneDataWrapper(oldPhoneAllData, oldPhoneExistData);
                indexForFilesWithSameSuffix(smartsearch, dataWrapper);
                deleteNotExistFileFromIndex(smartsearch, oldPhoneExistData);
                // Reached only after both passes return, so an exception from either leaves the
                // cache and the clone path in place.
                IndexMergeUtil.getCache().clear();
                ClonePhone.deleteClonePath();
                DSLog.it(TAG, "delete not exist file index and delete temp file.");
            }
        }
    }

    /**
     * The three lists are filled first and then applied as one create, one update and one delete
     * call, in that order, even when a list is empty.
     */
    private static void indexForFilesWithSameSuffix(final Smartsearch smartsearch,
        final OldPhoneDataWrapper dataWrapper) {
        List<IndexData> insertList = new ArrayList<>();
        List<IndexData> updateList = new ArrayList<>();
        List<DTerm> deleteList = new ArrayList<>();
        processFilesWithSameSuffix(insertList, updateList, deleteList, dataWrapper);
        smartsearch.create(FILE_CLASS_NAME, String.valueOf(NewPhone.getUserId()), insertList);
        smartsearch.update(FILE_CLASS_NAME, String.valueOf(NewPhone.getUserId()), updateList,
            true);
        smartsearch.delete(FILE_CLASS_NAME,
            String.valueOf(NewPhone.getUserId()), deleteList.toArray(new DTerm[0]));
        DSLog.it(TAG, "insert size: %s, update size: %s, delete size: %s.",
            insertList.size(), updateList.size(), deleteList.size());
    }

    /**
     * Each candidate is skipped if its path is already indexed, otherwise its md5 decides the
     * action. Example: old path /d/a.txt with siblings /d/a.txt and /d/1a.txt yields both;
     * /d/1a.txt is in neither path map, so it is inserted only if its md5 equals that of some
     * old-phone file.
     */
    private static void processFilesWithSameSuffix(List<IndexData> insertList, List<IndexData> updateList, List<DTerm> deleteList,
        OldPhoneDataWrapper dataWrapper) {
        final long START_TIME = System.currentTimeMillis();
        Set<String> sameSuffixFilesPath = new HashSet<>();
        dataWrapper.getAllDataMap().keySet().forEach(path -> sameSuffixFilesPath.addAll(findSameSuffixFilesAs(path)));
        DSLog.it(TAG, "same suffix files size: %s, find same suffix files cost: %s",
            sameSuffixFilesPath.size(), System.currentTimeMillis() - START_TIME);
        for (String path : sameSuffixFilesPath) {
            if (dataWrapper.isExistData(path)) {
                // 已存在该路径不需要增加索引
                continue;
            }
            String md5 = HashUtil.getMd5(new File(path));
            if (dataWrapper.hasSameNameFile(path)) {
                // A file whose md5 comes back empty cannot be compared, so a known path is left
                // untouched.
                if (!StringUtils.isNotEmpty(md5)) {
                    continue;
                }
                // Only content that differs from the entry indexed at the same path needs work;
                // identical content means that entry already fits.
                if (dataWrapper.hasNotSameFileWith(path, md5)) {
                    if (dataWrapper.hasSameContentFile(md5)) {
                        // 该路径存在旧手机未迁移的内容相同文件，旧手机的现有路径未迁移，更新路径为旧手机现有路径
                        updateList.add(getIndexData(dataWrapper, path, md5));
                        DSLog.it(TAG, "update file md5: %s.", md5);
                    } else {
                        // 该路径存在旧手机未迁移的文件，不存在同内容的文件，是数据不一致，执行删除处理
                        deleteList.add(new DTerm("path", path));
                        DSLog.it(TAG, "delete file md5: %s.", md5);
                    }
                }
            } else {
                // A path unknown to the old phone is indexed only when its content matches some
                // old-phone file; otherwise nothing is done for it.
                if (dataWrapper.hasSameContentFile(md5)) {
                    // 该路径不存在旧手机未迁移的文件，路径对应内容的文件在旧手机存在，说明是应迁移的文件，执行插入处理
                    IndexData indexData = getIndexData(dataWrapper, path, md5);
                    insertList.add(indexData);
                    DSLog.it(TAG, "insert file md5: %s.", md5);
                }
            }
        }
        DSLog.it(TAG, "find index files total cost: %s", System.currentTimeMillis() - START_TIME);
    }

    /**
     * Returns the canonical paths of parent-directory entries ending with the path's file name, or
     * an empty set when fewer than two match, the path is a directory, it has no parent, or the
     * parent cannot be listed.
     */
    private static Set<String> findSameSuffixFilesAs(String path) {
        if (new File(path).isDirectory()) {
            return new HashSet<>();
        }
        String pathParent = new File(path).getParent();
        File[] files;
        if (pathParent != null) {
            files = new File(pathParent).listFiles();
        } else {
            files = new File[0];
        }
        if (files == null || files.length <= 1) {
            // 只有自身或者无文件，没有同后缀文件
            return new HashSet<>();
        }
        Set<String> sameSuffixNameFiles = new HashSet<>();
        try {
            for (File file : files) {
                // A plain suffix test on the whole canonical path, so both b.txt and old_b.txt
                // match b.txt.
                if (file.getCanonicalPath().endsWith(getFileName(path))) {
                    sameSuffixNameFiles.add(file.getCanonicalPath());
                }
            }
        } catch (IOException exception) {
            DSLog.it(TAG, "get path exception.");
        }
        if (sameSuffixNameFiles.size() <= 1) {
            // 只有自身或者无文件，没有同后缀文件
            return new HashSet<>();
        }
        return sameSuffixNameFiles;
    }

    /**
     * Round-tripping through Gson gives a new object, so the put calls change only the copy and
     * never the shared old-phone entry that other paths may also copy.
     */
    private static IndexData getIndexData(OldPhoneDataWrapper dataWrapper, String childPath, String md5) {
        IndexData indexData = getGson().fromJson(getGson().toJson(dataWrapper.getIndexData(md5)), IndexData.class);
        indexData.put("identifier", childPath);
        indexData.put("title", getFileName(childPath));
        indexData.put("path", childPath);
        return indexData;
    }

    private static Gson getGson() {
        return GsonEx.getGson();
    }

    /**
     * Uses the text after the last separator, or the whole string when lastIndexOf gives -1;
     * /sdcard/Download/a.pdf gives a.pdf.
     */
    private static String getFileName(String path) {
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    /**
     * 按旧手机的文件索引，遍历新手机不存在的文件，做删除处理
     *
     * @param smartsearch smartsearch实例
     * @param indexDataList 旧手机已迁移成功的file索引
     */
    private static void deleteNotExistFileFromIndex(Smartsearch smartsearch,
        List<IndexData> indexDataList) {
        // Keeps only entries whose path is missing on disk and deletes them by path term; the
        // delete call is made even for an empty array.
        DTerm[] deleteDTerms = indexDataList.stream().filter(
            indexData -> !new File(indexData.getAsString("path")).exists())
            .collect(Collectors.toList()).stream()
            .map(indexData -> new DTerm("path", indexData.getAsString("path"))).collect(
                Collectors.toList()).toArray(new DTerm[0]);
        smartsearch.delete(FILE_CLASS_NAME, String.valueOf(NewPhone.getUserId()),
            deleteDTerms);
    }

    /**
     * existMap is keyed by path from the first constructor list, allDataMap by path from the
     * second, and md5PathMap maps each md5 in the second list to its path.
     */
    public static class OldPhoneDataWrapper {
        /**
         * 当前文件是否存在判断数据
         */
        private Map<String, IndexData> existMap;
        /**
         * 判断同path(文件名)的file数据
         */
        private Map<String, IndexData> allDataMap;
        /**
         * 判断同内容的file数据
         */
        private Map<String, String> md5PathMap;
        /**
         * Both path maps use Collectors.toMap, which throws IllegalStateException when a list
         * holds two entries with the same path.
         */
        public OldPhoneDataWrapper(List<IndexData> oldPhoneAllData, List<IndexData> oldPhoneExistData) {
            this.existMap = initMap(oldPhoneAllData);
            this.allDataMap = initMap(oldPhoneExistData);
            this.md5PathMap = initMd5PathMap(oldPhoneExistData);
        }

        // 判断是否已存在该path的索引
        private boolean isExistData(String path) {
            return existMap.containsKey(path);
        }

        // 判断是否已存在同名file
        private boolean hasSameNameFile(String path) {
            return allDataMap.containsKey(path);
        }

        // 判断是否存在同内容file
        private boolean hasSameContentFile(String md5) {
            return md5PathMap.containsKey(md5);
        }

        // 获取同内容file索引数据
        private IndexData getIndexData(String md5) {
            return allDataMap.get(md5PathMap.get(md5));
        }

        // 判断是否存在不同内容的同名文件
        private boolean hasNotSameFileWith(String path, String md5) {
            // Requires path to be in allDataMap, which callers check with hasSameNameFile first;
            // otherwise get returns null and getAsString throws NullPointerException.
            return !md5.equals(allDataMap.get(path).getAsString("md5"));
        }

        /**
         * 以path为key，indexData为value，构造Map以便后续处理
         *
         * @param oldPhoneExistData 索引数据列表
         * @return path到索引数据的Map
         */
        private Map<String, IndexData> initMap(List<IndexData> oldPhoneExistData) {
            return oldPhoneExistData.stream()
                .collect(Collectors.toMap(indexData -> indexData.getAsString("path"), indexData -> indexData));
        }

        /**
         * 以md5为key，path为value，构造Map以便后续处理
         *
         * @param oldPhoneAllData 索引数据列表
         * @return md5到path的Map
         */
        private Map<String, String> initMd5PathMap(List<IndexData> oldPhoneAllData) {
            // When several entries share an md5, the last one in list order wins, so that path's
            // entry is the one later copied.
            Map<String, String> md5PathMap = new HashMap<>();
            oldPhoneAllData.forEach(
                indexData -> md5PathMap.put(indexData.getAsString("md5"), indexData.getAsString("path")));
            return md5PathMap;
        }

        private Map<String, IndexData> getAllDataMap() {
            return allDataMap;
        }
    }
}
