/*
 * On a TIMER_PHONE_IDLE event, queues a CheckIndexTask for the search service and runs it, at most
 * once per 12 hours as tracked by an in-memory start time.
 */
package com.hihonor.searchservice.server.systemserver;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.tasker.CheckIndexTask;

/**
 * CheckIndexTrigger
 */
public class CheckIndexTrigger implements NotifyEventManager.EventListener {
    private static final String TAG = CheckIndexTrigger.class.getSimpleName();
    private static final long THRESHOLD_TIME_INTERVAL = 1000 * 60 * 60 * 12; // 12小时
    /**
     * The field is static, so every instance shares it; 0 means no check has run since the process
     * started, which lets the first idle event through.
     */
    private static long startTime;

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        DSLog.it(TAG, "CheckIndexTrigger onEvent, startTime = " + startTime);
        if (event.getEventType() != NotifyEvent.EventType.TIMER_PHONE_IDLE) {
            return;
        }
        // A check 43,200,000 ms (12 h) ago or less blocks this event, and one millisecond more
        // lets it run.
        if (startTime != 0 && System.currentTimeMillis() - startTime <= THRESHOLD_TIME_INTERVAL) {
            return;
        }
        trigger(searchServiceCore);
    }

    private void trigger(SearchServiceCore mSearchServiceCore) {

        mSearchServiceCore
                .getTaskScheduler()
                .addTasks(new CheckIndexTask("com.hihonor.searchservice"));

        mSearchServiceCore
                .getTaskScheduler()
                .run("CHECK_INDEX_TASK", "com.hihonor.searchservice");

        startTime = System.currentTimeMillis();
    }
}
