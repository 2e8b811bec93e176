/*
 * Carries a scope string and a version as a Parcelable value, written and read as the string
 * followed by one int.
 */
package com.hihonor.aipluginengine.pdk.pluginservice;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginKitInquiryBody implements Parcelable {
    public static final Creator<PluginKitInquiryBody> CREATOR = new Creator<PluginKitInquiryBody>() {
        public PluginKitInquiryBody createFromParcel(Parcel in) {
            return new PluginKitInquiryBody(in);
        }

        public PluginKitInquiryBody[] newArray(int size) {
            return new PluginKitInquiryBody[size];
        }
    };
    private static final int DEFAULT_VERSION = -1;
    private String scope;
    private int version;

    /**
     * When only the scope is given, the version is stored as -1.
     */
    public PluginKitInquiryBody(String scope) {
        this(scope, -1);
    }

    public PluginKitInquiryBody(String scope, int version) {
        this.scope = scope;
        this.version = version;
    }

    /**
     * A null scope is written and read back as null. The read order must match writeToParcel,
     * string first and then the int.
     */
    protected PluginKitInquiryBody(Parcel in) {
        this.scope = in.readString();
        this.version = in.readInt();
    }

    public String getScope() {
        return this.scope;
    }

    public int getVersion() {
        return this.version;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.scope);
        dest.writeInt(this.version);
    }
}
