package com.hihonor.mcs.intelligence.visionkit.data.imagestyle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Image style class
 *
 */
public class ImageStyleItem implements Parcelable {
    /**
     * Style name
     */
    private String name;

    /**
     * Style unique ID
     */
    private String styleId;

    /**
     * Style icon
     */
    private String iconUrl;

    /**
     * Constructors
     *
     * @param iconUrl Style icon download address
     */
    public ImageStyleItem(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Constructors
     *
     * @param name Style name
     * @param styleId Style ID
     * @param iconUrl Style icon download address
     */
    public ImageStyleItem(String name, String styleId, String iconUrl) {
        this.name = name;
        this.styleId = styleId;
        this.iconUrl = iconUrl;
    }

    /**
     * The three strings are read as name, styleId, iconUrl, the exact order writeToParcel uses;
     * reordering either side swaps the fields.
     */
    protected ImageStyleItem(Parcel in) {
        name = in.readString();
        styleId = in.readString();
        iconUrl = in.readString();
    }

    /**
     * Get the name of the style
     *
     * @return Style Name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the style
     *
     * @param name Style Name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get style ID
     *
     * @return Style ID
     */
    public String getStyleId() {
        return styleId;
    }

    /**
     * Sets the ID of the style
     *
     * @param styleId Style ID
     */
    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    /**
     * Get Style Icon Download Path
     *
     * @return Style icon download path
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Set style icon download address
     *
     * @param iconUrl Style icon download path
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public static final Creator<ImageStyleItem> CREATOR = new Creator<ImageStyleItem>() {
        @Override
        public ImageStyleItem createFromParcel(Parcel in) {
            return new ImageStyleItem(in);
        }

        @Override
        public ImageStyleItem[] newArray(int size) {
            return new ImageStyleItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(styleId);
        parcel.writeString(iconUrl);
    }
}
