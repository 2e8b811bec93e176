/*
 * Counts, per index name, the readers acquired through one shard so they can be handed back to
 * IndexFormService later, either all at once or one reference per index. Every constructor ends in
 * the four-argument one, which seeds a zero counter for each index. Every acquireReader overload
 * ends in the one that asks IndexFormService for a combined reader and raises the counter of each
 * requested index. releaseReaderComplete returns each outstanding count and subtracts it, while
 * releaseReader returns one reference for each index still counted. Separately, acquireReaderLock
 * try-locks the read side of each index's metadata lock and returns the names it got, which
 * releaseReaderLock expects back.
 */
package com.hihonor.smartsearch.search;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.mapping.IndexFormService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.QueryTimeout;
import org.apache.lucene.search.similarities.Similarity;

/**
 * IndexReader创建封装类
 *
 */
@SuppressWarnings("AbbreviationAsWordInName")
public class ReaderContext {

    private static final String TAG = "ReaderContext";

    /**
     * 获取读锁等待时间
     */
    public static int LOCK_MILLS = 500;

    /**
     * Supplies the similarity and is handed out by searcherConfig() as the same instance, so
     * changes callers make to it are seen here.
     */
    private final SearcherConfig searcherConfig;

    /**
     * Never null, because the constructor turns null into an empty string. It is the form version
     * for every acquire that does not pass its own, and for both release paths.
     */
    private final String indexVersion;

    /**
     * Kept and returned as the caller's array, not a copy. It is the default set for acquires and
     * lock attempts.
     */
    private final String[] indices;

    private final String shardId;

    /**
     * Outstanding acquisitions per index name, one zero counter per constructor index. No keys are
     * added later, so acquiring any other name fails. The map is concurrent because acquireReader
     * is not synchronized while the release methods are.
     */
    private final Map<String, AtomicLong> acquireCount;

    /**
     * 依据索引创建读
     *
     * @param shardId   分片ID
     * @param indices   索引名称
     */
    public ReaderContext(String shardId, String... indices) {
        this(SearcherConfig.DEFAULT_SEARCHER_CONFIG, shardId, indices);
    }

    /**
     * 依据索引和索引表单版本号创建读
     *
     * @param shardId        分片ID
     * @param indices        索引名称
     * @param indexFormVersion 索引表单版本号
     */
    public ReaderContext(String shardId, String indexFormVersion, String... indices) {
        this(SearcherConfig.DEFAULT_SEARCHER_CONFIG, shardId, indexFormVersion, indices);
    }

    /**
     * 依据索引, 搜索器配置创建读
     *
     * @param searcherConfig 搜索器配置
     * @param shardId        分片ID
     * @param indices        索引名称
     */
    public ReaderContext(SearcherConfig searcherConfig, String shardId, String... indices) {
        // An absent form version is passed on as the empty string.
        this(searcherConfig, shardId, "", indices);
    }

    /**
     * 依据索引, 搜索器配置和索引表单版本号创建读
     *
     * @param searcherConfig 搜索器配置
     * @param shardId        分片ID
     * @param indexVersion   索引表单版本号
     */
    public ReaderContext(SearcherConfig searcherConfig, String shardId, String indexVersion,
        String... indices) {
        this.searcherConfig = searcherConfig;
        this.indexVersion = indexVersion == null ? "" : indexVersion;
        this.indices = indices;
        this.shardId = shardId;
        this.acquireCount = new ConcurrentHashMap<>();
        // Duplicate names share one counter, since the later put replaces the earlier one.
        for (String s : indices) {
            this.acquireCount.put(s, new AtomicLong(0));
        }
    }

    /**
     * 返回分片ID
     *
     * @return 分片ID
     */
    public String shardId() {
        return shardId;
    }

    /**
     * 返回索引名称
     *
     * @return 索引名称
     */
    public String[] indices() {
        return indices;
    }

    /**
     * 返回相似度
     *
     * @return 相似度
     */
    public Similarity similarity() {
        return searcherConfig.similarity();
    }

    /**
     * 刷新并获取IndexReader
     *
     * @return IndexReader
     */
    public IndexReader acquireReader() throws IOException {
        // Refreshes by default.
        return acquireReader(indices, true);
    }

    /**
     * 刷新并获取IndexReader
     *
     * @return IndexReader
     */
    public IndexReader acquireReader(boolean isRefresh) throws IOException {
        return acquireReader(indices, isRefresh);
    }

    /**
     * 刷新并获取IndexReader
     *
     * @param indices          需要获取的indices
     * @param refreshIfAbsent  是否刷新
     * @return IndexReader     获取的IndexReader
     */
    public IndexReader acquireReader(String[] indices, boolean refreshIfAbsent) throws IOException {
        // Uses this context's form version and no query timeout.
        return acquireReader(indices, this.indexVersion, null, refreshIfAbsent);
    }

    /**
     * 刷新并获取IndexReader
     *
     * @param indices       需要获取的indices
     * @param timeout       超时判断
     * @param refreshIfAbsent 是否刷新
     * @return IndexReader 获取的IndexReader
     */
    public IndexReader acquireReader(String[] indices, QueryTimeout timeout,
        boolean refreshIfAbsent) throws IOException {
        return acquireReader(indices, this.indexVersion, timeout, refreshIfAbsent);
    }

