/*
 * Stores index tasks through the task database manager and runs them per type-and-package key on
 * one of two scheduled pools; the package in APP gets its own smaller pool. run() submits a job
 * that locks the key, streams the stored items, turns each into a task with serialize, and groups
 * consecutive compatible tasks into merged batches of at most mergeSize. It then runs each batch
 * and deletes the finished items. Concurrent maps keyed by getTaskKey hold the cancel flags, the
 * live progress and the running task, so stop, getTaskProgress and getRunningTask can observe a
 * run from other threads.
 */
package com.hihonor.searchservice.basic.server.controller.tasker;

import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;

/**
 * 任务调度器
 */
public class StandardTaskScheduler extends AbstractTaskScheduler {
    private static final String TAG = "TaskScheduler";

    private static final String APP = "com.hihonor.android.launcher";
    /**
     * Default for mergeSize, the most consecutive compatible tasks folded into one merged task.
     */
    private static final int MERGE_SIZE = 25;

    /**
     * Core thread count of the general pool; the APP pool gets APP_PARALLEL_SIZE threads.
     */
    private static final int TASK_PARALLEL_SIZE = 10;

    private static final int APP_PARALLEL_SIZE = 2;

    /**
     * One lock per key, created on first use and never removed, so runs for the same key execute
     * one after another while different keys run in parallel.
     */
    private final ConcurrentMap<String, ReentrantLock> locker = new ConcurrentHashMap<>();

    private final ConcurrentMap<String, AtomicBoolean> taskCancelTokenMap = new ConcurrentHashMap<>();

    private final ConcurrentMap<String, TaskProgress> runningTaskProgressMap = new ConcurrentHashMap<>();

    private final ConcurrentMap<String, IndexTask<?>> runningTaskMap = new ConcurrentHashMap<>();

    protected int mergeSize = MERGE_SIZE;

    /**
     * Global stop flag set by stop(); every run checks it together with its own per-key flag.
     */
    private final AtomicBoolean cancelToken = new AtomicBoolean(false);

    protected ScheduledThreadPoolExecutor indexTaskThreadPoolExecutor =
            new ScheduledThreadPoolExecutor(TASK_PARALLEL_SIZE, new IndexThreadFactory());

    protected ScheduledThreadPoolExecutor appIndexTaskThreadPoolExecutor =
            new ScheduledThreadPoolExecutor(APP_PARALLEL_SIZE, new IndexThreadFactory());

    @Override
    public IndexTaskQueue getTasks(String type) {
        // An empty type means every stored task, whatever its type.
        if (TextUtils.isEmpty(type)) {
            return getTaskDatabaseManager().queryAllTask();
        }
        return getTaskDatabaseManager().queryTask(type);
    }

    @Override
    public int getTaskCount(String type) {
        return getTaskDatabaseManager().taskCount(type);
    }

    @Override
    public IndexTaskQueue getTasks(String type, String pkgName) {
        // If either argument is empty this falls back to the one-argument form, so an empty type
        // returns all tasks and an empty package returns all tasks of that type.
        if (TextUtils.isEmpty(type)) {
            return getTasks(type);
        }
        if (TextUtils.isEmpty(pkgName)) {
            return getTasks(type);
        }
        return getTaskDatabaseManager().queryTask(type, pkgName);
    }

    @Override
    public int getTaskCount(String type, String pakName) {
        return getTaskDatabaseManager().taskCount(type, pakName);
    }

    @Override
    public IndexTaskQueue getAllTasks() {
        return getTaskDatabaseManager().queryAllTask();
    }

    @Override
    public void addTasks(List<IndexTask<?>> tasks) {
        for (IndexTask<?> t : tasks) {
            // Each task is stored in item form, one insert per task.
            IndexTaskItem item = t.deserialize();
            DSLog.dt(TAG, "add index task: %s ,op: %s, pkg: %s", t.type, t.op, t.pkgName);
            getTaskDatabaseManager().insertTask(item);
        }
    }

