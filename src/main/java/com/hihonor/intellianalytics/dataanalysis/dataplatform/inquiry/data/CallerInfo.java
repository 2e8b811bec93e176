/*
 * Describes who is making an inquiry by a deprecated business enum, a business type and a business
 * name, and carries that across processes as a Parcelable. The string constructors always set the
 * enum to SCENE. So missingRequiredParam can return true only for objects built through the
 * deprecated constructors with a null enum, or read from a parcel that stored none.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * CallerInfo 调用方信息
 *
 */
public class CallerInfo implements Parcelable {

    /**
     * 业务来源
     */
    @Deprecated
    private BusinessEnum business;

    /**
     * 业务分类
     */
    private String businessType;

    /**
     * 调用方业务场景
     */
    private String businessName;

    /**
     * 业务来源
     * @param business : BusinessEnum
     */
    @Deprecated
    public CallerInfo(BusinessEnum business) {
        this.business = business;
    }

    /**
     * CallerInfo
     * @param business : BusinessEnum
     * @param businessType : String
     */
    @Deprecated
    public CallerInfo(BusinessEnum business, String businessType) {
        this.business = business;
        this.businessType = businessType;
    }

    public CallerInfo(String businessName) {
        this.business = BusinessEnum.SCENE;
        this.businessName = businessName;
    }

    public CallerInfo(String businessName, String businessType) {
        this.business = BusinessEnum.SCENE;
        this.businessName = businessName;
        this.businessType = businessType;
    }

    @Deprecated
    public BusinessEnum getBusiness() {
        return business;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getBusinessName() {
        return businessName;
    }

    /**
     * missingRequiredParam
     * @return : boolean
     */
    public boolean missingRequiredParam() {
        // Either the name or the enum is enough; only both being absent counts as missing.
        return TextUtils.isEmpty(businessName)
            && business == null;
    }

    protected CallerInfo(Parcel in) {
        int tmpBusiness = in.readInt();
        business = tmpBusiness == -1 ? null : BusinessEnum.values()[tmpBusiness];
        businessType = in.readString();
        businessName = in.readString();
    }

    public static final Creator<CallerInfo> CREATOR = new Creator<CallerInfo>() {
        @Override
        public CallerInfo createFromParcel(Parcel in) {
            return new CallerInfo(in);
        }

        @Override
        public CallerInfo[] newArray(int size) {
            return new CallerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null is written as -1 and any enum as its ordinal. Readers map the ordinal back through
        // values(), so the constant order must match on both sides of the parcel.
        dest.writeInt(business == null ? -1 : business.ordinal());
        dest.writeString(businessType);
        dest.writeString(businessName);
    }

    /**
     * Reads the same three fields in the same order as writeToParcel and the Parcel constructor.
     * Changing one of the three without the others shifts every later read.
     */
    public void readFromParcel(Parcel in) {
        int tmpBusiness = in.readInt();
        business = tmpBusiness == -1 ? null : BusinessEnum.values()[tmpBusiness];
        businessType = in.readString();
        businessName = in.readString();
    }
}
