/*
 * Holds the engine's runtime settings in one process-wide instance that static getters read.
 * Callers stage values on a Builder. A load call then swaps or edits that Builder, and reload
 * copies every staged value into the live fields, builds a fresh thread pool, raises Lucene's
 * global boolean clause limit and, when asked once, deletes on-disk index folders. Until some load
 * call runs, object-typed settings are null and numeric ones zero, so load must come before any
 * getter is used.
 */
package com.hihonor.smartsearch;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.logger.TracedScheduledThreadPoolExecutor;
import com.hihonor.smartsearch.dev.util.TimeTracker;
import com.hihonor.smartsearch.index.IndexMergeHandler;
import com.hihonor.smartsearch.lucene.AnalyzerFactory;
import com.hihonor.smartsearch.lucene.DefaultAnalyzerFactory;
import com.hihonor.smartsearch.lucene.DefaultRescoreFactory;
import com.hihonor.smartsearch.lucene.RescoreFactory;
import com.hihonor.smartsearch.mapping.RebuildPolicy;
import com.hihonor.smartsearch.search.query.AdapterFactory;
import com.hihonor.smartsearch.search.query.MultimodalQueryAdapter;
import com.hihonor.smartsearch.utils.FileUtil;
import com.hihonor.smartsearch.utils.NamedThreadFactory;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.lucene.search.IndexSearcher;

public class ConfigSetup {
    private static final String TAG = "SmartSearch Setup";

    /**
     * Sole instance; the private constructor keeps it unique, and every static accessor reads its
     * fields.
     */
    private static final ConfigSetup SINGLE = new ConfigSetup();

    private RebuildPolicy rebuildPolicy;
    private Map<String, Integer> indexInternalVersion;
    private int defaultFrom;
    private int commitBulkSize;
    private int defaultSize;
    private int defaultCacheSize;
    private int defaultPageSize;
    private int maxRescoreSize;
    private Duration defaultSearchTimeOut;
    private AnalyzerFactory analyzerFactory;
    private RescoreFactory rescoreFactory;
    private String basePath;
    private String indexDataPath;
    private String indexFormPath;
    private double ramBufferSizeMb;
    private int maxBufferedDocs;
    private int mergeFactor;
    private Double mergeMaxSegSizeMb;
    private int engineCacheMaxSize;
    private int engineCacheMaxDocs;
    private AdapterFactory adapterFactory;
    private ExecutorService executor;
    private Runnable allIndexCorruptedHandler;
    private Consumer<String> indexCorruptedHandler;
    private IndexMergeHandler indexMergeHandler;
    private double forgeMergeMaxSegSizeMb;

    /**
     * Staged settings that reload copies from. It starts with all Builder defaults and persists
     * between loads, so load() alone re-applies it and the function form of load edits it in
     * place.
     */
    private Builder setup = new Builder();

    private ConfigSetup() {
    }

    /**
     * Replaces the staged Builder outright with the given one, discarding earlier staged values,
     * then reloads.
     */
    public static void load(Builder builder) {
        load(_it -> builder);
    }

    /**
     * Passes the current staged Builder to the function and keeps whatever it returns, so a caller
     * can change a few settings and keep the rest, e.g. b -> b.threadPoolSize(4).
     */
    public static void load(Function<Builder, Builder> builderSupplier) {
        SINGLE.setup = builderSupplier.apply(SINGLE.setup);
        SINGLE.reload();
    }

    /**
     * Re-applies the staged Builder unchanged. This still builds a new executor and, if needInit
     * is still set, clears the index folders.
     */
    public static void load() {
        SINGLE.reload();
    }


    public static RebuildPolicy rebuildPolicy() {
        return SINGLE.rebuildPolicy;
    }

    /**
     * Returns the version registered through Builder.indexInternalVersion for this index, or 4
     * when none was registered. The map is the Builder's own instance, not a copy, so entries
     * added to the staged Builder after load are seen here at once.
     */
    public static int getIndexInternalVersion(String indexName) {
        return SINGLE.indexInternalVersion.getOrDefault(indexName, 4);
    }

    public static int getDefaultFrom() {
        return SINGLE.defaultFrom;
    }

    public static int getCommitBulkSize() {
        return SINGLE.commitBulkSize;
    }

    public static int getDefaultSize() {
        return SINGLE.defaultSize;
    }

    public static Duration getDefaultSearchTimeOut() {
        return SINGLE.defaultSearchTimeOut;
    }

