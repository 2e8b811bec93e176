package com.hihonor.searchservice.server.controller.tasker;

import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adds the folders and files of a mounted U disk to the file domain. The task item is the volume
 * path; UDiskUnmountedTrigger removes the entries again when the disk goes.
 */
public class UDiskFileIndexTask extends IndexTask<String> {
    private volatile boolean isStopped;

    public UDiskFileIndexTask() {
    }

    public UDiskFileIndexTask(String volumePath) {
        super("com.hihonor.searchservice.file", "u_disk_file_type", 1);
        // A null path leaves the task with no items, which run reports as FAILED.
        this.taskItems = volumePath == null ? new ArrayList<>() : Collections.singletonList(volumePath);
    }

    @Override
    public IndexTaskStatus run() {
        if (taskItems == null || taskItems.isEmpty()) {
            return IndexTaskStatus.FAILED;
        }
        isStopped = false;
        // Only this volume is walked, in plain mode. Its folders and files are inserted, no
        // content is parsed, and no scan time is recorded.
        FullDiskFileIndexTask.scan(searchServiceCore, taskItems, false, () -> isStopped);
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
