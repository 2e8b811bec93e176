/*
 * Carries one business event as a pair of maps, common fields and business fields, across Android
 * Parcel boundaries. writeToParcel writes commonMap then businessMap, and the Parcel constructor
 * reads them back in that same order, so both sides must change together. CREATOR is the hook
 * Parcelable uses to rebuild instances.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * BusinessEvent single data entity
 */
public class BusinessEventItem implements Parcelable {
    public static final Creator<BusinessEventItem> CREATOR = new Creator<BusinessEventItem>() {
        @Override
        public BusinessEventItem createFromParcel(Parcel source) {
            return new BusinessEventItem(source);
        }

        @Override
        public BusinessEventItem[] newArray(int size) {
            return new BusinessEventItem[size];
        }
    };

    /**
     * commonfields
     */
    private Map<String, Object> commonMap;

    /**
     * businessEventFields
     */
    private Map<String, Object> businessMap;

    /**
     * Leaves both maps null; callers fill them through the setters or the two-map constructor.
     */
    public BusinessEventItem() {
    }

    public BusinessEventItem(Map<String, Object> commonMap, Map<String, Object> businessMap) {
        this.commonMap = commonMap;
        this.businessMap = businessMap;
    }

    /**
     * Reads the maps in write order; each stored value must be a type Parcel.writeMap supports,
     * such as String, boxed numbers, byte[] or lists.
     */
    protected BusinessEventItem(Parcel in) {
        this.commonMap = in.readHashMap(Map.class.getClassLoader());
        this.businessMap = in.readHashMap(Map.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here fixes the read order in the Parcel constructor: common first, business second.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(commonMap);
        dest.writeMap(businessMap);
    }

    public Map<String, Object> getCommonMap() {
        return commonMap;
    }

    public Map<String, Object> getBusinessMap() {
        return businessMap;
    }

    public void setCommonMap(Map<String, Object> commonMap) {
        this.commonMap = commonMap;
    }

    public void setBusinessMap(Map<String, Object> businessMap) {
        this.businessMap = businessMap;
    }
}
