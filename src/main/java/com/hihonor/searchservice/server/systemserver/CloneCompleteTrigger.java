/*
 * After a CLONE_COMPLETE event, clears the saved full-disk scan time and lets
 * FilesIndexCloneCompleteUtil process the file index on a background executor. The clone path is
 * deleted on the calling thread.
 */
package com.hihonor.searchservice.server.systemserver;

import android.content.Context;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.clone.ClonePhone;
import com.hihonor.searchservice.server.systemserver.util.FilesIndexCloneCompleteUtil;
import com.hihonor.searchservice.server.util.SharedPrefsUtils;
import com.hihonor.searchservice.tools.EnvUtil;

/**
 * CloneCompleteTrigger
 */
public class CloneCompleteTrigger implements NotifyEventManager.EventListener {

    private static final String TAG = CloneCompleteTrigger.class.getSimpleName();

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        if (event.getEventType() != NotifyEvent.EventType.CLONE_COMPLETE) {
            return;
        }
        // This work runs on Task.DEFAULT_EXECUTOR, so deleteClonePath below may finish before or
        // after it.
        Task.DEFAULT_EXECUTOR.execute(() -> {
            Context context = EnvUtil.getInstance().getContext();
            // Removing the key makes FullDiskFileIndexTaskTrigger read a last scan time of 0, so
            // the next authorized idle event starts a full-disk scan.
            SharedPrefsUtils.remove(context, FullDiskFileIndexTaskTrigger.SP_FILE_NAME,
                FullDiskFileIndexTaskTrigger.KEY);
            DSLog.it(TAG, "clear last full-disk-scan timestamp.");

            FilesIndexCloneCompleteUtil.processForFilesIndexIfRequired();
        });
        ClonePhone.deleteClonePath();
        DSLog.it(TAG, "delete not exist file index and delete temp file.");
    }
}