    /**
     * 刷新并获取IndexReader
     *
     * @param indices          needAcquire indices
     * @param indexFormVersion index form version
     * @return DirectoryReader group
     */
    public IndexReader acquireReader(String[] indices, String indexFormVersion,
        QueryTimeout timeout, boolean refreshIfAbsent) throws IOException {
        // The reader is obtained before any counter moves, so if IndexFormService throws, no
        // reference is recorded for this call.
        IndexReader reader =
                IndexFormService.acquireIndexReader(shardId, indexFormVersion, indices, timeout,
                        refreshIfAbsent);
        StringBuilder builder = new StringBuilder();
        for (String indexName : indices) {
            // Each requested name must be one given to the constructor; otherwise get returns null
            // and the increment throws NullPointerException. Example: acquiring [a, b] twice
            // leaves a=2 and b=2, which the release methods later hand back.
            long count = acquireCount.get(indexName).incrementAndGet();
            builder.append(indexName).append(" ref: ").append(count).append(" ");
        }
        DSLog.dt(TAG, "acquire readers shard:%s indices:%s ", shardId, builder);
        return reader;
    }

    /**
     * 获取读锁
     *
     * @param lockMills 获取锁的等待时间
     * @return 获取到锁的index列表
     */
    public String[] acquireReaderLock(Integer lockMills) {
        List<String> lockIndices = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        // A null wait falls back to LOCK_MILLS, 500 ms by default. The wait applies to each index
        // in turn, so three indices can block for up to 1500 ms.
        if (lockMills == null) {
            lockMills = LOCK_MILLS;
        }
        for (String indexName : indices) {
            IndexFormService.IndexFormMetaDataLockWrapper wrapper = IndexFormService.getIndexFormMetadataWrapper(
                    indexName, shardId);
            // Indices without a metadata wrapper are skipped and are not reported as locked.
            if (wrapper != null) {
                try {
                    if (wrapper.rwLock.readLock()
                            .tryLock(lockMills, TimeUnit.MILLISECONDS)) {
                        lockIndices.add(indexName);
                        builder.append(indexName).append(" ");
                    } else {
                        // A read lock not obtained in time is logged, and the index is left out of
                        // the result instead of failing the call.
                        DSLog.wt(TAG, "index: %s is write locked", indexName);
                    }
                } catch (InterruptedException ignored) {

                }
            }
        }
        DSLog.dt(TAG, "read lock index:" + builder);
        // Only the names actually locked are returned. Pass exactly this array to
        // releaseReaderLock so each unlock matches a lock taken here.
        return lockIndices.toArray(new String[0]);
    }

    /**
     * 释放读锁
     *
     * @param lockIndices 获取到锁的lockIndices
     */
    public void releaseReaderLock(String[] lockIndices) {
        StringBuilder builder = new StringBuilder();
        for (String indexName : lockIndices) {
            IndexFormService.IndexFormMetaDataLockWrapper wrapper = IndexFormService.getIndexFormMetadataWrapper(
                    indexName, shardId);
            // Names whose wrapper is no longer found are skipped, so no unlock is attempted for
            // them.
            if (wrapper != null) {
                wrapper.rwLock.readLock().unlock();
                builder.append(indexName).append(" ");
            }
        }
        DSLog.dt(TAG, "read unlock index:" + builder);
    }

    /**
     * 获取搜索器配置
     *
     * @return 搜索器配置
     */
    public SearcherConfig searcherConfig() {
        return searcherConfig;
    }

    /**
     * 释放所有IndexReader
     */
    public synchronized void releaseReaderComplete() {
        StringBuilder builder = new StringBuilder();
        // Hands back each index's whole outstanding count in one call. For example, a=3 and b=0
        // releases three references of a and leaves b alone.
        for (String indexName : acquireCount.keySet()) {
            AtomicLong count = acquireCount.get(indexName);
            if (count == null) {
                continue;
            }
            long curr = count.get();
            if (curr > 0) {
                IndexFormService.releaseIndexReader(shardId, indexName, (int) curr, indexVersion);
                // Subtracting the value read, instead of setting zero, keeps any increment made by
                // a concurrent, unsynchronized acquireReader between get and this line.
                count.addAndGet(-curr);
                builder.append(indexName).append(" ref: ").append(curr).append(" ");
            }
        }
        DSLog.dt(TAG, "release all readers shard:%s indices:%s ", shardId, builder);
    }

    /**
     * release used IndexReader in acquireReader method
     */
    public synchronized void releaseReader() {
        List<String> indexes = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        // Releases one reference per index with a positive count: a=2 and b=0 puts only a in the
        // list and leaves a=1. The log shows each count before its decrement.
        for (String indexName : acquireCount.keySet()) {
            AtomicLong count = acquireCount.get(indexName);
            if (count == null) {
                continue;
            }
            long curr = count.get();
            if (curr > 0) {
                indexes.add(indexName);
                count.decrementAndGet();
                builder.append(indexName).append(" ref: ").append(curr).append(" ");
            }
        }
        DSLog.dt(TAG, "release once index readers shard:%s indices:%s ", shardId, builder);
        // All selected indices go back in a single call with this context's version, and the call
        // is made even when the list is empty.
        IndexFormService.releaseIndexReader(indexVersion, shardId, indexes.toArray(new String[0]));
    }

    /**
     * 包装IndexReader
     *
     */
    static class ReaderWithLock {

        IndexReader reader;

        List<String> lockIndices;

        /**
         * Pairs a reader with the names of the indices whose read locks were taken; both are kept
         * as given.
         */
        public ReaderWithLock(IndexReader reader, List<String> lockIndices) {
            this.reader = reader;
            this.lockIndices = lockIndices;
        }
    }
}
