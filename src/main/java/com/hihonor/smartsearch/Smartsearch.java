package com.hihonor.smartsearch;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.errorcode.IndexErrorCode;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.CreateResponse;
import com.hihonor.smartsearch.dev.response.DeleteFormResponse;
import com.hihonor.smartsearch.dev.response.DeleteResponse;
import com.hihonor.smartsearch.dev.response.FormResponse;
import com.hihonor.smartsearch.dev.response.GetFormResponse;
import com.hihonor.smartsearch.dev.response.GetFormsResponse;
import com.hihonor.smartsearch.dev.response.IndexResponse;
import com.hihonor.smartsearch.dev.response.MigrateResponse;
import com.hihonor.smartsearch.dev.response.Response;
import com.hihonor.smartsearch.dev.response.Result;
import com.hihonor.smartsearch.dev.response.SearchResponse;
import com.hihonor.smartsearch.dev.response.SetFormResponse;
import com.hihonor.smartsearch.dev.response.UpdateResponse;
import com.hihonor.smartsearch.index.IndexMergeUtil;
import com.hihonor.smartsearch.index.PublicIndexManager;
import com.hihonor.smartsearch.mapping.IndexFormMetadata;
import com.hihonor.smartsearch.mapping.IndexFormService;
import com.hihonor.smartsearch.mapping.MultiIndexReader;
import com.hihonor.smartsearch.model.DTerm;
import com.hihonor.smartsearch.search.ReaderContext;
import com.hihonor.smartsearch.search.SearchContext;
import com.hihonor.smartsearch.search.SmartSearchService;
import com.hihonor.smartsearch.search.query.QueryPhase;
import com.hihonor.smartsearch.search.query.QueryPhaseExecutionException;
import com.hihonor.smartsearch.utils.CancelToken;
import com.hihonor.smartsearch.utils.CanceledException;
import com.hihonor.smartsearch.utils.FileUtil;
import com.hihonor.smartsearch.utils.IndexDataConvert;
import com.hihonor.smartsearch.utils.IndexFormNotFoundException;
import com.hihonor.smartsearch.utils.SearchResultErrorCode;
import com.hihonor.smartsearch.utils.TimeExceededException;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiBits;
import org.apache.lucene.index.MultiTerms;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;

/**
 * The entry to the search engine. "user" names the shard (one per Android user); "version" the
 * version of an index ("" is the default one). Every call answers with a response (successful,
 * code, message) instead of throwing. Readers opened for {@link #getTerms} stay open until close.
 */
public class Smartsearch implements AutoCloseable {
    private static final String TAG = "Smartsearch";

    /**
     * This list is guarded by synchronizing on itself. Entries are released only in close.
     */
    private final List<ReaderContext> openReaders = new ArrayList<>();

    /**
     * Combines the documents of a cloned index (from) with those of the device's index (to).
     *
     * @param <A> from type
     * @param <B> to type
     * @param <R> result type
     */
    @FunctionalInterface
    public interface MergeFunction<A, B, R> {
        /**
         * Decides what to write.
         *
         * @param from documents of the cloned index
         * @param to documents of the device's index
         * @return what to write
         */
        R apply(A from, B to);
    }

    /**
     * What a merge writes: documents to insert and to update; to is the device's documents as
     * they were.
     */
    public static class MergeIndexData {
        private final List<IndexData> insert;

        private final List<IndexData> update;

        private final List<IndexData> to;

        public MergeIndexData(List<IndexData> insert, List<IndexData> update, List<IndexData> to) {
            this.insert = insert == null ? new ArrayList<>() : insert;
            this.update = update == null ? new ArrayList<>() : update;
            this.to = to == null ? new ArrayList<>() : to;
        }

        public List<IndexData> getInsert() {
            return insert;
        }

        public List<IndexData> getUpdate() {
            return update;
        }

        public List<IndexData> getTo() {
            return to;
        }
    }

    // ---------------------------------------------------------------- forms

