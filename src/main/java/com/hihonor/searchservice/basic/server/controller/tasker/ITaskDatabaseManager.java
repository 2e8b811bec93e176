package com.hihonor.searchservice.basic.server.controller.tasker;

import java.util.List;

/**
 * Storage for persisted task rows, by type and optionally by package. updateTask and deleteTask
 * report whether the change took effect.
 */
public interface ITaskDatabaseManager {
    IndexTaskQueue queryTask(final String taskType);

    IndexTaskQueue queryTask(final String taskType, final String pkgName);

    IndexTaskQueue queryAllTask();

    void insertTask(final IndexTaskItem item);

    void insertTasks(final List<IndexTaskItem> items);

    boolean updateTask(final IndexTaskItem item);

    boolean deleteTask(final IndexTaskItem item);

    int allTaskCount();

    int taskCount(String taskType);

    int taskCount(final String taskType, final String packageName);

}
