/*
 * Converts photo parse results into PhotoItem index entries and removes local parsed copies of
 * photos. updateIndex makes one entry per parse item. All entries share the given photo id and
 * mount package. Each entry maps the parsed file path back to the original through the supplied
 * map and also records the parsed path, user id and hash. deleteHasParserPhoto deletes a file only
 * when its path lies under the service's local_file directory.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.ParseResult;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.common.transport.PhotoItem;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhotoIndexManager {
    /**
     * 图片解析后原始字段的key
     */
    public static final String LOCAL_FILE_PATH_FIELD = "_localFilePath";
    private static final String TAG = "PhotoIndexManager";

    /**
     * constructor
     */
    public PhotoIndexManager() {
    }

    /**
     * update
     *
     * @param photoParseResultItems 解析结果
     * @param originalFileMap 原始文件路径映射缓存
     * @param userId 用户id
     * @param photoId 图片id
     * @param mountPackage 挂载包名
     * @return indexData list
     */
    public static List<IndexData> updateIndex(List<ParseResult.ParseResultItem> photoParseResultItems,
                                              Map<String, String> originalFileMap, int userId, String photoId, String mountPackage) {
        List<IndexData> result = new ArrayList<>();
        // A null list or null map gives an empty result. An empty list also gives an empty result,
        // without logging.
        if (photoParseResultItems == null || originalFileMap == null) {
            DSLog.it(TAG, "photoParseResultItems is 0");
            return result;
        }
        for (ParseResult.ParseResultItem parseResultItem : photoParseResultItems) {
            ParseResult.PhotoResult photoResult = parseResultItem.getPhotoResult();
            String md5 = photoResult.getHash();
            PhotoItem indexData = new PhotoItem();
            indexData.setDomain(mountPackage);
            // Every item gets the same identifier, so several results for one photo share it.
            indexData.setIdentifier(photoId);
            indexData.setContentType(IndexSchemaType.PHOTO.getSchemaType());
            indexData.setOcrText(photoResult.getOcrText());
            indexData.setTagId(photoResult.getSubLabelId());
            indexData.setTagName(photoResult.getSubLabel());
            // 记录原始图片的路径
            indexData.setFilePath(originalFileMap.get(parseResultItem.getFilePath()));
            // The parsed local path is stored under LOCAL_FILE_PATH_FIELD so it can be found
            // later, for example when deleting the local copy.
            indexData.put(LOCAL_FILE_PATH_FIELD, parseResultItem.getFilePath());
            indexData.put("userId", userId);
            indexData.put("md5", md5);
            result.add(indexData);
        }
        return result;
    }

    /**
     * 获得返回信息的索引模型
     *
     * @return List<IndexForm>
     */
    public List<IndexForm> getIndexForm() {
        return PhotoItem.getPhotoSchema();
    }

    /**
     * 删除本地的图片,文件路径包含 local_file 就是被解析的本地文件
     *
     * @param filePath 文件名
     */
    public static void deleteHasParserPhoto(String filePath) {
        // 判断文件路径是否包含local_file
        if (filePath == null) {
            return;
        }
        // The check is a substring match, so a path containing this directory anywhere qualifies.
        // Other paths are left untouched.
        if (filePath.contains("com.hihonor.searchservice/files/local_file")) {
            DSLog.it(TAG, "local file exits");
            File file = new File(filePath);
            // The existence check skips paths with no file behind them.
            if (file.exists()) {
                DSLog.it(TAG, "file exists, file path is " + filePath);
                file.delete();
            }
        }
    }
}
