// Stand-in for the data platform app's (com.hihonor.awareness) storage: the events its providers and its event
// receiving service were given, and the city it currently knows, if any.
package com.hihonor.awareness.dataplatform;

import android.os.Parcelable;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.citycode.CityCodeResponse;

import java.util.ArrayList;
import java.util.List;

public final class DataPlatformStore {
    private static final List<Parcelable> EVENTS = new ArrayList<>();

    private static CityCodeResponse city;

    private DataPlatformStore() {
    }

    public static synchronized void addEvent(Parcelable event) {
        EVENTS.add(event);
    }

    public static synchronized List<Parcelable> getEvents() {
        return new ArrayList<>(EVENTS);
    }

    public static synchronized void setCity(String cityName, String cityCode) {
        city = new CityCodeResponse(cityName, cityCode);
    }

    public static synchronized CityCodeResponse getCity() {
        return city;
    }

    public static synchronized void clear() {
        EVENTS.clear();
        city = null;
    }
}
