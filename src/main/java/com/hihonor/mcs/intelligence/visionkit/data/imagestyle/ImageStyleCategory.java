package com.hihonor.mcs.intelligence.visionkit.data.imagestyle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Image style Classification
 *
 */
public class ImageStyleCategory implements Parcelable {
    /**
     * Classification name
     */
    private String name;

    /**
     * Style list
     */
    private List<ImageStyleItem> items;

    /**
     * Constructors
     */
    public ImageStyleCategory() {}

    /**
     * Constructors
     *
     * @param name Classification name
     * @param items Style list
     */
    public ImageStyleCategory(String name, List<ImageStyleItem> items) {
        this.name = name;
        this.items = items;
    }

    /**
     * Reads name and then the item list, matching the write order in writeToParcel; the two must
     * change together.
     */
    protected ImageStyleCategory(Parcel in) {
        name = in.readString();
        items = in.createTypedArrayList(ImageStyleItem.CREATOR);
    }

    /**
     * Get the style classification name
     *
     * @return style classification name
     */
    public String getName() {
        return name;
    }

    /**
     * Set style classification name
     *
     * @param name Classification name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get Style List
     *
     * @return Style List
     */
    public List<ImageStyleItem> getItems() {
        return items;
    }

    /**
     * Set style list
     *
     * @param items Style list
     */
    public void setItems(List<ImageStyleItem> items) {
        this.items = items;
    }

    public static final Creator<ImageStyleCategory> CREATOR = new Creator<ImageStyleCategory>() {
        @Override
        public ImageStyleCategory createFromParcel(Parcel in) {
            return new ImageStyleCategory(in);
        }

        @Override
        public ImageStyleCategory[] newArray(int size) {
            return new ImageStyleCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The list is written with writeTypedList, so it must be read back with createTypedArrayList
     * and ImageStyleItem.CREATOR, as the Parcel constructor does.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeTypedList(items);
    }
}
