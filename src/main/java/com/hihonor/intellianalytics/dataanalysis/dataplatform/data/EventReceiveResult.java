/*
 * Carries a numeric code and a message describing how an event delivery was handled, and moves
 * them across Android Parcel boundaries. writeToParcel writes the int then the string, and both
 * the Parcel constructor and readFromParcel read them in that same order.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * EventReceive processing result structure
 */
public class EventReceiveResult implements Parcelable {
    private int code;

    private String message;

    public EventReceiveResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Used by CREATOR; the read order must match writeToParcel.
     */
    protected EventReceiveResult(Parcel in) {
        code = in.readInt();
        message = in.readString();
    }

    public static final Creator<EventReceiveResult> CREATOR = new Creator<EventReceiveResult>() {
        @Override
        public EventReceiveResult createFromParcel(Parcel in) {
            return new EventReceiveResult(in);
        }

        @Override
        public EventReceiveResult[] newArray(int size) {
            return new EventReceiveResult[size];
        }
    };

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
    }

    /**
     * Overwrites this instance's fields from source in int-then-string order, so an existing
     * object can be refilled instead of creating a new one through CREATOR.
     */
    public void readFromParcel(Parcel source) {
        code = source.readInt();
        message = source.readString();
    }
}
