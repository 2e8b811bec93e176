/*
 * Builds the report payload for capability calls and sends it to Hiview as JSON built from the
 * whole object, so every field below is part of the report.
 */
package com.hihonor.searchservice.server.controller.dfx;

import com.hihonor.searchservice.basic.server.engine.utils.TimeUtil;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.HiviewReportUtil;

/**
 * cp请求统计数据上报.
 *
 */
public class CapabilityCallData implements ReportData {
    private static final String TAG = "CapabilityCallData";
    private static final String SOLUTION_ID = "F00014278";
    private static final String SOLUTION_NAME = "跨设备多模搜索服务";

    private String userType;
    private String cityCode;
    private String solutionId;
    private String solutionName;
    private String abilityName;
    private int businessNum;
    private String statisticalDate;
    private int cpNum;
    private int count;

    /**
     * Takes the user type, city code and date (in DATE_NUM format) at the moment of construction.
     * The same constant fills both solutionName and abilityName, and cpNum starts at 0.
     * businessNum and count stay 0 until their setters are called.
     */
    public CapabilityCallData() {
        this.userType = String.valueOf(SearchTraceInfo.getInstance().getUserType());
        this.cityCode = SearchTraceInfo.getInstance().getCityCode();
        this.solutionId = SOLUTION_ID;
        this.solutionName = SOLUTION_NAME;
        this.abilityName = SOLUTION_NAME;
        this.statisticalDate = TimeUtil.getFormatDate(System.currentTimeMillis(), TimeUtil.Format.DATE_NUM.getValue());
        this.cpNum = 0;
    }

    /**
     * 业务类型数量.
     *
     * @param businessNum 业务类型数量
     */
    public void setBusinessNum(final int businessNum) {
        this.businessNum = businessNum;
    }

    /**
     * 跳转总量.
     *
     * @param count 跳转总量
     */
    public void setCount(final int count) {
        this.count = count;
    }

    @Override
    public void reportToCloud(final int eventId) {
        // Serialization happens at report time, so setters must run before this call for their
        // values to appear in the data.
        final String data = JsonUtil.beanToJson(this);
        HiviewReportUtil.report(eventId, data);
        DSLog.it(TAG, "hiview data report: %d", eventId);
    }
}
