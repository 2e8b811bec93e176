/*
 * Carries three version strings of a preset model, namely current version, branch and compatible
 * version, as a Parcelable. Setters allow building it field by field, and toString gives a log
 * line. writeToParcel and the Parcel constructor must handle the strings in the same order:
 * current version, branch, compatible version.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Version info of preset model.
 */
public class PresetModelVersionInfo implements Parcelable {
    // /预置模型版本号
    private String currentVersion;

    // /预置模型分支id
    private String branch;

    // /预置模型兼容版本号
    private String compatibleVersion;

    public PresetModelVersionInfo() {
    }

    public PresetModelVersionInfo(String currentVersion, String branch, String compatibleVersion) {
        this.currentVersion = currentVersion;
        this.branch = branch;
        this.compatibleVersion = compatibleVersion;
    }

    /**
     * The order must match writeToParcel; a new field has to go in at the same position in both.
     */
    protected PresetModelVersionInfo(Parcel in) {
        this.currentVersion = in.readString();
        this.branch = in.readString();
        this.compatibleVersion = in.readString();
    }

    public static final Creator<PresetModelVersionInfo> CREATOR = new Creator<PresetModelVersionInfo>() {
        @Override
        public PresetModelVersionInfo createFromParcel(Parcel in) {
            return new PresetModelVersionInfo(in);
        }

        @Override
        public PresetModelVersionInfo[] newArray(int size) {
            return new PresetModelVersionInfo[size];
        }
    };

    // /获取预置模型版本号
    public String getCurrentVersion() {
        return currentVersion;
    }

    // /预置模型版本号赋值
    public void setCurrentVersion(String modelCurrentVersion) {
        this.currentVersion = modelCurrentVersion;
    }

    // /获取预置模型分支id
    public String getBranch() {
        return branch;
    }

    // /预置模型分支id赋值
    public void setBranch(String modelBranchId) {
        this.branch = modelBranchId;
    }

    // /获取预置模型兼容版本号
    public String getCompatibleVersion() {
        return compatibleVersion;
    }

    // /预置模型兼容版本号赋值
    public void setCompatibleVersion(String modelCompatibleVersion) {
        this.compatibleVersion = modelCompatibleVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the same order that the Parcel constructor reads them.
        dest.writeString(currentVersion);
        dest.writeString(branch);
        dest.writeString(compatibleVersion);
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null'.
        return "PresetModelInfo{" +
                "currentVersion='" + currentVersion + '\'' +
                ", branch='" + branch + '\'' +
                ", compatibleVersion='" + compatibleVersion + '\'' +
                '}';
    }
}
