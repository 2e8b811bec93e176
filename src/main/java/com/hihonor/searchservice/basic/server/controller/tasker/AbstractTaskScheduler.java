/*
 * Base for schedulers that queue, run and report on index tasks; concrete subclasses supply
 * storage and execution through the abstract methods. The task factory, task database,
 * configuration and core are fetched through getComponent on every call instead of being held in
 * fields. serialize turns a persisted IndexTaskItem row back into a live task, and the two
 * convenience overloads pass through to the abstract run and addTasks.
 */
package com.hihonor.searchservice.basic.server.controller.tasker;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.basic.server.framework.component.ServiceConfiguration;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class AbstractTaskScheduler extends ComponentAware {
    private static final String TAG = "AbstractTaskScheduler";

    protected ITaskFactory getTaskFactory() {
        return getComponent(ITaskFactory.class);
    }

    protected ITaskDatabaseManager getTaskDatabaseManager() {
        return getComponent(ITaskDatabaseManager.class);
    }

    protected ServiceConfiguration getServiceConfiguration() {
        return getComponent(ServiceConfiguration.class);
    }

    protected SearchServiceCore getSearchServiceCore() {
        return getComponent(SearchServiceCore.class);
    }

    /**
     * The factory picks the concrete IndexTask subclass from the row's type string, and that task
     * then copies the row's columns and parses its JSON body itself, so the type must be known to
     * the factory before the body can be read.
     */
    protected IndexTask<?> serialize(IndexTaskItem item) {
        IndexTask<?> task = getTaskFactory().createTaskByType(item.getType());
        task.serialize(item);
        return task;
    }

    public abstract void addTasks(List<IndexTask<?>> tasks);

    public abstract IndexTaskQueue getTasks(String type);

    public abstract IndexTaskQueue getTasks(String type, String pkgName);

    public abstract IndexTaskQueue getAllTasks();

    public abstract int getTaskCount(String type);

    public abstract int getTaskCount(String type, String pkgName);

    public abstract IndexTask<?> getRunningTask(String type, String pkgName);

    public abstract TaskProgress getTaskProgress(String type, String pkgName);

    public abstract ThreadPoolExecutor getTaskExecutor();

    public abstract void run(String type, String pkgName, TaskCompletion completion);

    public abstract void stop(String type, String pkgName);

    public abstract void stop();

    public void run(String type, String pkgName) {
        run(type, pkgName, null);
    }

    /**
     * Arrays.asList wraps the varargs array as a fixed-size list, so implementations must not add
     * to or remove from it.
     */
    public void addTasks(IndexTask<?>... tasks) {
        addTasks(Arrays.asList(tasks));
    }
}
