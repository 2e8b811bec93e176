/*
 * Flat, persistable form of a task: one field per column plus the task's item list as a JSON
 * string in taskBody. IndexTask.deserialize fills every field from a task and IndexTask.serialize
 * reads them back, so adding a column means changing both methods.
 */
package com.hihonor.searchservice.basic.server.controller.tasker;

public class IndexTaskItem {
    private Integer id;
    private String pkgName;
    private Integer userId;
    private String type;
    /**
     * Boxed here unlike IndexTask's int op, so the value can be null, which IndexTask.serialize
     * cannot unbox.
     */
    private Integer op;
    private Integer runTimes;
    private Integer priority;
    private String status;
    /**
     * Copied as-is into IndexTask.startTime, replacing the construction time.
     */
    private Long startTime;
    /**
     * JSON array text produced by IndexTask.deserializeBody and parsed by serializeBody or a
     * subclass override.
     */
    private String taskBody;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOp(Integer op) {
        this.op = op;
    }

    public void setRunTimes(Integer runTimes) {
        this.runTimes = runTimes;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setTaskBody(String taskBody) {
        this.taskBody = taskBody;
    }

    public Integer getId() {
        return this.id;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public Integer getOp() {
        return this.op;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public String getType() {
        return this.type;
    }

    public Integer getRunTimes() {
        return this.runTimes;
    }

    public Integer getPriority() {
        return this.priority;
    }

    public String getStatus() {
        return this.status;
    }

    public Long getStartTime() {
        return this.startTime;
    }

    public String getTaskBody() {
        return this.taskBody;
    }
}
