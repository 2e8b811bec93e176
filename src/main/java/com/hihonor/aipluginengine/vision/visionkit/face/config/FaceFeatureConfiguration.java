/*
 * Carries only the common VisionConfiguration fields for face feature requests and adds none of
 * its own. fromBundle reads the app type, process mode, client package name, client state and
 * client version keys. A null bundle gives a builder-default instance.
 */
package com.hihonor.aipluginengine.vision.visionkit.face.config;

import android.os.Bundle;

import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;

/**
 * 人脸特征引擎请求参数
 *
 */
public class FaceFeatureConfiguration extends VisionConfiguration {
    private FaceFeatureConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * @param bundle Bundle params
     * @return FaceFeatureConfiguration
     */
    public static FaceFeatureConfiguration fromBundle(Bundle bundle) {
        if (bundle == null) {
            return new FaceFeatureConfiguration.Builder().build();
        }
        return new FaceFeatureConfiguration.Builder()
                .setAppType(bundle.getInt("app_type"))
                .setProcessMode(bundle.getInt("process_mode"))
                .setClientPkgName(bundle.getString("client_pkg_name"))
                .setClientState(bundle.getInt("client_state"))
                .setClientVersion(bundle.getString("client_version"))
                .build();
    }

    /**
     * 人脸特征引擎的请求的VisionConfiguration的Builder
     */
    public static class Builder extends VisionConfiguration.Builder<FaceFeatureConfiguration.Builder> {
        /**
         * Returning this typed as this Builder lets the inherited setters chain straight into
         * build.
         */
        @Override
        protected FaceFeatureConfiguration.Builder self() {
            return this;
        }

        public FaceFeatureConfiguration build() {
            return new FaceFeatureConfiguration(this);
        }
    }
}
