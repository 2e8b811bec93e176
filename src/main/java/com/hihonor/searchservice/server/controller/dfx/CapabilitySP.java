/*
 * Keeps an in-memory tally of call counts per business name, with a timestamp of the last change.
 * getBusinessNum gives the number of distinct names, getCount gives the sum of their counts, and
 * clearRecord starts a new period.
 */
package com.hihonor.searchservice.server.controller.dfx;

import com.hihonor.searchservice.common.util.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * cp请求数据缓存内存类.
 *
 */
public class CapabilitySP {

    /**
     * 24 hours in milliseconds: 1000 * 3600 * 24 = 86,400,000.
     */
    private static long SPAN_TIME = 1000 * 3600 * 24;

    private Map<String, Integer> businessMap;
    private long updateTime;

    /**
     * 更新数据缓存.
     */
    public void clearRecord() {
        this.businessMap = new HashMap<String, Integer>();
        this.updateTime = System.currentTimeMillis();
    }

    /**
     * 判断统计时间是否>24小时.
     *
     * @param currTime 当前时间戳
     * @return 大于24小时
     */
    public boolean isReportedSatisfied(final long currTime) {
        // Returns true once 24 hours have passed since the last clear or recorded name. It also
        // returns true when currTime is not after updateTime, for example after the clock is set
        // back.
        return (currTime - this.updateTime) >= SPAN_TIME || currTime - this.updateTime <= 0;
    }

    /**
     * 更新统计结果.
     *
     * @param businessName 业务类型
     */
    public void updateRecord(final String businessName) {
        if (this.businessMap == null) {
            this.businessMap = new HashMap<String, Integer>();
        }
        if (!TextUtils.isEmpty(businessName)) {
            // computeIfAbsent seeds a new name with 0, so recording "a" twice leaves {a=2}. Empty
            // names are ignored and do not change updateTime.
            final int sum =
                    Optional.ofNullable(this.businessMap.computeIfAbsent(businessName, i -> 0)).orElse(0);
            this.businessMap.put(businessName, sum + 1);
            this.updateTime = System.currentTimeMillis();
        }
    }

    /**
     * 获取累计业务类型数量.
     *
     * @return 累计业务类型数量
     */
    public int getBusinessNum() {
        return this.businessMap == null ? 0 :
                this.businessMap.size();
    }

    /**
     * 获取累计上报跳转数量.
     *
     * @return 累计上报跳转数量
     */
    public int getCount() {
        int sum = 0;
        if (this.businessMap != null) {
            for (final Map.Entry<String, Integer> item : this.businessMap.entrySet()) {
                sum += item.getValue();
            }
        }
        return sum;
    }
}
