/*
 * Holds one leaf of the statistics tree: a category value and how many times it was hit, both
 * plain ints. Writing and both readers use the same order, value first then times. The two ints
 * share a type, so a swapped read would silently exchange them.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appbehavior;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 系统/分类级别
 *
 */
public class AppBidStatistic implements Parcelable {
    /**
     * 系统/分类级别bid
     */
    private int bidValue;

    /**
     * 系统/分类级命中次数
     */
    private int bidTimes;

    public static final Creator<AppBidStatistic> CREATOR =
            new Creator<AppBidStatistic>() {
                @Override
                public AppBidStatistic createFromParcel(Parcel in) {
                    return new AppBidStatistic(in);
                }

                @Override
                public AppBidStatistic[] newArray(int size) {
                    return new AppBidStatistic[size];
                }
            };

    public AppBidStatistic(int bidValue, int bidTimes) {
        this.bidValue = bidValue;
        this.bidTimes = bidTimes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeToParcel also runs for each element when a parent list holding this type is written
        // with writeList.
        dest.writeInt(bidValue);
        dest.writeInt(bidTimes);
    }

    /**
     * readFromParcel
     * @param in Parcel
     */
    public void readFromParcel(Parcel in) {
        // Refills an existing instance in place from the same two-int layout.
        bidValue = in.readInt();
        bidTimes = in.readInt();
    }

    protected AppBidStatistic(Parcel in) {
        bidValue = in.readInt();
        bidTimes = in.readInt();
    }

    public int getBidValue() {
        return bidValue;
    }

    public void setBidValue(int bidValue) {
        this.bidValue = bidValue;
    }

    public int getBidTimes() {
        return bidTimes;
    }

    public void setBidTimes(int bidTimes) {
        this.bidTimes = bidTimes;
    }
}
