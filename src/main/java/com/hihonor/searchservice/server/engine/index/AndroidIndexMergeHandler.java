/*
 * Watches Lucene index merges and aborts them when file-content parsing is not allowed to run.
 * onMerging posts a delayed message carrying the writer to a dedicated HandlerThread. When the
 * message fires, the callback checks whether the writer is still merging and then either re-posts
 * itself for another check or calls abortMerges. The check therefore repeats every delayMils
 * milliseconds until the merge ends or the parse flag turns off.
 */
package com.hihonor.searchservice.server.engine.index;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.FileContentParseForAndroidTask;
import com.hihonor.smartsearch.index.IndexMergeHandler;

import org.apache.lucene.index.PublicIndexWriter;

public class AndroidIndexMergeHandler implements IndexMergeHandler {
    private static final String TAG = "IndexMergeHandler";
    private final int delayMils;
    private Handler abortMergeHandler;

    public AndroidIndexMergeHandler(int delayMils) {
        this.delayMils = delayMils;
        HandlerThread handlerThread = new HandlerThread("abortMergeHandler");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper != null) {
            // The handler exists only when the looper is available; otherwise abortMergeHandler
            // stays null and onMerging schedules nothing.
            abortMergeHandler = new Handler(looper, message -> {
                try {
                    if (message.obj instanceof PublicIndexWriter) {
                        PublicIndexWriter writer = (PublicIndexWriter) message.obj;
                        if (writer.onMerging()) {
                            // While parsing may run, the merge is left alone and another delayed
                            // check is queued, so polling continues for as long as the merge
                            // lasts.
                            if (FileContentParseForAndroidTask.canRun) {
                                onMerging(writer);
                            } else {
                                DSLog.wt(TAG, "abort for %s index merging", writer.getIndex());
                                writer.abortMerges();
                            }
                        }
                    }
                } catch (Exception exception) {
                    DSLog.et(TAG, "abort for %s index merging error:%s", message,
                            exception.toString());
                }
                // Returning true marks the message as consumed, including after the exception
                // branch has run.
                return true;
            });
        }
    }

    @Override
    public void onMerging(PublicIndexWriter writer) {
        DSLog.wt(TAG, "check abort: %s after %s ms", writer.getIndex(), delayMils);
        Message message = new Message();
        message.what = writer.hashCode();
        message.obj = writer;
        if (abortMergeHandler != null) {
            // Messages are keyed on the writer's hash code, and pending ones are removed first.
            // This keeps at most one queued check per key, so repeated merge callbacks restart the
            // delay instead of stacking checks.
            abortMergeHandler.removeMessages(message.what);
            abortMergeHandler.sendMessageDelayed(message, delayMils);
        }
    }
}
