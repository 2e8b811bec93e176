/*
 * Groups SpecificEventItem objects under one event id, version and creation timestamp, so a batch
 * of specific events travels through a Parcel together. The Parcel constructor used by CREATOR
 * builds a new instance, while readFromParcel refills an existing one in place. Both must read the
 * fields in exactly the order writeToParcel writes them.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StandardSpecificEventList implements Parcelable {
  private int id;
  private int version;
  private long ts;
  private List<SpecificEventItem> specificEventItemList;

  public static final Creator<StandardSpecificEventList> CREATOR =
      new Creator<StandardSpecificEventList>() {
        @Override
        public StandardSpecificEventList createFromParcel(Parcel in) {
          return new StandardSpecificEventList(in);
        }

        @Override
        public StandardSpecificEventList[] newArray(int size) {
          return new StandardSpecificEventList[size];
        }
      };

  protected StandardSpecificEventList(Parcel in) {
    id = in.readInt();
    version = in.readInt();
    ts = in.readLong();
    // The item list is rebuilt with SpecificEventItem.CREATOR, so that class owns the layout of
    // each element.
    specificEventItemList = in.createTypedArrayList(SpecificEventItem.CREATOR);
  }

  public StandardSpecificEventList(int eventId, int eventVersion, List<SpecificEventItem> specificEventItemList) {
    id = eventId;
    version = eventVersion;
    ts = System.currentTimeMillis();
    // Stored by reference, so the caller and this object share one list; a null list is accepted
    // as well.
    this.specificEventItemList = specificEventItemList;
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

  public List<SpecificEventItem> getSpecificEventItemList() {
    return specificEventItemList;
  }

  public void setSpecificEventItemList(List<SpecificEventItem> specificEventItemList) {
    this.specificEventItemList = specificEventItemList;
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
    parcel.writeTypedList(specificEventItemList);
  }

  /**
   * Overwrites every field, ts included, with the values read from the parcel, so any list set
   * earlier through setSpecificEventItemList is replaced.
   */
  public void readFromParcel(Parcel parcel) {
    id = parcel.readInt();
    version = parcel.readInt();
    ts = parcel.readLong();
    specificEventItemList = parcel.createTypedArrayList(SpecificEventItem.CREATOR);
  }
}
