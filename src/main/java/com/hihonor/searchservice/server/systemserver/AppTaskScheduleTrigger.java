/*
 * Turns package add, install, change and removal events into SqliteDBIndexTask jobs for the
 * launcher index, queues them on the task scheduler, and then runs db_crawl_task for the launcher.
 * onEvent stores the core and the event in fields and calls trigger only when the user is
 * authorized. trigger reads those fields and picks the task op from the event type, and
 * addDeleteTask may put an extra task ahead of the main one. The crawl is posted to a private
 * handler thread, one second later for add and change events and at once for removals, or it runs
 * directly when that thread has no looper.
 */
package com.hihonor.searchservice.server.systemserver;

import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.tasker.SqliteDBIndexTask;
import com.hihonor.searchservice.server.controller.tasker.index.AppCursorGenerator;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.systemserver.searchservice.util.AppOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * AppTaskScheduleTrigger
 */
public class AppTaskScheduleTrigger implements NotifyEventManager.EventListener {

    private static final String TAG = AppTaskScheduleTrigger.class.getSimpleName();

    private static final String LAUNCHER_PKGNAME = "com.hihonor.android.launcher";

    private static final String CLONE_FIELD = "isCloneApp";

    /**
     * These hold the last event and core handed to onEvent, and trigger works only from these
     * fields. A call to trigger before any onEvent therefore does nothing, and each new event
     * overwrites the previous one.
     */
    private NotifyEvent mevent;
    private SearchServiceCore mSearchServiceCore;
    /**
     * This is the handler on the appTrigger thread; it stays null when the thread gives no looper,
     * and trigger then runs the crawl on the calling thread.
     */
    private Handler appHandler;

