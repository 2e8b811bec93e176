/*
 * Holds the parameters for warping a scanned document and moves them through a Bundle under fixed
 * keys. These are the corner coordinates, an int array, a shadow flag, x and y ratios and a
 * nine-value float array. fromBundle starts from the no-argument defaults and overwrites them with
 * values from the bundle. toBundle writes the same keys back, with the corners in the flat
 * eight-float layout of DocScanCoords.
 */
package com.hihonor.mcs.intelligence.visionkit.data.docscan;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

/**
 * Describes the document warp parameters.
 */
public class DocWarpPara {
    @SerializedName("docScanCoords")
    private DocScanCoords docScanCoords;

    @SerializedName("pWH")
    private int[] pWH;

    @SerializedName("isRemoveShadow")
    private boolean isRemoveShadow;

    @SerializedName("ratioX")
    private float ratioX;

    @SerializedName("ratioY")
    private float ratioY;

    @SerializedName("matrix")
    private float[] matrix;

    /**
     * By default the corners sit at the origin, the int array is empty, and both ratios are 1, so
     * scaling by them leaves coordinates unchanged; the matrix holds nine zeros.
     */
    public DocWarpPara() {
        docScanCoords = new DocScanCoords();
        pWH = new int[0];
        isRemoveShadow = false;
        ratioX = 1.0f;
        ratioY = 1.0f;
        matrix = new float[9];
    }

    /**
     * Construct a Document Warp Para from the bundle.
     *
     * @param bundle the bundle the DocWarpPara stored
     * @return returns a DocWarpPara instance
     */
    public static DocWarpPara fromBundle(Bundle bundle) {
        DocWarpPara para = new DocWarpPara();
        if (bundle == null) {
            return para;
        }

        float[] coords = bundle.getFloatArray("Doc_scan_coords");
        // With fewer than eight values the origin corners are kept, instead of letting
        // toCoordinates index past the array.
        if (coords != null && coords.length >= 8) {
            para.setDocScanCoords(coords);
        }

        // Keys missing from the bundle fall back to Bundle defaults, not to the constructor
        // defaults: null arrays, false, and ratios of 0.0f. A bundle without the ratio keys
        // therefore yields ratios of 0, not 1.
        para.setPWH(bundle.getIntArray("doc_image_warp_PWH"));
        para.setIsRemoveShadow(bundle.getBoolean("doc_image_is_RMShadow"));
        para.setRatioX(bundle.getFloat("doc_image_warp_ratioX"));
        para.setRatioY(bundle.getFloat("doc_image_warp_ratioY"));
        para.setMatrix(bundle.getFloatArray("doc_image_warp_matrix"));
        return para;
    }

    public void setDocScanCoords(float[] coords) {
        docScanCoords = DocScanCoords.toCoordinates(coords);
    }

    public void setPWH(int[] pwh) {
        // The array is cloned so later changes to the caller's array do not reach this object; the
        // getters still return the stored arrays themselves.
        this.pWH = pwh == null ? null : pwh.clone();
    }

    public void setMatrix(float[] matrix) {
        this.matrix = matrix == null ? null : matrix.clone();
    }

    public void setIsRemoveShadow(boolean isRemoveShadow) {
        this.isRemoveShadow = isRemoveShadow;
    }

    public void setRatioX(float ratioX) {
        this.ratioX = ratioX;
    }

    public void setRatioY(float ratioY) {
        this.ratioY = ratioY;
    }

    public DocScanCoords getDocScanCoords() {
        return docScanCoords;
    }

    public int[] getPWH() {
        return pWH;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public boolean getIsRemoveShadow() {
        return isRemoveShadow;
    }

    public float getRatioX() {
        return ratioX;
    }

    public float getRatioY() {
        return ratioY;
    }

    /**
     * Construct a bundle from the Document Warp Para.
     *
     * @return returns a bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Null corners come out as an empty float array through toFloatArray.
        bundle.putFloatArray("Doc_scan_coords", DocScanCoords.toFloatArray(docScanCoords));
        bundle.putIntArray("doc_image_warp_PWH", pWH);
        bundle.putBoolean("doc_image_is_RMShadow", isRemoveShadow);
        bundle.putFloat("doc_image_warp_ratioX", ratioX);
        bundle.putFloat("doc_image_warp_ratioY", ratioY);
        bundle.putFloatArray("doc_image_warp_matrix", matrix);
        return bundle;
    }

    /**
     * Set the Doc Warp Para from the input object.
     *
     * @param docWarpPara DocWarpPara data bean.
     */
    public void setDocWarpPara(DocWarpPara docWarpPara) {
        if (docWarpPara != null) {
            // This takes references to the other object's coordinates and arrays without copying,
            // so the two objects share them afterwards. A null argument leaves every field
            // unchanged.
            docScanCoords = docWarpPara.getDocScanCoords();
            pWH = docWarpPara.getPWH();
            isRemoveShadow = docWarpPara.getIsRemoveShadow();
            ratioX = docWarpPara.getRatioX();
            ratioY = docWarpPara.getRatioY();
            matrix = docWarpPara.getMatrix();
        }
    }
}
