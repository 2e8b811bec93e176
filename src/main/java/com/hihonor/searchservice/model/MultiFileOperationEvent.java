/*
 * Bundles several FileOperationEvent objects with a user id into one Parcel. Each element is
 * written through writeList and rebuilt through this class's loader, which lets Parcel find
 * FileOperationEvent.CREATOR.
 */
package com.hihonor.searchservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:多个文件操作事件
 */
public class MultiFileOperationEvent implements Parcelable {

    private List<FileOperationEvent> eventList = new ArrayList<>();
    private String userId;

    public MultiFileOperationEvent(Parcel in) {
        userId = in.readString();
        // Must come after readString to mirror writeToParcel, which writes userId first; swapping
        // either side misreads the stream.
        eventList = in.readArrayList(this.getClass().getClassLoader());
    }

    /**
     * Starts with an empty list and a null userId; writeString accepts null, so an unset id
     * round-trips as null.
     */
    public MultiFileOperationEvent() {
    }

    public List<FileOperationEvent> getEventList() {
        return eventList;
    }

    public void setEventList(List<FileOperationEvent> eventList) {
        this.eventList = eventList;
    }

    public static final Parcelable.Creator<MultiFileOperationEvent> CREATOR = new Parcelable.Creator<MultiFileOperationEvent>() {
        @Override
        public MultiFileOperationEvent createFromParcel(Parcel in) {
            return new MultiFileOperationEvent(in);
        }

        @Override
        public MultiFileOperationEvent[] newArray(int size) {
            return new MultiFileOperationEvent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeList(eventList);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
