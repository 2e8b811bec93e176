/*
 * Collects statistics for content storage runs in two stages. The nested ContentAnaDataBean
 * gathers counts, summed sizes and times in maps as items are processed. The outer class holds
 * string fields and is sent to Hiview as JSON built from the whole object. reportToCloud always
 * sends one report under the given event id. When the status text contains "fail" or an error code
 * is set, it sends a second report, stamped with the app version, under a fixed event id.
 */
package com.hihonor.searchservice.server.controller.dfx;

import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.HiviewReportUtil;
import com.hihonor.searchservice.tools.DeviceUtil;
import com.hihonor.searchservice.tools.EnvUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Getters exist only for contentType, contentCount, contentAveSize, status, failReason and
 * costTime. The remaining fields can only be written from outside and reach the report only
 * through serialization.
 */
public class ContentAnalysisData implements ReportData {
    private static final String TAG = "ContentAnalysisData";

    /**
     * These are the keys used by updateStatus, so a status map reads, for example, {success=3,
     * fail=1}. reportToCloud looks for STATUS_FAIL as a substring of the status text.
     */
    private static final String STATUS_SUC = "success";
    private static final String STATUS_FAIL = "fail";

    private String contentType;
    private String contentCount;
    private String contentAveSize;
    private String status;
    private String failReason;
    private String costTime;
    private String version;
    private String startTime;
    private String endTime;
    private String contentCostTime;
    private String errorCode;

    public String getContentType() {
        return this.contentType;
    }

    public String getContentCount() {
        return this.contentCount;
    }

    public String getContentAvgSize() {
        return this.contentAveSize;
    }

    public String getStatus() {
        return this.status;
    }

    public String getFailReason() {
        return this.failReason;
    }

    public String getCostTime() {
        return this.costTime;
    }

    /**
     * 设置存储类型
     *
     * @param contentType 存储类型
     */
    public void setContentType(String contentType) {
        // The literal "{}" (an empty JSON object) is ignored and the field keeps its previous
        // value. setContentCount, setFailReason and setErrorCode use the same guard; the other
        // setters do not.
        if ("{}".equals(contentType)) {
            return;
        }
        this.contentType = contentType;
    }

    /**
     * 设置存储类型数量
     *
     * @param contentCount 存储类型数量
     */
    public void setContentCount(String contentCount) {
        if ("{}".equals(contentCount)) {
            return;
        }
        this.contentCount = contentCount;
    }

    /**
     * 设置存储类型平均大小
     *
     * @param contentAveSize 存储类型平均大小
     */
    public void setContentAveSize(String contentAveSize) {
        this.contentAveSize = contentAveSize;
    }

    /**
     * 设置存储类型状态
     *
     * @param status 存储状态
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 设置存储失败类型
     *
     * @param failReason 存储失败类型
     */
    public void setFailReason(String failReason) {
        if ("{}".equals(failReason)) {
            return;
        }
        this.failReason = failReason;
    }

