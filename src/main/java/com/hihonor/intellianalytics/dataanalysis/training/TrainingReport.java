/*
 * Singleton facade for recording and reporting training events. init runs once with a valid
 * configuration: it builds a TrainingReportManager and queues the initial report check. Every
 * later call first checks isInit and only logs if it is false, so calls made before init are
 * dropped, not deferred. Except for updateCollectionId, each call wraps its manager call in a
 * Runnable for the single SpecificEventHandlerUtil thread. Those calls therefore run off the
 * caller's thread, one at a time, in the order they were submitted.
 */
package com.hihonor.intellianalytics.dataanalysis.training;

import com.hihonor.intellianalytics.dataanalysis.handler.SpecificEventHandlerUtil;
import com.hihonor.intellianalytics.dataanalysis.training.metadata.ReportingBasicInfo;
import com.hihonor.intellianalytics.dataanalysis.training.metadata.TrainingBasicAttributes;
import com.hihonor.intellianalytics.dataanalysis.training.metadata.TrainingDeleteRequest;
import com.hihonor.intellianalytics.dataanalysis.training.metadata.TrainingReportConf;
import com.hihonor.intellianalytics.dataanalysis.training.report.TrainingReportManager;
import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.LinkedHashMap;

public class TrainingReport {
    private static final String TAG = "TrainingReport";
    /**
     * Volatile so the unlocked check sees the value written by init. It is set only after
     * reportManager is assigned, so a reader that sees true also sees the manager.
     */
    private volatile boolean isInit;
    private final Object initLock = new Object();
    /**
     * Assigned once, under initLock, before isInit becomes true.
     */
    private TrainingReportManager reportManager;

    private TrainingReport() {
    }

    /**
     * 获取实例
     *
     * @return TrainingReport
     */
    @Deprecated
    public static TrainingReport getInstance() {
        return TrainingReportHolder.instance;
    }

    /**
     * 初始化
     *
     * @param reportConf 上报配置
     */
    @Deprecated
    public void init(TrainingReportConf reportConf) {
        // A rejected configuration does not mark the facade initialized, so a later call with a
        // valid configuration can still initialize it.
        if (reportConf == null || reportConf.getContext() == null) {
            RunLog.e(TAG, "report conf and context should not be null");
            return;
        }
        // Unlocked fast path. The same check is repeated under the lock so that two racing callers
        // cannot both build a manager.
        if (isInit) {
            return;
        }
        synchronized (initLock) {
            if (isInit) {
                return;
            }
            initMain(reportConf);
            // Set only after initMain returns. If initMain throws, the flag stays false.
            isInit = true;
        }
    }

    private void initMain(TrainingReportConf reportConf) {
        reportManager = new TrainingReportManager(new ReportingBasicInfo(reportConf));
        // Queued on the handler thread, so it runs before any task submitted after init returns.
        Runnable run = () -> reportManager.reportIfRequiredWhenInitializing();
        SpecificEventHandlerUtil.getInstance().sendMsg(run);
    }

    /**
     * 更新成员编码
     *
     * @param collectionId 成员编码
     */
    @Deprecated
    public void updateCollectionId(String collectionId) {
        if (!isInit) {
            RunLog.e(TAG, "not initialized when call updateCollectionId");
            return;
        }
        // Runs at once on the caller's thread rather than being queued, so it can take effect
        // before tasks that were submitted earlier.
        reportManager.updateCollectionId(collectionId);
    }

    /**
     * 记录事件来获取事件字段
     *
     * @param attributes     common fields
     * @param personalFields personalFields
     */
    @Deprecated
    public void appendEvent(TrainingBasicAttributes attributes, LinkedHashMap<String, String> personalFields) {
        if (!isInit) {
            RunLog.e(TAG, "not initialized when call appendEvent");
            return;
        }
        // attributes is dereferenced here on the caller's thread and must not be null. The map is
        // captured by reference, not copied, so caller changes made before the task runs are
        // visible to it.
        RunLog.i(TAG, "appendEvent of moduleName: " + attributes.getModuleName());
        Runnable run = () -> {
            RunLog.d(TAG, "appendEvent begin");
            reportManager.appendEvent(attributes, personalFields);
        };
        SpecificEventHandlerUtil.getInstance().sendMsg(run);
    }

    /**
     * 记录日志事件的原始数据
     *
     * @param attributes 日志的公共字段
     * @param rawData    原始数据
     */
    @Deprecated
    public void appendRawData(TrainingBasicAttributes attributes, LinkedHashMap<String, String> rawData) {
        if (!isInit) {
            RunLog.e(TAG, "not initialized when call appendRawData");
            return;
        }
        // attributes must not be null here either, and rawData is captured by reference.
        RunLog.i(TAG, "appendRawData of moduleName: " + attributes.getModuleName());
        Runnable run = () -> {
            RunLog.d(TAG, "appendRawData begin");
            reportManager.appendRawData(attributes, rawData);
        };
        SpecificEventHandlerUtil.getInstance().sendMsg(run);
    }

    /**
     * 报告日志事件
     */
    @Deprecated
    public void report() {
        if (!isInit) {
            RunLog.e(TAG, "not initialized when call report");
            return;
        }
        RunLog.i(TAG, "call report method");
        // The report runs after every append task queued before it.
        Runnable run = () -> {
            RunLog.d(TAG, "begin to report now");
            reportManager.report();
        };
        SpecificEventHandlerUtil.getInstance().sendMsg(run);
    }

    /**
     * 上报原始数据日志事件
     */
    @Deprecated
    public void reportRawData() {
        if (!isInit) {
            RunLog.e(TAG, "not initialized when call reportRawData");
            return;
        }
        RunLog.i(TAG, "call reportRawData method");
        Runnable run = () -> {
            RunLog.d(TAG, "begin to report raw data now");
            reportManager.reportRawData();
        };
        SpecificEventHandlerUtil.getInstance().sendMsg(run);
    }

    /**
     * 清除日志表
     */
    @Deprecated
    public void clear() {
        if (!isInit) {
            RunLog.e(TAG, "not initialized when call clear");
            return;
        }
        RunLog.i(TAG, "call clear method");
        // Queued in order, so events appended earlier are handled before the clear runs.
        Runnable run = () -> {
            RunLog.d(TAG, "begin to clear now");
            reportManager.clear();
        };
        SpecificEventHandlerUtil.getInstance().sendMsg(run);
    }

    /**
     * 通过删除条件清除日志表
     *
     * @param deleteRequest deletedRequest
     */
    @Deprecated
    public void clear(final TrainingDeleteRequest deleteRequest) {
        if (!isInit) {
            RunLog.e(TAG, "not initialized when call clear with deleteRequest");
            return;
        }
        RunLog.i(TAG, "call clear method with deleteRequest");
        Runnable run = () -> {
            RunLog.d(TAG, "begin to clear with deleteRequest now");
            // deleteRequest is passed to the manager as-is. A null request is not checked here.
            reportManager.clear(deleteRequest);
        };
        SpecificEventHandlerUtil.getInstance().sendMsg(run);
    }

    private static class TrainingReportHolder {
        /**
         * Created when the holder class is first initialized, which happens on the first
         * getInstance call. JVM class initialization makes the creation thread-safe.
         */
        private static TrainingReport instance = new TrainingReport();
    }
}
