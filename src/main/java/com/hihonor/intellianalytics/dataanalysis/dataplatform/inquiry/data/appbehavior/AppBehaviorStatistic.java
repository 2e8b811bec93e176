/*
 * Top level of a three-level statistics tree for app behavior: a list of per-package statistics,
 * each holding per-item-id statistics, each holding per-category counts. Parceling writes the list
 * with writeList, which parcels every nested element in turn. Reading rebuilds each level through
 * that level's own class loader.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appbehavior;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 响应数据
 *
 */
public class AppBehaviorStatistic implements Parcelable {

    /**
     * 按应用包名统计的列表
     */
    private List<AppPkgStatistic> pkgItems;

    public static final Creator<AppBehaviorStatistic> CREATOR =
            new Creator<AppBehaviorStatistic>() {
                @Override
                public AppBehaviorStatistic createFromParcel(Parcel in) {
                    return new AppBehaviorStatistic(in);
                }

                @Override
                public AppBehaviorStatistic[] newArray(int size) {
                    return new AppBehaviorStatistic[size];
                }
            };

    /**
     * appbehavior statistic
     * @param pkgItems pkgItems
     */
    public AppBehaviorStatistic(List<AppPkgStatistic> pkgItems) {
        this.pkgItems = pkgItems;
    }

    public List<AppPkgStatistic> getPkgItems() {
        return pkgItems;
    }

    public void setPkgItems(List<AppPkgStatistic> pkgItems) {
        this.pkgItems = pkgItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single list is the whole wire format, so both readers only need to read it back.
        dest.writeList(pkgItems);
    }

    /**
     * readFromParcel
     * @param in Parcel
     */
    public void readFromParcel(Parcel in) {
        pkgItems =
                new ArrayList<>();
        // A new ArrayList replaces any earlier content before reading. AppPkgStatistic's loader
        // lets the nested Parcelable elements be found.
        in.readList(pkgItems, AppPkgStatistic.class.getClassLoader());
    }

    protected AppBehaviorStatistic(Parcel in) {
        pkgItems =
                new ArrayList<>();
        in.readList(pkgItems, AppPkgStatistic.class.getClassLoader());
    }
}
