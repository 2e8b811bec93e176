/*
 * Carries one file-system change, an event type plus the affected paths, across a Parcel.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order: the type
 * ordinal first, then the path list. CREATOR is what Android uses to rebuild the object.
 */
package com.hihonor.searchservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FileOperationEvent implements Parcelable {
    private EventType eventType;
    private java.util.List<String> pathList = new ArrayList<String>();

    public FileOperationEvent(Parcel in) {
        // The type travels as its ordinal, so both ends need the same EventType constant order;
        // adding a constant anywhere but the end shifts every later value.
        eventType = EventType.values()[in.readInt()];
        pathList = in.readArrayList(this.getClass().getClassLoader());
    }

    public FileOperationEvent(EventType eventType, List<String> pathList) {
        this.eventType = eventType;
        this.pathList = pathList;
    }

    public EventType getEventType() {
        return eventType;
    }

    public List<String> getPathList() {
        return pathList;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public void setPathList(List<String> pathList) {
        this.pathList = pathList;
    }

    public enum EventType {
        CREATE_FILE, MODIFY_FILE, DELETE_FILE, CREATE_FOLDER, DELETE_FOLDER, MOVETO_FOLDER
    }

    public static final Creator<FileOperationEvent> CREATOR = new Creator<FileOperationEvent>() {
        @Override
        public FileOperationEvent createFromParcel(Parcel in) {
            return new FileOperationEvent(in);
        }

        @Override
        public FileOperationEvent[] newArray(int size) {
            return new FileOperationEvent[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // eventType must be set before writing, because a null type fails on ordinal().
        dest.writeInt(eventType.ordinal());
        dest.writeList(pathList);
    }
}
