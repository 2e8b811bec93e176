/*
 * Carries the list of per-id limits inside a SpecificEventConfig as a Parcelable, and the manager
 * walks this list to store each limit.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.config.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 特定事件的限制配置数据
 */
public class SpecificEventLimitConfig implements Parcelable {
    private List<SpecificEventItemLimitConfig> itemLimitConfigList;

    /**
     * 特定事件的限制配置数据
     *
     * @param itemLimitConfigList 各itemTypeId的限制配置列表
     */
    public SpecificEventLimitConfig(List<SpecificEventItemLimitConfig> itemLimitConfigList) {
        this.itemLimitConfigList = itemLimitConfigList;
    }

    protected SpecificEventLimitConfig(Parcel in) {
        // Pairs with writeTypedList and builds each element through its CREATOR; a null list
        // written by writeTypedList comes back as null, not as an empty list.
        this.itemLimitConfigList = in.createTypedArrayList(SpecificEventItemLimitConfig.CREATOR);
    }

    public static final Creator<SpecificEventLimitConfig> CREATOR = new Creator<SpecificEventLimitConfig>() {
        @Override
        public SpecificEventLimitConfig createFromParcel(Parcel in) {
            return new SpecificEventLimitConfig(in);
        }

        @Override
        public SpecificEventLimitConfig[] newArray(int size) {
            return new SpecificEventLimitConfig[size];
        }
    };

    public List<SpecificEventItemLimitConfig> getItemLimitConfigList() {
        return itemLimitConfigList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(itemLimitConfigList);
    }
}
