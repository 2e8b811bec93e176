/*
 * Carries one standard bulk event as a pair of maps, common fields and event fields, across
 * Android Parcel boundaries. writeToParcel writes commonMap then extraMap, and the Parcel
 * constructor reads them back in that same order, so the two must stay in step. CREATOR is the
 * hook Parcelable uses to rebuild instances, for example when StandardBulkEventList reads its
 * typed list.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * single event attribute structure in standard bulk format
 */
public class BulkEventItem implements Parcelable {
    public static final Creator<BulkEventItem> CREATOR = new Creator<BulkEventItem>() {
        @Override
        public BulkEventItem createFromParcel(Parcel source) {
            return new BulkEventItem(source);
        }

        @Override
        public BulkEventItem[] newArray(int size) {
            return new BulkEventItem[size];
        }
    };

    /**
     * common field summary
     */
    private Map<String, Object> commonMap;

    /**
     * eventfield summary
     */
    private Map<String, Object> extraMap;

    /**
     * Leaves both maps null; callers fill them through the setters before the item is written.
     */
    public BulkEventItem() {
    }

    public BulkEventItem(Map<String, Object> commonMap, Map<String, Object> extraMap) {
        this.commonMap = commonMap;
        this.extraMap = extraMap;
    }

    /**
     * Reads the maps in write order; every stored value must be a type Parcel.writeMap can handle,
     * such as String, boxed numbers, byte[] or lists.
     */
    protected BulkEventItem(Parcel in) {
        this.commonMap = in.readHashMap(Map.class.getClassLoader());
        this.extraMap = in.readHashMap(Map.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(commonMap);
        dest.writeMap(extraMap);
    }

    public Map<String, Object> getCommonMap() {
        return commonMap;
    }

    public Map<String, Object> getExtraMap() {
        return extraMap;
    }

    public void setCommonMap(Map<String, Object> commonMap) {
        this.commonMap = commonMap;
    }

    public void setExtraMap(Map<String, Object> extraMap) {
        this.extraMap = extraMap;
    }
}
