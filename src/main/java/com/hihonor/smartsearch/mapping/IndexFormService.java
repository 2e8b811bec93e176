/*
 * Keeps each shard's index form definitions in memory, stores them as one properties file per
 * index, and builds Lucene writers and reference-counted readers from them. Definitions load
 * lazily per shard on first access: from the define-file directory when it exists, otherwise from
 * an older Lucene form index whose entries are copied into define files. setIndexForms inserts or
 * merges a definition under that index's write lock and, when a merge requires it, moves existing
 * data aside and re-indexes it through Smartsearch. Readers are cached per index, shard and
 * suffix, and a reader handed out by acquireIndexReader stays open until releaseIndexReader brings
 * its count to zero.
 */
package com.hihonor.smartsearch.mapping;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.util.PropertiesEx;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.dev.util.TimeTracker;
import com.hihonor.smartsearch.dev.util.json.GsonEx;
import com.hihonor.smartsearch.lucene.AnalyzerFactory;
import com.hihonor.smartsearch.lucene.AnalyzerMode;
import com.hihonor.smartsearch.lucene.query.MatchAllMainDocsQuery;
import com.hihonor.smartsearch.utils.FileUtil;
import com.hihonor.smartsearch.utils.IndexDataConvert;
import com.hihonor.smartsearch.utils.TaskUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.AnalyzerWrapper;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CheckIndex;
import org.apache.lucene.index.ConcurrentMergeScheduler;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.ExitableDirectoryReader;
import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.PublicIndexWriter;
import org.apache.lucene.index.QueryTimeout;
import org.apache.lucene.index.ReaderManager;
import org.apache.lucene.index.TieredMergePolicy;
import org.apache.lucene.search.BM25SimilarityWrapper;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.ReferenceManager;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Manages index form definitions, analyzers, index writers and index readers per shard.
 */
public abstract class IndexFormService {
    private static final String TAG = "IndexFormSvc";

    /**
     * BACKUP_RECOVER_FAIL
     */
    public static String BACKUP_RECOVER_FAIL = "_recover.fail";

    /**
     *  The indexTyped Table Name
     */
    public static final String INDEX_NAME = "_index_name";
    /**
     *  The fieldName Table Name
     */
    public static final String FIELD_NAME = "_field_names";
    /**
     *  The nestedPath Table Name
     */
    public static final String NESTED_PATH = "_nested_path";
    /**
     * Shard name to index name to wrapper. An absent shard key means the shard is not loaded, and
     * getAllIndexFormMetaData loads it on demand. A reload replaces a shard's whole inner map
     * instead of merging into it.
     */
    private static final Map<String, Map<String, IndexFormMetaDataLockWrapper>> INDEX_FORM_MAP
            = new ConcurrentHashMap<>();

    /**
     * Cached reader wrappers keyed by getReaderKey. An entry is dropped when its reference count
     * reaches zero in releaseIndexReader, or when acquiring from it throws.
     */
    private static final Map<String, IndexReaderWrapper> READER_MANAGER_MAP = new ConcurrentHashMap<>();

    /**
     * One lock per reader key, created on first use and never removed. It makes the
     * refresh-or-create step in getIndexReaderManager run one thread at a time for each key.
     */
    private static final ConcurrentMap<String, ReentrantLock> AC_LOCKER = new ConcurrentHashMap<>();

    /**
     * Serializes saving and deleting of define files across all indexes and shards.
     */
    private static final Object INDEX_FORM_LOCK = new Object();

    /**
     * CURRENT_INTERNAL_VERSION
     */
    public static final int CURRENT_INTERNAL_VERSION = 4;

    /**
     * Initializing INDEX_FORM_MAP
     *
     * @param shardName shard name
     */
    public static void loadIndexFormMetadata(String shardName) {
        // Any earlier map for the shard is discarded and a fresh one registered before loading, so
        // a reload replaces old entries instead of merging with them.
        TimeTracker.ofMillis(() -> {
            INDEX_FORM_MAP.remove(shardName);
            final Map<String, IndexFormMetaDataLockWrapper> indexFormMap =
                    INDEX_FORM_MAP.computeIfAbsent(shardName, s -> new ConcurrentHashMap<>());
            List<IndexFormMetadata> indexFormMetadataList = null;
            try {
                // Define files come first. A null result means the define directory is missing or
                // cannot be listed, and only then is the Lucene form index read, with up to three
                // retries on codec errors. An existing but empty define directory gives an empty
                // list, so the Lucene index is not read.
                indexFormMetadataList = searchAllIndexFormEx(shardName);
                if (indexFormMetadataList == null) {
                    indexFormMetadataList = searchAllIndexForm(shardName, 3);
                }
            } catch (IOException | RuntimeException e) {
                DSLog.et(TAG, "IndexFormMap initialization failed: %s", e.getMessage());
                // The failed, empty map is not kept, so the next access loads the shard again.
                INDEX_FORM_MAP.remove(shardName, indexFormMap);
            }
            // A failed load has already removed the shard key, so the next access tries again. An
            // empty but successful load keeps the empty map registered, and the shard is not
            // reloaded on later access.
            if (indexFormMetadataList == null || indexFormMetadataList.isEmpty()) {
                return;
            }
            for (IndexFormMetadata indexFormMetadata : indexFormMetadataList) {
                IndexFormMetaDataLockWrapper indexFormMetaDataWrapper =
                        new IndexFormMetaDataLockWrapper(indexFormMetadata);
                // Keyed by the metadata's own index name. If two definitions carry the same name,
                // the one put last is kept.
                indexFormMap.put(indexFormMetadata.getIndex(), indexFormMetaDataWrapper);
                // 检查索引重建数据
                List<FileUtil.MultiVersionPath> rebuildPathList = indexFormMetadata.getRebuildIndexData();
                // Each pending rebuild path is submitted to the shared executor, so the shard load
                // returns without waiting for these rebuilds to finish.
                if (!rebuildPathList.isEmpty()) {
                    DSLog.wt(TAG, "%s rebuild unfinished , continue", indexFormMetadata.getIndex());
                    for (FileUtil.MultiVersionPath path : rebuildPathList) {
                        ConfigSetup.getExecutor().submit(() -> reBuildIndex(indexFormMetadata.getIndex(),
                                shardName, indexFormMetadata.getVersion(), path));
                    }
                }
            }
        }, "IndexFormSvc", "init shard " + shardName);
    }

    /**
     * get the Map of all IndexForm's metadata
     *
     * @param shardName shard name
     * @return Map of all IndexForm's metadata. if fail,the Map's size equal 0
     */
    public static synchronized Map<String, IndexFormMetaDataLockWrapper> getAllIndexFormMetaData(String shardName) {
        // Loads a shard on first access, and again after a failed load. Because the method is
        // synchronized, two first callers cannot both load the same shard.
        if (!INDEX_FORM_MAP.containsKey(shardName)) {
            loadIndexFormMetadata(shardName);
        }
        // getOrDefault covers a failed load, which removes the shard key. The fallback is a new
        // map on each call and is not registered, so entries put into it are not seen by later
        // lookups.
        return INDEX_FORM_MAP.getOrDefault(shardName, new ConcurrentHashMap<>());
    }

    /**
     * Get IndexForm's metadata wrapper
     *
     * @param indexName matching indexName
     * @param shardName shard name
     * @return the wrapper of indexName, or null if none is loaded
     */
    public static IndexFormMetaDataLockWrapper getIndexFormMetadataWrapper(String indexName, String shardName) {
        // Unlike getIndexFormMetadata, this lookup also runs the backup recovery in checkIndex. As
        // a result, writer and file operations that use it restore a flagged index before touching
        // its files.
        IndexFormMetaDataLockWrapper indexFormMetaDataWrapper =
                getAllIndexFormMetaData(shardName).get(indexName);
        if (indexFormMetaDataWrapper != null && indexFormMetaDataWrapper.indexFormMetadata != null) {
            checkIndex(indexName, shardName, indexFormMetaDataWrapper.indexFormMetadata.getIndexPath());
        }
        return indexFormMetaDataWrapper;
    }

    /**
     * Get IndexForm's metadata
     *
     * @param indexName matching indexName
     * @param shardName shard name
     * @return indexFormMetadata, or null if none is loaded
     */
    public static IndexFormMetadata getIndexFormMetadata(String indexName, String shardName) {
        // An unknown index yields an empty wrapper whose metadata is null, so the result is null.
        // No recovery check runs on this path.
        return getAllIndexFormMetaData(shardName)
                .getOrDefault(indexName, new IndexFormMetaDataLockWrapper()).indexFormMetadata;
    }

