/*
 * Buffers items tagged with an operation and later hands them to a consumer in batches on a single
 * scheduled thread. operate() appends items, grouping consecutive items that share an op, and then
 * schedules a flush: either a fixed delay per call, or a sliding delay that each call pushes back
 * until the deadline passes or buffSize items are pending. execute() drains the buffer through
 * getFinalOperateQueue, which may pass every item through an OptimizeHandler to reorder or drop
 * entries. It then calls the consumer once per run of consecutive items with the same op.
 */
package com.hihonor.systemserver.searchservice.util;

import android.os.SystemClock;

import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

public class OperateBufferQueue<OP, T> {
    private static final int DEFAULT_BUFF_SIZE = 500;
    /**
     * A single thread, so scheduled flushes never overlap one another; execute() is public,
     * however, and can also be called directly.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Ordered list of batches; a new batch starts whenever the op differs from the last batch's
     * op.
     */
    private final List<Operate<OP, T>> queue;
    private final boolean slide;
    private final BiConsumer<List<T>, OP> operateConsumer;
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final OptimizeHandler<OP, T> optimizeHandler;
    private final int buffSize;
    /**
     * Optimization is on by default, in which case only the entries the handler adds to the set
     * reach the consumer.
     */
    private boolean optimize = true;
    private int delayMills;
    /**
     * Sliding deadline, measured on the elapsedRealtime clock, that each sliding operate() call
     * moves forward.
     */
    private long runMills;
    /**
     * Number of items added since the last drain, compared against buffSize to force an early
     * flush.
     */
    private int counter;
    private boolean pauseExec;

    public void setDelayMills(int delayMills) {
        this.delayMills = delayMills;
    }

    public OperateBufferQueue(int delayMills, boolean slide, BiConsumer<List<T>, OP> operateConsumer,
                       OptimizeHandler<OP, T> optimizeHandler, int buffSize) {
        this.delayMills = delayMills;
        this.slide = slide;
        this.operateConsumer = operateConsumer;
        this.optimizeHandler = optimizeHandler;
        this.queue = Collections.synchronizedList(new ArrayList<>());
        this.buffSize = buffSize;
    }

    public OperateBufferQueue(int delayMills, boolean slide, BiConsumer<List<T>, OP> operateConsumer,
                       OptimizeHandler<OP, T> optimizeHandler) {
        this(delayMills, slide, operateConsumer, optimizeHandler, DEFAULT_BUFF_SIZE);
    }

    public synchronized void enableOptimize() {
        this.optimize = true;
    }

    public synchronized void disableOptimize() {
        this.optimize = false;
    }

    public synchronized boolean isOptimize() {
        return this.optimize;
    }

    /**
     * In fixed mode every call schedules its own execute(), so later runs may find the queue
     * already drained and return immediately.
     */
    public void operate(Collection<T> items, OP operate) {
        for (T item : items) {
            operate(item, operate);
        }
        if (slide) {
            scheduleSlideDelay();
        } else {
            scheduleDelay();
        }
    }

    private void operate(T item, OP operate) {
        synchronized (queue) {
            // Ops are compared by reference, so equal-but-distinct op objects start separate
            // batches; ops A, A, B, A produce three batches: [A x2], [B], [A].
            if (queue.isEmpty() || queue.get(queue.size() - 1).op != operate) {
                queue.add(new Operate<>(operate));
            }
            // Items sit in a HashSet, so a repeated item in the same batch is stored once, but the
            // counter still counts it.
            queue.get(queue.size() - 1).items.add(item);
            counter++;
        }
    }

    private void scheduleDelay() {
        executor.schedule(this::execute, delayMills, TimeUnit.MILLISECONDS);
    }

