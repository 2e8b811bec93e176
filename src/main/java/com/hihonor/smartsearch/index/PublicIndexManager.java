/*
 * Inserts, upserts, updates and deletes documents in one shard of a named Lucene-backed index,
 * keyed by the primary-key field found in the index's form metadata. The public write methods cut
 * their input into batches through bulkOperate, and each batch opens its own writer and reader.
 * Documents are checked for a duplicate key against an in-batch set and against the index's own
 * searcher. Per-batch IndexResult lists are merged into one. A static helper rebuilds an index
 * from an on-disk directory by lazily converting each stored document through a value-mapping
 * function.
 */
package com.hihonor.smartsearch.index;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.response.Result;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.dev.util.TimeTracker;
import com.hihonor.smartsearch.mapping.IndexFormMetadata;
import com.hihonor.smartsearch.mapping.IndexFormService;
import com.hihonor.smartsearch.model.DTerm;
import com.hihonor.smartsearch.search.SearchExecutionContext;
import com.hihonor.smartsearch.search.query.QueryParseContext;
import com.hihonor.smartsearch.search.query.builder.QueryDslParser;
import com.hihonor.smartsearch.utils.IllegalArgException;
import com.hihonor.smartsearch.utils.IndexDataConvert;
import com.hihonor.smartsearch.utils.IndexFormNotFoundException;
import com.hihonor.smartsearch.utils.SmartsearchException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.PublicIndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * 索引数据操作的核心类
 */
public class PublicIndexManager {
    private static final String TAG = "IndexManager";

    /**
     * Shared fallback for the id lists of the result returned when no batch ran, as with an empty
     * input.
     */
    private static final List<String> EMPTY_LIST = new ArrayList<>();

    private final String index;
    private final String shardId;
    private final String indexVersion;

    private final IndexFormMetadata indexFormMetadata;

    /**
     * Field name of the primary key, resolved once at construction and used for every duplicate
     * lookup, update term and search.
     */
    private final String primaryKey;

    public PublicIndexManager(String index, String shardId) throws SmartsearchException {
        this(index, shardId, "");
    }

    /**
     * The metadata must be assigned before obtainPrimaryKey runs, because that method reads the
     * field and throws when metadata, forms or key are missing.
     */
    public PublicIndexManager(String index, String shardId, String indexVersion) throws SmartsearchException {
        this.index = index;
        this.shardId = shardId;
        this.indexVersion = indexVersion;
        this.indexFormMetadata = IndexFormService.getIndexFormMetadata(index, shardId);
        this.primaryKey = obtainPrimaryKey();
    }

    /**
     * 新建索引： 向指定的索引库中添加新的数据（已存在的主键不会重复添加）
     *
     * @param documents 待添加的数据
     * @return IndexResult
     * @throws SmartsearchException 新增数据异常
     */
    public IndexResult insert(Iterable<? extends IndexData> documents) throws SmartsearchException {
        // Insert-only semantics: a key already in the index or seen earlier in the same batch is
        // reported as failed and not written.
        validParameters(documents);
        IndexResult result = bulkOperate(documents, "insert", this::bulkInsert);
        if (result == null) {
            result = new IndexResult(EMPTY_LIST, EMPTY_LIST, Result.Created, 0);
        }
        DSLog.it(TAG, "insert %d in %s , failed %d",
                result.total, shardId + File.separator + indexVersion + File.separator + index, result.failedIds.size());
        return result;
    }


