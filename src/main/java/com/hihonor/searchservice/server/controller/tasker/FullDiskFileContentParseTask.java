package com.hihonor.searchservice.server.controller.tasker;

import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.server.util.StorageVolumeUtils;
import com.hihonor.searchservice.tools.EnvUtil;

import java.util.ArrayList;

/**
 * Walks every storage volume and hands each indexed file whose content can be parsed to the core
 * again with its file, so a content parse task is queued for it. Files already parsed are matched
 * by md5 when the parse runs.
 */
public class FullDiskFileContentParseTask extends IndexTask<String> {
    private volatile boolean isStopped;

    public FullDiskFileContentParseTask() {
    }

    public FullDiskFileContentParseTask(String pkgName) {
        super(pkgName, "full_disk_file_content_parse_type", 1);
        this.taskItems = new ArrayList<>();
    }

    @Override
    public IndexTaskStatus run() {
        isStopped = false;
        // With content set, only parseable files are written, each carrying its file, and folders
        // are not added.
        FullDiskFileIndexTask.scan(searchServiceCore,
                StorageVolumeUtils.getStorageVolumePaths(EnvUtil.getInstance().getContext(), null), true,
                () -> isStopped);
        // A stopped walk reports REMAIN. Files written before the stop keep their queued parse.
        return isStopped ? IndexTaskStatus.REMAIN : IndexTaskStatus.SUCCEED;
    }

    @Override
    public boolean canRun() {
        return true;
    }

    @Override
    public void stop() {
        isStopped = true;
    }
}
