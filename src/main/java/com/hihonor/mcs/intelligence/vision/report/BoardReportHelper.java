/*
 * Plain data holder for one daily summary record, built by BoardReporter from the values it has
 * stored in preferences. reportToCloud turns the whole object into JSON with JsonUtil and hands it
 * to HiView under the given report type, so the payload is whatever the fields hold at that
 * moment.
 */
package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.visionkit.utils.JsonUtil;
import com.hihonor.android.app.HiView;

/**
 * board report helper
 */
public class BoardReportHelper implements BaseReport {
    private static final String TAG = "BoardReport";
    /**
     * Comma-joined list of the distinct user types seen during the period, for example "1,0".
     */
    private String userType;
    /**
     * Comma-joined list of the distinct city codes seen during the period.
     */
    private String cityCode;
    private String solutionId;
    private String solutionName;
    private String abilityName;
    /**
     * Start of the period as text in yyyy-MM-dd HH:mm:ss form, stamped when the period's first
     * call was recorded.
     */
    private String statisticalDate;
    /**
     * Number of distinct caller packages, counted from the comma-joined package list, so "a,b"
     * gives 2.
     */
    private int businessNum;
    /**
     * BoardReporter always passes 0 here.
     */
    private int cpNum;
    /**
     * Number of report calls recorded during the period.
     */
    private int count;

    /**
     * constructor
     *
     * @param userType        userType
     * @param cityCode        cityCode
     * @param solutionId      solutionId
     * @param solutionName    solutionName
     * @param abilityName     abilityName
     * @param statisticalDate statisticalDate
     * @param businessNum     businessNum
     * @param cpNum           cpNum
     * @param count           count
     */
    public BoardReportHelper(String userType, String cityCode, String solutionId, String solutionName,
                             String abilityName, String statisticalDate, int businessNum, int cpNum, int count) {
        this.userType = userType;
        this.cityCode = cityCode;
        this.solutionId = solutionId;
        this.solutionName = solutionName;
        this.abilityName = abilityName;
        this.statisticalDate = statisticalDate;
        this.businessNum = businessNum;
        this.cpNum = cpNum;
        this.count = count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserType() {
        return userType;
    }

    public void setAbilityName(String abilityName) {
        this.abilityName = abilityName;
    }

    public String getAbilityName() {
        return abilityName;
    }

    public void setBusinessNum(int businessNum) {
        this.businessNum = businessNum;
    }

    public int getBusinessNum() {
        return businessNum;
    }

    public void setCpNum(int cpNum) {
        this.cpNum = cpNum;
    }

    public int getCpNum() {
        return cpNum;
    }

    public void setSolutionId(String solutionId) {
        this.solutionId = solutionId;
    }

    public String getSolutionId() {
        return solutionId;
    }

    public void setSolutionName(String solutionName) {
        this.solutionName = solutionName;
    }

    public String getSolutionName() {
        return solutionName;
    }

    public void setStatisticalDate(String statisticalDate) {
        this.statisticalDate = statisticalDate;
    }

    public String getStatisticalDate() {
        return statisticalDate;
    }

    /**
     * reportToCloud
     *
     * @param context    context
     * @param reportType reportType
     */
    @Override
    public void reportToCloud(Context context, int reportType) {
        // The object is turned into JSON at call time, so setters called after this do not change
        // what was sent. The same string is then logged.
        String revision4AllJson = JsonUtil.beanToJson(this);
        HiView.report(HiView.byJson(reportType, revision4AllJson).putAppInfo(context));
        RunLog.i(TAG, "BoardReport" + " finish " + reportType + " all result return: " + revision4AllJson);
    }
}