    /**
     * Runs one batch: writer and reader are opened together and closed by try-with-resources, and
     * any IO or runtime failure aborts the whole batch as a SmartsearchException.
     */
    private IndexResult bulkInsert(List<IndexData> documents) throws SmartsearchException {
        // Keys written in this batch, so a repeat within the batch is caught without relying on
        // the searcher's view of the index.
        Set<String> hits = new HashSet<>();
        List<String> success = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        try (PublicIndexWriter indexWriter = IndexFormService.getIndexWriter(index, shardId, indexVersion);
             IndexReader indexReader = indexWriter.getReader()) {
            IndexSearcher indexSearcher = new IndexSearcher(indexReader);
            for (IndexData document : documents) {
                if (document == null) {
                    continue;
                }
                String value = document.getAsString(primaryKey);
                // Null documents and documents without a key value are skipped silently and appear
                // in neither list, though they still count in total.
                if (noPrimaryKey(value)) {
                    continue;
                }
                // Example: keys a, b, a in one batch with a absent from the index gives success
                // [a, b] and failed [a].
                if (isDuplicatePrimaryKey(primaryKey, value, hits, indexSearcher)) {
                    failed.add(value);
                    continue;
                }
                if (indexWriter.addDocument(document)) {
                    success.add(value);
                    hits.add(value);
                } else {
                    failed.add(value);
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new SmartsearchException("IndexManager:IndexWriter acquisition failed", e);
        }
        // Total is the batch size passed in, including the skipped entries.
        return new IndexResult(success, failed, Result.Created, documents.size());
    }

    /**
     * 编辑索引(相同主键只保存最后一次的数据)
     *
     * @param documents 待写入的数据
     * @param partial 是否只将传入字段合并到原数据中
     * @return IndexResult
     * @throws SmartsearchException 索引写入失败
     */
    public IndexResult index(Iterable<? extends IndexData> documents, boolean partial) throws SmartsearchException {
        // Upsert semantics: a new key is added and an existing key is replaced, or merged when
        // partial is true.
        validParameters(documents);
        IndexResult result = bulkOperate(documents, "index", docs -> bulkIndex(docs, partial));
        if (result == null) {
            result = new IndexResult(EMPTY_LIST, EMPTY_LIST, Result.Updated, 0);
        }
        DSLog.it(TAG, "index %d in %s , failed %d", result.total, shardId + File.separator + index, result.failedIds.size());
        return result;
    }

    /**
     * Same loop shape as bulkInsert, but hits maps each key to the document last written for it,
     * so partial merges later in the batch build on that version.
     */
    private IndexResult bulkIndex(List<IndexData> documents, boolean partial) throws SmartsearchException {
        Map<String, IndexData> hits = new HashMap<>();
        List<String> success = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        try (PublicIndexWriter indexWriter = IndexFormService.getIndexWriter(index, shardId, indexVersion);
             IndexReader indexReader = indexWriter.getReader()) {
            IndexSearcher indexSearcher = new IndexSearcher(indexReader);
            for (IndexData document : documents) {
                if (document == null) {
                    continue;
                }
                String value = document.getAsString(primaryKey);
                if (noPrimaryKey(value)) {
                    continue;
                }
                boolean result;
                // An existing key, in the batch or in the index, goes to updateDocument; any other
                // key is added as a new document.
                if (isDuplicatePrimaryKey(primaryKey, value, hits.keySet(), indexSearcher)) {
                    result = updateDocument(value, hits, indexWriter, indexSearcher, document, partial);
                } else {
                    result = indexWriter.addDocument(document);
                    if (result) {
                        hits.put(value, document);
                    }
                }
                if (result) {
                    success.add(value);
                } else {
                    failed.add(value);
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new SmartsearchException("IndexManager:IndexWriter acquisition failed", e);
        }
        return new IndexResult(success, failed, Result.Updated, documents.size());
    }

    /**
     * Replaces the document stored under the key term; with partial, the incoming fields are laid
     * over the previous version instead of replacing it whole.
     */
    private boolean updateDocument(String primaryKeyValue, Map<String, IndexData> hits, PublicIndexWriter indexWriter,
                                   IndexSearcher indexSearcher, IndexData document, boolean partial) {
        boolean result;
        Term term = new Term(primaryKey, primaryKeyValue);
        if (!partial) {
            result = indexWriter.updateDocument(term, document);
            if (result) {
                hits.put(primaryKeyValue, document);
            }
        } else {
            IndexData preDocument;
            // The previous version comes from this batch's hits first, because the searcher's
            // reader may not show documents written during the batch; otherwise it is loaded from
            // the index.
            if (hits.containsKey(primaryKeyValue)) {
                preDocument = hits.get(primaryKeyValue);
            } else {
                preDocument = searchDocument(term, indexSearcher);
            }
            result = updatePartDocument(document, term, indexWriter, preDocument);
            if (result) {
                // The merged previous document is stored, not the partial input, so the next
                // partial update of this key in the batch starts from the full merged values.
                hits.put(primaryKeyValue, preDocument);
            }
        }
        return result;
    }

    /**
     * 更新索引（相同主键只保存最后一次的数据）
     *
     * @param documents 待更新的数据
     * @param partial 是否只将传入字段合并到原数据中
     * @return IndexResult
     * @throws SmartsearchException 索引写入失败
     */
    public IndexResult update(Iterable<? extends IndexData> documents, boolean partial) throws SmartsearchException {
        // Update-only semantics: keys not already in the index or earlier in the batch are
        // reported as failed rather than added.
        validParameters(documents);
        IndexResult result = bulkOperate(documents, "update", docs -> bulkUpdate(docs, partial));
        if (result == null) {
            result = new IndexResult(EMPTY_LIST, EMPTY_LIST, Result.Updated, 0);
        }
        DSLog.it(TAG, "index %d in %s, failed %d", result.total, shardId + File.separator + index, result.failedIds.size());
        return result;
    }

    /**
     * Like bulkIndex, but with no add path: result stays false unless an existing key is found and
     * updateDocument succeeds.
     */
    private IndexResult bulkUpdate(List<IndexData> documents, boolean partial) throws SmartsearchException {
        Map<String, IndexData> hits = new HashMap<>();
        List<String> success = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        try (PublicIndexWriter indexWriter = IndexFormService.getIndexWriter(index, shardId, indexVersion);
             IndexReader indexReader = indexWriter.getReader();) {
            IndexSearcher indexSearcher = new IndexSearcher(indexReader);
            for (IndexData document : documents) {
                if (document == null) {
                    continue;
                }
                String value = document.getAsString(primaryKey);
                if (noPrimaryKey(value)) {
                    continue;
                }
                boolean result = false;
                if (isDuplicatePrimaryKey(primaryKey, value, hits.keySet(), indexSearcher)) {
                    result = updateDocument(value, hits, indexWriter, indexSearcher, document, partial);
                }
                if (result) {
                    success.add(value);
                } else {
                    failed.add(value);
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new SmartsearchException("IndexManager:IndexWriter acquisition failed", e);
        }
        return new IndexResult(success, failed, Result.Updated, documents.size());
    }

    /**
     * Splits the input into batches of ConfigSetup.getCommitBulkSize() and runs func on each,
     * wrapping the call in TimeTracker.ofMillis with a label naming the operation, index and batch
     * size.
     */
    private IndexResult bulkOperate(Iterable<? extends IndexData> documents, String method,
                                    Function<List<IndexData>, IndexResult> func) throws SmartsearchException {
        validParameters(documents);
        List<IndexData> batch = new ArrayList<>();
        IndexResult result = null;
        for (IndexData document : documents) {
            batch.add(document);
            // Example: a bulk size of 100 and 250 documents gives batches of 100, 100 and 50.
            // Their results are merged into the first batch's IndexResult, so total ends as 250.
            if (batch.size() >= ConfigSetup.getCommitBulkSize()) {
                IndexResult batchResult = TimeTracker.ofMillis(() -> func.apply(batch),
                        TAG, "bulk apply " + method + " " + index + " size:" + batch.size());
                if (result == null) {
                    result = batchResult;
                } else {
                    result.merge(batchResult);
                }
                // The same list object is reused for the next batch, so it is cleared only after
                // func has returned.
                batch.clear();
            }
        }
        // Flushes the remainder. When the input was empty, result stays null and each public
        // caller substitutes an empty IndexResult.
        if (batch.size() > 0) {
            IndexResult batchResult = TimeTracker.ofMillis(() -> func.apply(batch),
                    TAG, "bulk apply " + method + " " + index + " size:" + batch.size());
            if (result == null) {
                result = batchResult;
            } else {
                result.merge(batchResult);
            }
        }
        return result;
    }

    /**
     * 删除索引-通过词条删除
     *
     * @param terms 删除条件
     * @return true 删除成功 false 删除失败
     * @throws SmartsearchException 索引写入失败
     */
    public boolean deleteByTerm(DTerm... terms) throws SmartsearchException {
        // The argument check runs before any writer is opened, so an empty call touches no index
        // files.
        if (terms == null || terms.length == 0) {
            throw new IllegalArgException("IndexManager" + "terms is null or is empty, cannot delete");
        }
        try (PublicIndexWriter indexWriter = IndexFormService.getIndexWriter(index, shardId, indexVersion)) {
            List<Term> termList = new ArrayList<>();
            for (DTerm term : terms) {
                // Terms with empty text are dropped. A null element in the array fails on getText
                // and is wrapped as SmartsearchException by the catch below.
                if (!TextUtils.isEmpty(term.getText())) {
                    termList.add(new Term(term.getField(), term.getText()));
                }
            }
            int size = termList.size();
            // All remaining terms go to the writer in a single deleteDocuments call, and its
            // boolean is passed straight back to the caller.
            boolean result = indexWriter.deleteDocuments(termList.toArray(new Term[size]));
            if (result) {
                DSLog.it(TAG, "del docs by terms suc: %s, size: %s", shardId + File.separator + index, size);
                return true;
            } else {
                DSLog.it(TAG, "del docs by terms fail:" + shardId + File.separator + index);
                return false;
            }
        } catch (IOException | RuntimeException e) {
            throw new SmartsearchException("IndexManager:IndexWriter acquisition failed", e);
        }
    }

    /**
     * 删除索引-通过查询删除
     *
     * @param querys 删除条件
     * @return true 删除成功 false 删除失败
     * @throws SmartsearchException 索引写入失败
     */
    public boolean deleteByQuery(Query... querys) throws SmartsearchException {
        // Each DSL query is turned into a Lucene query against a searcher over the writer's own
        // reader, so parsing sees the same index that is being deleted from.
        if (querys == null || querys.length == 0) {
            throw new IllegalArgException("IndexManager" + "query is null or isEmpty, cannot delete");
        }

        try (PublicIndexWriter indexWriter = IndexFormService.getIndexWriter(index, shardId, indexVersion);
             IndexReader indexReader = indexWriter.getReader()) {

            List<org.apache.lucene.search.Query> queryList = new ArrayList<>();
            IndexSearcher indexSearcher = new IndexSearcher(indexReader);
            SearchExecutionContext context = new SearchExecutionContext(indexSearcher, new String[]{index}, shardId);
            QueryParseContext queryParseContext = new QueryParseContext(index, context);

            for (Query query : querys) {
                org.apache.lucene.search.Query luceneQuery = QueryDslParser.parseQuery(query, queryParseContext);
                // Queries that the parser turns into null are dropped rather than failing the
                // call.
                if (luceneQuery != null) {
                    queryList.add(luceneQuery);
                }
            }
            int size = queryList.size();
            boolean result = indexWriter.deleteDocuments(queryList.toArray(new org.apache.lucene.search.Query[size]));
            if (result) {
                DSLog.it(TAG, "del docs by query suc:" + shardId + File.separator + index);
                return true;
            } else {
                DSLog.it(TAG, "del docs by query fail:" + shardId + File.separator + index);
                return false;
            }
        } catch (IOException | RuntimeException e) {
            throw new SmartsearchException("IndexManager:IndexWriter acquisition failed", e);
        }
    }

    /**
     * 按照消费函数更新索引字段
     *
     * @param path           索引目录
     * @param index          索引库
     * @param shardId        分区id
     * @param updateFunction 更新函数
     * @param updateCallBack 更新后的数据回调
     * @return 是否更新成功
     */
    public static boolean updateIndexField(String path, String index, String shardId,
                                           Function<String, String> updateFunction, Consumer<IndexData> updateCallBack) {
        // The nested try keeps the reader open while Smartsearch.create pulls documents from the
        // lazy iterable. Only an IOException produces false; other exceptions propagate to the
        // caller.
        try (Directory directory = FSDirectory.open(Paths.get(path));
             IndexReader reader = DirectoryReader.open(directory)) {
            IndexFormMetadata indexFormMetadata = IndexFormService.getIndexFormMetadata(index, shardId);
            Iterable<IndexData> allIndexData =
                    getIndexData(indexFormMetadata.getIndexFormMap(), updateFunction, updateCallBack, reader);
            try (Smartsearch smartSearch = new Smartsearch()) {
                smartSearch.create(index, shardId, allIndexData);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns an iterable whose iterators walk doc ids 0 to maxDoc()-1 of the reader. Each id is
     * converted only when next() is called, so nothing is loaded up front.
     */
    private static Iterable<IndexData> getIndexData(Map<String, IndexForm> indexFormMap,
                                                    Function<String, String> updateFunction,
                                                    Consumer<IndexData> updateCallBack,
                                                    IndexReader reader) {
        return () -> new Iterator<IndexData>() {
            private int i = 0;

            @Override
            public boolean hasNext() {
                // maxDoc() in Lucene also counts deleted documents, so conversion may be attempted
                // for ids that hold no live document.
                return i < reader.maxDoc();
            }

            @Override
            public IndexData next() {
                IndexData doc = null;
                try {
                    // updateFunction is handed to the converter to rewrite field values, and the
                    // callback sees each converted document before it is returned.
                    doc = IndexDataConvert.toIndexData(i, reader, indexFormMap, null, updateFunction);
                    if (updateCallBack != null && doc != null) {
                        updateCallBack.accept(doc);
                    }
                } catch (IOException e) {
                    // On an IOException the id is still advanced and null is returned, so
                    // iteration continues past the unreadable document.
                    DSLog.it(TAG, "get index data io exception.");
                }
                i++;
                return doc;
            }
        };
    }

    /**
     * Empty or null key values are logged as a warning and treated as missing.
     */
    private boolean noPrimaryKey(String value) {
        if (TextUtils.isEmpty(value)) {
            DSLog.wt(TAG, "IndexData has no primary key value");
            return true;
        }
        return false;
    }

    /**
     * The in-memory set is checked first, so the index search runs only for keys not already seen
     * in this batch.
     */
    private boolean isDuplicatePrimaryKey(String primaryKey, String value, Set<String> hits, IndexSearcher indexSearcher) {
        return hits.contains(value) || searchPrimaryKey(primaryKey, value, indexSearcher);
    }

    /**
     * Throws IndexFormNotFoundException when metadata or its form list is missing, and
     * SmartsearchException when no primary-key field is defined.
     */
    private String obtainPrimaryKey() {
        if (indexFormMetadata == null) {
            throw new IndexFormNotFoundException(index, "indexFormList is null or is Empty");
        }
        List<IndexForm> indexForms = indexFormMetadata.getIndexFormList(); // 通过index找formList

        if (indexForms == null || indexForms.isEmpty()) {
            throw new IndexFormNotFoundException(index, "indexFormList is null or is Empty");
        }
        String primaryKey = IndexFormService.getPrimaryKey(indexForms);
        if (TextUtils.isEmpty(primaryKey)) {
            throw new SmartsearchException("primaryKey field is null");
        }
        return primaryKey;
    }

    /**
     * Copies every incoming field over the previous document's values in place, so untouched
     * fields survive. Example: stored {a:1, b:2} merged with {b:3} gives {a:1, b:3}.
     */
    private boolean updatePartDocument(IndexData document, Term term, PublicIndexWriter indexWriter,
                                       IndexData preDocument) {
        for (Map.Entry<String, Object[]> entry : document.getValues().entrySet()) {
            // With no previous version to merge into, the update is reported as failed instead of
            // writing a document that holds only the partial fields.
            if (preDocument == null || preDocument.getValues() == null) {
                return false;
            }
            preDocument.getValues().put(entry.getKey(), entry.getValue());
        }
        return indexWriter.updateDocument(term, preDocument);
    }

    private boolean searchPrimaryKey(String primaryKey, String value, IndexSearcher indexSearcher) {
        // ConstantScoreQuery skips relevance scoring; only the existence of one match matters
        // here.
        org.apache.lucene.search.Query query = new ConstantScoreQuery(
                new TermQuery(
                        new Term(primaryKey, value)));
        try {
            if (indexSearcher != null) {
                // A null searcher, a search error or zero hits all give false, so an existing key
                // is then treated as absent.
                TopDocs top1 = indexSearcher.search(query, 1);
                return top1.scoreDocs.length > 0;
            }
        } catch (IOException | RuntimeException e) {
            DSLog.et(TAG, "search for primary key failed", e.getMessage());
        }
        return false;
    }

    /**
     * Returns the first document matching the term converted to IndexData, or null when there is
     * no match or the search fails.
     */
    private IndexData searchDocument(Term term, IndexSearcher indexSearcher) {
        org.apache.lucene.search.Query query = new ConstantScoreQuery(
                new TermQuery(term));
        try {
            TopDocs top1 = indexSearcher.search(query, 1);
            if (top1.scoreDocs.length > 0) {
                int docId = top1.scoreDocs[0].doc;
                IndexReader indexReader = indexSearcher.getIndexReader();
                return IndexDataConvert.toIndexData(docId, indexReader, indexFormMetadata.getIndexFormMap());
            }
        } catch (IOException | RuntimeException e) {
            DSLog.et(TAG, "search for primary key failed", e.getMessage());
        }
        return null;
    }

    /**
     * Rejects a null iterable, an empty index or shard id, or missing metadata; the message
     * carries one boolean flag for each of these conditions.
     */
    private void validParameters(Iterable<? extends IndexData> documents) {
        if (documents == null || TextUtils.isEmpty(index)
                || TextUtils.isEmpty(shardId) || indexFormMetadata == null) {
            throw new IllegalArgException("Failed to create index, documents is null: %b, "
                            + "index isEmpty: %b, sharId isEmpty: %b, indexForm is null: %b, error: null input parameter",
                    documents == null, TextUtils.isEmpty(index), TextUtils.isEmpty(shardId), indexFormMetadata == null);
        }
    }

    private String generatePrimaryKey() {
        return UUID.randomUUID().toString();
    }

    /**
     * Per-operation outcome: ids written, ids rejected, the kind of operation and the number of
     * input entries processed.
     */
    public static class IndexResult {
        public final List<String> successIds;
        public final List<String> failedIds;
        /**
         * The operation kind is not changed by merge, so a merged result keeps the first batch's
         * value.
         */
        public Result operate;
        public int total;

        public IndexResult(List<String> successIds, List<String> failedIds, Result operate, int total) {
            this.successIds = successIds;
            this.failedIds = failedIds;
            this.operate = operate;
            this.total = total;
        }

        /**
         * Appends the other result's id lists onto this object's lists and adds its total,
         * mutating this instance.
         */
        public void merge(IndexResult other) {
            successIds.addAll(other.successIds);
            failedIds.addAll(other.failedIds);
            total += other.total;
        }
    }
}
