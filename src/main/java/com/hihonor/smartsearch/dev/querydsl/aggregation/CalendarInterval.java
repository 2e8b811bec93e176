package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.google.gson.annotations.SerializedName;

public enum CalendarInterval {
    /**
     * A count of seconds.
     * <p>
     * API name: {@code second}
     */
    @SerializedName("second")
    Second,
    /**
     * A count of minutes.
     * <p>
     * API name: {@code minute}
     */
    @SerializedName("minute")
    Minute,
    /**
     * A count of hours.
     * <p>
     * API name: {@code hour}
     */
    @SerializedName("hour")
    Hour,
    /**
     * A count of days.
     * <p>
     * API name: {@code day}
     */
    @SerializedName("day")
    Day,
    /**
     * A count of weeks.
     * <p>
     * API name: {@code week}
     */
    @SerializedName("week")
    Week,
    /**
     * A count of months.
     * <p>
     * API name: {@code month}
     */
    @SerializedName("month")
    Month,
    /**
     * A count of quarters.
     * <p>
     * API name: {@code quarter}
     */
    @SerializedName("quarter")
    Quarter,
    /**
     * A count of years.
     * <p>
     * API name: {@code year}
     */
    @SerializedName("year")
    Year
}
