/*
 * A standard scheduler whose only change is wrapping each runnable given to hookRunnable in a
 * KeepAliveRunnable tagged with its task id.
 */
package com.hihonor.searchservice.server.controller.tasker;

import com.hihonor.searchservice.basic.server.controller.tasker.StandardTaskScheduler;
import com.hihonor.searchservice.server.util.KeepAliveRunnable;

public class AndroidTaskScheduler extends StandardTaskScheduler {
    @Override
    public Runnable hookRunnable(String taskId, Runnable runnable) {
        return new KeepAliveRunnable(taskId, runnable);
    }
}
