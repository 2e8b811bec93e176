/*
 * Carries one recognition event string across a Binder call as a Parcelable. The parcel form is
 * that single string: writeToParcel writes it, and CREATOR rebuilds the object through the Parcel
 * constructor, which reads it back from the same position.
 */
package com.hihonor.voicekit.voice.remote.asr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recognition event of the engine (volume, partial or final result), as the JSON string the engine sends.
 */
public class SpeechRecognizerResult implements Parcelable {
    private final String result;

    public SpeechRecognizerResult(String result) {
        this.result = result;
    }

    /**
     * This constructor must read exactly what writeToParcel writes, in the same order. If it did
     * not, every value that follows this object in a shared parcel would be read from the wrong
     * offset.
     */
    protected SpeechRecognizerResult(Parcel in) {
        result = in.readString();
    }

    public static final Creator<SpeechRecognizerResult> CREATOR = new Creator<SpeechRecognizerResult>() {
        @Override
        public SpeechRecognizerResult createFromParcel(Parcel in) {
            return new SpeechRecognizerResult(in);
        }

        @Override
        public SpeechRecognizerResult[] newArray(int size) {
            return new SpeechRecognizerResult[size];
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