    /**
     * Sets (or merges into) the form of an index.
     *
     * @param index index
     * @param user shard
     * @param version form version, not negative
     * @param indexForms field forms, exactly one primary key
     * @param formType form type
     * @return Created for a new form, Updated for a changed one
     */
    public SetFormResponse setIndexForm(String index, String user, int version, List<IndexForm> indexForms,
                                        String formType) {
        return Response.timeOf(() -> {
            int code;
            try {
                code = IndexFormService.setIndexForms(index, user, version, indexForms, formType);
            } catch (RuntimeException e) {
                DSLog.et(TAG, "set form of %s failed: %s", index, e.getMessage());
                // Code 0 stands for a thrown exception and falls through to failure.
                code = 0;
            }
            // Only codes 1 to 3 are successes: 1 is Created, 2 and 3 are Updated. Any other code
            // is NoOp and failed. For example, 0 after an exception gives NoOp, unsuccessful.
            boolean success = code == 1 || code == 2 || code == 3;
            // Every failure carries INDEX_FORM_INVALID; the setIndexForms code appears only in the
            // message.
            int errorCode = IndexErrorCode.INDEX_FORM_INVALID.getCode();
            String message = success ? "" : "set index form failed, code " + code;
            Result inform = code == 1 ? Result.Created : (success ? Result.Updated : Result.NoOp);
            return SetFormResponse.of(b -> {
                b.index(index).version(version).informCode(inform).successful(success);
                return success ? b : fail(b, errorCode, message);
            });
        });
    }

    /**
     * Deletes the form and the data of an index.
     *
     * @param index index
     * @param user shard
     * @return response
     */
    public DeleteFormResponse deleteIndexForm(String index, String user) {
        return Response.timeOf(() -> {
            // Only a return of 1 counts as success.
            boolean success = IndexFormService.clearIndexFormData(index, user) == 1;
            return DeleteFormResponse.of(b -> {
                b.index(index).successful(success);
                return success ? b : fail(b, IndexErrorCode.INDEX_WRITE_FAIL.getCode(), "delete index form failed");
            });
        });
    }

    /**
     * Deletes all documents of one version of an index; the form stays.
     *
     * @param index index
     * @param version version
     * @param user shard
     * @return response
     */
    public DeleteFormResponse deleteIndexData(String index, String version, String user) {
        return Response.timeOf(() -> {
            // The form is checked first, so a missing index reports INDEX_FORM_NOT_FOUND rather
            // than a write failure.
            if (IndexFormService.getIndexFormMetadata(index, user) == null) {
                return DeleteFormResponse.of(b -> fail(b.index(index), IndexErrorCode.INDEX_FORM_NOT_FOUND));
            }
            // A null version means the default version "".
            boolean success = IndexFormService.clearIndexData(index, version == null ? "" : version, user) == 1;
            return DeleteFormResponse.of(b -> {
                b.index(index).successful(success);
                return success ? b : fail(b, IndexErrorCode.INDEX_WRITE_FAIL.getCode(), "delete index data failed");
            });
        });
    }

    /**
     * The form of an index.
     *
     * @param index index
     * @param user shard
     * @return form, unsuccessful when the index has none
     */
    public GetFormResponse getIndexForm(String index, String user) {
        return Response.timeOf(() -> {
            IndexFormMetadata metadata = IndexFormService.getIndexFormMetadata(index, user);
            if (metadata == null) {
                return GetFormResponse.of(b -> fail(b.index(index), IndexErrorCode.INDEX_FORM_NOT_FOUND));
            }
            return GetFormResponse.of(b -> b.index(index).version(metadata.getVersion())
                    .indexForm(metadata.getIndexFormList()).successful(true));
        });
    }

