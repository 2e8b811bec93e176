/*
 * Carries a plugin id and a version across binder calls, for example as the elements of the list
 * that checkPluginInstalled sends.
 */
package com.hihonor.aipluginengine.pdk.pluginservice;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginInquiryBody implements Parcelable {
    /**
     * createTypedArrayList uses this on the stub side to rebuild each list element.
     */
    public static final Creator<PluginInquiryBody> CREATOR = new Creator<PluginInquiryBody>() {
        public PluginInquiryBody createFromParcel(Parcel in) {
            return new PluginInquiryBody(in);
        }

        public PluginInquiryBody[] newArray(int size) {
            return new PluginInquiryBody[size];
        }
    };
    private static final int DEFAULT_VERSION = -1;
    private int pluginId;
    private int version;

    /**
     * When only the id is given, the version is stored as -1.
     */
    public PluginInquiryBody(int pluginId) {
        this(pluginId, -1);
    }

    public PluginInquiryBody(int pluginId, int version) {
        this.pluginId = pluginId;
        this.version = version;
    }

    /**
     * Reads the two ints in the order writeToParcel writes them. Adding a field needs both methods
     * changed together, or the later fields shift.
     */
    protected PluginInquiryBody(Parcel in) {
        this.pluginId = in.readInt();
        this.version = in.readInt();
    }

    public int getPluginId() {
        return this.pluginId;
    }

    public int getVersion() {
        return this.version;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pluginId);
        dest.writeInt(this.version);
    }
}
