/*
 * Immutable time range for an app plan query that crosses processes as a Parcelable: writeToParcel
 * writes startTime then endTime as longs, and the Parcel constructor reads them back in that same
 * order.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appplan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用计划数据查询的一个时间段，使用时间戳
 */
public class AppPlanReqDataItem implements Parcelable {
    private final long startTime;

    private final long endTime;

    public AppPlanReqDataItem(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * The reads must mirror writeToParcel exactly; swapping them would silently swap start and
     * end.
     */
    protected AppPlanReqDataItem(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
    }

    public static final Creator<AppPlanReqDataItem> CREATOR = new Creator<AppPlanReqDataItem>() {
        @Override
        public AppPlanReqDataItem createFromParcel(Parcel in) {
            return new AppPlanReqDataItem(in);
        }

        @Override
        public AppPlanReqDataItem[] newArray(int size) {
            return new AppPlanReqDataItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }
}
