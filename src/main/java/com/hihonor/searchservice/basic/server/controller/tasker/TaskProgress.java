/*
 * Mutable progress record for one run. StandardTaskScheduler passes the type as name and the
 * package as domain, and its run adds finished task counts through addCompleted.
 */
package com.hihonor.searchservice.basic.server.controller.tasker;

/**
 * 任务进度
 */
public class TaskProgress {

    public static final String RUNNING = "running";

    public static final String WAITING = "waiting";

    private final String name;

    private final String domain;

    private long startTime;

    private final int total;

    private int completed;

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getTotal() {
        return total;
    }

    public int getCompleted() {
        return completed;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    private String status;

    public TaskProgress(String name, String domain, int total, String status) {
        this.name = name;
        this.domain = domain;
        this.total = total;

        // Only a RUNNING record gets a start time; a WAITING one keeps startTime at 0.
        if (RUNNING.equals(status)) {
            this.startTime = System.currentTimeMillis();
        }

        this.status = status;
    }

    public void addCompleted(int completed) {
        // This is cumulative, so each call adds a batch's task count to the running total.
        this.completed += completed;
    }
}
