package org.apache.lucene.index;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.index.IndexMergeHandler;
import com.hihonor.smartsearch.mapping.IndexFormService;
import com.hihonor.smartsearch.utils.IndexDataConvert;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.Lock;
import org.apache.lucene.store.LockFactory;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.store.NativeFSLockFactory;

/**
 * The writer of one index (version): turns IndexData into Lucene documents by the index's forms
 * and writes them. Writers of one index directory run one at a time in this process; a second
 * writer waits up to 60 s for the first to close. Closing commits, unless made with flush false.
 * Merges it runs are reported to the configured IndexMergeHandler, which may abort them.
 */
public class PublicIndexWriter implements Closeable {
    private static final String TAG = "PublicIndexWriter";

    /**
     * How long a second writer of the same lock file waits for the first to close before
     * LockObtainFailedException.
     */
    private static final long LOCK_WAIT_SECONDS = 60;

    /**
     * Keyed by the normalized absolute lock path. Entries are never removed, so there is one
     * semaphore per lock file opened in this process.
     */
    private static final Map<String, Semaphore> WRITE_PERMITS = new ConcurrentHashMap<>();

    private final IndexFormService.IndexFormMetaDataLockWrapper metadataWrapper;

    private final String suffix;

    private final boolean logEnabled;

    private final Directory directory;

    private final Set<MergePolicy.OneMerge> runningMerges = ConcurrentHashMap.newKeySet();

    private final IndexWriter writer;

    public PublicIndexWriter(IndexWriterConfig config, IndexFormService.IndexFormMetaDataLockWrapper metadataWrapper,
                             String suffix, boolean flush, boolean logEnabled) throws IOException {
        this.metadataWrapper = metadataWrapper;
        this.suffix = suffix;
        this.logEnabled = logEnabled;
        Path path = metadataWrapper.indexFormMetadata.getIndexPath(suffix);
        // Every writer of this directory must go through OneWriterLockFactory, or the in-process
        // queueing does not apply.
        this.directory = FSDirectory.open(path, new OneWriterLockFactory());
        // With flush false, close does not commit, and changes not committed otherwise are not
        // kept.
        config.setCommitOnClose(flush);
        try {
            this.writer = new IndexWriter(directory, config) {
                @Override
                protected void merge(MergePolicy.OneMerge merge) throws IOException {
                    // Registered before the handler runs, so an abortMerges called from onMerging
                    // already sees this merge.
                    runningMerges.add(merge);
                    try {
                        IndexMergeHandler handler = ConfigSetup.getIndexMergeHandler();
                        if (handler != null) {
                            handler.onMerging(PublicIndexWriter.this);
                        }
                        super.merge(merge);
                    } finally {
                        // Removed in finally, so onMerging turns false even when the merge fails
                        // or is aborted.
                        runningMerges.remove(merge);
                    }
                }
            };
        } catch (IOException | RuntimeException e) {
            // The directory is not yet owned by a writer, so it is closed here, or it would stay
            // open when the IndexWriter cannot be made (for example when the lock times out).
            directory.close();
            throw e;
        }
    }

    /**
     * The index name.
     *
     * @return index
     */
    public String getIndex() {
        return metadataWrapper.indexFormMetadata.getIndex();
    }

    /**
     * A near-real-time reader of everything written so far; the caller closes it.
     *
     * @return reader
     * @throws IOException io exception
     */
    public DirectoryReader getReader() throws IOException {
        // Each call opens a new reader.
        return DirectoryReader.open(writer);
    }

    private List<Document> toDocuments(IndexData data) {
        return IndexDataConvert.toDocuments(data, metadataWrapper.indexFormMetadata.getIndexFormList(), getIndex());
    }

    /**
     * Adds the document (with its nested children, as one block).
     *
     * @param data document
     * @return true when written
     */
    public boolean addDocument(IndexData data) {
        try {
            List<Document> documents = toDocuments(data);
            // A conversion that yields no documents writes nothing and reports false.
            if (documents.isEmpty()) {
                return false;
            }
            // Written as one block, so the nested children stay next to their parent in doc id
            // order.
            writer.addDocuments(documents);
            return true;
        } catch (IOException | RuntimeException e) {
            // Failures reach the caller only as false; the message is logged only with logEnabled.
            log("add document failed: %s", e.getMessage());
            return false;
        }
    }

