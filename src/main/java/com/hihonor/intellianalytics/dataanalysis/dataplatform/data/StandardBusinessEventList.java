/*
 * Bundles a list of BusinessEventItem objects under one event id, version, upload flag and
 * creation timestamp, so the whole batch crosses a Parcel in one piece. The list is written as a
 * typed list and rebuilt with BusinessEventItem.CREATOR, so the item class decides how each
 * element is flattened. The header fields must keep the same order in writeToParcel and the Parcel
 * constructor.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StandardBusinessEventList implements Parcelable {
  private int id;
  private int version;
  private long ts;
  private boolean isAllowedUpload;
  private List<BusinessEventItem> businessEventItemList;

  public static final Creator<StandardBusinessEventList> CREATOR =
      new Creator<StandardBusinessEventList>() {
        @Override
        public StandardBusinessEventList createFromParcel(Parcel in) {
          return new StandardBusinessEventList(in);
        }

        @Override
        public StandardBusinessEventList[] newArray(int size) {
          return new StandardBusinessEventList[size];
        }
      };

  protected StandardBusinessEventList(Parcel in) {
    id = in.readInt();
    version = in.readInt();
    ts = in.readLong();
    isAllowedUpload = in.readBoolean();
    // A null list written by writeTypedList comes back as null, so getBusinessEventItemList can
    // return null on the receiving side.
    businessEventItemList = in.createTypedArrayList(BusinessEventItem.CREATOR);
  }

  public StandardBusinessEventList(int eventId, int verionCode, boolean isAllowedUploadTag, List<BusinessEventItem> businessEventItemList) {
    id = eventId;
    version = verionCode;
    isAllowedUpload = isAllowedUploadTag;
    // Stored by reference, so later changes the caller makes to the list show through the getter
    // and in what gets parcelled.
    this.businessEventItemList = businessEventItemList;
    ts = System.currentTimeMillis();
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

  public List<BusinessEventItem> getBusinessEventItemList() {
    return businessEventItemList;
  }

  public void setBusinessEventItemList(List<BusinessEventItem> businessEventItemList) {
    this.businessEventItemList = businessEventItemList;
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
    parcel.writeTypedList(businessEventItemList);
  }
}
