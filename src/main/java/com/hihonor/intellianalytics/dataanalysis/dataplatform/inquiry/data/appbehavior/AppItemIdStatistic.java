/*
 * Holds statistics for one behavior item id: its hit count and a list of per-category counts. The
 * two constructors fill different parts: one sets the category list and leaves the count at zero,
 * the other sets the count and leaves the list null. Parceling writes the id, the list and the
 * count in that order, and both readers follow it.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appbehavior;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * itemId级别
 *
 */
public class AppItemIdStatistic implements Parcelable {

    /**
     * 联网行为id
     */
    private int itemId;

    /**
     * 命中次数
     */
    private int itemIdTimes;

    /**
     * 联网行为所属大类的统计
     */
    private List<AppBidStatistic> bidItems;

    public static final Creator<AppItemIdStatistic> CREATOR =
            new Creator<AppItemIdStatistic>() {
                @Override
                public AppItemIdStatistic createFromParcel(Parcel in) {
                    return new AppItemIdStatistic(in);
                }

                @Override
                public AppItemIdStatistic[] newArray(int size) {
                    return new AppItemIdStatistic[size];
                }
            };

    /**
     * appitemIdStatistic
     * @param itemId itemId
     * @param bidItems bidItems
     */
    public AppItemIdStatistic(int itemId, List<AppBidStatistic> bidItems) {
        // itemIdTimes keeps its default of zero here.
        this.itemId = itemId;
        this.bidItems = bidItems;
    }

    public AppItemIdStatistic(int itemId, int itemIdTimes) {
        // bidItems stays null here. The readers always allocate a new list before reading, so an
        // unparceled instance never has a null list.
        this.itemId = itemId;
        this.itemIdTimes = itemIdTimes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        // The list sits between the two ints, so the count can only be read after the whole list,
        // with its nested entries, has been consumed.
        dest.writeList(bidItems);
        dest.writeInt(itemIdTimes);
    }

    /**
     * readFromParcel
     * @param in Parcel
     */
    public void readFromParcel(Parcel in) {
        itemId = in.readInt();
        bidItems =
                new ArrayList<>();
        // AppBidStatistic's class loader is needed to find the element class when each nested
        // entry is rebuilt.
        in.readList(bidItems, AppBidStatistic.class.getClassLoader());
        itemIdTimes = in.readInt();
    }

    protected AppItemIdStatistic(Parcel in) {
        itemId = in.readInt();
        bidItems =
                new ArrayList<>();
        in.readList(bidItems, AppBidStatistic.class.getClassLoader());
        itemIdTimes = in.readInt();
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public List<AppBidStatistic> getBidItems() {
        return bidItems;
    }

    public void setBidItems(List<AppBidStatistic> bidItems) {
        this.bidItems = bidItems;
    }

    public int getItemIdTimes() {
        return itemIdTimes;
    }

    public void setItemIdTimes(int itemIdTimes) {
        this.itemIdTimes = itemIdTimes;
    }
}
