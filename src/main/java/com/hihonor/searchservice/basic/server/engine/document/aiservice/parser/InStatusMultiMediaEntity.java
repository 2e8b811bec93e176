/*
 * Mutable holder for the fourteen fields that describe one media item, filled through setters and
 * read through getters, with value equality over every field. No setter validates its input, so
 * any value, including a null string, is stored as given. ParseResultItem can hold one of these as
 * its entity. Because equals and hashCode depend on mutable fields, changing a field after the
 * object has been used as a hash key makes later lookups miss it.
 */
package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser;

import java.util.Objects;

/**
 * multimedia content
 *
 */
public class InStatusMultiMediaEntity {
    /**
     * String fields stay null until set; equals treats two nulls as equal, so an unset field
     * matches only another unset field.
     */
    private String data;
    private String hash;
    private String callingPkg;

    private String callingFilePath;
    private String fileId;
    private String title;
    private String documentId;

    /**
     * Numeric fields default to 0, and equals compares that default like any other value.
     */
    private int orientation;
    private String mimeType;
    private int width;
    private int height;
    private int ocrStatus;
    private int labelStatus;
    private long dateTaken;

    /**
     * setter
     *
     * @param callingFilePath callingFilePath
     */
    public void setCallingFilePath(String callingFilePath) {
        this.callingFilePath = callingFilePath;
    }

    /**
     * setter
     *
     * @param callingPkg callingPkg
     */
    public void setCallingPkg(String callingPkg) {
        this.callingPkg = callingPkg;
    }

    /**
     * setter
     *
     * @param data data
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * setter
     *
     * @param dateTaken dateTaken
     */
    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    /**
     * setter
     *
     * @param documentId documentId
     */
    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    /**
     * setter
     *
     * @param fileId fileId
     */
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * setter
     *
     * @param hash hash
     */
    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * setter
     *
     * @param height height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * setter
     *
     * @param labelStatus labelStatus
     */
    public void setLabelStatus(int labelStatus) {
        this.labelStatus = labelStatus;
    }

    /**
     * setter
     *
     * @param mimeType mimeType
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * setter
     *
     * @param ocrStatus ocrStatus
     */
    public void setOcrStatus(int ocrStatus) {
        this.ocrStatus = ocrStatus;
    }

    /**
     * setter
     *
     * @param orientation orientation
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * setter
     *
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * setter
     *
     * @param width width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Getters return the stored values unchanged, so a null set earlier comes back as null.
     */
    public String getData() {
        return data;
    }

    public String getHash() {
        return hash;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOcrStatus() {
        return ocrStatus;
    }

    public int getLabelStatus() {
        return labelStatus;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public String getCallingPkg() {
        return callingPkg;
    }

    public String getCallingFilePath() {
        return callingFilePath;
    }

    public String getFileId() {
        return fileId;
    }

    public String getTitle() {
        return title;
    }

    public String getDocumentId() {
        return documentId;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof rejects null and accepts subclasses; after that, every one of the fourteen
        // fields must match, strings through Objects.equals and numbers through ==. Example: two
        // entities created with no setter called are equal, and setting width to 1 on only one of
        // them makes them unequal.
        if (obj instanceof InStatusMultiMediaEntity) {
            InStatusMultiMediaEntity other = (InStatusMultiMediaEntity) obj;
            return Objects.equals(this.data, other.data) &&
                    Objects.equals(this.hash, other.hash) &&
                    this.orientation == other.orientation &&
                    Objects.equals(this.mimeType, other.mimeType) &&
                    this.width == other.width &&
                    this.height == other.height &&
                    this.ocrStatus == other.ocrStatus &&
                    this.labelStatus == other.labelStatus &&
                    this.dateTaken == other.dateTaken &&
                    Objects.equals(this.callingPkg, other.callingPkg) &&
                    Objects.equals(this.callingFilePath, other.callingFilePath) &&
                    Objects.equals(this.fileId, other.fileId) &&
                    Objects.equals(this.title, other.title) &&
                    Objects.equals(this.documentId, other.documentId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal entities always produce the
        // same hash; Objects.hash boxes the primitive fields.
        return Objects.hash(data, hash, orientation, mimeType, width, height,
                ocrStatus, labelStatus, dateTaken,
                callingPkg, callingFilePath, fileId, title, documentId);
    }
}
