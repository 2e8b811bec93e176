/*
 * Base class for a unit of indexing work that can be persisted as an IndexTaskItem row and rebuilt
 * from it. serialize copies a row's scalar columns into the task and parses its JSON body into
 * taskItems through serializeBody; deserialize goes the other way, writing taskItems back out as
 * JSON through deserializeBody. Subclasses provide run, canRun and stop, and may override the body
 * methods. HOLD_INDEX_TASK is a shared task that never runs.
 */
package com.hihonor.searchservice.basic.server.controller.tasker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class IndexTask<T> extends ComponentAware {
    /**
     * Its canRun logs a warning and returns false each time, and run returns REMAIN instead of a
     * finished status. Being a static field, it is built when IndexTask is initialised, which
     * includes the getComponent lookup below.
     */
    public static IndexTask<Object> HOLD_INDEX_TASK = new IndexTask<Object>() {
        @Override
        public IndexTaskStatus run() {
            return IndexTaskStatus.REMAIN;
        }

        @Override
        public boolean canRun() {
            DSLog.w("task hold in db, always can not run.\n type:%s pkg:%s op:%s", type, pkgName, op);
            return false;
        }

        @Override
        public void stop() {
        }
    };

    /**
     * Looked up through getComponent during construction, before any constructor body runs, for
     * every instance including those rebuilt from rows.
     */
    protected final SearchServiceCore searchServiceCore = getComponent(SearchServiceCore.class);

    protected Integer id;

    protected String pkgName;

    protected Integer userId;

    protected String type;

    protected int op;

    protected Integer runTimes;

    protected Integer priority;

    protected String status;

    /**
     * Defaults to the construction time in milliseconds; serialize overwrites it with the row's
     * value, which may be null.
     */
    protected Long startTime = System.currentTimeMillis();

    protected List<T> taskItems;

    public void setOp(int op) {
        this.op = op;
    }

    public int getOp() {
        return op;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return this.id;
    }

    public void setPkgName(String pkg) {
        this.pkgName = pkg;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setRunTimes(Integer runTimes) {
        this.runTimes = runTimes;
    }

    public Integer getRunTimes() {
        return this.runTimes;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getPriority() {
        return this.priority;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStartTime(Long time) {
        this.startTime = time;
    }

    public Long getStartTime() {
        return this.startTime;
    }

    public List<T> getTaskItems() {
        return this.taskItems;
    }

    public void setTaskItems(List<T> taskItems) {
        this.taskItems = taskItems;
    }

    public IndexTask() {
    }

    /**
     * constructor of IndexTask
     *
     * @param pkg task package name
     * @param taskType task type
     * @param op operation code
     */
    public IndexTask(String pkg, String taskType, int op) {
        this();
        this.pkgName = pkg;
        this.type = taskType;
        this.op = op;
    }

    /**
     * serialize task item to task
     *
     * @param item task item
     */
    public void serialize(IndexTaskItem item) {
        id = item.getId();
        // getOp returns an Integer that is unboxed into the int field here, so a row with a null
        // op throws NullPointerException.
        op = item.getOp();
        pkgName = item.getPkgName();
        type = item.getType();
        priority = item.getPriority();
        runTimes = item.getRunTimes();
        startTime = item.getStartTime();
        status = item.getStatus();
        userId = item.getUserId();
        taskItems = serializeBody(item.getTaskBody());
    }

    /**
     * deserialize task to task item
     *
     * @return task item
     */
    public IndexTaskItem deserialize() {
        IndexTaskItem item = new IndexTaskItem();
        item.setId(id);
        item.setOp(op);
        item.setPkgName(pkgName);
        item.setType(type);
        item.setPriority(priority);
        item.setRunTimes(runTimes);
        item.setStartTime(startTime);
        item.setStatus(status);
        item.setUserId(userId);
        item.setTaskBody(deserializeBody());
        return item;
    }

    /**
     * Finds the element type from the runtime class's generic superclass, so it only works when
     * the concrete class directly extends IndexTask with a type argument, e.g. IndexTask<Item>
     * gives Item; otherwise the list comes back empty. Each array element is converted separately,
     * and a JsonSyntaxException partway through keeps the elements parsed before it. A null array
     * result also yields an empty list.
     */
    protected List<T> serializeBody(String body) {
        List<T> list = new ArrayList<>();
        Type superclass = this.getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            return list;
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        try {
            Type type = parameterized.getActualTypeArguments()[0];
            JsonArray jsonArray = GsonEx.getGson().fromJson(body, JsonArray.class);
            if (jsonArray != null) {
                for (JsonElement jsonElement : jsonArray) {
                    list.add(GsonEx.getGson().fromJson(jsonElement, type));
                }
            }
        } catch (JsonSyntaxException e) {
            DSLog.et(this.getClass().getSimpleName(), "add JsonSyntaxException in fromJsonArray");
        } catch (IndexOutOfBoundsException e) {
            DSLog.et(this.getClass().getSimpleName(), "type error : no generic type");
        }
        return list;
    }

    protected String deserializeBody() {
        // Gson writes the whole list as one JSON array string, the form serializeBody reads back.
        return GsonEx.getGson().toJson(taskItems);
    }

    @Override
    public int hashCode() {
        // Hashes op, id, pkgName, type, userId and taskItems; a null id, pkgName or userId hashes
        // as 0.
        return Objects.hash(op, id == null ? 0 : id, pkgName == null ? 0 : pkgName, type,
            userId == null ? 0 : userId, taskItems);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IndexTask)) {
            return false;
        }
        IndexTask<?> task = (IndexTask<?>) obj;
        boolean eq = true;
        // A null id, userId or pkgName on the argument is not compared, so it matches any value
        // here; the result can therefore differ depending on which task is the receiver. The
        // argument's type and taskItems must be non-null, or the call throws NullPointerException.
        if (task.id != null) {
            eq = task.id.equals(id);
        }
        if (task.userId != null) {
            eq = eq && task.userId.equals(userId);
        }
        if (task.pkgName != null) {
            eq = eq && task.pkgName.equals(pkgName);
        }
        return eq && task.op == op && task.type.equals(this.type) && task.taskItems.equals(taskItems);
    }

    /**
     * run task
     *
     * @return task status
     */
    public abstract IndexTaskStatus run();

    /**
     * check task can run
     *
     * @return can run or not
     */
    public abstract boolean canRun();

    /**
     * stop task
     */
    public abstract void stop();
}