    public static int getEngineCacheMaxSize() {
        return SINGLE.engineCacheMaxSize;
    }

    public static int getEngineCacheMaxDocs() {
        return SINGLE.engineCacheMaxDocs;
    }

    public static int getDefaultPageSize() {
        return SINGLE.defaultPageSize;
    }

    public static int getMaxRescoreSize() {
        return SINGLE.maxRescoreSize;
    }

    public static AnalyzerFactory getAnalyzerFactory() {
        return SINGLE.analyzerFactory;
    }

    public static RescoreFactory getRescoreFactory() {
        return SINGLE.rescoreFactory;
    }

    public static String getBasePath() {
        return SINGLE.basePath;
    }

    /**
     * Builds basePath/indexName/indexDataPath with the platform separator. With basePath "/data",
     * index "7" and the default data path, this is "/data/7/index" on Unix.
     */
    public static String getIndexDataPath(String indexName) {
        return SINGLE.basePath + File.separator + indexName + File.separator + SINGLE.indexDataPath;
    }

    /**
     * Same layout with the form folder, e.g. "/data/7/__index_form" with the default name.
     */
    public static String getIndexFormPath(String indexName) {
        return SINGLE.basePath + File.separator + indexName + File.separator + SINGLE.indexFormPath;
    }

    /**
     * Form path with a further "define" child, e.g. "/data/7/__index_form/define".
     */
    public static String getIndexFormPathEx(String indexName) {
        return SINGLE.basePath + File.separator + indexName + File.separator + SINGLE.indexFormPath + File.separator + "define";
    }

    public static double getRamBufferSizeMb() {
        return SINGLE.ramBufferSizeMb;
    }

    public static int getMaxBufferedDocs() {
        return SINGLE.maxBufferedDocs;
    }

    public static int getMergeFactor() {
        return SINGLE.mergeFactor;
    }

    public static int getDefaultCacheSize() {
        return SINGLE.defaultCacheSize;
    }

    /**
     * Delegates to the configured AdapterFactory. That factory has no default, so adapterFactory
     * must be set on the Builder before load, or this throws NullPointerException.
     */
    public static MultimodalQueryAdapter getMultimodalQueryAdapter(String indexName) {
        return SINGLE.adapterFactory.getAdapter(indexName);
    }

    public static ExecutorService getExecutor() {
        return SINGLE.executor;
    }

    public static Consumer<String> getIndexCorruptedHandler() {
        return SINGLE.indexCorruptedHandler;
    }

    public static Runnable getAllIndexCorruptedHandler() {
        return SINGLE.allIndexCorruptedHandler;
    }

    public static IndexMergeHandler getIndexMergeHandler() {
        return SINGLE.indexMergeHandler;
    }

    public static double getForgeMergeMaxSegSizeMb() {
        return SINGLE.forgeMergeMaxSegSizeMb;
    }

    /**
     * Boxed and null unless mergeMaxSegSizeMB was set, unlike the forge-merge limit, which
     * defaults to 500.
     */
    public static Double getMergeMaxSegSizeMb() {
        return SINGLE.mergeMaxSegSizeMb;
    }

