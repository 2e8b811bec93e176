/*
 * Picks a task class from a type string for AbstractTaskScheduler.serialize.
 */
package com.hihonor.searchservice.basic.server.controller.tasker;

public interface ITaskFactory {
    IndexTask<?> createTaskByType(String taskType);
}
