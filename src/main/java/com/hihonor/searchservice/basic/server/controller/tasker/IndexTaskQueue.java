/*
 * Iterable, closeable set of stored task rows; close declares no IOException.
 */
package com.hihonor.searchservice.basic.server.controller.tasker;

import java.io.Closeable;

public interface IndexTaskQueue extends Iterable<IndexTaskItem>, Closeable {
    @Override
    void close();

    int size();
}