    /**
     * 设置耗时
     *
     * @param costTime 存储耗时
     */
    public void setCostTime(String costTime) {
        this.costTime = costTime;

    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setContentCostTime(String contentCostTime) {
        this.contentCostTime = contentCostTime;
    }

    public void setErrorCode(String errorCode) {
        if ("{}".equals(errorCode)) {
            return;
        }
        this.errorCode = errorCode;
    }

    @Override
    public void reportToCloud(int eventId) {
        // The first report is built before the version is set below, so it carries only a version
        // the caller set earlier.
        final String data = JsonUtil.beanToJson(this);
        HiviewReportUtil.report(eventId, data);

        // A status such as {fail=2} matches by substring. A null status with no error code sends
        // nothing more.
        if ((status != null && status.contains(STATUS_FAIL)) || !TextUtils.isEmpty(errorCode)) {
            // setVersion changes this object, so the version stays in place for any later report
            // from it.
            setVersion(DeviceUtil.getVersionName(EnvUtil.getInstance().getContext()));
            final String contentFailData = JsonUtil.beanToJson(this);
            HiviewReportUtil.report(941007002, contentFailData);
        }

        DSLog.it(TAG, "hiview data report: %d, status: %s", eventId, status);
    }

    /**
     * 存储类型分析
     */
    public static class ContentAnaDataBean {
        /**
         * Every map starts empty rather than null. The setters for contentType, contentCount,
         * failReason and errorCode ignore null or empty input and so keep that default.
         * setContentAveSize, setStatus and setContentCostTime store whatever they are given,
         * including null.
         */
        private Map<String, Integer> contentType = new HashMap<>();
        private Map<String, Double> contentAveSize = new HashMap<>();
        private Map<String, Integer> contentCount = new HashMap<>();
        private Map<String, Integer> status = new HashMap<>();
        private Map<String, Integer> failReason = new HashMap<>();
        /**
         * costTime, startTime and endTime default to 0 and change only through their setters; no
         * method here computes one from the others.
         */
        private long costTime = 0;
        private long startTime = 0;
        private long endTime = 0;
        /**
         * Running total of time per type, filled by updateContentCostTime.
         */
        private Map<String, Long> contentCostTime = new HashMap<>();
        private Map<String, Integer> errorCode = new HashMap<>();

        public long getCostTime() {
            return this.costTime;
        }

        public void setCostTime(long costTime) {
            this.costTime = costTime;
        }

        public Map<String, Integer> getContentType() {
            return this.contentType;
        }

        public Map<String, Integer> getContentCount() {
            return this.contentCount;
        }

        public Map<String, Double> getContentAveSize() {
            return this.contentAveSize;
        }

        public Map<String, Integer> getStatus() {
            return this.status;
        }

        public Map<String, Integer> getFailReason() {
            return this.failReason;
        }

        public Map<String, Integer> getErrorCode() {
            return this.errorCode;
        }

        public void setContentType(Map<String, Integer> contentType) {
            if (contentType != null && !contentType.isEmpty()) {
                this.contentType = contentType;
            }
        }

        public void setContentCount(Map<String, Integer> contentCount) {
            if (contentCount != null && !contentCount.isEmpty()) {
                this.contentCount = contentCount;
            }
        }

        public void setContentAveSize(Map<String, Double> contentAveSize) {
            this.contentAveSize = contentAveSize;
        }

        public void setStatus(Map<String, Integer> status) {
            this.status = status;
        }

        public void setFailReason(Map<String, Integer> failReason) {
            if (failReason != null && !failReason.isEmpty()) {
                this.failReason = failReason;
            }
        }

        public long getStartTime() {
            return this.startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return this.endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public Map<String, Long> getContentCostTime() {
            return this.contentCostTime;
        }

        public void setContentCostTime(Map<String, Long> contentCostTime) {
            this.contentCostTime = contentCostTime;
        }

        public void setErrorCode(Map<String, Integer> errorCode) {
            if (errorCode != null && !errorCode.isEmpty()) {
                this.errorCode = errorCode;
            }
        }

        /**
         * 设置存储类型平均大小
         *
         * @param contentTypeSize 存储类型及大小
         */
        public void updateContentAveSize(Map<String, List<Long>> contentTypeSize) {
            // Null or empty input leaves the map unchanged. A type that is already present is
            // overwritten, not added to.
            if (contentTypeSize == null || contentTypeSize.size() == 0) {
                return;
            }

            contentTypeSize.forEach((type, size) -> {
                // Despite the field name, this stores the sum of the sizes, not their mean; e.g.
                // [10, 20, 30] stores 60.0.
                double sizeSum = size.stream().mapToDouble(x -> x).sum();
                this.contentAveSize.put(type, sizeSum);
            });
        }

        /**
         * 设置存储状态
         *
         * @param runStatus 存储状态
         * @param result 执行结果
         */
        public void updateStatus(Map<String, Integer> runStatus, boolean result) {
            // Counts the run under "success" or "fail" in the given map through updateData.
            if (result) {
                updateData(runStatus, STATUS_SUC);
            } else {
                updateData(runStatus, STATUS_FAIL);
            }
        }

        /**
         * 设置存储状态
         *
         * @param contentData 存储统计数据
         * @param parseValue 失败原因
         */
        public void updateData(Map<String, Integer> contentData, String parseValue) {
            // An empty key is not counted. contentData itself must not be null, because it is read
            // without a check.
            if (TextUtils.isEmpty(parseValue)) {
                return;
            }

            int data;
            // Adds one per call: a first "fail" stores 1, and a second stores 2.
            if (contentData.containsKey(parseValue)) {
                data = Optional.ofNullable(contentData.get(parseValue)).orElse(1) + 1;
                contentData.put(parseValue, data);
            } else {
                data = 1;
                contentData.put(parseValue, data);
            }
        }

        /**
         * 设置不同类型存储花费时长
         *
         * @param fileType 存储类型
         * @param took 到用耗时
         */
        public void updateContentCostTime(String fileType, long took) {
            // The first time recorded for a type is stored as is; later times are added to it, so
            // 120 then 30 gives 150.
            if (!contentCostTime.containsKey(fileType)) {
                contentCostTime.put(fileType, took);
                return;
            }

            // Replacing the value of an existing key is not a structural change to the HashMap, so
            // the put inside forEach does not break the iteration.
            contentCostTime.forEach((type, costTimeVal) -> {
                if (fileType.equals(type)) {
                    costTimeVal += took;
                    contentCostTime.put(type, costTimeVal);
                }
            });
        }
    }
}
