/*
 * Carries one app behavior record for one package: network access counts, install history and
 * metadata, held in a mutable bean that can cross process boundaries. It is either built empty
 * through the no-argument constructor and filled with setters, or rebuilt from a parcel. All
 * fifteen fields are written and read in one fixed order; ints and longs use their own width, and
 * strings may be null.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appbehavior;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用行为数据项
 *
 */
public class AppBehaviorResDataItem implements Parcelable {

    /**
     * 数据项类型id
     */
    private int itemTypeId;

    /**
     * 数据项版本
     */
    private int itemVersion;

    /**
     * 时间戳
     */
    private long timestamp;

    /**
     * 包名
     */
    private String pkgName;

    /**
     * 联网行为所属大类
     */
    private int bid;

    /**
     * 版本号
     */
    private int dataVersion;

    /**
     * 业务流水号
     */
    private String groupId;

    /**
     * 联网次数
     */
    private int accessWebNum;

    /**
     * 广告联网次数
     */
    private int accessADWebNum;

    /**
     * 风险等级
     */
    private String riskLevel;

    /**
     * 安装来源
     */
    private String originatingInstallSource;

    /**
     * 首次安装时间
     */
    private long firstInstallTime;

    /**
     * 最后一次更新时间
     */
    private long lastUpdateTime;

    /**
     * 应用的卸载时间
     */
    private long uninstallTime;

    /**
     * 扩展字段
     */
    private String extraInfo;

    /**
     * The platform looks up CREATOR by name to rebuild instances from a parcel. It delegates to
     * the Parcel constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Creator<AppBehaviorResDataItem> CREATOR =
            new Creator<AppBehaviorResDataItem>() {
                @Override
                public AppBehaviorResDataItem createFromParcel(Parcel in) {
                    return new AppBehaviorResDataItem(in);
                }

                @Override
                public AppBehaviorResDataItem[] newArray(int size) {
                    return new AppBehaviorResDataItem[size];
                }
            };

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them, and each read consumes
     * the next value. A reordered or missing line shifts every field after it; for example,
     * swapping the bid and dataVersion reads would silently exchange their values.
     */
    protected AppBehaviorResDataItem(Parcel in) {
        itemTypeId = in.readInt();
        itemVersion = in.readInt();
        timestamp = in.readLong();
        pkgName = in.readString();
        bid = in.readInt();
        dataVersion = in.readInt();
        groupId = in.readString();
        accessWebNum = in.readInt();
        accessADWebNum = in.readInt();
        riskLevel = in.readString();
        originatingInstallSource = in.readString();

        // These three longs follow the strings and are read with readLong to match the writeLong
        // calls; reading them as ints would misalign everything after them.
        firstInstallTime = in.readLong();
        lastUpdateTime = in.readLong();
        uninstallTime = in.readLong();
        extraInfo = in.readString();
    }

    /**
     * Leaves every number at zero and every string null until the setters fill them.
     */
    public AppBehaviorResDataItem() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format shared with both readers, so a new field must be
        // added at the same position in all three methods.
        dest.writeInt(itemTypeId);
        dest.writeInt(itemVersion);
        dest.writeLong(timestamp);
        dest.writeString(pkgName);
        dest.writeInt(bid);
        dest.writeInt(dataVersion);
        dest.writeString(groupId);
        dest.writeInt(accessWebNum);
        dest.writeInt(accessADWebNum);
        dest.writeString(riskLevel);
        dest.writeString(originatingInstallSource);
        dest.writeLong(firstInstallTime);
        dest.writeLong(lastUpdateTime);
        dest.writeLong(uninstallTime);
        dest.writeString(extraInfo);
    }

    /**
     * readFromParcel
     *
     * @param in Parcel
     */
    public void readFromParcel(Parcel in) {
        // Follows the same sequence as the Parcel constructor, so an existing instance can be
        // refilled from a parcel in place, with every field overwritten.
        itemTypeId = in.readInt();
        itemVersion = in.readInt();
        timestamp = in.readLong();
        pkgName = in.readString();
        bid = in.readInt();
        dataVersion = in.readInt();
        groupId = in.readString();
        accessWebNum = in.readInt();
        accessADWebNum = in.readInt();
        riskLevel = in.readString();
        originatingInstallSource = in.readString();

        firstInstallTime = in.readLong();
        lastUpdateTime = in.readLong();
        uninstallTime = in.readLong();
        extraInfo = in.readString();
    }

    public int getItemTypeId() {
        return itemTypeId;
    }

    public void setItemTypeId(int itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public int getItemVersion() {
        return itemVersion;
    }

    public void setItemVersion(int itemVersion) {
        this.itemVersion = itemVersion;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Stores the value as given, with no range check; every setter in this class works the same
     * way.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getAccessWebNum() {
        return accessWebNum;
    }

    public void setAccessWebNum(int accessWebNum) {
        this.accessWebNum = accessWebNum;
    }

    public int getAccessADWebNum() {
        return accessADWebNum;
    }

    public void setAccessADWebNum(int accessADWebNum) {
        this.accessADWebNum = accessADWebNum;
    }

    public String getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(String riskLevel) {
        this.riskLevel = riskLevel;
    }

    public String getOriginatingInstallSource() {
        return originatingInstallSource;
    }

    public void setOriginatingInstallSource(String originatingInstallSource) {
        this.originatingInstallSource = originatingInstallSource;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getUninstallTime() {
        return uninstallTime;
    }

    public void setUninstallTime(long uninstallTime) {
        this.uninstallTime = uninstallTime;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
