/*
 * Collects file create and delete events in one static OperateBufferQueue and hands batches to
 * NotifyServiceClient as MultiFileOperationEvent objects. sendMessage feeds each path into the
 * queue unless a clone is in progress. The queue's merge callback cancels a pending create when
 * the matching delete arrives. Its send callback wraps a buffer and event type into a single
 * FileOperationEvent. AppStartupMonitor pauses and resumes the same queue through the public
 * field.
 */
package com.hihonor.systemserver.searchservice;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.FileOperationEvent;
import com.hihonor.searchservice.model.MultiFileOperationEvent;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;
import com.hihonor.systemserver.searchservice.receiver.CloneStateReceiver;
import com.hihonor.systemserver.searchservice.util.OperateBufferQueue;

import java.util.Collections;
import java.util.Iterator;

/**
 * File Event Handler
 */
public class FileEventHandler {
    private static final String TAG = "FileEventHandler";

    private static final int PERIOD = 2000;

    private static final int BUFFER_SIZE = 1000;

    /**
     * Public and static so AppStartupMonitor can pause and resume it. It takes PERIOD, true, a
     * send callback, a merge callback and BUFFER_SIZE, in that order.
     */
    public static final OperateBufferQueue<FileOperationEvent.EventType, String>
        FILE_OPERATE_BUFFER_QUEUE =
        new OperateBufferQueue<>(PERIOD, true, (buffer, eventType) -> {
            // Send callback: the whole buffer of paths for one event type becomes one
            // FileOperationEvent inside a one-element event list.
            MultiFileOperationEvent event = new MultiFileOperationEvent();
            event.setEventList(
                Collections.singletonList(new FileOperationEvent(eventType, buffer)));
            NotifyServiceClient.getInstance(
                EnvUtil.getInstance().getContext()).onFileChanged(event);
        }, (buffer, path, eventType) -> {
            // Merge callback: a file delete whose path has a pending create cancels both, so
            // neither is sent. Otherwise the delete is queued.
            if (eventType.equals(FileOperationEvent.EventType.DELETE_FILE)) {
                if (!buffer.remove(new OperateBufferQueue.OperateItem<>(path,
                    FileOperationEvent.EventType.CREATE_FILE))) {
                    buffer.add(new OperateBufferQueue.OperateItem<>(path, eventType));
                }
            } else if (eventType.equals(FileOperationEvent.EventType.DELETE_FOLDER)) {
                // The folder path has its last character dropped before it is matched against a
                // pending CREATE_FOLDER. Example: deleting /a/b/ cancels a pending CREATE_FOLDER
                // /a/b, then removes pending creates starting with /a/b/, such as /a/b/c.txt.
                if (!buffer.remove(new OperateBufferQueue.OperateItem<>(path.substring(0,
                    path.length() - 1), FileOperationEvent.EventType.CREATE_FOLDER))) {
                    buffer.add(new OperateBufferQueue.OperateItem<>(path, eventType));
                } else {
                    // Removal goes through the iterator so the buffer can change while it is
                    // walked. Only creates are dropped, so pending deletes under the folder stay
                    // queued.
                    Iterator<OperateBufferQueue.OperateItem<FileOperationEvent.EventType, String>> iter = buffer.iterator();
                    while (iter.hasNext()) {
                        OperateBufferQueue.OperateItem<FileOperationEvent.EventType, String> item = iter.next();
                        if (item.getItem().startsWith(path) && (item.getOp()
                            == FileOperationEvent.EventType.CREATE_FILE
                            || item.getOp() == FileOperationEvent.EventType.CREATE_FOLDER)) {
                            iter.remove();
                        }
                    }
                }
            } else {
                // Any other event type is queued unchanged.
                buffer.add(new OperateBufferQueue.OperateItem<>(path, eventType));
            }
        }, BUFFER_SIZE);

    private static volatile FileEventHandler instance;

    private FileEventHandler() {
        DSLog.it(TAG, "start run merge task");
    }

    /**
     * Instance get and set
     *
     * @return FileEventHandler instance
     */
    public static FileEventHandler getInstance() {
        if (instance == null) {
            synchronized (FileEventHandler.class) {
                if (instance == null) {
                    instance = new FileEventHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Send Message to Server
     *
     * @param eventType File Event Type
     * @param filePath  File Path
     */
    public synchronized void sendMessage(FileOperationEvent.EventType eventType, String filePath) {
        // Events that arrive during a clone are dropped, not deferred.
        if (CloneStateReceiver.isCloning()) {
            return;
        }
        FILE_OPERATE_BUFFER_QUEUE.operate(Collections.singletonList(filePath), eventType);
    }
}
