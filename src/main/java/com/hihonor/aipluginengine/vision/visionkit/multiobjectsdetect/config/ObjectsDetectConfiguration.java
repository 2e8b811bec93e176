/*
 * Configuration for multi-object detection that adds nothing to the shared settings: its builder
 * only supplies itself as the self type so the inherited setters chain, and build() hands the
 * builder to the private constructor.
 */
package com.hihonor.aipluginengine.vision.visionkit.multiobjectsdetect.config;

import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;

/**
 * Configuration of multi-object detection.
 */
public class ObjectsDetectConfiguration extends VisionConfiguration {
    private ObjectsDetectConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of ObjectsDetectConfiguration.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        @Override
        protected Builder self() {
            return this;
        }

        public ObjectsDetectConfiguration build() {
            return new ObjectsDetectConfiguration(this);
        }
    }
}
