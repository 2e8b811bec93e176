package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Class for resource info.
 */
public class ResourceInfo implements Parcelable {
    // /模型名
    private String name;

    // /模型版本
    private String version;

    // /资源名，版本
    public ResourceInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * Read order must match writeToParcel: name then version.
     */
    protected ResourceInfo(Parcel in) {
        this.name = in.readString();
        this.version = in.readString();
    }

    /**
     * Build a method. The static field CREATOR creates a class containing an array.
     */
    public static final Creator<ResourceInfo> CREATOR = new Creator<ResourceInfo>() {
        @Override
        public ResourceInfo createFromParcel(Parcel in) {
            return new ResourceInfo(in);
        }

        @Override
        public ResourceInfo[] newArray(int size) {
            return new ResourceInfo[size];
        }
    };

    /**
     * Get resource name.
     *
     * @return name.
     */
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get resource version.
     *
     * @return version.
     */
    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Compare whether name and version of two resource infos are equal.
     *
     * @param obj Object
     * @return boolean
     */
    @Override
    public boolean equals(Object obj) {
        // Two infos are equal when both name and version match, nulls included, so it can serve as
        // a map key or set entry.
        if (this == obj) {
            return true;
        }
        // Exact class match, so a subclass never equals a base ResourceInfo even with the same
        // fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            ResourceInfo that = (ResourceInfo) obj;
            return Objects.equals(this.name, that.name) && Objects.equals(this.version, that.version);
        }
    }

    /**
     * Build a hash value.
     *
     * @return HashCode of name and version.
     */
    @Override
    public int hashCode() {
        // Built from the same fields as equals, which keeps equal infos in the same hash bucket.
        return Objects.hash(this.name, this.version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write resource information.
     *
     * @param dest  写入对象
     * @param flags 标志位
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(version);
    }
}
