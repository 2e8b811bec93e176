/*
 * Receives notifications from the monitor process over binder. System events are checked and then
 * passed, together with the shared core, to NotifyEventManager. Batches of file operations are
 * copied and queued on one worker thread. That worker turns each operation's paths into IndexData
 * and then either deletes or indexes them in the file domain through SearchServiceCore. A folder
 * moved in also starts a scan of that path, and a deleted folder also deletes every document whose
 * path lies below it.
 */
package com.hihonor.searchservice.server.systemserver;

import com.hihonor.searchservice.INotifyService;
import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.FileOperationEvent;
import com.hihonor.searchservice.model.MultiFileOperationEvent;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.tasker.FullDiskFileIndexTask;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.utils.NamedThreadFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The NOTIFY binder: the monitor process reports system events, which go to the trigger listeners
 * of NotifyEventManager, and file changes, which are written to the file domain in the order they
 * arrive.
 */
public class NotifySearchServiceStub extends INotifyService.Stub {
    private static final String TAG = "NotifySearchServiceStub";

    private static final String FILE_DOMAIN = "com.hihonor.searchservice.file";

    private final SearchServiceCore core;

    /**
     * One thread runs the batches one after another in the order they were queued, so a later
     * delete of a path cannot overtake an earlier create of the same path.
     */
    private final ExecutorService fileExecutor = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("file-change"));

    public NotifySearchServiceStub(SearchServiceCore core) {
        this.core = core;
    }

    @Override
    public void onEvent(NotifyEvent notifyEvent) {
        if (notifyEvent == null || notifyEvent.getEventType() == null) {
            DSLog.wt(TAG, "empty notify event");
            return;
        }
        DSLog.it(TAG, "onEvent: %s", notifyEvent.getEventType());
        NotifyEventManager.getInstance().onEvent(core, notifyEvent);
    }

    @Override
    public void onFileChange(MultiFileOperationEvent multiFileOperationEvent) {
        if (multiFileOperationEvent == null || multiFileOperationEvent.getEventList() == null) {
            return;
        }
        // The current user is the fallback. A userId of "10" selects user 10, while an unparsable
        // value is only logged and the current user is kept.
        int userId = UserUtils.getCurrentUserId();
        try {
            if (multiFileOperationEvent.getUserId() != null) {
                userId = Integer.parseInt(multiFileOperationEvent.getUserId());
            }
        } catch (NumberFormatException e) {
            DSLog.wt(TAG, "bad user id: %s", multiFileOperationEvent.getUserId());
        }
        ClientInfo clientInfo = IndexTaskUtils.getClientInfo("com.hihonor.searchservice", userId);
        // The worker reads this snapshot, taken on the binder thread, rather than the event's own
        // list.
        List<FileOperationEvent> events = new ArrayList<>(multiFileOperationEvent.getEventList());
        fileExecutor.execute(() -> events.forEach(event -> handleFileEvent(clientInfo, event)));
    }

    private void handleFileEvent(ClientInfo clientInfo, FileOperationEvent event) {
        if (event == null || event.getEventType() == null || event.getPathList() == null) {
            return;
        }
        List<IndexData> changed = new ArrayList<>();
        for (String path : event.getPathList()) {
            switch (event.getEventType()) {
                case CREATE_FILE:
                case MODIFY_FILE:
                    // File content is parsed only for file types that FileUtils reports as
                    // supported; other files get a document without parsed content.
                    changed.add(FullDiskFileIndexTask.buildIndexData(path, FileUtils.isSupportParseContent(path)));
                    break;
                case CREATE_FOLDER:
                    changed.add(FullDiskFileIndexTask.buildIndexData(path, false));
                    break;
                case MOVETO_FOLDER:
                    changed.add(FullDiskFileIndexTask.buildIndexData(path, false));
                    // Besides the folder's own document, FullDiskFileIndexTask.scan is run on the
                    // path, with a stop check that always answers false.
                    FullDiskFileIndexTask.scan(core, Collections.singletonList(path), false, () -> false);
                    break;
                case DELETE_FILE:
                    changed.add(identifier(path));
                    break;
                case DELETE_FOLDER:
                    // Folder paths arrive with a trailing separator.
                    String folder = path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
                    changed.add(identifier(folder));
                    core.deleteByQuery(clientInfo, FILE_DOMAIN,
                            Query.of(q -> q.wildcard(w -> w.field("path").value(folder + File.separator + "*"))));
                    break;
                default:
                    break;
            }
        }
        // If the event type matched no case, nothing is written and nothing is logged.
        if (changed.isEmpty()) {
            return;
        }
        // All paths of one event share its type, so a single check picks delete or index for the
        // whole list.
        boolean isDelete = event.getEventType() == FileOperationEvent.EventType.DELETE_FILE
                || event.getEventType() == FileOperationEvent.EventType.DELETE_FOLDER;
        boolean isSuccess = isDelete ? core.delete(clientInfo, FILE_DOMAIN, changed).successful()
                : core.index(clientInfo, FILE_DOMAIN, changed, true).successful();
        DSLog.it(TAG, "file %s of %d paths: %s", event.getEventType(), changed.size(), isSuccess);
    }

    /**
     * Builds a document that carries only the identifier field, so the delete can find the stored
     * document by its path.
     */
    private static IndexData identifier(String path) {
        IndexData indexData = new IndexData();
        indexData.put("identifier", path);
        return indexData;
    }
}
