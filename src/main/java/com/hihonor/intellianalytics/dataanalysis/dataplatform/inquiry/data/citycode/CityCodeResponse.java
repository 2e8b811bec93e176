/*
 * Immutable city name and city code pair returned by the city code query, sent across processes as
 * a Parcelable of two strings.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.citycode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 城市码查询结果
 */
public class CityCodeResponse implements Parcelable {
    private final String cityName;

    private final String cityCode;

    public CityCodeResponse(String cityName, String cityCode) {
        this.cityName = cityName;
        this.cityCode = cityCode;
    }

    /**
     * Reads cityName then cityCode, the order writeToParcel writes them; either may come back null
     * if null was written.
     */
    protected CityCodeResponse(Parcel in) {
        cityName = in.readString();
        cityCode = in.readString();
    }

    public static final Creator<CityCodeResponse> CREATOR = new Creator<CityCodeResponse>() {
        @Override
        public CityCodeResponse createFromParcel(Parcel in) {
            return new CityCodeResponse(in);
        }

        @Override
        public CityCodeResponse[] newArray(int size) {
            return new CityCodeResponse[size];
        }
    };

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order fixes the wire format; changing it without changing the Parcel constructor
        // swaps the two fields on the other side.
        dest.writeString(cityName);
        dest.writeString(cityCode);
    }
}
