/*
 * Holds one detected QR code as a Parcelable so it can be passed through an Android Parcel. It
 * carries the decoded text, the center, the top-left and bottom-right corners, the width and
 * height, and two counters. Callers fill the fields through the setters; writeToParcel flattens
 * them, and CREATOR rebuilds them through the protected Parcel constructor. A Parcel stores no
 * field names, so the write order and the read order must match exactly: one string followed by
 * ten ints. If they differ, every field after the first mismatch is read into the wrong slot.
 */
package com.hihonor.mcs.intelligence.visionkit.data.codescan;

import android.os.Parcel;
import android.os.Parcelable;

public class QrCodeInfo implements Parcelable {
    /**
     * The Parcel machinery calls this to rebuild instances. createFromParcel delegates to the
     * protected constructor; newArray only allocates a typed array of nulls of the requested size.
     */
    public static final Parcelable.Creator<QrCodeInfo> CREATOR = new Parcelable.Creator<QrCodeInfo>() {
                @Override
                public QrCodeInfo createFromParcel(Parcel in) {
                    return new QrCodeInfo(in);
                }

                @Override
                public QrCodeInfo[] newArray(int size) {
                    return new QrCodeInfo[size];
                }
            };
    /**
     * Decoded content. It stays null until set, and writeString and readString carry a null across
     * as null.
     */
    private String codeValue;
    private int centerX;
    private int centerY;
    private int leftTopX;
    private int leftTopY;
    private int rightBottomX;
    private int rightBottomY;
    private int detectNum;
    private int decodeNum;
    private int qrCodeWidth;
    private int qrCodeHeight;

    public QrCodeInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: codeValue first, then
     * centerX through qrCodeHeight. A new field must be added at the same position in both
     * methods, or every value after it shifts by one slot.
     */
    protected QrCodeInfo(Parcel in) {
        codeValue = in.readString();
        centerX = in.readInt();
        centerY = in.readInt();
        leftTopX = in.readInt();
        leftTopY = in.readInt();
        rightBottomX = in.readInt();
        rightBottomY = in.readInt();
        detectNum = in.readInt();
        decodeNum = in.readInt();
        qrCodeWidth = in.readInt();
        qrCodeHeight = in.readInt();
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public void setLeftTopX(int leftTopX) {
        this.leftTopX = leftTopX;
    }

    public void setLeftTopY(int leftTopY) {
        this.leftTopY = leftTopY;
    }

    public void setRightBottomX(int rightBottomX) {
        this.rightBottomX = rightBottomX;
    }

    public void setRightBottomY(int rightBottomY) {
        this.rightBottomY = rightBottomY;
    }

    public void setDetectNum(int detectNum) {
        this.detectNum = detectNum;
    }

    public void setDecodeNum(int decodeNum) {
        this.decodeNum = decodeNum;
    }

    public void setQrCodeWidth(int qrCodeWidth) {
        this.qrCodeWidth = qrCodeWidth;
    }

    public void setQrCodeHeight(int qrCodeHeight) {
        this.qrCodeHeight = qrCodeHeight;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getLeftTopX() {
        return leftTopX;
    }

    public int getLeftTopY() {
        return leftTopY;
    }

    public int getRightBottomX() {
        return rightBottomX;
    }

    public int getRightBottomY() {
        return rightBottomY;
    }

    public int getDetectNum() {
        return detectNum;
    }

    public int getDecodeNum() {
        return decodeNum;
    }

    public int getQrCodeWidth() {
        return qrCodeWidth;
    }

    public int getQrCodeHeight() {
        return qrCodeHeight;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not used, because every field is a plain string or int with no
        // nested Parcelable.
        dest.writeString(codeValue);
        dest.writeInt(centerX);
        dest.writeInt(centerY);
        dest.writeInt(leftTopX);
        dest.writeInt(leftTopY);
        dest.writeInt(rightBottomX);
        dest.writeInt(rightBottomY);
        dest.writeInt(detectNum);
        dest.writeInt(decodeNum);
        dest.writeInt(qrCodeWidth);
        dest.writeInt(qrCodeHeight);
    }

    @Override
    public String toString() {
        // Lists every field for logging. codeValue is wrapped in single quotes, and a null value
        // prints as null inside them.
        return "QrCodeInfo{"
                + "codeValue='"
                + codeValue
                + '\''
                + ", centerX="
                + centerX
                + ", centerY="
                + centerY
                + ", leftTopX="
                + leftTopX
                + ", leftTopY="
                + leftTopY
                + ", rightBottomX="
                + rightBottomX
                + ", rightBottomY="
                + rightBottomY
                + ", detectNum="
                + detectNum
                + ", decodeNum="
                + decodeNum
                + ", qrCodeWidth="
                + qrCodeWidth
                + ", qrCodeHeight="
                + qrCodeHeight
                + '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so the Parcel needs no special
        // handling.
        return 0;
    }
}
