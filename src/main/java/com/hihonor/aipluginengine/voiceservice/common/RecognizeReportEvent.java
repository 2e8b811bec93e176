package com.hihonor.aipluginengine.voiceservice.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recognition report event from the voice service. It carries no fields of its own.
 */
public class RecognizeReportEvent implements Parcelable {
    public static final Creator<RecognizeReportEvent> CREATOR = new Creator<RecognizeReportEvent>() {
        @Override
        public RecognizeReportEvent createFromParcel(Parcel in) {
            // Nothing is read here because writeToParcel writes nothing. Any field added later
            // must be written and read in the same order on both sides.
            return new RecognizeReportEvent();
        }

        @Override
        public RecognizeReportEvent[] newArray(int size) {
            return new RecognizeReportEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
