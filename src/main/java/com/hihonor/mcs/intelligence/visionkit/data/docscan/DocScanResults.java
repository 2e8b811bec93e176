package com.hihonor.mcs.intelligence.visionkit.data.docscan;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

/**
 * Describes the return values of the file scan algorithm results.
 */
public class DocScanResults {
    /**
     * The algorithm handles the error:-1
     */
    private static final int ERROR_STATUS = -1;

    @SerializedName("docScanCoords")
    private DocScanCoords docScanCoords;

    @SerializedName("docScanStatus")
    private int[] docScanStatus;

    public DocScanResults() {
        docScanCoords = new DocScanCoords();
        // Status is a one-element array. Slot 0 holds -1 until a result is stored.
        docScanStatus = new int[1];
        docScanStatus[0] = ERROR_STATUS;
    }

    /**
     * Construct a DocScan results from the bundle.
     *
     * @param bundle the bundle the DocScan results stored
     * @return returns a DocScanResults instance
     */
    public static DocScanResults fromBundle(Bundle bundle) {
        DocScanResults results = new DocScanResults();
        if (bundle == null) {
            return results;
        }

        float[] coords = bundle.getFloatArray("Doc_scan_coords");
        // A missing or empty array keeps the all-zero default corners.
        if (coords != null && coords.length != 0) {
            results.setDocScanCoords(coords);
        }
        // Bundle.getInt returns 0 when the key is absent, so a bundle without a status reports 0,
        // not -1.
        results.setDocScanStatus(bundle.getInt("Doc_scan_status"));
        return results;
    }

    public void setDocScanCoords(float[] coordinateList) {
        docScanCoords = DocScanCoords.toCoordinates(coordinateList);
    }

    public void setDocScanStatus(int status) {
        docScanStatus[0] = status;
    }

    public DocScanCoords getDocScanCoords() {
        return docScanCoords;
    }

    public int[] getDocScanStatus() {
        return docScanStatus;
    }

    /**
     * Construct a bundle from the DocScan results.
     *
     * @return returns a bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putFloatArray("Doc_scan_coords", DocScanCoords.toFloatArray(docScanCoords));
        bundle.putInt("Doc_scan_status", docScanStatus[0]);
        return bundle;
    }

    /**
     * Set algorithm result info.
     *
     * @param results DocScan results data bean.
     */
    public void setDocScanResults(DocScanResults results) {
        if (results != null) {
            docScanCoords = results.getDocScanCoords();
            // Shares the source's coordinate object and status array, so a later setDocScanStatus
            // on either instance changes both.
            docScanStatus = results.getDocScanStatus();
        }
    }
}