    /**
     * check Index and recover by backup
     * @param indexName index name
     * @param shardName shard name
     * @param indexPath index path
     */
    public static synchronized void checkIndex(String indexName, String shardName, Path indexPath) {
        // The marker sits in the shard's index directory and is named after the index. Example:
        // index docs gives the marker docs_recover.fail in that directory.
        String recoverPath = FileUtil.getIndexDirectoryPath(shardName) + File.separator
                + indexName + BACKUP_RECOVER_FAIL;
        File recoverFileEx = new File(recoverPath);
        // 如果存在恢复标记
        if (recoverFileEx.exists()) {
            // 备份路径存在，执行恢复
            Path backupIndexPath = FileUtil.getBackUpPath(indexPath.toString());
            // Recovery counts as done when no backup exists or the backup is moved onto the index
            // path. If the move fails, the marker stays and each later lookup tries again. The
            // method is synchronized on the class, as getAllIndexFormMetaData is, so two lookups
            // cannot move the same backup at once.
            if (!backupIndexPath.toFile().exists() || FileUtil.move(backupIndexPath, indexPath)) {
                DSLog.it(TAG, "recover from %s backup success", indexName);
                // 删除恢复标记
                FileUtil.deleteFile(recoverFileEx);
            }
        }
    }

    /**
     * Get IndexFormMap
     *
     * @param indexName matching indexName
     * @param shardName shard name
     * @return indexForms map, if null return an empty map
     */
    public static Map<String, IndexForm> getIndexFormMap(String indexName, String shardName) {
        // An unknown index gets a fresh empty HashMap, so callers can iterate without a null
        // check. Entries added to that map are not stored anywhere.
        IndexFormMetadata indexFormMetadata = getIndexFormMetadata(indexName, shardName);
        if (indexFormMetadata != null) {
            return indexFormMetadata.getIndexFormMap();
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Get all index name in INDEX_FORM_MAP
     *
     * @param shardName shard name
     * @return indicesNames in INDEX_FORM_MAP
     */
    public static List<String> getIndicesNames(String shardName) {
        // Reads the map directly without triggering a load, so a shard that is not loaded, or
        // whose load failed, gives an empty list.
        Map<String, IndexFormMetaDataLockWrapper> indexFormMap = INDEX_FORM_MAP.getOrDefault(shardName, new HashMap<>());
        return new ArrayList<>(indexFormMap.keySet());
    }

    /**
     * Get Analyzer
     *
     * @param indexName index name
     * @param shardName shard name
     * @return Analyzer
     */
    public static AnalyzerWrapper getAnalyzer(String indexName, String shardName) {
        // Each failure case returns a wrapper that splits every field on whitespace. Writers can
        // still be built in these cases instead of failing.
        IndexFormMetadata indexFormMetadata = getIndexFormMetadata(indexName, shardName);
        if (indexFormMetadata == null) {
            DSLog.et(TAG, "indexFormMetadata is null");
            return new PerFieldAnalyzerWrapper(new WhitespaceAnalyzer());
        }
        List<IndexForm> indexFormList = indexFormMetadata.getIndexFormList();
        if (indexFormList == null || indexFormList.isEmpty()) {
            DSLog.et(TAG, "indexFormList is null or empty");
            return new PerFieldAnalyzerWrapper(new WhitespaceAnalyzer());
        }
        AnalyzerFactory analyzerFactory = ConfigSetup.getAnalyzerFactory();
        if (analyzerFactory == null) {
            DSLog.et(TAG, "analyzerFactory is null");
            return new PerFieldAnalyzerWrapper(new WhitespaceAnalyzer());
        }
        // Keys are full dotted field names plus the variant suffixes added in
        // setMultiFieldsAnalyzer. Any field not in the map falls back to the whitespace analyzer.
        HashMap<String, Analyzer> analyzerMap = new HashMap<>();
        getAnalyzer(indexFormList, analyzerMap, "");
        return new PerFieldAnalyzerWrapper(new WhitespaceAnalyzer(), analyzerMap);
    }

    /**
     * Walks the form tree depth first and fills analyzerMap in place. Nested forms add only their
     * children, whose keys carry the dotted path: a child title under the nested form comments
     * becomes comments.title. The public caller has already checked that the analyzer factory
     * exists.
     */
    private static void getAnalyzer(List<IndexForm> indexFormList, Map<String, Analyzer> analyzerMap, String nestedPath) {
        AnalyzerFactory analyzerFactory = ConfigSetup.getAnalyzerFactory();
        for (IndexForm indexForm : indexFormList) {
            String nestedIndexFieldName = getNestedField(nestedPath, indexForm.getIndexFieldName());
            // A nested form without child forms is treated as a leaf and gets an analyzer of its
            // own.
            if (indexForm.isNested() && indexForm.getNestedIndexForms() != null) {
                getAnalyzer(indexForm.getNestedIndexForms(), analyzerMap, nestedIndexFieldName);
            } else {
                String analyzerType = indexForm.getAnalyzer();
                // A form with no analyzer name asks the factory for the emptyAnalyzer type instead
                // of passing null.
                if (analyzerType == null) {
                    analyzerType = "emptyAnalyzer";
                }
                // The base analyzer has every extra feature switched off, and only pretreatment
                // follows the form. The feature variants are added under suffixed keys afterwards.
                Analyzer defaultAnalyze = analyzerFactory.getAnalyzer(analyzerType, AnalyzerMode.INDEX,
                        IndexForm.IndexSupport.support(IndexForm.Homonym.NO, IndexForm.Synonym.NO,
                                IndexForm.Phonetic.NO, IndexForm.PhoneticFirstLetter.NO,
                                indexForm.isPretreatment() ? IndexForm.Pretreatment.YES : IndexForm.Pretreatment.NO));
                // The factory returns null for a type it cannot build, and the field is then split
                // on whitespace.
                if (defaultAnalyze == null) {
                    defaultAnalyze = new WhitespaceAnalyzer();
                }
                analyzerMap.put(nestedIndexFieldName, defaultAnalyze);
                setMultiFieldsAnalyzer(indexForm, nestedIndexFieldName, analyzerType, analyzerMap,
                        indexForm.isPretreatment() ? IndexForm.Pretreatment.YES : IndexForm.Pretreatment.NO);
            }
        }
    }

    /**
     * Adds one analyzer per enabled feature under the caller's base key plus a suffix. Example: a
     * tokenized field name with synonyms gets name_standard and name_synonym beside name. Variants
     * built on standardAnalyzer fall back to Lucene's StandardAnalyzer when the factory returns
     * null, and the others fall back to whitespace.
     */
    private static void setMultiFieldsAnalyzer(IndexForm indexForm, String indexFieldName, String analyzerType,
                                               Map<String, Analyzer> analyzerMap, IndexForm.Pretreatment pretreatment) {
        AnalyzerFactory analyzerFactory = ConfigSetup.getAnalyzerFactory();
        if (indexForm.isTokenized()) {
            Analyzer standardAnalyze = analyzerFactory.getAnalyzer(
                    "standardAnalyzer", AnalyzerMode.INDEX,
                    IndexForm.IndexSupport.support(IndexForm.Homonym.NO, IndexForm.Synonym.NO,
                            IndexForm.Phonetic.NO, IndexForm.PhoneticFirstLetter.NO, pretreatment));
            analyzerMap.put(indexFieldName + "_standard",
                    standardAnalyze == null ? new StandardAnalyzer() : standardAnalyze);
        }
        // Homonym fields share the phonetic variant. The factory is asked with Phonetic.YES and
        // Homonym.NO in both cases, so no separate homonym key is created.
        if (indexForm.isPhonetic() || indexForm.isHomonym()) {
            Analyzer phoneticAnalyze = analyzerFactory.getAnalyzer(analyzerType, AnalyzerMode.INDEX,
                    IndexForm.IndexSupport.support(
                            IndexForm.Homonym.NO, IndexForm.Synonym.NO,
                            IndexForm.Phonetic.YES, IndexForm.PhoneticFirstLetter.NO, pretreatment));
            analyzerMap.put(indexFieldName + "_phonetic",
                    phoneticAnalyze == null ? new WhitespaceAnalyzer() : phoneticAnalyze);

            // The standard-tokenized phonetic variant is added only when the field is also
            // tokenized. The same rule applies to the first-letter variant below.
            if (indexForm.isTokenized()) {
                Analyzer standardPhoneticAnalyze = analyzerFactory.getAnalyzer("standardAnalyzer",
                        AnalyzerMode.INDEX, IndexForm.IndexSupport.support(
                                IndexForm.Homonym.NO, IndexForm.Synonym.NO,
                                IndexForm.Phonetic.YES, IndexForm.PhoneticFirstLetter.NO, pretreatment));
                analyzerMap.put(indexFieldName + "_standard_phonetic",
                        standardPhoneticAnalyze == null ? new StandardAnalyzer() : standardPhoneticAnalyze);
            }
        }
        if (indexForm.isSynonym()) {
            Analyzer synonymAnalyze = analyzerFactory.getAnalyzer(analyzerType, AnalyzerMode.INDEX,
                    IndexForm.IndexSupport.support(
                            IndexForm.Homonym.NO, IndexForm.Synonym.YES,
                            IndexForm.Phonetic.NO, IndexForm.PhoneticFirstLetter.NO, pretreatment));
            analyzerMap.put(indexFieldName + "_synonym",
                    synonymAnalyze == null ? new WhitespaceAnalyzer() : synonymAnalyze);
        }
        if (indexForm.isPhoneticFirstLetter()) {
            Analyzer phoneticFirstLetterAnalyze = analyzerFactory.getAnalyzer(analyzerType, AnalyzerMode.INDEX,
                    IndexForm.IndexSupport.support(
                            IndexForm.Homonym.NO, IndexForm.Synonym.NO,
                            IndexForm.Phonetic.NO, IndexForm.PhoneticFirstLetter.YES, pretreatment));
            analyzerMap.put(indexFieldName + "_phoneticFirstLetter",
                    phoneticFirstLetterAnalyze == null ? new WhitespaceAnalyzer() : phoneticFirstLetterAnalyze);

            if (indexForm.isTokenized()) {
                Analyzer standardPhoneticFirstLetterAnalyze = analyzerFactory.getAnalyzer(
                        "standardAnalyzer", AnalyzerMode.INDEX, IndexForm.IndexSupport.support(
                                IndexForm.Homonym.NO, IndexForm.Synonym.NO,
                                IndexForm.Phonetic.NO, IndexForm.PhoneticFirstLetter.YES, pretreatment));
                analyzerMap.put(indexFieldName + "_standard_phoneticFirstLetter",
                        standardPhoneticFirstLetterAnalyze == null
                                ? new StandardAnalyzer() : standardPhoneticFirstLetterAnalyze);
            }
        }
    }

    /**
     * get indexWriter without index suffix
     *
     * @param indexName index name
     * @param shardName shard name
     * @return indexWriter instance
     * @throws IOException IO exception
     */
    public static PublicIndexWriter getIndexWriter(String indexName, String shardName) throws IOException {
        // Both convenience overloads flush and log, and they differ only in the suffix.
        return getIndexWriter(indexName, shardName, "", true,true);
    }

    /**
     * get indexWriter with index suffix
     *
     * @param indexName index name
     * @param shardName shard name
     * @param suffix index suffix
     * @return indexWriter instance
     * @throws IOException IO exception
     */
    public static PublicIndexWriter getIndexWriter(String indexName, String shardName, String suffix) throws IOException {
        return getIndexWriter(indexName, shardName, suffix, true,true);
    }

    /**
     * get indexWriter with index suffix
     *
     * @param indexName index name
     * @param shardName shard name
     * @param suffix index suffix
     * @return indexWriter instance
     * @throws IOException IO exception
     */
    public static PublicIndexWriter getNoLogIndexWriter(String indexName, String shardName, String suffix) throws IOException {
        // Same as the suffix overload but with writer logging turned off.
        return getIndexWriter(indexName, shardName, suffix, true,false);
    }

    /**
     * Get indexWriter's parameter configuration
     *
     * @param indexName index name
     * @param shardName shard name
     * @param suffix index suffix
     * @param flush whether flush the index datum
     * @param logEnabled whether the writer logs
     * @return indexWriter public index writer
     * @throws IOException io exception, IndexNotFoundException if the index form does not exist
     */
    public static PublicIndexWriter getIndexWriter(String indexName, String shardName, String suffix, boolean flush, boolean logEnabled)
            throws IOException {
        // Looking up through the wrapper runs checkIndex first, so a flagged index is restored
        // from backup before a writer opens it.
        IndexFormMetaDataLockWrapper indexFormMetaDataWrapper =
                IndexFormService.getIndexFormMetadataWrapper(indexName, shardName);
        // IndexNotFoundException is an IOException, so callers that catch IOException, such as
        // clearIndexData, also handle a missing form definition.
        if (indexFormMetaDataWrapper == null || indexFormMetaDataWrapper.indexFormMetadata == null
                || indexFormMetaDataWrapper.indexFormMetadata.getIndexFormList() == null
                || indexFormMetaDataWrapper.indexFormMetadata.getIndexFormList().isEmpty()) {
            throw new IndexNotFoundException(" index form not exits: " + indexName);
        }
        // Each writer gets its own config, because Lucene does not allow one IndexWriterConfig to
        // be shared by several writers. The analyzer reflects the forms loaded at the time of this
        // call.
        IndexWriterConfig config = new IndexWriterConfig(IndexFormService.getAnalyzer(indexName, shardName));
        setWriterConfig(config);
        return new PublicIndexWriter(config, indexFormMetaDataWrapper, suffix, flush, logEnabled);
    }

    /**
     * get index reader acquire count
     * @param shardName shard name
     * @param index index name
     * @return index reader's acquire count
     */
    public static int getAcquireIndexReaderCount(String shardName, String index) {
        return getAcquireIndexReaderCount(shardName, index,"");
    }

    /**
     * get index reader's acquire count
     * @param shardName shard name
     * @param index index name
     * @param suffix index suffix
     * @return index reader's acquire count
     */
    public static int getAcquireIndexReaderCount(String shardName, String index, String suffix) {
        // Reports the current reader's Lucene reference count, which includes the manager's own
        // reference. Returns 0 when no wrapper is cached for the key. The count is read without
        // the per-key lock.
        String key = getReaderKey(index, shardName, suffix);
        IndexReaderWrapper readerManager = READER_MANAGER_MAP.get(key);
        if (readerManager == null) {
            return 0;
        }
        return readerManager.getCurrent().getRefCount();
    }

    /**
     * multi index reader acquire
     * @param shardName shard name
     * @param indexNames index names
     * @return multi index reader
     * @throws IOException io exception
     */
    public static IndexReader acquireIndexReader(String shardName, String... indexNames) throws IOException {
        // No suffix, no timeout and a blocking refresh, so the returned reader reflects the latest
        // commit.
        return acquireIndexReader(shardName, "", indexNames, null,true);
    }

    /**
     * multi index reader acquire
     * @param shardName shard name
     * @param suffix index suffix
     * @param indexNames index names
     * @param queryTimeout query timeout
     * @param blockingRefresh blocking refresh indexReader
     * @return multi index reader
     * @throws IOException io exception
     */
    public static IndexReader acquireIndexReader(String shardName, String suffix,
                                                 String[] indexNames, QueryTimeout queryTimeout, boolean blockingRefresh) throws IOException {
        // The sorted map keeps per-index readers in index-name order, whichever task finishes
        // first. Failures go into thread-safe collections because the tasks run in parallel.
        Map<String, IndexReader> indexReaders = new ConcurrentSkipListMap<>();
        List<String> failCodes = Collections.synchronizedList(new ArrayList<>());
        Map<String, String> failMsg = new ConcurrentHashMap<>();
        // 避免初始化Map结果未返回，导致无法取到readerManager
        getAllIndexFormMetaData(shardName);
        // One task runs per index name on the shared executor. Each task either puts a reader into
        // indexReaders or records a reason in failMsg, never both.
        TaskUtil.invokeAll(ConfigSetup.getExecutor(), Arrays.asList(indexNames),
                indexName -> {
                    String key = getReaderKey(indexName, shardName, suffix);
                    IndexFormMetadata indexFormMetadata = getIndexFormMetadata(indexName, shardName);
                    // existsIndexFile is checked before the cache, so a missing directory is
                    // reported without opening a reader.
                    if (indexFormMetadata == null || !indexFormMetadata.existsIndexFile()) {
                        failCodes.add(key);
                        failMsg.put(indexName, "index file not found");
                        return;
                    }
                    // A successful call leaves a reference on the cached reader. The caller gives
                    // it back through releaseIndexReader with the same suffix and index names.
                    IndexReaderWithInfo indexReaderWithInfo = getIndexReaderManager(key,
                            indexFormMetadata.getIndexPath(suffix), blockingRefresh);
                    IndexReaderWrapper readerManager = indexReaderWithInfo.readerManager;
                    if (readerManager == null) {
                        failCodes.add(key);
                        failMsg.put(indexName, indexReaderWithInfo.failMessage);
                        return;
                    }
                    try {
                        // getCurrent returns the reader that acquire just set, without taking a
                        // further reference. When a timeout is given, the reader is wrapped so
                        // that searches past the timeout are stopped.
                        DirectoryReader currentReader = readerManager.getCurrent();
                        if (queryTimeout != null) {
                            currentReader = new ExitableDirectoryReader(currentReader, queryTimeout);
                        }
                        indexReaders.put(indexName, currentReader);
                    } catch (IOException e) {
                        failCodes.add(key);
                        failMsg.put(indexName, e.getMessage());
                    }
                });
        if (!failCodes.isEmpty()) {
            DSLog.wt(TAG, "index file not found: " + failCodes);
        }
        // Partial success returns the readers that were found, and an exception is thrown only
        // when every index fails. Example: with names a and b and only b missing, the result
        // covers a, and failMsg holds b's reason.
        if (indexReaders.isEmpty()) {
            String msg;
            // With a single name, that index's specific failure reason becomes the exception
            // message.
            if (indexNames.length == 1) {
                msg = failMsg.get(indexNames[0]);
            } else {
                msg = "all index file not found :" + Arrays.toString(indexNames);
            }
            throw new IndexNotFoundException(msg);
        }
        return new MultiIndexReader(indexReaders, failMsg);
    }

    /**
     * get indexReader key without index suffix
     * @param index index name
     * @param shardName shard name
     * @return indexReader key
     */
    public static String getReaderKey(String index, String shardName) {
        return getReaderKey(index, shardName, "");
    }

    /**
     * get indexReader key with index suffix
     * @param index index name
     * @param shardName shard name
     * @param suffix index suffix
     * @return indexReader key
     */
    public static String getReaderKey(String index, String shardName, String suffix) {
        // Example: index docs on shard s1 gives docs_s1, and with suffix tmp it gives docs_s1_tmp.
        // A null or empty suffix leaves the suffix part off.
        return TextUtils.isEmpty(suffix) ? index + "_" + shardName : index + "_" + shardName + "_" + suffix;
    }

    /**
     * Refreshes or reuses the cached wrapper, or opens a new one, all under the same per-key lock.
     * Two threads therefore cannot open two wrappers for the same key.
     */
    private static IndexReaderWithInfo getIndexReaderManager(String key, Path path, boolean blockingRefresh) {
        final IndexReaderWrapper indexManager;
        AtomicReference<String> message = new AtomicReference<>("");
        ReentrantLock lock = AC_LOCKER.computeIfAbsent(key, k -> new ReentrantLock());
        try {
            lock.lock();
            // Returning null from computeIfPresent removes a wrapper whose acquire threw. The
            // computeIfAbsent below then reopens the index from disk within the same call.
            READER_MANAGER_MAP.computeIfPresent(key, (k, v) -> {
                try {
                    v.acquire(blockingRefresh);
                } catch (IOException | RuntimeException e) {
                    // index file damaged
                    DSLog.wt(TAG, "acquire index reader path:%s error:%s",
                            path, e.getMessage());
                    message.set(e.getMessage());
                    return null;
                }
                return v;
            });
            // acquire is not called on a new wrapper. The freshly opened reader starts at
            // reference count 1, and one matching release brings it to zero and closes it.
            indexManager = READER_MANAGER_MAP.computeIfAbsent(key, k -> {
                try {
                    return new IndexReaderWrapper(path);
                } catch (IOException | RuntimeException e) {
                    // index file damaged
                    DSLog.wt(TAG, "new index reader path:%s error:%s",
                            path, e.getMessage());
                    // A null result leaves the key absent, and message holds the last error. The
                    // caller treats a null manager as a failure.
                    message.set(e.getMessage());
                    return null;
                }
            });
        } finally {
            lock.unlock();
        }

        return new IndexReaderWithInfo(indexManager, message.get());
    }

    /**
     * multi index reader release
     * @param suffix index suffix
     * @param shardName shard name
     * @param indexNames index names
     */
    public static void releaseIndexReader(String suffix, String shardName, String... indexNames) {
        // Releases one reference per named index and drops the cache entry once the count reaches
        // zero. This overload takes the suffix first, while the four-argument overload takes the
        // shard first. Names with no cached wrapper are ignored.
        String key;
        for (String indexName : indexNames) {
            key = getReaderKey(indexName, shardName, suffix);
            READER_MANAGER_MAP.computeIfPresent(key, (k, manager) -> {
                manager.release();
                // Returning null removes the closed wrapper, so the next acquire reopens the
                // index.
                return manager.isClosed() ? null : manager;
            });
        }
    }

    /**
     * multi index reader release
     * @param shardName shard name
     * @param indexName index name
     * @param retain retain count
     * @param suffix index suffix
     */
    public static void releaseIndexReader(String shardName, String indexName, int retain, String suffix) {
        // Releases retain references in one step. A zero or negative retain releases nothing, but
        // an already closed wrapper is still removed.
        String key = getReaderKey(indexName, shardName, suffix);
        READER_MANAGER_MAP.computeIfPresent(key, (k, manager) -> {
            for (int i = 0; i < retain; i++) {
                manager.release();
            }
            return manager.isClosed() ? null : manager;
        });

    }

    /**
     * delete indexFormMap and indexWriter
     *
     * @param indexName index name
     * @param shardName shard name
     * @return code 1: delete indexFormMap and indexWriter success ; 0 : delete indexFormMap or indexWriter fail
     */
    public static int clearIndexFormData(String indexName, String shardName) {
        // Returns 0 for an empty name, or when the shard's data path or form path is not
        // configured.
        if (TextUtils.isEmpty(indexName) || isInvalidPath(shardName)) {
            DSLog.et(TAG, "Failed to clearIndexForm, error: null input parameter");
            return 0;
        }
        DSLog.it(TAG, "clear indexForms of %s", indexName);
        IndexFormMetadata indexFormMetadata = getIndexFormMetadata(indexName, shardName);
        // Data is cleared first, and the definition is removed only if that worked. A failed data
        // clear therefore leaves the definition in place.
        if (Objects.nonNull(indexFormMetadata)) {
            if (clearIndexData(indexName, shardName) == 0) {
                return 0;
            }

            return clearIndexForms(indexName, shardName);
        } else {
            // A missing definition counts as success, so deleting the same index twice returns 1
            // both times.
            DSLog.et(TAG, "indexForm: %s doesn't exist and doesn't need to be " + "deleted", indexName);
            return 1;
        }
    }

    /**
     * delete index data
     * @param indexName index name
     * @param shardName shard name
     * @return code 1: delete indexWriter success ; 0 : delete indexWriter fail
     */
    public static int clearIndexData(String indexName, String shardName) {
        return clearIndexData(indexName, "", shardName);
    }

    /**
     * delete index data
     * @param indexName index name
     * @param suffix index suffix
     * @param shardName shard name
     * @return code 1: delete indexWriter success ; 0 : delete indexWriter fail
     */
    public static int clearIndexData(String indexName, String suffix, String shardName) {
        // The writer is closed by try-with-resources after deleteAll. A missing form raises
        // IndexNotFoundException, which is an IOException, and gives 0. A false deleteAll still
        // returns 1, only without the log line.
        try (PublicIndexWriter indexWriter = getIndexWriter(indexName, shardName, suffix)) {
            if (indexWriter.deleteAll()) {
                DSLog.it(TAG, "the indexForm: %s is deleted successfully", indexName);
            }
            return 1;
        } catch (IOException e) {
            DSLog.et(TAG, "In the process of deleting IndexForm, indexData deletion failed,"
                    + " exception: %s", e.getMessage());
            return 0;
        }
    }

    /**
     * delete index data file by IO operation
     * @param indexName index name
     * @param shardName shard name
     * @return code 1: delete indexWriter success ; 0 : delete indexWriter fail
     */
    public static int clearIndexDataFile(String indexName, String shardName) {
        // Goes through getIndexFormMetadataWrapper, so backup recovery runs before the directory
        // is deleted.
        IndexFormMetaDataLockWrapper indexFormMetaDataWrapper =
                IndexFormService.getIndexFormMetadataWrapper(indexName, shardName);
        if (indexFormMetaDataWrapper == null || indexFormMetaDataWrapper.indexFormMetadata == null) {
            return 1;
        }
        // Deletion runs under the index's write lock, the same lock that setIndexForms and
        // checkIndexHealthy take. Each return path below unlocks explicitly.
        indexFormMetaDataWrapper.rwLock.writeLock().lock();
        File index = indexFormMetaDataWrapper.indexFormMetadata.getIndexPath().toFile();
        boolean deleted=FileUtil.deleteFile(index);
        if(!deleted){
            DSLog.et(TAG, "indexForm: %s delete failed", indexName);
            indexFormMetaDataWrapper.rwLock.writeLock().unlock();
            return 0;
        }
        DSLog.it(TAG, "indexForm: %s delete success", indexName);
        indexFormMetaDataWrapper.rwLock.writeLock().unlock();
        return 1;
    }

    /**
     * check index is healthy
     * @param indexName index name
     * @param shardName shard name
     * @return true: index check success, index is healthy
     */
    public static boolean checkIndexHealthy(String indexName, String shardName) {
        // Starts as healthy, so a missing definition and errors during the check both report a
        // healthy index. Only a CheckIndex result that is not clean gives false.
        boolean healthy = true;
        IndexFormMetaDataLockWrapper indexFormMetaDataWrapper =
                IndexFormService.getIndexFormMetadataWrapper(indexName, shardName);
        if (indexFormMetaDataWrapper == null || indexFormMetaDataWrapper.indexFormMetadata == null) {
            return true;
        }

        // The write lock is held through the check and the cleanup, so setIndexForms and
        // clearIndexDataFile cannot change this index in the meantime.
        indexFormMetaDataWrapper.rwLock.writeLock().lock();
        try (Directory directory = FSDirectory.open(indexFormMetaDataWrapper.indexFormMetadata.getIndexPath());
             CheckIndex checkIndex = new CheckIndex(directory)) {
            // CheckIndex reads every segment, so this check takes longer as the index grows.
            healthy = checkIndex.checkIndex().clean;
            if (!healthy) {
                DSLog.et(TAG, "index %s damaged, clean", indexName);
                // Deletes every file except write.lock, Lucene's lock file. The corrupted-index
                // handler runs only when the deletion succeeded and a handler is configured.
                if (FileUtil.deleteFile(indexFormMetaDataWrapper.indexFormMetadata.getIndexPath().toFile(),
                        file -> !"write.lock".equals(file.getName())) && ConfigSetup.getIndexCorruptedHandler() != null) {
                    ConfigSetup.getIndexCorruptedHandler().accept(indexName);
                }
            } else {
                DSLog.it(TAG, "index %s healthy", indexName);
            }
        } catch (Exception e) {
            // Errors while opening or checking are logged and reported as healthy. The index files
            // are then left untouched.
            DSLog.et(TAG, "check index error:" + e.getMessage());
            return true;
        } finally {
            indexFormMetaDataWrapper.rwLock.writeLock().unlock();
        }
        return healthy;
    }

    /**
     * Write IndexForm's metaData to file by version
     *
     * @param indexName index name
     * @param shardName shard name
     * @param version metadata version
     * @param indexForms IndexForms to be save
     * @param formType form type
     * @return code 1: inserted; 2: updated; 3: updated and index rebuilt; 0: invalid input or save fail;
     *      -2: indexForm's PrimaryKey is invalid; -3: version < 0; -5: old indexForm delete fail
     */
    public static int setIndexForms(String indexName, String shardName, int version, List<IndexForm> indexForms, String formType) {
        // 判断输入合法性
        if (!isValidInputPara(indexName, shardName, indexForms, formType) || isInvalidPath(shardName)) {
            return 0;
        }
        // 设置了joinFieldName的字段标记为join类型
        indexForms.forEach(indexForm -> {
            // ORing 0x100 into the type mask keeps the field's other type bits. This step and
            // preProcessIndexForms change the caller's forms in place, even when a later check
            // rejects the call.
            if (!TextUtils.isEmpty(indexForm.getJoinFieldName())) {
                indexForm.setIndexFiledTypeMask(indexForm.getIndexFiledTypeMask() | 0x100);
            }
        });
        IndexFormMetadata.preProcessIndexForms(indexForms);

        DSLog.it(TAG, "%s setIndexForms start, version: %s", indexName, version);
        // 判断版本号合法性
        if (version < 0) {
            DSLog.et(TAG, "the value of version less than 0");
            return -3;
        }
        int resultCode;
        // needInsert is set inside the mapping function, which runs only when no wrapper existed.
        // It therefore tells whether this call created the entry.
        AtomicBoolean needInsert = new AtomicBoolean(false);
        IndexFormMetaDataLockWrapper indexFormMetaDataWrapper =
                getAllIndexFormMetaData(shardName).computeIfAbsent(indexName, k -> {
                    IndexFormMetaDataLockWrapper indexFormMetaData = new IndexFormMetaDataLockWrapper();
                    DSLog.it(TAG, "lock index form:%s", indexName);
                    // A new wrapper is write-locked before computeIfAbsent publishes it. Any other
                    // thread that finds it waits until this call has filled in the metadata.
                    indexFormMetaData.rwLock.writeLock().lock();
                    needInsert.set(true);
                    return indexFormMetaData;
                });
        // An existing wrapper is locked only after the lookup. From here on, concurrent
        // setIndexForms calls for one index run one at a time.
        if (!needInsert.get()) {
            DSLog.it(TAG, "lock index form:%s", indexName);
            indexFormMetaDataWrapper.rwLock.writeLock().lock();
        }
        // Putting the locked wrapper again makes it the entry in the shard's current map, even if
        // a reload replaced that map after the lookup.
        getAllIndexFormMetaData(shardName).put(indexName, indexFormMetaDataWrapper);
        // Holds the paths moved aside for rebuilding. They are re-indexed only after the write
        // lock is released.
        List<FileUtil.MultiVersionPath> rebuildList = new ArrayList<>();
        try {
            // 保存索引数据定义
            resultCode = indexIndexForms(indexName, shardName, version, indexForms, formType);
            DSLog.it(TAG, "%s setIndexForms end, code: %s", indexName, resultCode);
            // 初始化或者更新成功
            if (resultCode == 1 || resultCode == 2 || resultCode == 3) {
                // The in-memory metadata is replaced only after the define file was saved.
                // internalVersion comes from configuration, the same source saveIndexForms writes
                // into the file.
                int internalVersion = ConfigSetup.getIndexInternalVersion(indexName);
                String indexPath = ConfigSetup.getIndexDataPath(shardName) + File.separator + indexName;
                indexFormMetaDataWrapper.indexFormMetadata = new IndexFormMetadata(indexForms,
                        internalVersion, version, indexName, indexPath, formType);
                // 需要重建
                if (resultCode == 3) {
                    // Each versioned data directory of the index is moved to its rebuild temporary
                    // path. Only directories that moved successfully are rebuilt; a failed move
                    // leaves that data where it was.
                    List<FileUtil.MultiVersionPath> pathList =
                            FileUtil.getAllVersionPath(ConfigSetup.getIndexDataPath(shardName), indexName);
                    for (FileUtil.MultiVersionPath path : pathList) {
                        if (rebuildPreprocess(indexName, shardName, path)) {
                            rebuildList.add(path);
                        }
                    }
                }
            } else { // index form 保存失败，删除已在内存中加载的indexform
                // Only a placeholder created by this call is removed. An existing definition keeps
                // its earlier metadata.
                if (needInsert.get()) {
                    getAllIndexFormMetaData(shardName).remove(indexName);
                    DSLog.wt(TAG, "remove index: " + indexName);
                }
            }
        } finally {
            DSLog.it(TAG, "unlock index form:%s", indexName);
            indexFormMetaDataWrapper.rwLock.writeLock().unlock();
        }
        // Rebuilding runs on the calling thread after unlocking, with the new metadata already in
        // memory. A return of 3 therefore comes only after each moved path has been re-indexed, or
        // its failure logged.
        for (FileUtil.MultiVersionPath path : rebuildList) {
            reBuildIndex(indexName, shardName, version, path);
        }
        return resultCode;
    }
    /**
     * Logs which inputs were empty. The null-forms case is logged separately so that isEmpty is
     * never called on null.
     */
    private static boolean isValidInputPara(String indexName, String shardName, List<IndexForm> indexForms, String formType) {
        if (TextUtils.isEmpty(indexName) || TextUtils.isEmpty(shardName)
                || indexForms == null || indexForms.isEmpty() || TextUtils.isEmpty(formType)) {
            if (Objects.isNull(indexForms)) {
                DSLog.et(TAG, "Failed to setIndexForm, index isEmpty: %b, indexForm is null: %b, formType isEmpty: %b, error: null input parameter",
                        TextUtils.isEmpty(indexName), true, TextUtils.isEmpty(formType));
            } else {
                DSLog.et(TAG, "Failed to setIndexForm, index isEmpty: %b, indexForm is null: %b, indexForms isEmpty: %b, formType isEmpty: %b, error: null input parameter",
                        TextUtils.isEmpty(indexName), false, indexForms.isEmpty(), TextUtils.isEmpty(formType));
            }
            return false;
        } else {
            return true;
        }
    }

    private static boolean isInvalidPath(String shardName) {
        // The shard must have both a data path and a form path configured. The log text mentions
        // setIndexForm even when clearIndexFormData is the caller.
        if (ConfigSetup.getIndexDataPath(shardName) == null || ConfigSetup.getIndexFormPath(shardName) == null) {
            DSLog.et(TAG, "Failed to setIndexForm, error: null path parameter");
            return true;
        }
        return false;
    }

    /**
     * Insert is chosen when no definition is loaded, which includes the empty placeholder
     * setIndexForms puts for a new index, or when the loaded form list is null. An empty but
     * non-null list goes to update.
     */
    private static int indexIndexForms(String indexName, String shardName, int version,
                                       List<IndexForm> indexForms, String formType) {
        IndexFormMetadata indexFormMetadata = getIndexFormMetadata(indexName, shardName);
        if (indexFormMetadata == null) {
            //构建索引定义
            return insertIndexForm(indexName, shardName, version, indexForms, formType);
        } else if (indexFormMetadata.getIndexFormList() == null) {
            return insertIndexForm(indexName, shardName, version, indexForms, formType);
        } else {
            return updateIndexForms(indexName, shardName, version, indexForms, formType, indexFormMetadata);
        }
    }

    private static int insertIndexForm(String indexName, String shardName, int version,
                                       List<IndexForm> indexForms, String formType) {
        // validatePrimaryKey must return exactly 1 for the forms to be saved, and any other result
        // gives -2. A successful save returns 1, a failed one 0.
        int validateResult = IndexFormMetadata.validatePrimaryKey(indexForms);
        if (validateResult == 1) {
            String indexPath = ConfigSetup.getIndexDataPath(shardName) + File.separator + indexName;
            return saveIndexForms(indexName, shardName, version, indexForms, indexPath, formType);
        }
        return -2;
    }

    private static int updateIndexForms(String indexName, String shardName, int version,
                                        List<IndexForm> indexForms, String formType, IndexFormMetadata oldIndexFormMetadata) {
        DSLog.dt(TAG, "internalVersion: %d", oldIndexFormMetadata.getInternalVersion());
        // The merge result carries the combined form list and whether existing data has to be
        // re-indexed under it.
        IndexFormMetadata.MergeIndexFormsResult mergeResult = oldIndexFormMetadata.mergeIndexForm(
                indexForms, shardName);
        // The old define file is deleted before the merged forms are saved. It is read first, so a
        // failed save writes it back to match the in-memory metadata, which stays unchanged.
        File defineFile = getIndexFormDefineFile(shardName, indexName);
        PropertiesEx oldDefine = PropertiesEx.fromFile(defineFile);
        // Returns -5 only when deleting the old file throws. A delete that merely returns false
        // still goes on to the save.
        if (clearIndexFormsMetaData(indexName, shardName) == 0) {
            DSLog.et(TAG, "update indexForm fail");
            return -5;
        }
        String indexPath = ConfigSetup.getIndexDataPath(shardName) + File.separator + indexName;
        // The merged forms are saved, not the caller's list.
        int saveRet = saveIndexForms(indexName, shardName, version, mergeResult.indexForms, indexPath, formType);
        // 保存成功
        if (saveRet == 1) {
            // Example: a saved merge with needRebuildIndex true gives 3, and setIndexForms then
            // moves and re-indexes existing data. Otherwise the result is 2.
            if (mergeResult.needRebuildIndex) {
                return 3;
            } else {
                return 2;
            }
        }
        // A failed save returns 0. An empty oldDefine is not written back, so no empty define file
        // is created.
        if (!oldDefine.isEmpty()) {
            oldDefine.store(defineFile.getPath());
        }
        return saveRet;
    }

    /**
     * Returns whether the move succeeded. The metadata derives the temporary path from the source
     * path, and reBuildIndex derives it the same way to find the data again.
     */
    private static boolean rebuildPreprocess(String indexName, String shardName, FileUtil.MultiVersionPath sourcePath) {
        IndexFormMetadata indexFormMetadata = getIndexFormMetadata(indexName, shardName);
        String targetPath = indexFormMetadata.getRebuildTmpPath(sourcePath.getPath());
        // 移动到临时文件
        return FileUtil.move(Paths.get(sourcePath.getPath()), Paths.get(targetPath));
    }

    /**
     * Reads every hit from the moved-aside copy and writes it back through Smartsearch.create.
     * getIndexFormMetadata must already return the new definition; both callers ensure this before
     * calling.
     */
    private static void reBuildIndex(String indexName, String shardName, int version, FileUtil.MultiVersionPath sourcePath) {
        // 构建索引
        IndexFormMetadata indexFormMetadata = getIndexFormMetadata(indexName, shardName);
        Path targetPath = Paths.get(indexFormMetadata.getRebuildTmpPath(sourcePath.getPath()));
        TimeTracker.ofMillis(() -> {
            try (IndexReader indexReader = DirectoryReader.open(FSDirectory.open(targetPath))) {
                IndexSearcher indexSearcher = new IndexSearcher(indexReader);
                long startTime = System.currentTimeMillis();
                // Integer.MAX_VALUE makes one search return every hit of the query at once.
                TopDocs topDocs = indexSearcher.search(new MatchAllMainDocsQuery(), Integer.MAX_VALUE);
                DSLog.it(TAG, "start rebuild index: %s count:%d search cost:%d", indexName, topDocs.totalHits.value,
                        System.currentTimeMillis() - startTime);
                try (Smartsearch searchEngine = new Smartsearch()) {
                    List<IndexData> indexDataList = new ArrayList<>();
                    for (ScoreDoc scoreDoc : topDocs.scoreDocs) {
                        // Each hit is turned back into IndexData using the form map of the
                        // definition now in memory.
                        IndexData indexData = IndexDataConvert.toIndexData(scoreDoc.doc, indexSearcher.getIndexReader(),
                                indexFormMetadata.getIndexFormMap());
                        indexDataList.add(indexData);
                        // Writes in batches of 100. Example: 250 documents are created as 100,
                        // then 100, then the remaining 50 after the loop.
                        if (indexDataList.size() >= 100) {
                            // When a rebuild policy is configured, it receives each batch together
                            // with the index name, the version of the source path and the shard,
                            // and its result is what gets created.
                            if (ConfigSetup.rebuildPolicy() != null) {
                                searchEngine.create(indexName, shardName, ConfigSetup.rebuildPolicy().apply(indexName,
                                        sourcePath.getVersion(), shardName, indexDataList));
                            } else {
                                searchEngine.create(indexName, shardName, indexDataList);
                            }
                            indexDataList.clear();
                            DSLog.dt(TAG,"rebuild 100 cost: %d", System.currentTimeMillis()-startTime);
                            startTime=System.currentTimeMillis();
                        }
                    }
                    DSLog.dt(TAG,"rebuild %d cost: %d", indexDataList.size(), System.currentTimeMillis()-startTime);
                    if (!indexDataList.isEmpty()) {
                        if (ConfigSetup.rebuildPolicy() != null) {
                            searchEngine.create(indexName, shardName, ConfigSetup.rebuildPolicy().apply(indexName,
                                    sourcePath.getVersion(), shardName, indexDataList));
                        } else {
                            searchEngine.create(indexName, shardName, indexDataList);
                        }
                    }
                }
            } catch (Exception e) {
                DSLog.et(TAG, "rebuild index for update error:" + e.getMessage());
                // The moved data is kept, so the next load of the shard rebuilds from it again.
                return;
            }
            // 删除临时文件
            FileUtil.deleteFile(targetPath.toFile());
        }, "IndexFormSvc", "ReBuildIndex " + indexName);
    }

    /**
     * delete indexForms and indexForms Map
     *
     * @param indexName indexName
     * @param shardName shard name
     * @return code 1: delete indexForms and indexForms Map success ; 0 : delete indexForms or indexForms Map fail
     */
    public static int clearIndexForms(String indexName, String shardName) {
        // Deletes the define file and the in-memory entry under INDEX_FORM_LOCK. Because of
        // short-circuit evaluation, the map entry is removed only when the file existed and delete
        // returned true.
        synchronized (INDEX_FORM_LOCK) {
            try {
                File defineFile = getIndexFormDefineFile(shardName, indexName);
                if (!defineFile.exists() || !defineFile.delete()
                        || getAllIndexFormMetaData(shardName).remove(indexName) != null) {
                    return 1;
                }
                DSLog.et(TAG, "indexFormMap: %s delete fail", indexName);
                return 0;
            } catch (RuntimeException e) {
                DSLog.et(TAG, "delete IndexForm fail, err: %s", e.getMessage());
                return 0;
            }
        }
    }

    /**
     * Deletes only the define file and ignores the result of delete; the in-memory definition
     * stays. Returns 0 only when a RuntimeException is thrown.
     */
    private static int clearIndexFormsMetaData(String indexName, String shardName) {
        synchronized (INDEX_FORM_LOCK) {
            try {
                File defineFile = getIndexFormDefineFile(shardName, indexName);
                if (defineFile.exists()) {
                    defineFile.delete();
                }
            } catch (RuntimeException e) {
                DSLog.et(TAG, "delete IndexForm fail, err: %s", e.getMessage());
                return 0;
            }
        }
        return 1;
    }

    private static int saveIndexForms(String indexName, String shardName, int version,
                                      List<IndexForm> indexForms, String indexPath, String formType) {
        // Serialization runs outside the lock, and only the file write is guarded by
        // INDEX_FORM_LOCK.
        String indexFormInfo = GsonEx.getGson().toJson(indexForms);
        synchronized (INDEX_FORM_LOCK) {
            try {
                File defineFile = getIndexFormDefineFile(shardName, indexName);
                // internalVersion is taken from the current configuration for this index, not from
                // the previous file.
                PropertiesEx properties = buildIndexFormDefine(version,
                        ConfigSetup.getIndexInternalVersion(indexName), indexFormInfo, indexName, indexPath, formType);
                // The canonical path is resolved before storing. An IOException here, including
                // one from getCanonicalPath, gives 0.
                properties.store(defineFile.getCanonicalPath());
            } catch (IOException | RuntimeException e) {
                DSLog.et(TAG, "IndexForm's index storage failed: %s", e.getMessage());
                return 0;
            }
        }
        return 1;
    }

    /**
     * These key names must match those read by both convertToMetadata overloads and by the
     * fallback in searchAllIndexFormEx. The body key holds the form list as JSON.
     */
    private static PropertiesEx buildIndexFormDefine(int version, int internalVersion, String indexFormInfo,
                                                     String indexName, String indexPath, String formType) {
        PropertiesEx properties = new PropertiesEx();
        properties.put("version", String.valueOf(version));
        properties.put("internalVersion", String.valueOf(internalVersion));
        properties.put("indexName", indexName);
        properties.put("body", indexFormInfo);
        properties.put("indexDataDomainPath", indexPath);
        properties.put("formType", formType);
        return properties;
    }

    /**
     * Returns null instead of throwing. A missing or non-numeric version fails parseInt, a missing
     * internalVersion becomes -1, and a missing or JSON-null body raises JsonSyntaxException.
     */
    private static IndexFormMetadata convertToMetadata(Properties properties) {
        String json = "";
        try {
            int version = Integer.parseInt(properties.getProperty("version"));
            int internalVersion = Integer.parseInt(properties.getProperty("internalVersion", "-1"));
            String indexName = properties.getProperty("indexName");
            DSLog.it(TAG, "%s internal-version: %d, version: %d", indexName, internalVersion, version);
            json = properties.getProperty("body");
            String formType = properties.getProperty("formType");
            String indexDataDomainPath = properties.getProperty("indexDataDomainPath");
            List<IndexForm> indexFormList = GsonEx.getGson().fromJson(json, new TypeToken<List<IndexForm>>() {
            }.getType());
            if (indexFormList == null) {
                throw new JsonSyntaxException("indexFormList is null");
            }
            return new IndexFormMetadata(indexFormList, internalVersion,
                    version, indexName, indexDataDomainPath, formType);
        } catch (JsonSyntaxException | NumberFormatException e) {
            // json is assigned just before parsing, so the log shows the body that failed to
            // parse. It shows an empty string when the version fields failed first.
            DSLog.et(TAG, "Exception message: %s, \n Body: %s", e.getMessage(), json);
        }
        return null;
    }

    /**
     * Same conversion for a document from the Lucene form index. A missing internalVersion field
     * also becomes -1.
     */
    private static IndexFormMetadata convertToMetadata(Document document) {
        String json = "";
        try {
            int version = Integer.parseInt(document.get("version"));
            String internalVersionStr = document.get("internalVersion");
            int internalVersion = internalVersionStr != null ?
                    Integer.parseInt(internalVersionStr) : -1;
            String indexName = document.get("indexName");
            DSLog.it(TAG, "%s internal-version: %d, version: %d", indexName, internalVersion, version);
            json = document.get("body");
            String formType = document.get("formType");
            String indexDataDomainPath = document.get("indexDataDomainPath");
            List<IndexForm> indexFormList = GsonEx.getGson().fromJson(json, new TypeToken<List<IndexForm>>() {
            }.getType());
            if (indexFormList == null) {
                throw new JsonSyntaxException("indexFormList is null");
            }
            return new IndexFormMetadata(indexFormList, internalVersion,
                    version, indexName, indexDataDomainPath, formType);
        } catch (JsonSyntaxException | NumberFormatException e) {
            DSLog.et(TAG, "Exception message: %s, \n Body: %s", e.getMessage(), json);
        }
        return null;
    }

    /**
     * Returns null when the define directory is missing or cannot be listed, which makes the
     * loader fall back to the Lucene form index. Every file in the directory is parsed in
     * parallel, whatever its name.
     */
    private static List<IndexFormMetadata> searchAllIndexFormEx(String shardName) {
        DSLog.it(TAG, "searchAllIndexForm from file: " + ConfigSetup.getIndexFormPathEx(shardName));
        File indexFormPath = new File(ConfigSetup.getIndexFormPathEx(shardName));
        if (!indexFormPath.exists() || indexFormPath.listFiles() == null) {
            return null;
        }
        List<IndexFormMetadata> indexFormMetadata = Collections.synchronizedList(new ArrayList<>());
        TaskUtil.invokeAll(ConfigSetup.getExecutor(), Arrays.asList(Objects.requireNonNull(indexFormPath.listFiles())),
                pathName -> {
                    try {
                        IndexFormMetadata metaData = convertToMetadata(PropertiesEx.fromFile(pathName));
                        // A file that fails to parse is read again up to three more times. Each
                        // retry is followed by a 200 ms sleep, even when that retry succeeded.
                        int retryCount = 3;
                        while (metaData == null && retryCount > 0) {
                            DSLog.it(TAG, "metaData convert fail, try to convert again!");
                            metaData = convertToMetadata(PropertiesEx.fromFile(pathName));
                            --retryCount;
                            Thread.sleep(200);
                        }
                        // If the file still does not parse, a definition with no forms and version
                        // -1 is kept when the name and data path are present, so the index stays
                        // listed with its data path. Otherwise the file is skipped.
                        if (metaData == null) {
                            Properties properties = PropertiesEx.fromFile(pathName);
                            int internalVersion = Integer.parseInt(properties.getProperty("internalVersion", "-1"));
                            String indexName = properties.getProperty("indexName");
                            String formType = properties.getProperty("formType");
                            String indexDataDomainPath = properties.getProperty("indexDataDomainPath");
                            if (!TextUtils.isEmpty(indexName) && !TextUtils.isEmpty(indexDataDomainPath)) {
                                metaData = new IndexFormMetadata(new ArrayList<>(), internalVersion,
                                        -1, indexName, indexDataDomainPath, formType);
                            }
                        }
                        if (metaData != null) {
                            indexFormMetadata.add(metaData);
                        }
                    } catch (RuntimeException | InterruptedException e) {
                        // Interruption and runtime errors are rethrown wrapped in
                        // RuntimeException.
                        throw new RuntimeException(e);
                    }
                }
        );
        return indexFormMetadata;
    }

    /**
     * Creates the form directory as a side effect, so the returned file can be written. Example:
     * index docs maps to docs.define in that directory.
     */
    private static File getIndexFormDefineFile(String shardName, String indexName) {
        final String indexFormDir = ConfigSetup.getIndexFormPathEx(shardName);
        new File(indexFormDir).mkdirs();
        return new File(indexFormDir, indexName + ".define");
    }

    /**
     * Reads the older Lucene form index and copies each definition into a define file where none
     * exists, so later loads use the file path. At most 100000 definitions are read.
     */
    private static List<IndexFormMetadata> searchAllIndexForm(String shardName, int retry) throws IOException {
        DSLog.it(TAG, "searchAllIndexForm from lucene: " + ConfigSetup.getIndexFormPath(shardName));
        try (Directory directory = FSDirectory.open(Paths.get(ConfigSetup.getIndexFormPath(shardName)));
             IndexReader reader = DirectoryReader.open(directory)) {
            List<IndexFormMetadata> indexFormDefList = Collections.synchronizedList(new ArrayList<>());
            IndexSearcher indexSearcher = new IndexSearcher(reader);
            ScoreDoc[] hits = indexSearcher.search(new MatchAllDocsQuery(), 100000).scoreDocs;
            TaskUtil.invokeAll(ConfigSetup.getExecutor(), Arrays.asList(hits), (hit) -> {
                try {
                    IndexFormMetadata indexFormMetadata = convertToMetadata(indexSearcher.doc(hit.doc));
                    if (indexFormMetadata != null) {
                        indexFormDefList.add(indexFormMetadata);
                        File defineFile = getIndexFormDefineFile(shardName, indexFormMetadata.getIndex());
                        // 如果一个文件不存在，则填充一份数据
                        if (!defineFile.exists()) {
                            PropertiesEx properties = buildIndexFormDefine(indexFormMetadata.getVersion(),
                                    indexFormMetadata.getInternalVersion(),
                                    GsonEx.getGson().toJson(indexFormMetadata.getIndexFormList()),
                                    indexFormMetadata.getIndex(),
                                    indexFormMetadata.getIndexDataDomainPath(),
                                    indexFormMetadata.getFormType());
                            properties.store(defineFile.getCanonicalPath());
                        }
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
            return indexFormDefList;
        } catch (IndexNotFoundException e) {
            // No form index on disk means no definitions. An empty list is returned, and the
            // loader keeps it as the shard's empty map.
            DSLog.et(TAG, "IndexFormMap initialization failed: %s", e.getMessage());
        } catch (IllegalArgumentException e) {
            // A codec that cannot be loaded leads to deleting the shard's form and data
            // directories, starting the all-index corrupted handler on the executor, and reading
            // again with one fewer retry. With the loader's value of 3, at most three retries
            // happen. Other IllegalArgumentExceptions end in an empty list.
            if (e.getMessage().startsWith("Could not load codec")) {
                if (retry > 0) {
                    DSLog.et(TAG, "all index lucene version lower ; must clear all");
                    FileUtil.deleteFile(new File(ConfigSetup.getIndexFormPath(shardName)));
                    FileUtil.deleteFile(new File(ConfigSetup.getIndexDataPath(shardName)));
                    if (ConfigSetup.getAllIndexCorruptedHandler() != null) {
                        DSLog.et(TAG, "all index corrupted handler is define run");
                        ConfigSetup.getExecutor().execute(() -> ConfigSetup.getAllIndexCorruptedHandler().run());
                    }
                    return searchAllIndexForm(shardName, retry - 1);
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * The writer gets BM25 similarity, compound files, buffer limits from configuration, and a
     * merge scheduler that only logs errors. The tiered merge policy's maximum merged segment size
     * is set only when configured; otherwise the Lucene default applies.
     */
    private static void setWriterConfig(IndexWriterConfig indexWriterConfig) {
        indexWriterConfig.setSimilarity(new BM25SimilarityWrapper());
        indexWriterConfig.setUseCompoundFile(true);
        indexWriterConfig.setRAMBufferSizeMB(ConfigSetup.getRamBufferSizeMb());
        indexWriterConfig.setMaxBufferedDocs(ConfigSetup.getMaxBufferedDocs());
        indexWriterConfig.setMergeScheduler(new SuppressMergeExceptionCMS());
        TieredMergePolicy policy = new TieredMergePolicy();
        if (ConfigSetup.getMergeMaxSegSizeMb() != null) {
            policy.setMaxMergedSegmentMB(ConfigSetup.getMergeMaxSegSizeMb());
        }
        indexWriterConfig.setMergePolicy(policy);
    }

    /**
     * 获取主键
     * @param indexForms indexForms
     * @return 主键名
     */
    public static String getPrimaryKey(List<IndexForm> indexForms) {
        // Returns the name of the first top-level form flagged as primary key, skipping null
        // entries. Nested child forms are not searched, and null is returned when no form is
        // flagged.
        if (indexForms != null && !indexForms.isEmpty()) {
            for (IndexForm form : indexForms) {
                if (form != null && form.isPrimaryKey()) {
                    return form.getIndexFieldName();
                }
            }
        }
        return null;
    }

    /**
     * 获取嵌套字段名
     * @param nestedPath nestedPath
     * @param fieldName fieldName
     * @return 嵌套字段名, 超过2层时返回的是完整路径, 如: parent.child.nestedfield
     */
    public static String getNestedField(String nestedPath, String fieldName) {
        // Example: path parent.child and field name give parent.child.name. An empty path, or an
        // empty field name, returns the field name unchanged.
        return TextUtils.isEmpty(nestedPath) || TextUtils.isEmpty(fieldName) ? fieldName : nestedPath + "." + fieldName;
    }

    /**
     * 获取子字段名
     * @param nestedIndexFieldName 嵌套字段名
     * @return 子字段名
     */
    public static String getChildField(String nestedIndexFieldName) {
        if (TextUtils.isEmpty(nestedIndexFieldName)) {
            return "";
        }
        // Splits on literal dots and returns the last part: parent.child.name gives name, and a
        // name without dots gives itself. The length check covers input made only of dots, for
        // which split returns an empty array.
        String[] fields = nestedIndexFieldName.split("\\.");
        return fields.length > 0 ? fields[fields.length - 1] : "";
    }

    /**
     * Pairs the wrapper found or created with the last error message. A null readerManager means
     * failure, and failMessage then holds the reason.
     */
    static class IndexReaderWithInfo {
        IndexReaderWrapper readerManager;
        String failMessage;

        public IndexReaderWithInfo(IndexReaderWrapper readerManager, String failMessage) {
            this.readerManager = readerManager;
            this.failMessage = failMessage;
        }
    }

    /**
     * index reader wrapper to acquire index reader
     */
    private static class IndexReaderWrapper {
        /**
         * index reader manager
         */
        private final ReaderManager readerManager;

        /**
         * index reader
         */
        private DirectoryReader indexReader;

        /**
         * readers replaced by a refresh, still held by the callers that acquired them
         */
        private final List<DirectoryReader> oldReaders = new ArrayList<>();

        /**
         * index path
         */
        private final Path path;

        /**
         * Construct a {@link IndexReaderWrapper} object
         *
         * @param path index path
         * @throws IOException IOException
         */
        public IndexReaderWrapper(Path path) throws IOException {
            // Opens the directory and the reader itself. The reader starts with one reference,
            // which the ReaderManager takes as its current reader.
            this.path = path;
            indexReader = DirectoryReader.open(FSDirectory.open(path));
            readerManager = new ReaderManager(indexReader);
            // The listener carries reference counts across a refresh. Outstanding references on
            // the outgoing reader are reproduced on the new one, so later release calls, which
            // always act on the current reader, still balance.
            readerManager.addListener(new ReferenceManager.RefreshListener() {

                // Count recorded in beforeRefresh and read in afterRefresh. The same listener
                // instance serves every refresh of this manager.
                int refCount;

                @Override
                public void beforeRefresh() throws IOException {
                    // Records how many references the outgoing reader holds, so the refreshed
                    // reader can be raised to the same count. The outgoing reader takes one more
                    // reference, since a swap drops the manager's one while its callers hold it.
                    refCount = indexReader.getRefCount();
                    indexReader.incRef();
                }

                @Override
                public void afterRefresh(boolean didRefresh) throws IOException {
                    // One reference is always acquired here; it is the reference the acquire(true)
                    // caller ends up holding.
                    DirectoryReader acquire = readerManager.acquire();
                    if (didRefresh) {
                        // Example: if 4 was recorded, the new reader opened at 1 is raised to 2 by
                        // the acquire above, then to 3 and 4 by this loop. The outgoing reader is
                        // parked in oldReaders, still holding its references.
                        while (acquire.getRefCount() < refCount) {
                            acquire = readerManager.acquire();
                        }
                        oldReaders.add(indexReader);
                    } else {
                        // With no new reader, the acquire above already gave the caller its
                        // reference on the same reader, so the extra reference from beforeRefresh
                        // is given back.
                        indexReader.decRef();
                    }
                    indexReader = acquire;
                }
            });
        }

        /**
         * new Index Reader
         *
         * @param blockingRefresh block and refresh index reader
         * @return index reader
         * @throws IOException io exception
         */
        public DirectoryReader acquire(boolean blockingRefresh) throws IOException {
            // With a blocking refresh, the caller's reference is taken by the listener during
            // maybeRefreshBlocking. Without it, the manager's current reader is acquired directly
            // and no refresh happens.
            if (blockingRefresh) {
                readerManager.maybeRefreshBlocking();
            } else {
                indexReader = readerManager.acquire();
            }
            return indexReader;
        }

        /**
         * get current index reader
         *
         * @return index reader
         */
        public DirectoryReader getCurrent() {
            // Returns the reader without taking a reference, so callers must already hold one from
            // acquire.
            return indexReader;
        }

        /**
         * release reference of Index Reader
         */
        public void release() {
            try {
                // Always releases against the current reader, even for a caller that acquired an
                // older one. The listener's count transfer keeps this balanced.
                readerManager.release(indexReader);
                // When the count reaches zero the directory is closed too, because the wrapper
                // opened it itself and nothing else owns it. Every caller has released by then, so
                // the readers they held from before a refresh are released as well.
                if (indexReader.getRefCount() <= 0) {
                    for (DirectoryReader oldReader : oldReaders) {
                        while (oldReader.getRefCount() > 0) {
                            oldReader.decRef();
                        }
                    }
                    indexReader.directory().close();
                    indexReader.close();
                    DSLog.it(TAG, "index %s ref count 0, close!", path);
                }
            } catch (IOException | RuntimeException e) {
                DSLog.et(TAG, "IndexReaderWrapper release exception: %s", e.getMessage());
            }
        }

        /**
         * Whether the index reader is closed
         *
         * @return whether the index reader is closed
         */
        public Boolean isClosed() {
            // Closed means the current reader's count has reached zero. releaseIndexReader drops
            // the cache entry on this condition.
            return indexReader.getRefCount() <= 0;
        }
    }

    /**
     * Index form metadata guarded by a read-write lock
     */
    public static class IndexFormMetaDataLockWrapper {
        /**
         * This indexFormMetadata is the data definition of the current index
         */
        public IndexFormMetadata indexFormMetadata;

        /**
         * This rwLock is the lock of current index's indexFormMetadata operation
         */
        public final ReadWriteLock rwLock;

        /**
         * Construct a {@link IndexFormMetaDataLockWrapper} object without metadata
         */
        public IndexFormMetaDataLockWrapper() {
            // Empty wrapper, used as the placeholder for a new index in setIndexForms and as the
            // default for lookups of unknown indexes.
            this(null);
        }

        /**
         * Construct a {@link IndexFormMetaDataLockWrapper} object
         *
         * @param indexFormMetadata IndexFormMetadata
         */
        public IndexFormMetaDataLockWrapper(IndexFormMetadata indexFormMetadata) {
            // The metadata field is public and mutable; setIndexForms replaces it while holding
            // the write lock.
            this.indexFormMetadata = indexFormMetadata;
            // Each wrapper gets its own lock, so replacing a wrapper in the shard map also
            // replaces the lock that guards it.
            this.rwLock = new ReentrantReadWriteLock();
        }
    }

    /**
     * Merge scheduler that logs merge exceptions instead of rethrowing them
     */
    public static class SuppressMergeExceptionCMS extends ConcurrentMergeScheduler {
        @Override
        protected void handleMergeException(Throwable t) {
            // Overrides the base scheduler, which rethrows merge errors on the merge thread. Here
            // a failed merge is only logged.
            DSLog.et("suppressMergeExceptionCMS", "merge error:" + t.getMessage());
        }
    }
}
