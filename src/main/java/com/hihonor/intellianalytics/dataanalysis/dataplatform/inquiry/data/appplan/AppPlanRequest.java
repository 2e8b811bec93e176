/*
 * Immutable app plan query, parceled as an int item type followed by the package name string, that
 * can report whether either required input is missing.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appplan;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 应用计划查询请求：某应用包内某语义类型的计划
 */
public class AppPlanRequest implements Parcelable {
    private final int itemTypeId;

    private final String packageName;

    public AppPlanRequest(int itemTypeId, String packageName) {
        this.itemTypeId = itemTypeId;
        this.packageName = packageName;
    }

    protected AppPlanRequest(Parcel in) {
        itemTypeId = in.readInt();
        packageName = in.readString();
    }

    public static final Creator<AppPlanRequest> CREATOR = new Creator<AppPlanRequest>() {
        @Override
        public AppPlanRequest createFromParcel(Parcel in) {
            return new AppPlanRequest(in);
        }

        @Override
        public AppPlanRequest[] newArray(int size) {
            return new AppPlanRequest[size];
        }
    };

    public int getItemTypeId() {
        return itemTypeId;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * True when the item type is zero or negative or the package name is null or empty; for
     * example (3, "") and (0, "pkg") both count as missing a parameter, while (3, "pkg") is
     * complete.
     */
    public boolean missingRequiredParam() {
        return itemTypeId <= 0 || TextUtils.isEmpty(packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemTypeId);
        dest.writeString(packageName);
    }
}
