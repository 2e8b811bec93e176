/*
 * Scheduler that runs tasks at once on the caller's thread instead of queueing them, so it holds
 * no fields and no state. Every query answers as if nothing were pending: empty queues, zero
 * counts, and null for the running task, progress and executor. run and stop do nothing, since
 * nothing is ever waiting.
 */
package com.hihonor.searchservice.basic.server.controller.tasker;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class DirectTaskScheduler extends AbstractTaskScheduler {
    @Override
    public IndexTaskQueue getTasks(String type) {
        return new EmptyIndexTaskQueue();
    }

    @Override
    public IndexTaskQueue getTasks(String type, String pkgName) {
        return new EmptyIndexTaskQueue();
    }

    @Override
    public IndexTaskQueue getAllTasks() {
        return new EmptyIndexTaskQueue();
    }

    @Override
    public void addTasks(List<IndexTask<?>> tasks) {
        for (IndexTask<?> task : tasks) {
            task.run();
        }
    }

    @Override
    public int getTaskCount(String type) {
        return 0;
    }

    @Override
    public int getTaskCount(String type, String pkgName) {
        return 0;
    }

    @Override
    public IndexTask<?> getRunningTask(String taskType, String packageName) {
        return null;
    }

    @Override
    public TaskProgress getTaskProgress(String taskType, String packageName) {
        return null;
    }

    @Override
    public ThreadPoolExecutor getTaskExecutor() {
        return null;
    }

    @Override
    public void run(String type, String pkgName) {
    }

    @Override
    public void run(String type, String pkgName, TaskCompletion completion) {
    }

    @Override
    public void stop(String type, String pkgName) {
    }

    @Override
    public void stop() {
    }

    /**
     * Queue with no rows; close has nothing to release, and its iterator reports no next element,
     * so a for-each loop over it ends at once.
     */
    static class EmptyIndexTaskQueue implements IndexTaskQueue {
        @Override
        public void close() {
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public Iterator<IndexTaskItem> iterator() {
            return new Iterator<IndexTaskItem>() {
                @Override
                public boolean hasNext() {
                    return false;
                }

                @Override
                public IndexTaskItem next() {
                    return null;
                }
            };
        }
    }
}