    /**
     * The forms of all indexes of a shard.
     *
     * @param user shard
     * @return forms
     */
    public GetFormsResponse getAllIndexForm(String user) {
        return Response.timeOf(() -> {
            List<FormResponse> forms = new ArrayList<>();
            for (IndexFormService.IndexFormMetaDataLockWrapper wrapper
                    : IndexFormService.getAllIndexFormMetaData(user).values()) {
                IndexFormMetadata metadata = wrapper.indexFormMetadata;
                if (metadata != null) {
                    // Wrappers without metadata are left out.
                    forms.add(new FormResponse(metadata.getIndexFormList(), metadata.getIndex(), metadata.getVersion(),
                            metadata.getFormType()));
                }
            }
            return GetFormsResponse.of(b -> b.formResponse(forms).successful(true));
        });
    }

    /**
     * Restores an index from its backup when the marker {@code <index>_recover.fail} exists in the shard's files.
     *
     * @param index index
     * @param user shard
     */
    public void checkIndex(String index, String user) {
        IndexFormMetadata metadata = IndexFormService.getIndexFormMetadata(index, user);
        if (metadata != null) {
            IndexFormService.checkIndex(index, user, metadata.getIndexPath());
        }
    }

    // ---------------------------------------------------------------- writes

    /**
     * Inserts documents into the default version; existing primary keys are not overwritten and
     * are reported as failed.
     *
     * @param index index
     * @param user shard
     * @param documents documents
     * @return response
     */
    public CreateResponse create(String index, String user, Iterable<IndexData> documents) {
        return create(index, "", user, documents);
    }

    /**
     * Inserts documents; existing primary keys are not overwritten and are reported as failed.
     *
     * @param index index
     * @param version version
     * @param user shard
     * @param documents documents
     * @return response, successful when no document failed
     */
    public CreateResponse create(String index, String version, String user, Iterable<IndexData> documents) {
        return Response.timeOf(() -> write(CreateResponse.Builder::new, index,
                () -> manager(index, version, user).insert(documents)).build());
    }

    /**
     * Inserts or replaces documents by primary key.
     *
     * @param index index
     * @param version version
     * @param user shard
     * @param documents documents
     * @param partial merge the given fields into the stored document instead of replacing it
     * @return response
     */
    public IndexResponse index(String index, String version, String user, Iterable<IndexData> documents,
                               Boolean partial) {
        return Response.timeOf(() -> write(IndexResponse.Builder::new, index,
                () -> manager(index, version, user).index(documents, Boolean.TRUE.equals(partial))).build());
    }

    /**
     * Updates documents of the default version by primary key.
     *
     * @param index index
     * @param user shard
     * @param documents documents
     * @param partial merge the given fields into the stored document instead of replacing it
     * @return response
     */
    public UpdateResponse update(String index, String user, Iterable<IndexData> documents, Boolean partial) {
        return update(index, "", user, documents, partial);
    }

    /**
     * Updates documents by primary key; unknown keys are reported as failed.
     *
     * @param index index
     * @param version version
     * @param user shard
     * @param documents documents
     * @param partial merge the given fields into the stored document instead of replacing it
     * @return response
     */
    public UpdateResponse update(String index, String version, String user, Iterable<IndexData> documents,
                                 Boolean partial) {
        return Response.timeOf(() -> write(UpdateResponse.Builder::new, index,
                () -> manager(index, version, user).update(documents, Boolean.TRUE.equals(partial))).build());
    }

    /**
     * Deletes the documents of the default version matching any term.
     *
     * @param index index
     * @param user shard
     * @param terms terms
     * @return response
     */
    public DeleteResponse delete(String index, String user, DTerm[] terms) {
        return delete(index, "", user, terms);
    }

    /**
     * Deletes the documents matching any term.
     *
     * @param index index
     * @param version version
     * @param user shard
     * @param terms terms
     * @return response
     */
    public DeleteResponse delete(String index, String version, String user, DTerm... terms) {
        return Response.timeOf(() -> delete(index, () -> manager(index, version, user).deleteByTerm(terms)));
    }

