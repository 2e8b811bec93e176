package com.hihonor.smartsearch.utils;

/**
 * Prefixes of time-type slot tags.
 */
public interface DateTimeSlotConstant {

    /**
     * Prefix marked YEAR_SEASON
     */
    public static final String YEAR_SEASON = "YS";

    /**
     * Prefix marked YEAR_MONTH
     */
    public static final String YEAR_MONTH = "YM";

    /**
     * Prefix marked YEAR_MONTH_DAY_POINT
     */
    public static final String YEAR_MONTH_DAY_POINT = "YMDP";

    /**
     * Prefix marked YEAR_MONTH_DAY
     */
    public static final String YEAR_MONTH_DAY = "YMD";

    /**
     * Prefix marked YEAR_MONTH_DAY_TIME
     */
    public static final String YEAR_MONTH_DAY_TIME = "YMDT";

    /**
     * Prefix marked YEAR
     */
    public static final String YEAR = "Y";

    /**
     * Prefix marked MONTH_DAY
     */
    public static final String MONTH_DAY = "MD";

    /**
     * Prefix marked MONTH_DAY_POINT
     */
    public static final String MONTH_DAY_POINT = "MDP";

    /**
     * Prefix marked MONTH
     */
    public static final String MONTH = "M";

    /**
     * Prefix marked MONTH_DAY_TIME
     */
    public static final String MONTH_DAY_TIME = "MDT";

    /**
     * Prefix marked DAY
     */
    public static final String DAY = "D";

    /**
     * Prefix marked DAY_TIME
     */
    public static final String DAY_TIME = "DT";

    /**
     * Prefix marked DAY_POINT
     */
    public static final String DAY_POINT = "DP";

    /**
     * Prefix marked POINT
     */
    public static final String POINT = "P";

    /**
     * Prefix marked SEASON
     */
    public static final String SEASON = "S";

    /**
     * Prefix marked TIME
     */
    public static final String TIME = "T";

}