    /**
     * Replaces the documents matching the term with this one.
     *
     * @param term term, usually the primary key
     * @param data document
     * @return true when written
     */
    public boolean updateDocument(Term term, IndexData data) {
        try {
            List<Document> documents = toDocuments(data);
            if (documents.isEmpty()) {
                return false;
            }
            // Deletes the matches of the term and adds the block as one operation.
            writer.updateDocuments(term, documents);
            return true;
        } catch (IOException | RuntimeException e) {
            log("update document failed: %s", e.getMessage());
            return false;
        }
    }

    /**
     * Deletes the documents matching any of the terms.
     *
     * @param terms terms
     * @return true when the delete was recorded
     */
    public boolean deleteDocuments(Term... terms) {
        try {
            writer.deleteDocuments(terms);
            return true;
        } catch (IOException | RuntimeException e) {
            log("delete by terms failed: %s", e.getMessage());
            return false;
        }
    }

    /**
     * Deletes the documents matching any of the queries.
     *
     * @param queries queries
     * @return true when the delete was recorded
     */
    public boolean deleteDocuments(Query... queries) {
        try {
            writer.deleteDocuments(queries);
            return true;
        } catch (IOException | RuntimeException e) {
            log("delete by queries failed: %s", e.getMessage());
            return false;
        }
    }

    /**
     * Deletes every document of the index.
     *
     * @return true when done
     */
    public boolean deleteAll() {
        try {
            writer.deleteAll();
            return true;
        } catch (IOException | RuntimeException e) {
            log("delete all failed: %s", e.getMessage());
            return false;
        }
    }

    /**
     * Whether merges are running or waiting.
     *
     * @return true while merging
     */
    public boolean onMerging() {
        // hasPendingMerges also counts merges chosen but not yet entered into merge.
        return !runningMerges.isEmpty() || writer.hasPendingMerges();
    }

    /**
     * Aborts the merges running now.
     */
    public void abortMerges() {
        // setAborted only marks the merge; the merge stops at its own next abort check.
        for (MergePolicy.OneMerge merge : runningMerges) {
            merge.setAborted();
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // The writer closes first, which commits (when asked) and releases the lock. The
            // directory closes even when that fails.
            writer.close();
        } finally {
            directory.close();
        }
    }

    private void log(String format, Object... args) {
        if (logEnabled) {
            // For index "news", suffix "v2" logs "news/v2: ..."; a null or empty suffix logs
            // "news: ...".
            DSLog.et(TAG, getIndex() + (suffix == null || suffix.isEmpty() ? "" : "/" + suffix) + ": "
                    + String.format(format, args));
        }
    }

    /**
     * The file lock of Lucene, taken only after the in-process permit of the same lock file, so
     * writers of this process queue instead of failing.
     */
    private static final class OneWriterLockFactory extends LockFactory {
        @Override
        public Lock obtainLock(Directory dir, String lockName) throws IOException {
            // Normalized, so two spellings of one directory, such as "/a/./b" and "/a/b", share
            // one permit.
            String key = ((FSDirectory) dir).getDirectory().toAbsolutePath().normalize() + "/" + lockName;
            Semaphore permit = WRITE_PERMITS.computeIfAbsent(key, k -> new Semaphore(1));
            try {
                // Failing with Lucene's own lock exception makes the IndexWriter constructor fail
                // as for a held file lock.
                if (!permit.tryAcquire(LOCK_WAIT_SECONDS, TimeUnit.SECONDS)) {
                    throw new LockObtainFailedException("index is being written: " + key);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which catching InterruptedException clears.
                Thread.currentThread().interrupt();
                throw new LockObtainFailedException("interrupted waiting for " + key, e);
            }
            Lock fileLock;
            try {
                fileLock = NativeFSLockFactory.INSTANCE.obtainLock(dir, lockName);
            } catch (IOException | RuntimeException e) {
                // Gives the permit back when the file lock fails, for example when another process
                // holds it. Otherwise every later writer would wait the full 60 s and fail.
                permit.release();
                throw e;
            }
            return new Lock() {
                private boolean closed;

                @Override
                public synchronized void close() throws IOException {
                    // Closing is idempotent, so the permit is released once only; a second release
                    // would let two writers in.
                    if (closed) {
                        return;
                    }
                    closed = true;
                    try {
                        fileLock.close();
                    } finally {
                        // Released in finally, so the permit is freed even when closing the file
                        // lock throws.
                        permit.release();
                    }
                }

                @Override
                public void ensureValid() throws IOException {
                    fileLock.ensureValid();
                }
            };
        }
    }
}
