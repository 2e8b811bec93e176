/*
 * Carries an image-text match result (text, score, negative flag and semantic string) across
 * process boundaries as a Parcelable or as flat Bundle keys. convertToVisionResult prefers a whole
 * TextForImage stored as a Parcelable under image_text_match_output, and otherwise reads the four
 * flat keys written by convertToBundle. Either way the values are copied into this instance, which
 * is then returned with the bundle's resultCode. The Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package com.hihonor.mcs.intelligence.visionkit.data.generationservice;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

/**
 * text for image 相关信息
 */
public class TextForImage implements IDataProcessor<TextForImage>, Parcelable {
    /**
     * These four keys are used by convertToBundle and by the flat fallback path of
     * convertToVisionResult, not by the Parcelable path.
     */
    private static final String TEXT_FOR_IMAGE_RESULT_TEXT = "text_for_image_result_text";
    private static final String TEXT_FOR_IMAGE_RESULT_SCORE = "text_for_image_result_score";
    private static final String TEXT_FOR_IMAGE_RESULT_IS_NEGATIVE = "text_for_image_result_isNegative";
    private static final String TEXT_FOR_IMAGE_RESULT_SEMANTIC = "text_for_image_result_semantic";

    private String text;
    private float score;
    private boolean isNegative;
    private String semantic;

    public static final Creator<TextForImage> CREATOR = new Creator<TextForImage>() {
        @Override
        public TextForImage createFromParcel(Parcel in) {
            return new TextForImage(in);
        }

        @Override
        public TextForImage[] newArray(int size) {
            return new TextForImage[size];
        }
    };

    /**
     * Must read in the same order as writeToParcel: text, score, isNegative, semantic; any
     * mismatch shifts every later field.
     */
    protected TextForImage(Parcel in) {
        text = in.readString();
        score = in.readFloat();
        isNegative = in.readBoolean();
        semantic = in.readString();
    }

    public TextForImage() {

    }

    public TextForImage(String text, float score, boolean isNegative, String semantic) {
        this.text = text;
        this.score = score;
        this.isNegative = isNegative;
        this.semantic = semantic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeFloat(score);
        dest.writeBoolean(isNegative);
        dest.writeString(semantic);
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(TEXT_FOR_IMAGE_RESULT_TEXT, text);
        bundle.putFloat(TEXT_FOR_IMAGE_RESULT_SCORE, score);
        bundle.putBoolean(TEXT_FOR_IMAGE_RESULT_IS_NEGATIVE, isNegative);
        bundle.putString(TEXT_FOR_IMAGE_RESULT_SEMANTIC, semantic);
        return bundle;
    }

    @Override
    public VisionResult<TextForImage> convertToVisionResult(Bundle bundle) {
        int resultCode;
        if (bundle != null) {
            // Without this class's loader, getParcelable cannot rebuild a TextForImage that was
            // stored as a Parcelable.
            bundle.setClassLoader(getClass().getClassLoader());
            // No default is given, so a missing resultCode reads as 0, unlike the 101 used when
            // the bundle itself is null.
            resultCode = bundle.getInt("resultCode");
            Parcelable parcelableData = bundle.getParcelable("image_text_match_output");
            // A different Parcelable type or none at all falls through to the flat keys; a bundle
            // from convertToBundle has no image_text_match_output key, so it always takes the else
            // branch.
            if (parcelableData instanceof TextForImage) {
                TextForImage textForImage = (TextForImage) parcelableData;
                this.text = textForImage.getText();
                this.score = textForImage.getScore();
                this.semantic = textForImage.getSemantic();
                this.isNegative = textForImage.isNegative();
            } else {
                // Missing flat keys read as null, 0.0f and false.
                this.text = bundle.getString(TEXT_FOR_IMAGE_RESULT_TEXT);
                this.score = bundle.getFloat(TEXT_FOR_IMAGE_RESULT_SCORE);
                this.semantic = bundle.getString(TEXT_FOR_IMAGE_RESULT_SEMANTIC);
                this.isNegative = bundle.getBoolean(TEXT_FOR_IMAGE_RESULT_IS_NEGATIVE);
            }
        } else {
            // With no bundle, the fields keep their current values and this object is still
            // returned as the data.
            resultCode = 101;
        }
        return new VisionResult<>(resultCode, this);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public boolean isNegative() {
        return isNegative;
    }

    public void setNegative(boolean negative) {
        isNegative = negative;
    }

    public String getSemantic() {
        return semantic;
    }

    public void setSemantic(String semantic) {
        this.semantic = semantic;
    }

    @Override
    public String toString() {
        return "TextForImage{"
                + "text='" + text + '\''
                + ", score=" + score
                + ", isNegative=" + isNegative
                + ", semantic='" + semantic + '\''
                + '}';
    }
}
