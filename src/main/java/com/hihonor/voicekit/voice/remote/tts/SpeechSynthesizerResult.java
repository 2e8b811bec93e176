/*
 * Wraps one result string so it can cross processes as a Parcelable. writeToParcel writes that
 * string and the Parcel constructor reads it back, so the two must change together if fields are
 * added.
 */
package com.hihonor.voicekit.voice.remote.tts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A speaking event of the engine, as the JSON string the engine sends.
 */
public class SpeechSynthesizerResult implements Parcelable {
    private final String result;

    public SpeechSynthesizerResult(String result) {
        this.result = result;
    }

    /**
     * CREATOR calls this when Stub sees a nonzero flag; a null string written on the sending side
     * is read back as null.
     */
    protected SpeechSynthesizerResult(Parcel in) {
        result = in.readString();
    }

    public static final Creator<SpeechSynthesizerResult> CREATOR = new Creator<SpeechSynthesizerResult>() {
        @Override
        public SpeechSynthesizerResult createFromParcel(Parcel in) {
            return new SpeechSynthesizerResult(in);
        }

        @Override
        public SpeechSynthesizerResult[] newArray(int size) {
            return new SpeechSynthesizerResult[size];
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
