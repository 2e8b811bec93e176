/*
 * Parcelable marker with no state: writing it puts nothing into the parcel, and reading it back
 * consumes nothing and builds a new empty instance.
 */
package com.hihonor.aipluginengine.voiceservice.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Information handed to a voice kit callback. It carries no fields of its own.
 */
public class VoicekitCallbackInfo implements Parcelable {
    public static final Creator<VoicekitCallbackInfo> CREATOR = new Creator<VoicekitCallbackInfo>() {
        @Override
        public VoicekitCallbackInfo createFromParcel(Parcel in) {
            return new VoicekitCallbackInfo();
        }

        @Override
        public VoicekitCallbackInfo[] newArray(int size) {
            return new VoicekitCallbackInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching createFromParcel, which reads nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
