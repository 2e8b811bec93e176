/*
 * Converts rows to tasks and back, and reduces a task list to one task.
 */
package com.hihonor.searchservice.basic.server.controller.tasker;

import java.util.List;

public interface ITaskSerializer {
    IndexTask serialize(IndexTaskItem item);

    IndexTaskItem deserialize(IndexTask task);

    IndexTask merge(List<IndexTask> tasks);
}
