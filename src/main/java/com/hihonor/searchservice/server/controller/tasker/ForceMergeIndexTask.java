package com.hihonor.searchservice.server.controller.tasker;

import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.mapping.IndexFormService;

import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.PublicIndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TieredMergePolicy;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Merges the segments of every index of the current user under the larger segment cap of a forced
 * merge (forgeMergeMaxSegSizeMB) and a tight tier, so small segments and deletes are folded in.
 * Each index gets a writer with that merge policy; a delete that matches nothing marks a change,
 * so closing the writer flushes, runs the merges and waits for them. It runs only while the policy
 * allows background work, and stop aborts the merge in progress.
 */
public class ForceMergeIndexTask extends IndexTask<String> {
    private static final String TAG = "ForceMergeIndexTask";

    /**
     * Shared and immutable. Its field and empty text are not meant to match any stored document.
     */
    private static final Term NO_DOCUMENT = new Term("_force_merge", "");

    /**
     * volatile because stop runs on a different thread from run.
     */
    private volatile boolean isStopped;

    /**
     * Set only while a writer is open. stop reads it once into a local, so a concurrent reset to
     * null cannot break the null check.
     */
    private volatile PublicIndexWriter mergingWriter;

    public ForceMergeIndexTask() {
    }

    public ForceMergeIndexTask(String pkgName) {
        super(pkgName, "force_merge_index_task", 1);
        this.taskItems = new ArrayList<>();
    }

    @Override
    public IndexTaskStatus run() {
        // Cleared at the start, so a task that was stopped earlier can run again.
        isStopped = false;
        String shard = String.valueOf(UserUtils.getCurrentUserId());
        IndexFormService.loadIndexFormMetadata(shard);
        for (String index : IndexFormService.getIndicesNames(shard)) {
            // Stop is checked only between indices. Inside one index, stop works through
            // abortMerges instead.
            if (isStopped) {
                return IndexTaskStatus.REMAIN;
            }
            IndexFormService.IndexFormMetaDataLockWrapper wrapper =
                    IndexFormService.getIndexFormMetadataWrapper(index, shard);
            // An index without loaded metadata is skipped, not counted as a failure.
            if (wrapper == null || wrapper.indexFormMetadata == null) {
                continue;
            }
            IndexWriterConfig config = new IndexWriterConfig(IndexFormService.getAnalyzer(index, shard));
            // With compound files, each merged segment is kept in a single file.
            config.setUseCompoundFile(true);
            config.setMergeScheduler(new IndexFormService.SuppressMergeExceptionCMS());
            TieredMergePolicy policy = new TieredMergePolicy();
            policy.setMaxMergedSegmentMB(ConfigSetup.getForgeMergeMaxSegSizeMb());
            // Two segments per tier instead of the default ten, so a merge starts with far fewer
            // segments in a size tier.
            policy.setSegmentsPerTier(2.0);
            config.setMergePolicy(policy);
            // Closing this writer flushes and waits for the merges, so the merge work happens at
            // the end of this try block.
            try (PublicIndexWriter writer = new PublicIndexWriter(config, wrapper, "", true, false)) {
                mergingWriter = writer;
                writer.deleteDocuments(NO_DOCUMENT);
            } catch (IOException | RuntimeException e) {
                DSLog.et(TAG, "merge %s error: %s", index, e.getMessage());
            } finally {
                // Cleared so that stop never aborts merges on a writer that is already closed.
                mergingWriter = null;
            }
        }
        return isStopped ? IndexTaskStatus.REMAIN : IndexTaskStatus.SUCCEED;
    }

    @Override
    public boolean canRun() {
        // Uses the same background-work gate as the content parse task.
        return FileContentParseForAndroidTask.canRun;
    }

    @Override
    public void stop() {
        isStopped = true;
        PublicIndexWriter writer = mergingWriter;
        if (writer != null) {
            writer.abortMerges();
        }
    }
}