    @Override
    public void run(String type, String pkgName, TaskCompletion completion) {
        ScheduledThreadPoolExecutor executor;
        if (APP.equals(pkgName)) {
            executor = appIndexTaskThreadPoolExecutor;
        } else {
            executor = indexTaskThreadPoolExecutor;
        }

        final String key = getTaskKey(type, pkgName);
        // Both flags are cleared at submission, so an earlier stop for this key is undone, and
        // clearing the global flag also lets other queued runs proceed.
        final AtomicBoolean taskCancelToken = taskCancelTokenMap.computeIfAbsent(key, v -> new AtomicBoolean(false));
        taskCancelToken.set(false);
        cancelToken.set(false);
        executor.execute(hookRunnable(key, () -> {
            final ReentrantLock lock = locker.computeIfAbsent(key, k -> new ReentrantLock());
            // The lock is held for the whole run, so a second run for the same key blocks its pool
            // thread until this one ends.
            lock.lock();
            // A cancel seen after taking the lock still calls the completion, with zero counts and
            // zero cost.
            if (taskCancelToken.get() || cancelToken.get()) {
                DSLog.wt(TAG, "task %s is canceled, stop run", key);
                lock.unlock();
                if (completion != null) {
                    completion.onComplete(0, 0, 0);
                }
                return;
            }

            final AtomicInteger sucCount = new AtomicInteger();
            final AtomicInteger faiCount = new AtomicInteger();
            final long startTime = System.currentTimeMillis();

            try (IndexTaskQueue iterable = getTasks(type, pkgName)) {
                // The total is the number of stored items when the run starts.
                runningTaskProgressMap.put(key, new TaskProgress(type, pkgName, iterable.size(), TaskProgress.RUNNING));
                innerExecute(getTaskIterable(iterable, taskCancelToken), mergeSize, (indexTask, tasks) -> {
                    // Skipped tasks are neither counted nor deleted and do not advance progress,
                    // so they stay stored for a later run.
                    if (!indexTask.canRun()) {
                        return;
                    }

                    IndexTaskStatus status = IndexTaskStatus.FAILED;
                    try {
                        runningTaskMap.put(key, indexTask);
                        status = indexTask.run();
                    } catch (Exception e) {
                        DSLog.et(TAG, "task run %s error: %s", key, e.getMessage());
                    } finally {
                        // Only a final SUCCEED or FAILED removes the batch from storage; any other
                        // status leaves it for a later run. Counts use the merged, de-duplicated
                        // item count: tasks holding [a,b] and [b,c] add 3.
                        if (status == IndexTaskStatus.SUCCEED || status == IndexTaskStatus.FAILED) {
                            if (status == IndexTaskStatus.SUCCEED) {
                                sucCount.addAndGet(indexTask.taskItems.size());
                            } else {
                                faiCount.addAndGet(indexTask.taskItems.size());
                            }
                            // Each original task in the batch is deleted, not the merged one.
                            tasks.forEach(v -> getTaskDatabaseManager().deleteTask(v.deserialize()));
                        }
                        TaskProgress progress = runningTaskProgressMap.get(key);
                        if (progress != null) {
                            progress.addCompleted(tasks.size());
                        }
                        runningTaskMap.remove(key);
                    }
                });
            } catch (Exception e) {
                DSLog.et(TAG, "task scheduler %s error: %s", key, e.getMessage());
            } finally {
                // Removing the entry makes getTaskProgress report WAITING again.
                runningTaskProgressMap.remove(key);
                lock.unlock();
                if (completion != null) {
                    long cost = System.currentTimeMillis() - startTime;
                    completion.onComplete(sucCount.get(), faiCount.get(), cost);
                    DSLog.it(TAG, "%s suc %d,fai %d cost:%d", key, sucCount.get(), faiCount.get(), cost);
                }
            }
        }));
    }

    @Override
    public void stop(final String type, final String pkgName) {
        final String key = getTaskKey(type, pkgName);
        // A key that has never been run has no flag, so stopping it does nothing; the flag is only
        // checked between tasks.
        AtomicBoolean taskCancelToken = taskCancelTokenMap.get(key);
        if (taskCancelToken != null) {
            DSLog.it(TAG, "stop: " + key);
            taskCancelToken.set(true);
        }
    }

    private Iterable<IndexTask<?>> getTaskIterable(final Iterable<IndexTaskItem> taskItems, final AtomicBoolean taskCancelToken) {
        return () -> new Iterator<IndexTask<?>>() {

            final Iterator iterator = taskItems.iterator();

            @Override
            public boolean hasNext() {
                // Checked before each task. Iteration stops early, but the batch innerExecute has
                // already gathered still runs in its final flush.
                if (cancelToken.get() || taskCancelToken.get()) {
                    DSLog.it(TAG, "task scheduler is canceled, stop iter");
                    return false;
                }
                return iterator.hasNext();
            }

            @Override
            public IndexTask<?> next() {
                return serialize((IndexTaskItem) iterator.next());
            }
        };
    }

