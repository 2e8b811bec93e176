/*
 * Collects named elapsed-time entries in milliseconds and logs them on one line with their sum.
 * Either recordMillis overload times a callback and appends an entry to a synchronized list. reset
 * clears the entries between runs. printLog logs under the tag when one was given, otherwise
 * through the untagged log call.
 */
package com.hihonor.smartsearch.dev.util;

import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public class TimeRecorder {
    /**
     * Wrapped with Collections.synchronizedList so several threads can call the recordMillis
     * overloads on one recorder.
     */
    private final List<Record> records = Collections.synchronizedList(new ArrayList<>());

    private final String tag;

    public List<Record> getRecords() {
        return records;
    }

    public TimeRecorder(final String tag) {
        this.tag = tag;
    }

    public TimeRecorder() {
        this(null);
    }

    public void reset() {
        records.clear();
    }

    public void recordMillis(final TimeTracker.Tracker tracker, final String name) {
        final long cost = TimeTracker.ofMillis(tracker);
        records.add(new Record(name, cost));
    }

    /**
     * Times supplier.get() with wall-clock millis and records the cost before returning the
     * supplier's result. If the supplier throws, no entry is added.
     */
    public <T> T recordMillis(final Supplier<T> supplier, final String name) {
        final long startTime = System.currentTimeMillis();
        final T result = supplier.get();
        records.add(new Record(name, System.currentTimeMillis() - startTime));
        return result;
    }

    public void printLog() {
        // With entries a=3 and b=5 the logged line is "cost: a:3; b:5; total: 8"; with no entries
        // it is "cost: total: 0".
        StringBuilder builder = new StringBuilder("cost: ");
        long total = 0;
        for (Record record : records) {
            builder.append(record.name).append(":").append(record.cost).append("; ");
            total += record.cost;
        }
        builder.append("total: ").append(total);
        if (TextUtils.isEmpty(tag)) {
            DSLog.i(builder.toString());
        } else {
            DSLog.it(tag, builder.toString());
        }
    }

    public static class Record {
        private final String name;
        private final long cost;

        public Record(final String name, final long cost) {
            this.name = name;
            this.cost = cost;
        }

        public String getName() {
            return name;
        }

        public long getCost() {
            return cost;
        }
    }
}
