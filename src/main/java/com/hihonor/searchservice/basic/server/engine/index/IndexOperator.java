/*
 * Runs index writes, deletes and migrations against the Smartsearch engine, with one short-lived
 * client per call. create, index and update wrap the caller's documents with iterIndexData, which
 * reads the index's storage use once and then shortens each document's content field lazily as the
 * engine iterates. indexPreProcess separately runs the shared Preprocessor over the string fields
 * whose form type mask has bit 0x40 set.
 */
package com.hihonor.searchservice.basic.server.engine.index;

import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.response.CreateResponse;
import com.hihonor.smartsearch.dev.response.DeleteResponse;
import com.hihonor.smartsearch.dev.response.IndexResponse;
import com.hihonor.smartsearch.dev.response.MigrateResponse;
import com.hihonor.smartsearch.dev.response.UpdateResponse;
import com.hihonor.smartsearch.lucene.preprocess.Preprocessor;
import com.hihonor.smartsearch.model.DTerm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IndexOperator extends ComponentAware {
    private static final String TAG = "IndexOperator";

    // 存储占用大于该值时，content截断存入
    private static final long INDEX_STORAGE_USE_THRESHOLD = 1024 * 1024 * 1024 * 5L;

    /**
     * Maximum number of content characters kept when truncation applies.
     */
    private static final int TXT_CONTENT_LENGTH = 10000;

    /**
     * Returns a new empty map when the document has no values. Otherwise, for each matching field,
     * it replaces the field's strings one by one with Preprocessor output under the same key of
     * the map from getValues, and returns that map. Fields in indexForms that the document lacks
     * are skipped.
     */
    public Map<String, Object[]> indexPreProcess(List<IndexForm> indexForms, IndexData data) {
        Map<String, Object[]> values = data.getValues();
        if (values == null || values.isEmpty()) {
            return new HashMap<>();
        }
        for (IndexForm indexForm: indexForms
             ) {
            String indexFieldName = indexForm.getIndexFieldName();
            if (values.containsKey(indexFieldName) && (indexForm.getIndexFiledTypeMask() & 0x40) == 0x40) {
                String[] fields = data.getStrings(indexFieldName);
                String[] newFields = new String[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    String text = fields[i];
                    newFields[i] = Preprocessor.getInstance().getPreprocess(text);
                }
                values.put(indexFieldName, newFields);
            }
        }
        return values;
    }

    public CreateResponse create(String index, String version, String user, Iterable<IndexData> documents) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.create(index, version, user, iterIndexData(smartsearch, index, version, user, documents));
        }
    }

    public IndexResponse index(String index, String version, String user, Iterable<IndexData> documents, Boolean isRefresh) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.index(index, version, user, iterIndexData(smartsearch, index, version, user, documents), isRefresh);
        }
    }

    public UpdateResponse update(String index, String version, String user, Iterable<IndexData> documents, Boolean isRefresh) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.update(index, version, user, iterIndexData(smartsearch, index, version, user, documents), isRefresh);
        }
    }

    public Iterable<IndexData> iterIndexData(Smartsearch smartsearch, String index, String version, String user, Iterable<IndexData> documents) {
        // Storage use is read once here, before any document is consumed, so every document in one
        // batch is judged against the same figure even if the batch itself grows the index.
        long storageUsed = smartsearch.getIndexFilesStorageUse(index, version, user);
        // The logged figure is the raw value divided by 1024, e.g. 5242880 is logged as 5120.00kb.
        DSLog.it(TAG, "%s_%s %s storage: %skb", user, index, version, String.format("%.2f", storageUsed / (float)(1024)));
        // The returned Iterable is lazy: no document is read or truncated until the consumer walks
        // the iterator.
        return () -> new Iterator<IndexData>() {
            final Iterator iterator = documents.iterator();

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public IndexData next() {
                IndexData data = (IndexData) iterator.next();
                // Only documents that carry a content key are considered; null elements pass
                // through unchanged.
                if (data != null && data.containsKey("content")) {
                    String content = data.getAsString("content");
                    String suffix = data.getAsString("suffix");
                    // Content is cut to its first 10000 characters when the index already uses
                    // more than the threshold or the document's suffix is exactly txt, and only if
                    // the content is longer than that. Example: a txt document with 25000
                    // characters keeps 10000, while a docx document in a small index keeps all
                    // 25000.
                    if ((storageUsed > INDEX_STORAGE_USE_THRESHOLD || (suffix != null && suffix.equals("txt")))
                            && content != null && content.length() > TXT_CONTENT_LENGTH) {
                        data.put("content", content.substring(0, TXT_CONTENT_LENGTH));
                    }
                }
                return data;
            }
        };
    }

    public DeleteResponse delete(String index, String version, String user, DTerm... dTerms) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.delete(index, version, user, dTerms);
        }
    }

    public DeleteResponse delete(String index, String version, String user) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.delete(index, version, user);
        }
    }

    public MigrateResponse migrate(String index, String oldVersion, String newVersion, boolean keepOriginal, String user) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.migrateIndex(index, oldVersion, newVersion, keepOriginal, user);
        }
    }

    public DeleteResponse deleteByQuery(String index, String version, String user, Query... queries) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.deleteByQuery(index, version, user, queries);
        }
    }
}