    /**
     * 有序任务合并执行
     *
     * @param indexIteratorIterator indexIteratorIterator
     * @param size size
     * @param consumer consumer
     */
    protected void innerExecute(Iterable<IndexTask<?>> indexIteratorIterator, final int size,
                                final BiConsumer<IndexTask<?>, List<IndexTask<?>>> consumer) {
        List<IndexTask<?>> tasks = new ArrayList<>();
        IndexTask<?> last = null;
        // With size 25, thirty compatible tasks give a batch of 25 and then one of 5. A task that
        // differs from the one before it closes the current batch and starts a new one.
        for (IndexTask<?> task : indexIteratorIterator) {
            if (tasks.size() < size && canMerge(last, task)) {
                tasks.add(task);
            } else {
                merge(tasks).ifPresent(v -> executeMerged(tasks, v, consumer));
                tasks.clear();
                tasks.add(task);
            }
            last = task;
        }
        // Flushes the last batch; an empty list gives an empty Optional, so nothing runs.
        merge(tasks).ifPresent(v -> executeMerged(tasks, v, consumer));
    }

    private void executeMerged(List<IndexTask<?>> tasks, IndexTask<?> mergedTask,
                               BiConsumer<IndexTask<?>, List<IndexTask<?>>> consumer) {
        DSLog.dt(TAG, "merge count: %d, op: %d", tasks.size(), mergedTask.op);
        consumer.accept(mergedTask, tasks);
    }

    private boolean canMerge(IndexTask<?> last, IndexTask<?> task) {
        // With no previous task, any task may start a batch.
        if (last == null && task != null) {
            return true;
        }
        if (last == null || task == null) {
            return false;
        }

        // Tasks merge only when op, package name and type all match the task just before them.
        return last.getOp() == task.getOp()
                && last.getPkgName().equals(task.getPkgName())
                && last.getType().equals(task.getType());
    }

    protected Optional<IndexTask<?>> merge(List<IndexTask<?>> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return Optional.empty();
        }

        // The first task is reused as the merged task and its taskItems are replaced; the other
        // tasks keep theirs.
        IndexTask t = tasks.get(0);

        // The LinkedHashSet drops duplicate items and keeps first-seen order: [a,b],[b,c] becomes
        // [a,b,c].
        HashSet<Object> taskItems = new LinkedHashSet<>();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).taskItems != null) {
                taskItems.addAll(tasks.get(i).taskItems);
            }
        }

        t.taskItems = Arrays.asList(taskItems.toArray());
        return Optional.of(t);
    }

    @Override
    public void stop() {
        DSLog.it(TAG, "stop");
        cancelToken.set(true);
    }

    @Override
    public TaskProgress getTaskProgress(String type, String pkgName) {
        TaskProgress progress = runningTaskProgressMap.get(getTaskKey(type, pkgName));
        // With no run in progress, this returns a WAITING snapshot whose total is the stored task
        // count.
        return progress == null ? new TaskProgress(type, pkgName, getTaskCount(type, pkgName), TaskProgress.WAITING) : progress;
    }

    @Override
    public IndexTask<?> getRunningTask(String type, String pkgName) {
        return runningTaskMap.get(getTaskKey(type, pkgName));
    }

    @Override
    public ThreadPoolExecutor getTaskExecutor() {
        // Only the general pool is returned, not the APP pool.
        return indexTaskThreadPoolExecutor;
    }

    private String getTaskKey(String type, String pkgName) {
        // A null part becomes empty, so null and "" give the same key; type "t" with a null
        // package gives "t_".
        if (type == null) {
            type = "";
        }

        if (pkgName == null) {
            pkgName = "";
        }

        return type + "_" + pkgName;
    }

    /**
     * Returns the runnable unchanged; because this method is public and non-final, a subclass can
     * override it to wrap each submitted job.
     */
    public Runnable hookRunnable(String key, Runnable runnable) {
        return runnable;
    }

    private static class IndexTaskUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            if (e == null || t == null) {
                return;
            }
            DSLog.et(TAG, "%s exp: %s", t.getName(), e.getMessage());
        }
    }

    protected static class IndexThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        IndexThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, otherwise the
            // creating thread's group.
            group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "index-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // Every factory numbers from 1, so both pools name their threads index-1, index-2 and
            // so on; a stack size of 0 leaves the size to the JVM.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            t.setUncaughtExceptionHandler(new IndexTaskUncaughtExceptionHandler());
            // Threads are made non-daemon even when the creating thread is a daemon.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            return t;
        }
    }
}
