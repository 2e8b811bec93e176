/*
 * Gives access to the task serializer, the service configuration and the search core, each looked
 * up through ComponentAware's getComponent by its class.
 */
package com.hihonor.searchservice.basic.server.controller.tasker;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.basic.server.framework.component.ServiceConfiguration;

import java.util.List;

public class TaskScheduler extends ComponentAware {

    /**
     * Each accessor looks the component up again on every call instead of caching it.
     */
    private ITaskSerializer getTaskSerializer() {
        return getComponent(ITaskSerializer.class);
    }

    private ServiceConfiguration getServiceConfiguration() {
        return getComponent(ServiceConfiguration.class);
    }

    private SearchServiceCore getSearchServiceCore() {
        return getComponent(SearchServiceCore.class);
    }

    private void loadTasks() {
    }

    private void saveTasks() {
    }

    public void addTasks(IndexTask task, IndexTask... tasks) {
    }

    public List<IndexTaskItem> getTasks(String intent) {
        return null;
    }

    public void run() {
    }
}
