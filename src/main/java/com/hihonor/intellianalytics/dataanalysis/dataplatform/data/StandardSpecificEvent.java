/*
 * Holds a specific event in one of two shapes, chosen by which constructor is called: a raw string
 * map, or a mixed-value map drawn from a SpecificEventContent. Each constructor fills only its own
 * map and leaves the other null, so readers of getContent and getDataContent must handle either
 * one being absent. Both maps are parcelled after id, version and timestamp, in a fixed order.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class StandardSpecificEvent implements Parcelable {
  private int id;
  private int version;
  private long ts;
  private Map<String, String> content;
  private Map<String, Object> dataContent;

  public static final Creator<StandardSpecificEvent> CREATOR =
      new Creator<StandardSpecificEvent>() {
        @Override
        public StandardSpecificEvent createFromParcel(Parcel in) {
          return new StandardSpecificEvent(in);
        }

        @Override
        public StandardSpecificEvent[] newArray(int size) {
          return new StandardSpecificEvent[size];
        }
      };

  public StandardSpecificEvent(int eventId, int eventVersion, Map<String, String> rawDataMap) {
    id = eventId;
    version = eventVersion;
    // Kept by reference; dataContent stays null on this path.
    content = rawDataMap;
    ts = System.currentTimeMillis();
  }

  public StandardSpecificEvent(int eventId, int eventVersion, SpecificEventContent specificContent) {
    id = eventId;
    version = eventVersion;
    dataContent = specificContent.getSpecificMap();
    ts = System.currentTimeMillis();
  }

  protected StandardSpecificEvent(Parcel in) {
    id = in.readInt();
    version = in.readInt();
    ts = in.readLong();
    // Both maps are read back as HashMaps in the order writeToParcel wrote them. Reordering either
    // side would put one map's data into the other field.
    content = in.readHashMap(Map.class.getClassLoader());
    dataContent = in.readHashMap(Map.class.getClassLoader());
  }

  public int getId() {
    return id;
  }

  public int getVersion() {
    return version;
  }

  public long getTs() {
    return ts;
  }

  public Map<String, String> getContent() {
    return content;
  }

  public Map<String, Object> getDataContent() {
    return dataContent;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeInt(id);
    parcel.writeInt(version);
    parcel.writeLong(ts);
    parcel.writeMap(content);
    parcel.writeMap(dataContent);
  }
}
