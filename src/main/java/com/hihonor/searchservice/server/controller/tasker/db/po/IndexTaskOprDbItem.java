/*
 * Public-field row form of an index task operation, with the same ten fields as the task row and
 * the same one-to-one mapping: serialize fills this object from an IndexTaskItem, and deserialize
 * rebuilds a new IndexTaskItem from it.
 */
package com.hihonor.searchservice.server.controller.tasker.db.po;

import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskItem;

/**
 * index task operate database item
 */
public class IndexTaskOprDbItem {
    /**
     * Boxed types allow null columns, so readers that unbox these values must check for null
     * first.
     */
    public Integer id;

    public Integer op;

    public String pkgName;

    public String type;

    public Integer priority;

    public Integer runTimes;

    public Long startTime;

    public String status;

    public Integer userId;

    public String taskBody;

    /**
     * serialize index task item into database item
     *
     * @param indexTaskItem index task item
     */
    public void serialize(IndexTaskItem indexTaskItem) {
        // Every field is overwritten from the source item, including with null, so nothing from an
        // earlier serialize call survives.
        this.id = indexTaskItem.getId();
        this.op = indexTaskItem.getOp();
        this.pkgName = indexTaskItem.getPkgName();
        this.type = indexTaskItem.getType();
        this.priority = indexTaskItem.getPriority();
        this.runTimes = indexTaskItem.getRunTimes();
        this.startTime = indexTaskItem.getStartTime();
        this.status = indexTaskItem.getStatus();
        this.userId = indexTaskItem.getUserId();
        this.taskBody = indexTaskItem.getTaskBody();
    }

    /**
     * deserialize an item from data base as index task item
     *
     * @return index task item
     */
    public IndexTaskItem deserialize() {
        // Each call returns a newly built item and does not reuse one between calls.
        IndexTaskItem item = new IndexTaskItem();
        item.setId(this.id);
        item.setOp(this.op);
        item.setPkgName(this.pkgName);
        item.setType(this.type);
        item.setPriority(this.priority);
        item.setRunTimes(this.runTimes);
        item.setStartTime(this.startTime);
        item.setStatus(this.status);
        item.setUserId(this.userId);
        item.setTaskBody(this.taskBody);
        return item;
    }
}