    /**
     * Deletes all documents of one version of an index.
     *
     * @param index index
     * @param version version
     * @param user shard
     * @return response
     */
    public DeleteResponse delete(String index, String version, String user) {
        return Response.timeOf(() -> delete(index, () -> {
            if (IndexFormService.getIndexFormMetadata(index, user) == null) {
                // The throw lets the delete helper map a missing form to INDEX_FORM_NOT_FOUND.
                throw new IndexFormNotFoundException(index, "indexFormList is null or is Empty");
            }
            return IndexFormService.clearIndexData(index, version == null ? "" : version, user) == 1;
        }));
    }

    /**
     * Deletes the documents matching any query.
     *
     * @param index index
     * @param version version
     * @param user shard
     * @param queries queries
     * @return response
     */
    public DeleteResponse deleteByQuery(String index, String version, String user, Query... queries) {
        return Response.timeOf(() -> delete(index, () -> manager(index, version, user).deleteByQuery(queries)));
    }

    private static PublicIndexManager manager(String index, String version, String user) {
        // Each call gets a new manager; a null version maps to "".
        return new PublicIndexManager(index, user, version == null ? "" : version);
    }

    private static <B extends com.hihonor.smartsearch.dev.response.WriteResponseBase.AbstractBuilder<B>> B write(
            Supplier<B> builder, String index, Supplier<PublicIndexManager.IndexResult> operation) {
        // ids lists the successful ids first, then the failed ones. Success means no failed id.
        // With 5 documents of which 2 fail, the message is "2 of 5 documents not written".
        B response = builder.get().index(index);
        try {
            PublicIndexManager.IndexResult result = operation.get();
            List<String> ids = new ArrayList<>(result.successIds);
            ids.addAll(result.failedIds);
            response.result(result.operate).ids(ids).successIds(result.successIds).failedIds(result.failedIds);
            if (result.failedIds.isEmpty()) {
                return response.successful(true);
            }
            return fail(response, IndexErrorCode.INDEX_WRITE_FAIL.getCode(),
                    result.failedIds.size() + " of " + result.total + " documents not written");
        } catch (IndexFormNotFoundException e) {
            return fail(response, IndexErrorCode.INDEX_FORM_NOT_FOUND.getCode(), e.getMessage());
        } catch (RuntimeException e) {
            DSLog.et(TAG, "write %s failed: %s", index, e.getMessage());
            return fail(response, IndexErrorCode.INDEX_WRITE_FAIL.getCode(), e.getMessage());
        }
    }

    private static DeleteResponse delete(String index, Supplier<Boolean> operation) {
        return DeleteResponse.of(b -> {
            // The result is Deleted on failure as well; callers must read successful.
            b.index(index).result(Result.Deleted);
            try {
                if (operation.get()) {
                    return b.successful(true);
                }
                return fail(b, IndexErrorCode.INDEX_WRITE_FAIL.getCode(), "delete failed");
            } catch (IndexFormNotFoundException e) {
                return fail(b, IndexErrorCode.INDEX_FORM_NOT_FOUND.getCode(), e.getMessage());
            } catch (RuntimeException e) {
                DSLog.et(TAG, "delete in %s failed: %s", index, e.getMessage());
                return fail(b, IndexErrorCode.INDEX_PARAMETER_INVALID.getCode(), e.getMessage());
            }
        });
    }

    // ---------------------------------------------------------------- search

    /**
     * Searches the request's indexes.
     *
     * @param request request
     * @param user shard
     * @return response
     */
    public SearchResponse search(SearchRequest request, String user) {
        return search(request, user, null);
    }