    /**
     * Copies each staged value into SINGLE. The whole body runs inside TimeTracker.ofMillis, and
     * its result is appended to the finish log line.
     */
    private void reload() {
        DSLog.it(TAG, "smartsearch reload finish cost :" + TimeTracker.ofMillis(() -> {
            DSLog.it(TAG, "smart search reload ");
            SINGLE.analyzerFactory = setup.analyzerFactory;
            SINGLE.basePath = setup.basePath;
            SINGLE.indexDataPath = setup.indexDataPath;
            SINGLE.indexFormPath = setup.indexFormPath;
            SINGLE.ramBufferSizeMb = setup.ramBufferSizeMb;
            SINGLE.maxBufferedDocs = setup.maxBufferedDocs;
            SINGLE.mergeFactor = setup.mergeFactor;
            SINGLE.defaultFrom = setup.defaultFrom;
            SINGLE.defaultSize = setup.defaultSize;
            SINGLE.defaultPageSize = setup.defaultPageSize;
            SINGLE.defaultSearchTimeOut = setup.defaultSearchTimeOut;
            SINGLE.engineCacheMaxSize = setup.engineCacheMaxSize;
            SINGLE.engineCacheMaxDocs = setup.engineCacheMaxDocs;
            SINGLE.commitBulkSize = setup.commitBulkSize;
            SINGLE.defaultCacheSize = setup.defaultCacheSize;
            SINGLE.adapterFactory = setup.adapterFactory;
            SINGLE.rescoreFactory = setup.rescoreFactory;
            SINGLE.maxRescoreSize = setup.maxRescoreSize;
            // A new pool is created on every reload and the reference is replaced, so callers
            // holding the previous executor keep using that one.
            SINGLE.executor =
                    new TracedScheduledThreadPoolExecutor(setup.threadPoolSize, new NamedThreadFactory("smartsearch"));
            SINGLE.allIndexCorruptedHandler = setup.allIndexCorruptedHandler;
            SINGLE.indexCorruptedHandler = setup.indexCorruptedHandler;
            // Shares the Builder's map rather than copying it.
            SINGLE.indexInternalVersion = setup.indexInternalVersion;
            SINGLE.rebuildPolicy = setup.rebuildPolicy;
            SINGLE.indexMergeHandler = setup.indexMergeHandler;
            SINGLE.forgeMergeMaxSegSizeMb = setup.forgeMergeMaxSegSizeMb;
            SINGLE.mergeMaxSegSizeMb = setup.mergeMaxSegSizeMb;
            // Lucene's max clause count is static and process-wide, so this limit applies to every
            // IndexSearcher in the JVM, not only this engine's.
            IndexSearcher.setMaxClauseCount(10240);
            // Runs after basePath and the path names are copied above, so deletion targets folders
            // under the newly loaded base path.
            if (setup.needInit) {
                DSLog.it(TAG, "smartsearch start clear path");
                // Deletes the data and form folders for index names "0" through "255", 256 names
                // in all; names outside that range are left alone.
                for (int i = 0; i <= 255; i++) {
                    File dataPath = new File(ConfigSetup.getIndexDataPath(String.valueOf(i)));
                    File formPath = new File(ConfigSetup.getIndexFormPath(String.valueOf(i)));
                    FileUtil.deleteFile(dataPath);
                    FileUtil.deleteFile(formPath);
                }
                DSLog.it(TAG, "smartsearch end clear clear path");
                // Clears the flag on the staged Builder, so a later load() or function load does
                // not wipe the folders again unless needInit(true) is set anew.
                setup.needInit = false;
            }
        }));
    }

    /**
     * Mutable staging object for settings. Defaults come from Config, every setter returns this
     * for chaining, and nothing takes effect until a ConfigSetup load call. Reload can still read
     * the private fields because the enclosing class has access to them.
     */
    public static class Builder {
        public RebuildPolicy rebuildPolicy;
        public int commitBulkSize = Config.COMMIT_BULK_SIZE;
        public int defaultCacheSize = Config.DEFAULT_CACHE_SIZE;
        /**
         * No default; must be set before getMultimodalQueryAdapter is called.
         */
        AdapterFactory adapterFactory;
        /**
         * Left null unless set, unlike forgeMergeMaxSegSizeMb below, which starts at 500.
         */
        Double mergeMaxSegSizeMb;
        double forgeMergeMaxSegSizeMb = Config.FORGE_MERGE_MAX_SEG_SIZE_MB;
        AnalyzerFactory analyzerFactory = new DefaultAnalyzerFactory();
        RescoreFactory rescoreFactory = new DefaultRescoreFactory();
        boolean needInit = false;
        String basePath = "";
        String indexDataPath = Config.INDEX_DATA_PATH;
        String indexFormPath = Config.INDEX_FORM_PATH;
        double ramBufferSizeMb = Config.RAM_BUFFER_SIZE_MB;
        int maxBufferedDocs = Config.DEFAULT_WRITER_BUFF_DOCS;
        int mergeFactor = Config.MERGE_FACTOR;
        int defaultFrom = Config.DEFAULT_FROM;
        private int defaultSize = Config.DEFAULT_SIZE;
        private int defaultPageSize = Config.DEFAULT_PAGE_SIZE;
        /**
         * Two minutes unless overridden.
         */
        private Duration defaultSearchTimeOut = Duration.ofMinutes(2);
        private int engineCacheMaxSize = Config.ENGINE_CACHE_MAX_SIZE;
        private int engineCacheMaxDocs = Config.ENGINE_CACHE_MAX_DOCS;
        private int maxRescoreSize = Config.MAX_RESCORE_SIZE;
        private int threadPoolSize = Config.THREAD_POOL_SIZE;
        private Runnable allIndexCorruptedHandler;
        private Consumer<String> indexCorruptedHandler;
        /**
         * Final map that reload hands to ConfigSetup by reference. Entries accumulate across
         * indexInternalVersion calls, and a repeated index name overwrites the earlier version.
         */
        private final Map<String, Integer> indexInternalVersion = new HashMap<>();
        private IndexMergeHandler indexMergeHandler;