    public AppTaskScheduleTrigger() {
        // The thread is started here and its looper taken at once; getLooper waits until the
        // thread has prepared one and returns null only if the thread is no longer alive.
        HandlerThread thread = new HandlerThread("appTrigger");
        thread.start();
        Looper looper = thread.getLooper();
        if (looper != null) {
            appHandler = new Handler(looper, new HandlerCallback());
        }
    }

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        this.mSearchServiceCore = searchServiceCore;
        this.mevent = event;
        // Events for a user who is not authorized are stored but not processed; a later direct
        // call to trigger would still act on them.
        if (SystemUtils.isUserAuthorized(EnvUtil.getInstance().getContext())) {
            trigger();
        }
    }

    /** trigger Generate launcher installation and uninstall event processing tasks */
    public void trigger() {
        if (mevent != null && mSearchServiceCore != null) {
            // The delay stays 0 for removal events, so their crawl is posted without delay; add
            // and change events set it to 1000 ms.
            long delayMills = 0;
            int callingUid = Binder.getCallingUid();
            // The target user is taken from the current binder caller's uid, and every task queued
            // below gets it.
            int userId = UserUtils.getBinderUserId(callingUid);
            Map<String, String> extraData = mevent.getParams();
            List<SqliteDBIndexTask> dbIndexTasks = new ArrayList<>();
            // Without params there is no package name to index, so nothing is queued or run.
            if (extraData == null) {
                return;
            }
            SqliteDBIndexTask dbIndexTask = null;
            // For an added or installed package, a possible op-2 task from addDeleteTask goes into
            // the list first and the op-1 task for the same package is built after it, so addTasks
            // receives them in that order.
            if (mevent.getEventType() == NotifyEvent.EventType.PACKAGE_ADD
                    || mevent.getEventType() == NotifyEvent.EventType.APP_INSTALLED) {
                addDeleteTask(extraData, userId, dbIndexTasks);
                dbIndexTask =
                        new SqliteDBIndexTask(
                                LAUNCHER_PKGNAME,
                                Collections.singletonList(
                                        new SqliteDBIndexTask.Item(
                                                Collections.singletonList(
                                                        extraData.get("pkgName")),
                                                null)),
                                1);
                delayMills = 1000;
            } else {
                if (mevent.getEventType() == NotifyEvent.EventType.PACKAGE_REMOVE) {
                    // When the isCloneApp param equals the CLONE_AND_NOT_CLONE_APP option, the
                    // op-2 task names the package directly, as addDeleteTask does.
                    if (AppOption.CLONE_AND_NOT_CLONE_APP
                            .getOption()
                            .equals(extraData.get(CLONE_FIELD))) {
                        dbIndexTask =
                                new SqliteDBIndexTask(
                                        LAUNCHER_PKGNAME,
                                        Collections.singletonList(
                                                new SqliteDBIndexTask.Item(
                                                        Collections.singletonList(
                                                                extraData.get("pkgName")),
                                                        null)),
                                        2);
                    } else {
                        // Otherwise the op-2 task carries a bool query with two must clauses: the
                        // pkgname field must equal the event's package, and the isCloneApp field
                        // must equal the event's isCloneApp value, so only entries that match both
                        // are targeted.
                        dbIndexTask =
                                new SqliteDBIndexTask(
                                        LAUNCHER_PKGNAME,
                                        Collections.singletonList(
                                                new SqliteDBIndexTask.Item(
                                                        Query.of(
                                                                builder ->
                                                                        builder.bool(
                                                                                builder1 ->
                                                                                        builder1.must(
                                                                                                        builder2 ->
                                                                                                                builder2.terms(
                                                                                                                        builder3 ->
                                                                                                                                builder3.field(
                                                                                                                                                "pkgname")
                                                                                                                                        .terms(
                                                                                                                                                FieldValue
                                                                                                                                                        .of(
                                                                                                                                                                extraData
                                                                                                                                                                        .get(
                                                                                                                                                                                "pkgName")))))
                                                                                                .must(
                                                                                                        builder2 ->
                                                                                                                builder2.terms(
                                                                                                                        builder3 ->
                                                                                                                                builder3.field(
                                                                                                                                                CLONE_FIELD)
                                                                                                                                        .terms(
                                                                                                                                                FieldValue
                                                                                                                                                        .of(
                                                                                                                                                                extraData
                                                                                                                                                                        .get(
                                                                                                                                                                                CLONE_FIELD))))))))),
                                        2);
                    }
                } else if (mevent.getEventType() == NotifyEvent.EventType.PACKAGE_CHANGED) {
                    // A change event for the launcher package itself is dropped before any task is
                    // built.
                    if (LAUNCHER_PKGNAME.equals(extraData.get("pkgName"))) {
                        return;
                    }
                    // 1. 触发删除和插入任务
                    addDeleteTask(extraData, userId, dbIndexTasks);
                    // 应用替换事件处理，先删除后添加
                    dbIndexTask =
                            new SqliteDBIndexTask(
                                    LAUNCHER_PKGNAME,
                                    Collections.singletonList(
                                            new SqliteDBIndexTask.Item(
                                                    Collections.singletonList(
                                                            extraData.get("pkgName")),
                                                    null)),
                                    1);
                    delayMills = 1000;
                } else {
                    // 其他包添加事件不处理
                    DSLog.et(TAG, "event is not install and uninstall");
                }
            }

            // Only the event types handled above build a task; any other type leaves it null, and
            // then nothing is queued or run.
            if (dbIndexTask != null) {
                dbIndexTask.setUserId(userId);
                dbIndexTasks.add(dbIndexTask);
                // The whole list is handed to the scheduler in one addTasks call, with the
                // optional op-2 task first, before the crawl is started.
                mSearchServiceCore
                        .getTaskScheduler()
                        .addTasks(dbIndexTasks.toArray(new SqliteDBIndexTask[0]));
                if (appHandler != null) {
                    Message message = Message.obtain();
                    // what and obj record the op and the package, but HandlerCallback reads
                    // neither; each message just starts one crawl run.
                    message.what = dbIndexTask.getOp();
                    message.obj = extraData.get("pkgName");
                    // Example: an install event posts the crawl 1000 ms later, while a removal
                    // posts it with 0 ms and it runs as soon as the handler thread is free.
                    appHandler.sendMessageDelayed(message, delayMills);
                } else {
                    // Without a handler thread the crawl runs at once on the calling thread, with
                    // no delay even for add events.
                    mSearchServiceCore
                            .getTaskScheduler()
                            .run("db_crawl_task", LAUNCHER_PKGNAME);
                }
            }
        }
    }

    /**
     * Adds an op-2 task for the event's package when AppCursorGenerator.call returns null or a
     * value starting with drawer_favorites; for any other value nothing is added. The task gets
     * the caller's user id and is appended to the caller's list, which the caller then submits.
     */
    private void addDeleteTask(
            Map<String, String> extraData, int userId, List<SqliteDBIndexTask> dbIndexTasks) {
        String drawerLauncher = AppCursorGenerator.call(EnvUtil.getInstance().getContext(), userId);
        if (drawerLauncher == null || drawerLauncher.startsWith("drawer_favorites")) {
            // 先删除
            SqliteDBIndexTask deleteIndexForm =
                    new SqliteDBIndexTask(
                            LAUNCHER_PKGNAME,
                            Collections.singletonList(
                                    new SqliteDBIndexTask.Item(
                                            Collections.singletonList(extraData.get("pkgName")),
                                            null)),
                            2);
            deleteIndexForm.setUserId(userId);
            dbIndexTasks.add(deleteIndexForm);
        }
    }

    /**
     * Runs on the appTrigger thread for each posted message and starts db_crawl_task for the
     * launcher. It relies on mSearchServiceCore being set before any message is sent, which the
     * null check in trigger ensures.
     */
    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            mSearchServiceCore
                    .getTaskScheduler()
                    .run("db_crawl_task", LAUNCHER_PKGNAME);
            // Returning true marks the message as handled, so the Handler's own handleMessage is
            // not called.
            return true;
        }
    }
}
