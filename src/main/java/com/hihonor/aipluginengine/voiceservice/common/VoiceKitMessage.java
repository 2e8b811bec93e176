package com.hihonor.aipluginengine.voiceservice.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recognition or UI message from the voice service. It carries no fields of its own.
 */
public class VoiceKitMessage implements Parcelable {
    public static final Creator<VoiceKitMessage> CREATOR = new Creator<VoiceKitMessage>() {
        @Override
        public VoiceKitMessage createFromParcel(Parcel in) {
            // The Parcel is left unread because writeToParcel writes nothing. Adding a field means
            // writing and reading it in the same order.
            return new VoiceKitMessage();
        }

        @Override
        public VoiceKitMessage[] newArray(int size) {
            return new VoiceKitMessage[size];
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
