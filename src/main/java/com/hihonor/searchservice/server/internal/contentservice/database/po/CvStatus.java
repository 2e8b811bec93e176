/*
 * Maps one cv_status row, supplied as ContentValues, onto a plain holder with a source hash, a
 * double prob and four integer status columns covering OCR, labelling, face features and face
 * clustering.
 */
package com.hihonor.searchservice.server.internal.contentservice.database.po;

import android.content.ContentValues;

import com.hihonor.searchservice.server.util.ContentValuesUtil;

/**
 * retrieve cv_status
 */
public class CvStatus {

    /**
     * 源文件的hash
     */
    public String hash;

    /**
     * 对应Java Double
     */
    public double prob;

    public int ocrStatus;

    public int labelStatus;

    public int faceFeaturesStatus;

    public int faceClusteringStatus;

    /**
     * A null argument returns an object whose hash is null and whose numbers are all 0. Otherwise
     * each column is read through ContentValuesUtil with "" or 0 passed as its default.
     */
    public static CvStatus fromContentValues(ContentValues contentValues) {
        CvStatus cvStatus = new CvStatus();
        if (contentValues != null) {
            cvStatus.hash = ContentValuesUtil.getAsString(contentValues, "hash", "");
            cvStatus.prob = ContentValuesUtil.getAsDouble(contentValues, "prob", 0);
            cvStatus.ocrStatus = ContentValuesUtil.getAsInteger(contentValues, "ocr_status", 0);
            cvStatus.labelStatus = ContentValuesUtil.getAsInteger(contentValues, "label_status", 0);
            cvStatus.faceFeaturesStatus =
                    ContentValuesUtil.getAsInteger(contentValues, "faceFeatures_status", 0);
            cvStatus.faceClusteringStatus =
                    ContentValuesUtil.getAsInteger(contentValues, "faceClustering_status", 0);
        }
        return cvStatus;
    }
}