    /**
     * Searches the request's indexes; the token may cancel the search.
     *
     * @param request request
     * @param user shard
     * @param cancelToken cancel token, may be null
     * @return response; unsuccessful with a SearchResultErrorCode on failure
     */
    public SearchResponse search(SearchRequest request, String user, CancelToken cancelToken) {
        return Response.timeOf(() -> {
            String[] indices = request.index().toArray(new String[0]);
            // An empty index list fails before any lock is taken.
            if (indices.length == 0) {
                return SearchResponse.of(b -> fail(b, SearchResultErrorCode.INDEX_FORM_NOT_FOUND.getCode(),
                        "no index to search"));
            }
            ReaderContext readerContext = new ReaderContext(user, request.getIndexVersion(), indices);
            // An empty array of locked indexes is reported as a missing form.
            String[] locked = readerContext.acquireReaderLock(null);
            try {
                if (locked.length == 0) {
                    return SearchResponse.of(b -> fail(b, SearchResultErrorCode.INDEX_FORM_NOT_FOUND.getCode(),
                            "index form not found: " + String.join(",", indices)));
                }
                SearchContext context = SmartSearchService.createSearchContext(readerContext, locked, request,
                        cancelToken);
                QueryPhase.execute(context);
                return context.queryResult().successful(true).code(0).build();
            } catch (RuntimeException e) {
                return searchFailure(e);
            } finally {
                // The finally releases the reader and then the locks on every path, including the
                // early return for no locked index.
                readerContext.releaseReaderComplete();
                readerContext.releaseReaderLock(locked);
            }
        });
    }

    private static SearchResponse searchFailure(RuntimeException exception) {
        SearchResultErrorCode code = SearchResultErrorCode.SEARCH_DEFAULT_ERROR;
        // The first recognised exception in the cause chain decides the code. A RuntimeException
        // wrapping a TimeExceededException gives SEARCH_TIME_OUT_ERROR and sets timeOut.
        for (Throwable cause = exception; cause != null; cause = cause.getCause()) {
            if (cause instanceof TimeExceededException) {
                code = SearchResultErrorCode.SEARCH_TIME_OUT_ERROR;
                break;
            } else if (cause instanceof CanceledException) {
                code = SearchResultErrorCode.SEARCH_CANCELED;
                break;
            } else if (cause instanceof IndexFormNotFoundException) {
                code = SearchResultErrorCode.INDEX_READING_FAIL;
                break;
            } else if (cause instanceof QueryPhaseExecutionException) {
                code = SearchResultErrorCode.SEARCH_QUERY_ERROR;
                break;
            }
        }
        DSLog.et(TAG, "search failed: %s", exception.getMessage());
        // code is copied into a final variable so the lambda below can capture it.
        SearchResultErrorCode errorCode = code;
        return SearchResponse.of(b -> fail(b.timeOut(errorCode == SearchResultErrorCode.SEARCH_TIME_OUT_ERROR),
                errorCode.getCode(), exception.getMessage()));
    }

    /**
     * A number that changes whenever the request's indexes change, or -1 when they cannot be read.
     *
     * @param request request
     * @param user shard
     * @return version
     */
    public long getIndexVersion(SearchRequest request, String user) {
        String[] indices = request.index().toArray(new String[0]);
        ReaderContext readerContext = new ReaderContext(user, request.getIndexVersion(), indices);
        try {
            IndexReader reader = readerContext.acquireReader(true);
            // A reader that is not a MultiIndexReader yields -1, the same as a failure.
            return reader instanceof MultiIndexReader ? ((MultiIndexReader) reader).getVersion() : -1L;
        } catch (IOException | RuntimeException e) {
            DSLog.wt(TAG, "index version of %s: %s", request.index(), e.getMessage());
            return -1L;
        } finally {
            readerContext.releaseReaderComplete();
        }
    }

    // ---------------------------------------------------------------- terms

    /**
     * The values of each field over the request's indexes, of documents that are not deleted.
     *
     * @param request request (indexes and version)
     * @param user shard
     * @param fields fields
     * @return values per field; fields without values are left out
     */
    public Map<String, Set<String>> searchTerms(SearchRequest request, String user, List<String> fields) {
        return searchTerms(request.index().toArray(new String[0]), user, fields, request.getIndexVersion());
    }

