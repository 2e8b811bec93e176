/*
 * Holds the arguments of an app behavior query and passes them across processes as a Parcelable.
 * The arguments are the item ids to look up, an optional package name, and a begin and an end
 * timestamp. Writing and both read paths use the same field order: id list, package name, begin
 * time, end time.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appbehavior;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppBehaviorRequest implements Parcelable {

    /**
     * 查询的语义
     */
    private List<Integer> itemIds;

    /**
     * 非必填,传入时指定查询指定的包名
     */
    private String pkgName;

    /**
     * 查询的开始时间,使用时间戳
     */
    private long beginTime;

    /**
     * 查询的结束时间,使用时间戳
     */
    private long endTime;

    /**
     * AppBehaviorRequest
     *
     * @param itemIds
     * @param beginTime
     * @param endTime
     */
    public AppBehaviorRequest(List<Integer> itemIds, long beginTime, long endTime) {
        // The package name stays null here and is written to the parcel as a null string.
        this.itemIds = itemIds;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    /**
     * AppBehaviorRequest
     *
     * @param itemIds
     * @param pkgName
     * @param beginTime
     * @param endTime
     */
    public AppBehaviorRequest(List<Integer> itemIds, String pkgName, long beginTime, long endTime) {
        this.itemIds = itemIds;
        this.pkgName = pkgName;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    protected AppBehaviorRequest(Parcel in) {
        // A fresh list is created before reading, so itemIds is never null once unparceling
        // returns. Integer's class loader is enough because the list holds boxed ints.
        itemIds = new ArrayList<>();
        in.readList(itemIds, Integer.class.getClassLoader());
        pkgName = in.readString();
        beginTime = in.readLong();
        endTime = in.readLong();
    }

    public static final Creator<AppBehaviorRequest> CREATOR =
            new Creator<AppBehaviorRequest>() {
                @Override
                public AppBehaviorRequest createFromParcel(Parcel in) {
                    return new AppBehaviorRequest(in);
                }

                @Override
                public AppBehaviorRequest[] newArray(int size) {
                    return new AppBehaviorRequest[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these four writes must stay in step with the Parcel constructor and
        // readFromParcel; a mismatch shifts every later field.
        dest.writeList(itemIds);
        dest.writeString(pkgName);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
    }

    /**
     * readFromParcel
     *
     * @param in
     */
    public void readFromParcel(Parcel in) {
        // Repeats the Parcel constructor so an existing instance can be refilled in place. The old
        // list is replaced by a new one rather than added to.
        itemIds = new ArrayList<>();
        in.readList(itemIds, Integer.class.getClassLoader());
        pkgName = in.readString();
        beginTime = in.readLong();
        endTime = in.readLong();
    }

    public List<Integer> getItemIds() {
        return itemIds;
    }

    public void setItemIds(List<Integer> itemIds) {
        this.itemIds = itemIds;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
