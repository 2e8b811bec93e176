/*
 * Label detection configuration that adds a detect type to the shared settings: the builder holds
 * it with a default, build() copies it into the configuration, and getParam() adds it to the
 * bundle the parent builds.
 */
package com.hihonor.aipluginengine.vision.visionkit.object.config;

import android.os.Bundle;

import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;

/**
 * Configuration of label detection; the detect type picks the engine (262145 image labels,
 * 262146 video themes).
 */
public class LabelConfiguration extends VisionConfiguration {
    private final int mDetectType;

    private LabelConfiguration(Builder builder) {
        super(builder);
        mDetectType = builder.mDetectType;
    }

    public int getDetectType() {
        return mDetectType;
    }

    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        // Added after super.getParam(), so the bundle carries the shared keys plus detect_type for
        // the engine.
        bundle.putInt("detect_type", mDetectType);
        return bundle;
    }

    /**
     * Builder of LabelConfiguration.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        /**
         * Kept when setDetectType is never called.
         */
        private int mDetectType = 262145;

        public Builder setDetectType(int detectType) {
            mDetectType = detectType;
            return self();
        }

        @Override
        protected Builder self() {
            return this;
        }

        public LabelConfiguration build() {
            return new LabelConfiguration(this);
        }
    }
}