    private void scheduleSlideDelay() {
        // Every call pushes the deadline forward, while getAndSet lets only the first caller start
        // the worker loop.
        runMills = SystemClock.elapsedRealtime() + delayMills;
        if (running.getAndSet(true)) {
            return;
        }
        executor.execute(() -> {
            try {
                while (true) {
                    long delay = runMills - SystemClock.elapsedRealtime();
                    // The loop sleeps until the deadline and then checks again, because the
                    // deadline may have moved meanwhile. With a 1000 ms delay and calls at t=0 and
                    // t=600, the worker wakes at 1000, sees 600 ms left, and flushes at 1600.
                    if (counter >= buffSize || delay <= 0) {
                        break;
                    }
                    Thread.sleep(delay);
                }
                if (!pauseExec) {
                    execute();
                }
            } catch (InterruptedException ignored) {
            } finally {
                running.set(false);
                // Items that arrived during the flush start a new sliding cycle, unless execution
                // is paused.
                if (!pauseExec && !queue.isEmpty()) {
                    scheduleSlideDelay();
                }
            }
        });
    }

    /**
     * Drains the buffer into one ordered list and emits a fresh copy of each run of consecutive
     * same-op items; A,A,B,A becomes three consumer calls: A with two items, then B, then A.
     */
    public void execute() {
        if (queue.isEmpty()) {
            return;
        }
        int pos = 0;
        OP currentOp = null;
        List<T> items = new ArrayList<>();
        Collection<OperateItem<OP, T>> operateQueue = getFinalOperateQueue();
        DSLog.it("OperateBufferQueue", "op queue size " + operateQueue.size());
        for (OperateItem<OP, T> oi : operateQueue) {
            if (pos++ > 0 && currentOp != oi.op && !items.isEmpty()) {
                operateConsumer.accept(new ArrayList<>(items), currentOp);
                items.clear();
            }
            currentOp = oi.op;
            items.add(oi.item);
        }
        if (!items.isEmpty()) {
            operateConsumer.accept(new ArrayList<>(items), currentOp);
        }
    }

    public int size() {
        return queue.size();
    }

    /**
     * Drains under the queue lock so that operate() cannot add items between the copy and the
     * clear/counter reset.
     */
    private synchronized Collection<OperateItem<OP, T>> getFinalOperateQueue() {
        LinkedHashSet<OperateItem<OP, T>> operateQueue = new LinkedHashSet<>();
        synchronized (queue) {
            for (Operate<OP, T> operate : queue) {
                for (T item : operate.items) {
                    // Without optimization every item is kept in arrival order; the LinkedHashSet
                    // still drops any exact item/op duplicates.
                    if (!optimize) {
                        operateQueue.add(new OperateItem<>(item, operate.op));
                        continue;
                    }
                    if (optimizeHandler != null) {
                        optimizeHandler.optimize(operateQueue, item, operate.op);
                    }
                }
            }
            queue.clear();
            counter = 0;
        }
        return operateQueue;
    }

    public void setPauseExec(boolean pauseExec) {
        this.pauseExec = pauseExec;
    }

    /**
     * One batch: the op shared by a run of consecutive items, plus those items without duplicates.
     */
    public static class Operate<OP, T> {
        final Set<T> items = new HashSet<>();
        OP op;

        public Operate(OP operate) {
            op = operate;
        }
    }

    @FunctionalInterface
    public interface OptimizeHandler<OP, T> {
        void optimize(LinkedHashSet<OperateItem<OP, T>> operateQueue, T item, OP operate);
    }

    public static class OperateItem<OP, T> {
        T item;
        OP op;

        public OperateItem(T item, OP op) {
            this.item = item;
            this.op = op;
        }

        public OP getOp() {
            return op;
        }

        public T getItem() {
            return item;
        }

        @Override
        public int hashCode() {
            return Objects.hash(item, op);
        }

        @Override
        public boolean equals(Object obj) {
            // Equality uses item.equals but op identity, matching the reference comparison in
            // operate().
            return obj instanceof OperateItem && item.equals(((OperateItem<?, ?>) obj).item) && op == ((OperateItem<?, ?>) obj).op;
        }
    }
}
