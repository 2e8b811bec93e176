/*
 * Bundles a batch of BulkEventItem objects with an id, version, creation timestamp and upload
 * flag, and moves the whole batch across Android Parcel boundaries. The public constructor stamps
 * the time itself, and writeToParcel writes id, version, timestamp, flag and then the typed item
 * list, which the Parcel constructor reads in the same order. Each item is rebuilt through
 * BulkEventItem.CREATOR.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * standard bulk format. reports event data objects
 */
public class StandardBulkEventList implements Parcelable {
    public static final Creator<StandardBulkEventList> CREATOR = new Creator<StandardBulkEventList>() {
        @Override
        public StandardBulkEventList createFromParcel(Parcel source) {
            return new StandardBulkEventList(source);
        }

        @Override
        public StandardBulkEventList[] newArray(int size) {
            return new StandardBulkEventList[size];
        }
    };

    private int id;

    private int version;

    /**
     * Creation time in milliseconds since the epoch.
     */
    private long ts;

    private boolean isAllowedUpload;

    private List<BulkEventItem> eventItemList;

    /**
     * Field read order must match writeToParcel exactly; a mismatch would misread every later
     * field.
     */
    protected StandardBulkEventList(Parcel in) {
        this.id = in.readInt();
        this.version = in.readInt();
        this.ts = in.readLong();
        this.isAllowedUpload = in.readBoolean();
        // Rebuilds each element with BulkEventItem.CREATOR, pairing with writeTypedList; a null
        // list written there reads back as null.
        this.eventItemList = in.createTypedArrayList(BulkEventItem.CREATOR);
    }

    public StandardBulkEventList(int id, int version, boolean isAllowedUpload, List<BulkEventItem> eventItemList) {
        this.id = id;
        this.version = version;
        // The timestamp comes from the clock, not the caller; a copy rebuilt from a Parcel keeps
        // the sender's value rather than taking a new one.
        this.ts = System.currentTimeMillis();
        this.isAllowedUpload = isAllowedUpload;
        this.eventItemList = eventItemList;
    }

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public long getTs() {
        return ts;
    }

    public boolean isAllowedUpload() {
        return isAllowedUpload;
    }

    public List<BulkEventItem> getEventItemList() {
        return eventItemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(version);
        dest.writeLong(ts);
        dest.writeBoolean(isAllowedUpload);
        // Written last, so the Parcel constructor must read it after the flag.
        dest.writeTypedList(eventItemList);
    }
}
