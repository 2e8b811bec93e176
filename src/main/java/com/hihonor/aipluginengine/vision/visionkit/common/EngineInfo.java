/*
 * Carries an image height, width and int version through a Parcel. The Parcel constructor reads
 * the fields in the order writeToParcel writes them: height, width, then version. CREATOR hands
 * that constructor to the framework, so changing either order alone swaps or corrupts the values.
 */
package com.hihonor.aipluginengine.vision.visionkit.common;

import android.os.Parcel;
import android.os.Parcelable;

public class EngineInfo implements Parcelable {
    private static final String TAG = "EngineInfo";

    private int mHeigth = 0;

    private int mWidth = 0;

    private int mVersion = 0;

    public EngineInfo() {}

    protected EngineInfo(Parcel in) {
        mHeigth = in.readInt();
        mWidth = in.readInt();
        mVersion = in.readInt();
    }

    public static final Creator<EngineInfo> CREATOR = new Creator<EngineInfo>() {
        @Override
        public EngineInfo createFromParcel(Parcel in) {
            return new EngineInfo(in);
        }

        @Override
        public EngineInfo[] newArray(int size) {
            return new EngineInfo[size];
        }
    };

    /**
     * Takes width first, but the fields are parcelled height first. A caller passing (height,
     * width) would swap them.
     */
    public void setPicSize(int width, int height) {
        mWidth = width;
        mHeigth = height;
    }

    public int getHeigth() {
        return mHeigth;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mHeigth);
        out.writeInt(mWidth);
        out.writeInt(mVersion);
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int mVersion) {
        this.mVersion = mVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
