/*
 * Carries one multimedia item's fields across a binder as a Parcelable. writeToParcel writes
 * eleven fields in a fixed order, and CREATOR reads them back in that same order into a new
 * instance. The remaining members are plain getters and setters, so a sender fills the object
 * field by field before parcelling it.
 */
package com.hihonor.searchservice.server.internal.contentservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * multimedia content sent to the content service; the binder-facing twin of InStatusMultiMediaEntity
 *
 */
public class StatusMultiMediaEntity implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild instances from a Parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<StatusMultiMediaEntity> CREATOR = new Creator<StatusMultiMediaEntity>() {
        @Override
        public StatusMultiMediaEntity createFromParcel(Parcel in) {
            // Reads are positional: each read must match the type and position of its write in
            // writeToParcel. One mismatch shifts every later field onto the wrong value.
            StatusMultiMediaEntity entity = new StatusMultiMediaEntity();
            entity.data = in.readString();
            entity.hash = in.readString();
            entity.orientation = in.readInt();
            entity.mimeType = in.readString();
            entity.width = in.readInt();
            // dateTaken is written with writeLong, so it must be read with readLong here; reading
            // it as an int would misalign the fields that follow.
            entity.dateTaken = in.readLong();
            entity.callingPkg = in.readString();
            entity.callingFilePath = in.readString();
            entity.fileId = in.readString();
            entity.title = in.readString();
            entity.documentId = in.readString();
            return entity;
        }

        @Override
        public StatusMultiMediaEntity[] newArray(int size) {
            // Used by the framework to size typed arrays; every slot starts as null.
            return new StatusMultiMediaEntity[size];
        }
    };

    private String data;
    private String hash;
    private int orientation;
    private String mimeType;
    private int width;
    private long dateTaken;
    private String callingPkg;
    private String callingFilePath;
    private String fileId;
    private String title;
    private String documentId;

    /**
     * The write order here is the wire format shared with createFromParcel. A new field must be
     * appended here and read at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeString(hash);
        dest.writeInt(orientation);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeLong(dateTaken);
        dest.writeString(callingPkg);
        dest.writeString(callingFilePath);
        dest.writeString(fileId);
        dest.writeString(title);
        dest.writeString(documentId);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getCallingPkg() {
        return callingPkg;
    }

    public void setCallingPkg(String callingPkg) {
        this.callingPkg = callingPkg;
    }

    public String getCallingFilePath() {
        return callingFilePath;
    }

    public void setCallingFilePath(String callingFilePath) {
        this.callingFilePath = callingFilePath;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }
}
