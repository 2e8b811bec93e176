package com.hihonor.searchservice.server.internal.contentservice.photo;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.InStatusMultiMediaEntity;
import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * task queue factory
 */
public class TaskFactory {
    private static final String TAG = "TaskFactory";
    public static final String TASK_TYPE_CPU = "CPU";
    public static final String TASK_TYPE_GPU = "GPU";

    // task-type refers to the type of tasks to which the task will be assigned at the label stage,
    // either CPU or GPU
    // map里面一个任务类型类型对应一个任务队列
    private static Map<String, List<CvTask>> taskQueueMap = new HashMap<>();

    /** create different types of tasks. Notice: cpu takes label, gpu takes ocr. */
    public static void createTask(InStatusMultiMediaEntity taskUnit) {
        // A status of 0 means not yet done; any other value creates no task for that kind.
        if (taskUnit.getOcrStatus() == 0) {
            createOcrTask(taskUnit);
        }
        // judge the label status before obtaining
        if (taskUnit.getLabelStatus() == 0) {
            createLabelTask(taskUnit);
        }
    }

    /**
     * create photo label task and add into cpu-tasks
     *
     * @param taskUnit data info record
     */
    public static void createLabelTask(InStatusMultiMediaEntity taskUnit) {
        // getOrDefault hands back a fresh list when none exists; it is stored only while empty,
        // which is always true for a new list, so the added task goes to the stored list.
        List<CvTask> cpuTasks = taskQueueMap.getOrDefault(TASK_TYPE_CPU, new ArrayList<>());
        if (cpuTasks.isEmpty()) {
            taskQueueMap.put(TASK_TYPE_CPU, cpuTasks);
        }
        cpuTasks.add(new LabelTask(taskUnit));
    }

    /**
     * create photo ocr task and add into gpu-task-queue
     *
     * @param taskUnit data info record
     */
    public static void createOcrTask(InStatusMultiMediaEntity taskUnit) {
        List<CvTask> gpuTasks = taskQueueMap.getOrDefault(TASK_TYPE_GPU, new ArrayList<>());
        if (gpuTasks.isEmpty()) {
            taskQueueMap.put(TASK_TYPE_GPU, gpuTasks);
        }
        gpuTasks.add(new OcrTask(taskUnit));
    }

    /**
     * obtain task queue map
     *
     * @return task queue map object
     */
    public static Map<String, List<CvTask>> getTaskQueueMap() {
        return taskQueueMap;
    }

    /**
     * get task queue by type
     *
     * @param taskType task type
     * @return task queue list
     */
    public static List<CvTask> getTaskQueue(String taskType) {
        // An unknown type gives a new empty list that is not stored, so adding to it has no
        // effect.
        return taskQueueMap.getOrDefault(taskType, new ArrayList<>());
    }

    /** clear tasks */
    public static void clearTasks() {
        if (taskQueueMap == null) {
            DSLog.et(TAG, "taskQueueMap is null");
            return;
        }
        // Inner lists are emptied before the map is cleared, so callers still holding a list see
        // no stale tasks.
        taskQueueMap.forEach((s, cvTasks) -> cvTasks.clear());
        taskQueueMap.clear();
    }

    /**
     * judge task queue size
     *
     * @return if task queue is zero, return true
     */
    public static boolean isZeroTask() {
        // Also true when no queue exists at all.
        Collection<List<CvTask>> data = taskQueueMap.values();
        for (List<CvTask> value : data) {
            if (!value.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
