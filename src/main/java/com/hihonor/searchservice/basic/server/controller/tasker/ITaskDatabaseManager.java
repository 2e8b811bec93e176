package com.hihonor.searchservice.basic.server.controller.tasker;

import java.util.List;

/**
 * Storage for persisted task rows, by package and optionally by type. updateTask and deleteTask
 * report whether the change took effect.
 */
public interface ITaskDatabaseManager {
    IndexTaskQueue queryTask(final String pkgName);

    IndexTaskQueue queryTask(final String pkgName, final String taskType);

    IndexTaskQueue queryAllTask();

    void insertTask(final IndexTaskItem item);

    void insertTasks(final List<IndexTaskItem> items);

    boolean updateTask(final IndexTaskItem item);

    boolean deleteTask(final IndexTaskItem item);

    int allTaskCount();

    int taskCount(String packageName);

    int taskCount(final String packageName, final String taskType);

}
