/*
 * Carries one streamed dialog result across Binder as two strings, data and type. writeToParcel
 * writes data then type, and the Parcel constructor reads them in that same order, so the two must
 * change together. IDialogStreamListener.Stub rebuilds the object through CREATOR.
 */
package com.hihonor.voicekit.dm.service;

import android.os.Parcel;
import android.os.Parcelable;

public class IDialogStreamResult implements Parcelable {
    private String data;

    private String type;

    protected IDialogStreamResult(Parcel in) {
        data = in.readString();
        type = in.readString();
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public IDialogStreamResult() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.data);
        dest.writeString(this.type);
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }

    public static final Creator<IDialogStreamResult> CREATOR = new Creator<IDialogStreamResult>() {
        @Override
        public IDialogStreamResult createFromParcel(Parcel in) {
            return new IDialogStreamResult(in);
        }

        @Override
        public IDialogStreamResult[] newArray(int size) {
            return new IDialogStreamResult[size];
        }
    };
}
