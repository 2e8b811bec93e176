/*
 * Holds the result of a sensitive-text check: a flag, a type string and the original text. It
 * implements Parcelable, using a byte and two strings in a fixed order. It also implements
 * IDataProcessor, using three flat Bundle keys. convertToVisionResult first looks for a whole
 * parcelled SensitiveInfo under "sensitive_result" and otherwise falls back to the flat keys,
 * copying either source into this instance's fields.
 */
package com.hihonor.mcs.intelligence.visionkit.data.sensitivedetect;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

/**
 * 敏感信息监测结果bean.
 *
 */
public class SensitiveInfo implements IDataProcessor<SensitiveInfo>, Parcelable {

    /**
     * Key constants shared by convertToBundle and the flat-key fallback in convertToVisionResult;
     * renaming one breaks that round trip.
     */
    private static final String BUNDLE_KEY_IS_SENDITIVE = "key_is_sensitive";

    private static final String BUNDLE_KEY_SENSITIVE_TYPE = "key_sensitive_type";

    private static final String BUNDLE_KEY_TEXT_VALUE = "key_text_value";

    /**
     * 是否敏感
     */
    private boolean isSensitive;

    /**
     * 敏感信息类型
     */
    private String sensitiveType;

    /**
     * 原始文字信息
     */
    private String textValue;

    public SensitiveInfo() {
    }

    public SensitiveInfo(boolean isSensitive, String sensitiveType, String textValue) {
        this.isSensitive = isSensitive;
        this.sensitiveType = sensitiveType;
        this.textValue = textValue;
    }

    protected SensitiveInfo(Parcel in) {
        // Any nonzero byte reads as true, matching the 1/0 byte written by writeToParcel.
        this.isSensitive = in.readByte() != 0;
        this.sensitiveType = in.readString();
        this.textValue = in.readString();
    }

    public static final Creator<SensitiveInfo> CREATOR = new Creator<SensitiveInfo>() {
        @Override
        public SensitiveInfo createFromParcel(Parcel in) {
            return new SensitiveInfo(in);
        }

        @Override
        public SensitiveInfo[] newArray(int size) {
            return new SensitiveInfo[size];
        }
    };

    public boolean isSensitive() {
        return isSensitive;
    }

    public void setSensitive(boolean isSensitive) {
        this.isSensitive = isSensitive;
    }

    public String getSensitiveType() {
        return sensitiveType;
    }

    public void setSensitiveType(String sensitiveType) {
        this.sensitiveType = sensitiveType;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as one byte, 1 or 0, so the field order here must match the
        // Parcel constructor's reads.
        dest.writeByte((byte) (isSensitive ? 1 : 0));
        dest.writeString(sensitiveType);
        dest.writeString(textValue);
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        // The flag is stored as a byte, not a boolean, and read back by comparing it with 1.
        bundle.putByte(BUNDLE_KEY_IS_SENDITIVE, (byte) (isSensitive ? 1 : 0));
        bundle.putString(BUNDLE_KEY_SENSITIVE_TYPE, sensitiveType);
        bundle.putString(BUNDLE_KEY_TEXT_VALUE, textValue);
        return bundle;
    }

    @Override
    public String toString() {
        return "SensitiveInfo{" +
                "isSensitive='" + isSensitive + '\'' +
                ", SensitiveType=" + sensitiveType +
                ", textValue=" + textValue +
                '}';
    }

    @Override
    public VisionResult<SensitiveInfo> convertToVisionResult(Bundle bundle) {
        // 101 is returned only when the bundle is null. A bundle without "resultCode" yields 0.
        int resultCode = 101;
        if (bundle != null) {
            // The class loader is set so getParcelable can rebuild a SensitiveInfo sent from
            // another process; without it unparcelling this class can fail.
            bundle.setClassLoader(SensitiveInfo.class.getClassLoader());
            resultCode = bundle.getInt("resultCode");
            Parcelable parcelable = bundle.getParcelable("sensitive_result");
            // Fields are copied from the unparcelled object into this one rather than returning
            // that object, so callers keep a reference to the same instance.
            if (parcelable instanceof SensitiveInfo) {
                SensitiveInfo info = (SensitiveInfo) parcelable;
                this.isSensitive = info.isSensitive();
                this.sensitiveType = info.getSensitiveType();
                this.textValue = info.getTextValue();
            } else {
                // A missing key gives a byte of 0, so the flag becomes false and the two strings
                // become null.
                this.isSensitive = bundle.getByte(BUNDLE_KEY_IS_SENDITIVE) == 1;
                this.sensitiveType = bundle.getString(BUNDLE_KEY_SENSITIVE_TYPE);
                this.textValue = bundle.getString(BUNDLE_KEY_TEXT_VALUE);
            }
        }
        // Wraps this instance; calling the method again overwrites the fields of an earlier
        // result.
        return new VisionResult<>(resultCode, this);
    }

}
