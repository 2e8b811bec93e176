/*
 * Carries one specific event as a single map of fields across Android Parcel boundaries.
 * writeToParcel writes the map and the Parcel constructor reads it back, with CREATOR as the hook
 * Parcelable uses to rebuild instances.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * SpecificEvent single data entity
 */
public class SpecificEventItem implements Parcelable {
    public static final Creator<SpecificEventItem> CREATOR = new Creator<SpecificEventItem>() {
        @Override
        public SpecificEventItem createFromParcel(Parcel source) {
            return new SpecificEventItem(source);
        }

        @Override
        public SpecificEventItem[] newArray(int size) {
            return new SpecificEventItem[size];
        }
    };

    /**
     * Null after the no-argument constructor until setDataContent is called.
     */
    private Map<String, Object> dataContent;

    public SpecificEventItem() {
    }

    public SpecificEventItem(Map<String, Object> dataContent) {
        this.dataContent = dataContent;
    }

    /**
     * Each stored value must be a type Parcel.writeMap can handle, such as String, boxed numbers
     * or lists.
     */
    protected SpecificEventItem(Parcel in) {
        this.dataContent = in.readHashMap(Map.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The only item written, so it is the only item the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(dataContent);
    }

    public Map<String, Object> getDataContent() {
        return dataContent;
    }

    public void setDataContent(Map<String, Object> dataContent) {
        this.dataContent = dataContent;
    }
}
