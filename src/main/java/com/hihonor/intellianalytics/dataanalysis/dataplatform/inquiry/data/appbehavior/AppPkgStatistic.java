/*
 * Holds statistics for one package: total network access count, total ad access count and a list
 * of per-item-id statistics. One constructor sets the name with the item list, the other sets the
 * name with the two totals. An instance built by either constructor therefore carries only one of
 * the two, with the other part left null or zero. Parceling writes the name, the list, then both
 * totals, and both readers follow that order.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appbehavior;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * AppPkgStatistic
 *
 */
public class AppPkgStatistic implements Parcelable {

    /**
     * 包名
     */
    private String pkgName;

    /**
     * 应用总次数
     */
    private int accessWebTotalNum;

    /**
     * 应用广告总次数
     */
    private int accessADWebTotalNum;

    /**
     * 应用行为
     */
    private List<AppItemIdStatistic> itemIds;

    public static final Creator<AppPkgStatistic> CREATOR =
            new Creator<AppPkgStatistic>() {
                @Override
                public AppPkgStatistic createFromParcel(Parcel in) {
                    return new AppPkgStatistic(in);
                }

                @Override
                public AppPkgStatistic[] newArray(int size) {
                    return new AppPkgStatistic[size];
                }
            };

    public AppPkgStatistic(String pkgName, List<AppItemIdStatistic> itemIds) {
        this.pkgName = pkgName;
        // The two totals stay zero here.
        this.itemIds = itemIds;
    }

    public AppPkgStatistic(String pkgName, int accessWebTotalNum, int accessADWebTotalNum) {
        this.pkgName = pkgName;
        // itemIds stays null here. The readers always create a list, so an instance read from a
        // parcel never has a null itemIds.
        this.accessWebTotalNum = accessWebTotalNum;
        this.accessADWebTotalNum = accessADWebTotalNum;
    }

    protected AppPkgStatistic(Parcel in) {
        pkgName = in.readString();
        itemIds =
                new ArrayList<>();
        in.readList(itemIds, AppItemIdStatistic.class.getClassLoader());
        accessWebTotalNum = in.readInt();
        accessADWebTotalNum = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        // The list is written before the totals, so readers must consume the whole nested list,
        // including each item's own category list, before reading the two ints.
        dest.writeList(itemIds);
        dest.writeInt(accessWebTotalNum);
        dest.writeInt(accessADWebTotalNum);
    }

    /**
     * readFromParcel
     * @param in Parcel
     */
    public void readFromParcel(Parcel in) {
        pkgName = in.readString();
        itemIds =
                new ArrayList<>();
        // Refills the instance in place: the old list is replaced by a new one rather than
        // appended to, and the totals are overwritten.
        in.readList(itemIds, AppItemIdStatistic.class.getClassLoader());
        accessWebTotalNum = in.readInt();
        accessADWebTotalNum = in.readInt();
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public List<AppItemIdStatistic> getItemIds() {
        return itemIds;
    }

    public void setItemIds(List<AppItemIdStatistic> itemIds) {
        this.itemIds = itemIds;
    }

    public int getAccessWebTotalNum() {
        return accessWebTotalNum;
    }

    public void setAccessWebTotalNum(int accessWebTotalNum) {
        this.accessWebTotalNum = accessWebTotalNum;
    }

    public int getAccessADWebTotalNum() {
        return accessADWebTotalNum;
    }

    public void setAccessADWebTotalNum(int accessADWebTotalNum) {
        this.accessADWebTotalNum = accessADWebTotalNum;
    }
}
