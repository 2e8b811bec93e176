/*
 * Carries the answer to one detect call across Binder as a Parcelable holding a single string.
 * writeToParcel writes the string, and CREATOR rebuilds the object through the Parcel constructor.
 * IDetectListener sends it behind a 1 or 0 marker.
 */
package com.hihonor.voicekit.voice.remote.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The engine's answer to one language detect call, as the JSON string the engine sends.
 */
public class TextDetectResult implements Parcelable {
    private final String result;

    public TextDetectResult(String result) {
        this.result = result;
    }

    /**
     * Must read the single string that writeToParcel writes. Reading more or less here would shift
     * every value after it in the parcel.
     */
    protected TextDetectResult(Parcel in) {
        result = in.readString();
    }

    public static final Creator<TextDetectResult> CREATOR = new Creator<TextDetectResult>() {
        @Override
        public TextDetectResult createFromParcel(Parcel in) {
            return new TextDetectResult(in);
        }

        @Override
        public TextDetectResult[] newArray(int size) {
            return new TextDetectResult[size];
        }
    };

    public String getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
    }
}