    /**
     * The values of a field over the request's indexes in the given version.
     *
     * @param request request (indexes)
     * @param user shard
     * @param field field
     * @param version version
     * @return values, empty when none
     */
    public Set<String> searchTerms(SearchRequest request, String user, String field, String version) {
        return searchTerms(request.index().toArray(new String[0]), user, Collections.singletonList(field), version)
                .getOrDefault(field, new LinkedHashSet<>());
    }

    private Map<String, Set<String>> searchTerms(String[] indices, String user, List<String> fields, String version) {
        Map<String, Set<String>> result = new HashMap<>();
        // No indexes or null fields return an empty map without opening readers.
        if (indices.length == 0 || fields == null) {
            return result;
        }
        ReaderContext readerContext = new ReaderContext(user, version, indices);
        try {
            IndexReader reader = readerContext.acquireReader(true);
            // Lucene's liveDocs is null when no document is deleted; hasLiveDoc then accepts any
            // document.
            Bits liveDocs = MultiBits.getLiveDocs(reader);
            for (String field : fields) {
                Terms terms = MultiTerms.getTerms(reader, field);
                if (terms == null) {
                    continue;
                }
                // A LinkedHashSet keeps the order in which the TermsEnum returns terms.
                Set<String> values = new LinkedHashSet<>();
                TermsEnum termsEnum = terms.iterator();
                // The postings enum is passed back in so Lucene can reuse it across terms.
                PostingsEnum postings = null;
                for (BytesRef term = termsEnum.next(); term != null; term = termsEnum.next()) {
                    postings = termsEnum.postings(postings, PostingsEnum.NONE);
                    // A term of deleted documents stays in the index until segments merge, so it
                    // is kept only if some live document holds it.
                    if (hasLiveDoc(postings, liveDocs)) {
                        values.add(term.utf8ToString());
                    }
                }
                if (!values.isEmpty()) {
                    result.put(field, values);
                }
            }
        } catch (IOException | RuntimeException e) {
            // On error the fields read so far are still returned; the failing field and later ones
            // are missing.
            DSLog.wt(TAG, "terms of %s: %s", String.join(",", indices), e.getMessage());
        } finally {
            readerContext.releaseReaderComplete();
        }
        return result;
    }

