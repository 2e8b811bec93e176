/*
 * Carries one business event (id, version, creation timestamp, upload flag, and the two key/value
 * maps taken from a BusinessContent) and flattens it into a Parcel. The public constructor stamps
 * the time. The Parcel constructor, reached through CREATOR, restores the sender's fields, so
 * writeToParcel and that constructor must handle the same fields in the same order.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class StandardBusinessEvent implements Parcelable {
  private int id;
  private int version;
  /**
   * Milliseconds since the epoch, taken when the event is built. A parcelled copy keeps the
   * sender's value, not the time it was unmarshalled.
   */
  private long ts;
  private boolean isAllowedUpload;
  private Map<String, Object> commonMap;
  private Map<String, Object> businessMap;

  public static final Creator<StandardBusinessEvent> CREATOR =
      new Creator<StandardBusinessEvent>() {
        @Override
        public StandardBusinessEvent createFromParcel(Parcel in) {
          return new StandardBusinessEvent(in);
        }

        @Override
        public StandardBusinessEvent[] newArray(int size) {
          return new StandardBusinessEvent[size];
        }
      };

  public StandardBusinessEvent(int eventId, int eventVersion, boolean uploadFlag, BusinessContent content) {
    id = eventId;
    version = eventVersion;
    isAllowedUpload = uploadFlag;
    commonMap = content.getCommonMap();
    businessMap = content.getBusinessMap();
    ts = System.currentTimeMillis();
  }

  protected StandardBusinessEvent(Parcel in) {
    id = in.readInt();
    version = in.readInt();
    ts = in.readLong();
    isAllowedUpload = in.readBoolean();
    // Comes back as a HashMap whatever Map type was written. The map values must be types that
    // Parcel.writeMap can handle.
    commonMap = in.readHashMap(Map.class.getClassLoader());
    businessMap = in.readHashMap(Map.class.getClassLoader());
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

  public boolean isAllowedUpload() {
    return isAllowedUpload;
  }

  public Map<String, Object> getCommonMap() {
    return commonMap;
  }

  public Map<String, Object> getBusinessMap() {
    return businessMap;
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
    parcel.writeBoolean(isAllowedUpload);
    parcel.writeMap(commonMap);
    parcel.writeMap(businessMap);
  }
}
