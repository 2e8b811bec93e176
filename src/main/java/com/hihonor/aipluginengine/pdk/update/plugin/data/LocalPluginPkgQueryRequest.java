/*
 * Parcelable request carrying the child plugin package names to look up; the Parcel constructor
 * fills the pre-built list and writeToParcel writes the same list back, so the two must stay in
 * step.
 */
package com.hihonor.aipluginengine.pdk.update.plugin.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LocalPluginPkgQueryRequest implements Parcelable {
    public static final Creator<LocalPluginPkgQueryRequest> CREATOR =
            new Creator<LocalPluginPkgQueryRequest>() {
                @Override
                public LocalPluginPkgQueryRequest createFromParcel(Parcel in) {
                    return new LocalPluginPkgQueryRequest(in);
                }

                @Override
                public LocalPluginPkgQueryRequest[] newArray(int size) {
                    return new LocalPluginPkgQueryRequest[size];
                }
            };

    /**
     * Starts as an empty ArrayList because readStringList fills an existing list and does not
     * create one; without it the Parcel constructor would throw NullPointerException.
     */
    private List<String> childPluginPkgNames = new ArrayList<>();

    protected LocalPluginPkgQueryRequest(Parcel in) {
        in.readStringList(this.childPluginPkgNames);
    }

    public LocalPluginPkgQueryRequest(List<String> childPluginPkgNames) {
        // Keeps the caller's list reference, so later changes the caller makes show up here and in
        // the parcel.
        this.childPluginPkgNames = childPluginPkgNames;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(childPluginPkgNames);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getChildPluginPkgNames() {
        return childPluginPkgNames;
    }

    public void setChildPluginPkgNames(List<String> childPluginPkgNames) {
        this.childPluginPkgNames = childPluginPkgNames;
    }
}
