/*
 * Pairs one itemTypeId with the largest number of events of that id that may be collected in a
 * period, as a Parcelable. The manager keeps only entries with a positive id.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.config.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 特定事件的限制配置数据
 */
public class SpecificEventItemLimitConfig implements Parcelable {
    private int itemTypeId;
    private int maxCount;

    /**
     * 表示一个itemTypeId，用一个maxCount限制数量
     *
     * @param itemTypeId itemTypeId
     * @param maxCount     maxCount
     */
    public SpecificEventItemLimitConfig(int itemTypeId, int maxCount) {
        this.itemTypeId = itemTypeId;
        this.maxCount = maxCount;
    }

    protected SpecificEventItemLimitConfig(Parcel in) {
        // Two ints are read in the order they are written: id first, then maximum.
        this.itemTypeId = in.readInt();
        this.maxCount = in.readInt();
    }

    public static final Creator<SpecificEventItemLimitConfig> CREATOR =
        new Creator<SpecificEventItemLimitConfig>() {
        @Override
        public SpecificEventItemLimitConfig createFromParcel(Parcel in) {
            return new SpecificEventItemLimitConfig(in);
        }

        @Override
        public SpecificEventItemLimitConfig[] newArray(int size) {
            return new SpecificEventItemLimitConfig[size];
        }
    };

    public int getItemTypeId() {
        return itemTypeId;
    }

    /**
     * A negative value stored for an id makes couldBeCollected reject it, just as if the id had no
     * limit.
     */
    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemTypeId);
        dest.writeInt(maxCount);
    }
}
