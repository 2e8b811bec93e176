/*
 * Holds the three feature vectors for a text, named base, ft and ori, together with a model
 * version string.
 */
package com.hihonor.searchservice.basic.server.engine.search.data;

/**
 * Text feature for return
 */
public class TextFeature {
    private float[] baseFeatureVector;
    private float[] ftFeatureVector;
    private float[] oriFeatureVector;

    private String modelVersion;

    /**
     * Each setter replaces one value after construction and stores the array itself rather than a
     * copy.
     */
    public void setBaseFeatureVector(final float[] baseFeatureVectorTmp) {
        baseFeatureVector = baseFeatureVectorTmp;
    }

    public void setFtFeatureVector(final float[] ftFeatureVectorTmp) {
        ftFeatureVector = ftFeatureVectorTmp;
    }

    public void setModelVersion(final String modelVersionTmp) {
        modelVersion = modelVersionTmp;
    }

    public void setOriFeatureVector(final float[] oriFeatureVectorTmp) {
        oriFeatureVector = oriFeatureVectorTmp;
    }

    /**
     * This is the only constructor, so Java adds no no-argument one and every instance receives
     * all four values when it is created; the arrays are kept by reference and nothing here checks
     * them for null.
     */
    public TextFeature(final float[] baseFeatureVectorTmp, final float[] ftFeatureVectorTmp,
                       final float[] oriFeatureVectorTmp, final String modelVersionTmp) {
        baseFeatureVector = baseFeatureVectorTmp;
        ftFeatureVector = ftFeatureVectorTmp;
        oriFeatureVector = oriFeatureVectorTmp;
        modelVersion = modelVersionTmp;
    }

    public float[] getBaseFeatureVector() {
        return baseFeatureVector;
    }

    public float[] getFtFeatureVector() {
        return ftFeatureVector;
    }

    public float[] getOriFeatureVector() {
        return oriFeatureVector;
    }

    public String getModelVersion() {
        return modelVersion;
    }
}
