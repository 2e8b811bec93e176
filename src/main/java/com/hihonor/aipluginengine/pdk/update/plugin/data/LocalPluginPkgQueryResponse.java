/*
 * Parcelable response listing, for each plugin package, a DomainInfo holding its name, local
 * version and cloud version. The outer list is written with writeTypedList and rebuilt with
 * createTypedArrayList through DomainInfo.CREATOR, which in turn writes and reads the name and the
 * two ints in a fixed order. checkDomainInfo lets a receiver reject entries with an empty name or
 * a negative version before using them.
 */
package com.hihonor.aipluginengine.pdk.update.plugin.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.util.ArrayList;
import java.util.List;

public class LocalPluginPkgQueryResponse implements Parcelable {
    public static final Creator<LocalPluginPkgQueryResponse> CREATOR =
            new Creator<LocalPluginPkgQueryResponse>() {
                @Override
                public LocalPluginPkgQueryResponse createFromParcel(Parcel in) {
                    return new LocalPluginPkgQueryResponse(in);
                }

                @Override
                public LocalPluginPkgQueryResponse[] newArray(int size) {
                    return new LocalPluginPkgQueryResponse[size];
                }
            };

    private List<DomainInfo> pluginPkgDomainInfo = new ArrayList<>();

    protected LocalPluginPkgQueryResponse(Parcel in) {
        // Replaces the field rather than filling it, so a list written as null comes back as null,
        // not empty.
        this.pluginPkgDomainInfo = in.createTypedArrayList(DomainInfo.CREATOR);
    }

    public LocalPluginPkgQueryResponse(List<DomainInfo> pluginPkgDomainInfo) {
        // Stores the caller's list reference directly.
        this.pluginPkgDomainInfo = pluginPkgDomainInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written through DomainInfo.writeToParcel, which must match DomainInfo's
        // Parcel constructor on the receiving side.
        dest.writeTypedList(pluginPkgDomainInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<DomainInfo> getPluginPkgDomainInfo() {
        return pluginPkgDomainInfo;
    }

    public void setPluginPkgDomainInfo(List<DomainInfo> pluginPkgDomainInfo) {
        this.pluginPkgDomainInfo = pluginPkgDomainInfo;
    }

    /**
     * One package entry; versions are plain ints and the name may be null until checked.
     */
    public static class DomainInfo implements Parcelable {
        public static final Creator<DomainInfo> CREATOR = new Creator<DomainInfo>() {
            @Override
            public DomainInfo createFromParcel(Parcel in) {
                return new DomainInfo(in);
            }

            @Override
            public DomainInfo[] newArray(int size) {
                return new DomainInfo[size];
            }
        };

        private String name;
        private int localVersion;
        private int cloudVersion;

        public DomainInfo(String name, int localVersion, int cloudVersion) {
            this.name = name;
            this.localVersion = localVersion;
            this.cloudVersion = cloudVersion;
        }

        /**
         * Reads name, localVersion, cloudVersion in exactly the order writeToParcel writes them;
         * swapping the two int reads would silently exchange local and cloud versions.
         */
        protected DomainInfo(Parcel in) {
            this.name = in.readString();
            this.localVersion = in.readInt();
            this.cloudVersion = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(localVersion);
            dest.writeInt(cloudVersion);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Returns false and logs when the name is null or empty or either version is negative;
         * zero is accepted. Example: ("a", 0, 0) gives true, ("a", 2, -1) gives false, ("", 1, 1)
         * gives false.
         */
        public boolean checkDomainInfo() {
            if (TextUtils.isEmpty(this.name) || this.localVersion < 0 || this.cloudVersion < 0) {
                RunLog.e("DomainInfo",
                        "pkg name is empty: " + this.name + " or version is invalid: "
                                + this.localVersion + " " + this.cloudVersion);
                return false;
            }
            return true;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getLocalVersion() {
            return localVersion;
        }

        public void setLocalVersion(int localVersion) {
            this.localVersion = localVersion;
        }

        public int getCloudVersion() {
            return cloudVersion;
        }

        public void setCloudVersion(int cloudVersion) {
            this.cloudVersion = cloudVersion;
        }
    }
}
