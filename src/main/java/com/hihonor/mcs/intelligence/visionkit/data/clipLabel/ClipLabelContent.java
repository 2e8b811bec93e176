/*
 * Holds one CLIP label hit as two ints, a label id and a confidence level, and moves it across a
 * Parcel as two ints in that order; ClipLabelResult carries arrays of it.
 */
package com.hihonor.mcs.intelligence.visionkit.data.clipLabel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ClipLabelContent implements Parcelable {
    public int labelId;
    public int confLevel;

    public ClipLabelContent() {

    }

    public ClipLabelContent(int labelId, int level) {
        this.labelId = labelId;
        this.confLevel = level;
    }

    /**
     * Reads in the same order that writeToParcel writes, labelId then confLevel; swapping either
     * side would quietly exchange the two values.
     */
    protected ClipLabelContent(Parcel in) {
        labelId = in.readInt();
        confLevel = in.readInt();
    }

    public static final Creator<ClipLabelContent> CREATOR = new Creator<ClipLabelContent>() {
        @Override
        public ClipLabelContent createFromParcel(Parcel in) {
            return new ClipLabelContent(in);
        }

        @Override
        public ClipLabelContent[] newArray(int size) {
            return new ClipLabelContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(labelId);
        dest.writeInt(confLevel);
    }

    @NonNull
    @Override
    public String toString() {
        // Gives text such as [Id=3, level=80], which ClipLabelResult.toString joins with no
        // separators.
        return "[Id=" + labelId + ", level=" + confLevel + "]";
    }
}