        public Builder indexMergeHandler(IndexMergeHandler indexMergeHandler) {
            this.indexMergeHandler = indexMergeHandler;
            return this;
        }

        public Builder rebuildPolicy(RebuildPolicy rebuildPolicy) {
            this.rebuildPolicy = rebuildPolicy;
            return this;
        }

        public Builder indexInternalVersion(String indexName, int internalVersion) {
            this.indexInternalVersion.put(indexName, internalVersion);
            return this;
        }

        public Builder defaultCacheSize(int defaultCacheSize) {
            this.defaultCacheSize = defaultCacheSize;
            return this;
        }

        /**
         * Takes a boxed Boolean and unboxes it, so passing null throws NullPointerException. True
         * makes the next reload delete the index folders once.
         */
        public Builder needInit(Boolean needInit) {
            this.needInit = needInit;
            return this;
        }

        public Builder indexDataPath(String indexDataPath) {
            this.indexDataPath = indexDataPath;
            return this;
        }

        public Builder indexFormPath(String indexFormPath) {
            this.indexFormPath = indexFormPath;
            return this;
        }

        public Builder analyzerFactory(AnalyzerFactory analyzerFactory) {
            this.analyzerFactory = analyzerFactory;
            return this;
        }

        public Builder rescoreFactory(RescoreFactory rescoreFactory) {
            this.rescoreFactory = rescoreFactory;
            return this;
        }

        public Builder basePath(String basePath) {
            this.basePath = basePath;
            return this;
        }

        public Builder commitBulkSize(int commitBulkSize) {
            this.commitBulkSize = commitBulkSize;
            return this;
        }

        public Builder ramBufferSizeMb(double ramBufferSizeMb) {
            this.ramBufferSizeMb = ramBufferSizeMb;
            return this;
        }

        public Builder maxBufferedDocs(int maxBufferedDocs) {
            this.maxBufferedDocs = maxBufferedDocs;
            return this;
        }

        public Builder defaultFrom(int defaultFrom) {
            this.defaultFrom = defaultFrom;
            return this;
        }

        public Builder defaultSize(int defaultSize) {
            this.defaultSize = defaultSize;
            return this;
        }

        public Builder defaultPageSize(int defaultPageSize) {
            this.defaultPageSize = defaultPageSize;
            return this;
        }

        public Builder maxRescoreSize(int maxRescoreSize) {
            this.maxRescoreSize = maxRescoreSize;
            return this;
        }

        public Builder defaultSearchTimeOut(Duration defaultSearchTimeOut) {
            this.defaultSearchTimeOut = defaultSearchTimeOut;
            return this;
        }

        public Builder engineCacheMaxSize(int engineCacheMaxSize) {
            this.engineCacheMaxSize = engineCacheMaxSize;
            return this;
        }

        public Builder engineCacheMaxDocs(int engineCacheMaxDocs) {
            this.engineCacheMaxDocs = engineCacheMaxDocs;
            return this;
        }

        /**
         * Passed to the TracedScheduledThreadPoolExecutor constructor on each reload; defaults to
         * 10 via Config.
         */
        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder adapterFactory(AdapterFactory adapterFactory) {
            this.adapterFactory = adapterFactory;
            return this;
        }

        public Builder indexCorruptedHandler(Consumer<String> indexCorruptedHandler) {
            this.indexCorruptedHandler = indexCorruptedHandler;
            return this;
        }

        public Builder allIndexCorruptedHandler(Runnable allIndexCorruptedHandler) {
            this.allIndexCorruptedHandler = allIndexCorruptedHandler;
            return this;
        }

        public Builder forgeMergeMaxSegSizeMB(double forgeMergeMaxSegSizeMb) {
            this.forgeMergeMaxSegSizeMb = forgeMergeMaxSegSizeMb;
            return this;
        }

        /**
         * Boxes the value into the Double field, so once set it is never null again for this
         * Builder.
         */
        public Builder mergeMaxSegSizeMB(double mergeMaxSegSizeMb) {
            this.mergeMaxSegSizeMb = mergeMaxSegSizeMb;
            return this;
        }
    }

}
