/*
 * Carries the app plan strings back from the data platform as a Parcelable that writes and reads
 * one string list.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appplan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 应用计划查询结果：数据平台返回的计划，每项一个 JSON 串
 */
public class AppPlanResponse implements Parcelable {
    private final List<String> plans;

    public AppPlanResponse(List<String> plans) {
        this.plans = plans;
    }

    /**
     * createStringArrayList builds a new ArrayList from the parcel, so the receiver never holds
     * the sender's list object; a null list written by writeStringList reads back as null.
     */
    protected AppPlanResponse(Parcel in) {
        plans = in.createStringArrayList();
    }

    public static final Creator<AppPlanResponse> CREATOR = new Creator<AppPlanResponse>() {
        @Override
        public AppPlanResponse createFromParcel(Parcel in) {
            return new AppPlanResponse(in);
        }

        @Override
        public AppPlanResponse[] newArray(int size) {
            return new AppPlanResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(plans);
    }
}
