/*
 * Wraps a map of report content with string keys so it can travel as the info argument of an
 * operation report. The map is written with writeMap and rebuilt from readHashMap into a new
 * LinkedHashMap. The receiver therefore sees keys in the HashMap's iteration order, not in the
 * sender's insertion order.
 */
package com.hihonor.aipluginengine.pdk.report;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OperationReportInfo implements Parcelable {
    public static final Creator<OperationReportInfo> CREATOR = new Creator<OperationReportInfo>() {
        public OperationReportInfo createFromParcel(Parcel in) {
            return new OperationReportInfo(in);
        }

        public OperationReportInfo[] newArray(int size) {
            return new OperationReportInfo[size];
        }
    };
    private LinkedHashMap<String, Object> contentMap;

    public OperationReportInfo(LinkedHashMap<String, Object> contentMap) {
        this.contentMap = contentMap;
    }

    protected OperationReportInfo(Parcel in) {
        // Values are read with Map's class loader, so every value must be a type that writeMap can
        // write and readHashMap can restore with that loader.
        HashMap readMap = in.readHashMap(Map.class.getClassLoader());
        // a null map written by writeToParcel comes back as null
        this.contentMap = readMap == null ? null : new LinkedHashMap(readMap);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(this.contentMap);
    }

    /**
     * Returns the stored map itself, so a caller's changes to it change this object.
     */
    public LinkedHashMap<String, Object> getContentMap() {
        return this.contentMap;
    }

    public void setContentMap(LinkedHashMap<String, Object> contentMap) {
        this.contentMap = contentMap;
    }

    /**
     * True for a null or an empty map. An info read from a parcel that carried a null map
     * therefore also counts as invalid.
     */
    public boolean isInvalid() {
        return this.contentMap == null || this.contentMap.isEmpty();
    }
}