    private static boolean hasLiveDoc(PostingsEnum postings, Bits liveDocs) throws IOException {
        for (int doc = postings.nextDoc(); doc != DocIdSetIterator.NO_MORE_DOCS; doc = postings.nextDoc()) {
            if (liveDocs == null || liveDocs.get(doc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The terms of a field over the indexes; the readers stay open until this Smartsearch is
     * closed.
     *
     * @param indices indexes
     * @param user shard
     * @param field field
     * @param version version
     * @return terms, null when the field has none or the indexes cannot be read
     */
    public TermsEnum getTerms(String[] indices, String user, String field, String version) {
        // The context is registered before acquiring, so close releases it even when the acquire
        // fails.
        ReaderContext readerContext = new ReaderContext(user, version, indices);
        synchronized (openReaders) {
            openReaders.add(readerContext);
        }
        try {
            Terms terms = MultiTerms.getTerms(readerContext.acquireReader(true), field);
            // The returned TermsEnum reads from that reader, which is why the reader stays open
            // until close.
            return terms == null ? null : terms.iterator();
        } catch (IOException | RuntimeException e) {
            DSLog.wt(TAG, "terms of %s: %s", field, e.getMessage());
            return null;
        }
    }

    // ---------------------------------------------------------------- maintenance

    /**
     * Bytes the files of one version of an index take.
     *
     * @param index index
     * @param version version
     * @param user shard
     * @return bytes, 0 for an unknown index
     */
    public long getIndexFilesStorageUse(String index, String version, String user) {
        IndexFormMetadata metadata = IndexFormService.getIndexFormMetadata(index, user);
        if (metadata == null) {
            return 0L;
        }
        // A null version means the default version "".
        return FileUtil.getFolderSize(metadata.getIndexPath(version == null ? "" : version).toFile());
    }

    /**
     * Copies the data of an old version of an index to a new version. The old data is backed up
     * first; unless kept, the old version is emptied afterwards and the backup removed. A failed
     * clean-up still migrates, and its IndexErrorCode is returned so it can be retried.
     *
     * @param index index
     * @param oldVersion version to copy from
     * @param newVersion version to copy to
     * @param keepOriginal keep the documents of the old version
     * @param user shard
     * @return response
     */
    public MigrateResponse migrateIndex(String index, String oldVersion, String newVersion, boolean keepOriginal,
                                       String user) {
        return Response.timeOf(() -> {
            IndexFormMetadata metadata = IndexFormService.getIndexFormMetadata(index, user);
            if (metadata == null) {
                return MigrateResponse.of(b -> fail(b.index(index), IndexErrorCode.INDEX_FORM_NOT_FOUND));
            }
            Path source = metadata.getIndexPath(oldVersion == null ? "" : oldVersion);
            Path target = metadata.getIndexPath(newVersion == null ? "" : newVersion);
            if (!source.toFile().exists()) {
                return MigrateResponse.of(b -> fail(b.index(index), IndexErrorCode.MIGRATE_INDEX_SOURCE_NOT_EXIST));
            }
            // The source is backed up first, and the target is copied from the backup, not from
            // the live source.
            Path backup = FileUtil.getBackUpPath(source.toString());
            if (!FileUtil.copyFolder(source, backup)) {
                // A partly written backup is removed; the source is untouched.
                FileUtil.deleteFile(backup.toFile());
                return MigrateResponse.of(b -> fail(b.index(index), IndexErrorCode.MIGRATE_INDEX_BACKUP_FAIL));
            }
            if (!FileUtil.copyFolder(backup, target)) {
                // On copy failure, the partial target and the backup are both removed, and the
                // source is left as it was.
                FileUtil.deleteFile(target.toFile());
                FileUtil.deleteFile(backup.toFile());
                return MigrateResponse.of(b -> fail(b.index(index), IndexErrorCode.MIGRATE_INDEX_COPY_FAIL));
            }
            IndexErrorCode cleanup = IndexErrorCode.SUCCESS;
            // When clearing the old version fails, the backup is kept. It is deleted only when the
            // originals are kept or cleared.
            if (!keepOriginal && IndexFormService.clearIndexData(index, oldVersion == null ? "" : oldVersion,
                    user) != 1) {
                cleanup = IndexErrorCode.MIGRATE_INDEX_DELETE_OLD_VERSION_INDEX_FAIL;
            } else if (!FileUtil.deleteFile(backup.toFile())) {
                cleanup = IndexErrorCode.MIGRATE_INDEX_DELETE_ORIGINAL_BACKUP_FILE_FAIL;
            }
            IndexErrorCode code = cleanup;
            DSLog.it(TAG, "migrate %s from '%s' to '%s': %s", index, oldVersion, newVersion, code);
            return MigrateResponse.of(b -> {
                // The migration counts as successful even when the clean-up failed; code and the
                // execution vars carry the clean-up error.
                b.index(index).successful(true).code(code.getCode()).message(code.getMessage());
                return code == IndexErrorCode.SUCCESS ? b
                        : b.executionVars(Config.INNER_CODE, code.getCode())
                                .executionVars(Config.INNER_MESSAGE, code.getMessage());
            });
        });
    }

    /**
     * Merges a cloned index (at clonePath, same form) into the device's index: the merge function
     * decides from both document lists what to insert and update. The cloned documents and those
     * inserted are kept in {@link IndexMergeUtil#getCache()} for later checks.
     *
     * @param index index
     * @param user shard
     * @param clonePath path of the cloned index
     * @param keyField field a document must have to take part
     * @param version version of the device's index, null for the default one
     * @param function merge function
     * @return true when merged
     */
    public boolean mergeIndex(String index, String user, String clonePath, String keyField, String version,
                              MergeFunction<List<IndexData>, List<IndexData>, MergeIndexData> function) {
        IndexFormMetadata metadata = IndexFormService.getIndexFormMetadata(index, user);
        // A missing form, a null clonePath or a clone path that does not exist all return false
        // before anything is opened.
        if (metadata == null || clonePath == null || !Paths.get(clonePath).toFile().exists()) {
            DSLog.wt(TAG, "merge %s: no form or no cloned index", index);
            return false;
        }
        String indexVersion = version == null ? "" : version;
        try (FSDirectory directory = FSDirectory.open(Paths.get(clonePath));
             DirectoryReader from = DirectoryReader.open(directory)) {
            List<IndexData> fromDocs = readAll(from, metadata, keyField);
            List<IndexData> toDocs = new ArrayList<>();
            try (FSDirectory ownDirectory = FSDirectory.open(metadata.getIndexPath(indexVersion))) {
                // The device's index may not exist yet; then the merge function gets an empty list
                // for it.
                if (DirectoryReader.indexExists(ownDirectory)) {
                    try (DirectoryReader to = DirectoryReader.open(ownDirectory)) {
                        toDocs = readAll(to, metadata, keyField);
                    }
                }
            }
            MergeIndexData merge = function.apply(fromDocs, toDocs);
            // Inserts run before updates. A failed insert returns false before any update.
            // Documents already written are not rolled back.
            if (!merge.getInsert().isEmpty()
                    && !manager(index, indexVersion, user).insert(merge.getInsert()).failedIds.isEmpty()) {
                DSLog.et(TAG, "merge %s: documents not inserted", index);
                return false;
            }
            if (!merge.getUpdate().isEmpty()
                    && !manager(index, indexVersion, user).update(merge.getUpdate(), false).failedIds.isEmpty()) {
                DSLog.et(TAG, "merge %s: documents not updated", index);
                return false;
            }
            // The cache is written only after both steps succeeded.
            IndexMergeUtil.getCache().put(index, new IndexMergeUtil.IndexMergeCacheData(merge.getInsert(), fromDocs));
            return true;
        } catch (IOException | RuntimeException e) {
            DSLog.et(TAG, "merge %s failed: %s", index, e.getMessage());
            return false;
        }
    }

    private static List<IndexData> readAll(IndexReader reader, IndexFormMetadata metadata, String keyField)
            throws IOException {
        List<IndexData> documents = new ArrayList<>();
        Bits liveDocs = MultiBits.getLiveDocs(reader);
        // maxDoc counts deleted slots too; those are skipped by liveDocs.
        for (int doc = 0; doc < reader.maxDoc(); doc++) {
            if (liveDocs != null && !liveDocs.get(doc)) {
                continue;
            }
            IndexData data = IndexDataConvert.toIndexData(doc, reader, metadata.getIndexFormMap());
            // Documents without values, or lacking keyField when one is given, are not part of the
            // merge.
            if (data != null && data.getValues() != null && !data.getValues().isEmpty()
                    && (keyField == null || data.getAsString(keyField) != null)) {
                documents.add(data);
            }
        }
        return documents;
    }

    // ---------------------------------------------------------------- helpers

    private static <B extends Response.AbstractBuilder<B>> B fail(B builder, IndexErrorCode code) {
        return fail(builder, code.getCode(), code.getMessage());
    }

    private static <B extends Response.AbstractBuilder<B>> B fail(B builder, int code, String message) {
        // Code and message are set both on the response and in its execution vars under
        // Config.INNER_CODE and INNER_MESSAGE.
        return builder.successful(false).code(code).message(message)
                .executionVars(Config.INNER_CODE, code).executionVars(Config.INNER_MESSAGE, message);
    }

    /**
     * Releases the readers opened for getTerms.
     */
    @Override
    public void close() {
        synchronized (openReaders) {
            for (ReaderContext readerContext : openReaders) {
                readerContext.releaseReaderComplete();
            }
            // Clearing the list makes a second close do nothing.
            openReaders.clear();
        }
    }
}
