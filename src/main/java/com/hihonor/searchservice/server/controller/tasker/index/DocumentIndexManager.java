/*
 * Turns parsed document results into index records for the local file domain. updateIndex builds
 * one DocumentItem per parse result. It copies the parsed content and sub media type, tags each
 * item with the shared identifier, the user id and the local source type, and uses originalPaths
 * to map the parsed file path to the path stored in the item. getIndexForm exposes the document
 * schema these records are meant to match.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.ParseResult;
import com.hihonor.searchservice.common.transport.DocumentItem;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.common.util.HashUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * DocumentIndexManager
 *
 */
public class DocumentIndexManager {
    private static final String TAG = "DocumentIndexManager";

    /**
     * updateIndex
     *
     * @param docParseResultItems docParseResultItems
     * @param originalPaths originalPaths, non-original file here can be null
     * @param userId userId
     * @param identifier identifier
     * @return List<IndexData> List<IndexData>
     */
    public static List<IndexData> updateIndex(
        List<ParseResult.ParseResultItem> docParseResultItems, Map<String, String> originalPaths, int userId,
        String identifier) {
        List<IndexData> indexDataList = new ArrayList<>();
        // Either input being null returns an empty list; the log text names only the parse
        // results, but the same branch covers a null path map.
        if (docParseResultItems == null || originalPaths == null) {
            DSLog.it(TAG, "docParseResultItems is 0");
            return indexDataList;
        }
        for (ParseResult.ParseResultItem docParseResultItem : docParseResultItems) {
            DocumentItem documentItem = new DocumentItem();
            documentItem.setIdentifier(identifier);
            documentItem.setDomain("com.hihonor.searchservice.file");
            documentItem.setContentType(IndexSchemaType.DOCUMENT.getSchemaType());
            // A parse result whose file path is not a key of originalPaths gets a null path.
            documentItem.setPath(originalPaths.get(docParseResultItem.getFilePath()));
            documentItem.setContent(docParseResultItem.getContent());
            documentItem.setSubMediaType(docParseResultItem.getSubMediaType());
            documentItem.put("userId", userId);
            // The check runs on the item just built, so unless it already reports an md5, the hash
            // is computed from the parsed file path, not from the original path.
            if (TextUtils.isEmpty(documentItem.getMd5())) {
                documentItem
                    .put("md5", HashUtil.getMd5(new File(docParseResultItem.
                        getFilePath())));
            }
            documentItem.setSourceType(DocumentItem.SourceType.LOCAL.getValue());
            indexDataList.add(documentItem);
        }
        return indexDataList;
    }

    public List<IndexForm> getIndexForm() {
        return DocumentItem.getDocumentSchema();
    }
}
