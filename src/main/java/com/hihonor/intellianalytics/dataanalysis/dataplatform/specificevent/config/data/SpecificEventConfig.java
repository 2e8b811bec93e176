/*
 * Wraps one SpecificEventLimitConfig so it can be passed between processes as a Parcelable, and it
 * is nested inside SpecificEventConfigQueryResult.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.config.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 特定事件的限制配置数据
 */
public class SpecificEventConfig implements Parcelable {
    private SpecificEventLimitConfig specificEventLimitConfig;

    /**
     * 特定事件的限制配置数据
     *
     * @param specificEventLimitConfig 特定事件的限制配置
     */
    public SpecificEventConfig(SpecificEventLimitConfig specificEventLimitConfig) {
        this.specificEventLimitConfig = specificEventLimitConfig;
    }

    protected SpecificEventConfig(Parcel in) {
        // Reads back the single nested parcelable that writeToParcel writes; the class loader is
        // passed so its custom type can be rebuilt.
        specificEventLimitConfig = in.readParcelable(SpecificEventLimitConfig.class.getClassLoader());
    }

    public static final Creator<SpecificEventConfig> CREATOR = new Creator<SpecificEventConfig>() {
        @Override
        public SpecificEventConfig createFromParcel(Parcel in) {
            return new SpecificEventConfig(in);
        }

        @Override
        public SpecificEventConfig[] newArray(int size) {
            return new SpecificEventConfig[size];
        }
    };

    public SpecificEventLimitConfig getSpecificEventLimitConfig() {
        return specificEventLimitConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // May write null, which the parcel constructor then reads back as null; the manager's
        // Optional chain allows for this.
        dest.writeParcelable(specificEventLimitConfig, flags);
    }
}
