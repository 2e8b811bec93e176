package com.hihonor.mcs.intelligence.vision.image.qualityinspect.config;

import android.os.Bundle;

import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;

/**
 * this is quality inspect configuration
 */
public class QualityInspectConfiguration extends VisionConfiguration {
    /**
     * Quality inspect get clarity mode
     */
    public static final int FUNC_GET_CLARITY = 0;

    /**
     * Quality inspect get lens shake mode
     */
    public static final int FUNC_GET_LENS_SHAKE = 1;

    /**
     * Not read by any code in this class.
     */
    private static final String TAG = "QualityConfiguration";

    /**
     * construct func
     *
     * @param builder Builder mode
     */
    protected QualityInspectConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * create Quality Inspect Configuration
     *
     * @param param configuration bundle
     * @return QualityInspectConfiguration
     */
    public static QualityInspectConfiguration fromBundle(Bundle param) {
        // A null bundle gives a configuration built only from Builder defaults.
        if (param == null) {
            return new Builder().build();
        }
        // Missing int keys read as 0 and missing string keys as null, which overrides the Builder
        // defaults.
        return new Builder().setAppType(param.getInt("app_type"))
                .setProcessMode(param.getInt("process_mode")).setClientPkgName(param.getString("client_pkg_name"))
                .setClientState(param.getInt("client_state"))
                .setClientVersion(param.getString("client_version")).build();
    }

    /**
     * Get inputData
     *
     * @return inputData the data input
     */
    @Override
    public Bundle getParam() {
        return super.getParam();
    }

    /**
     * QualityInspect configuration builder
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public Builder() {
            // Process mode defaults to 1 unless a setter changes it. fromBundle always sets it
            // from the bundle.
            this.mProcessMode = 1;
        }

        @Override
        protected Builder self() {
            return this;
        }

        public QualityInspectConfiguration build() {
            return new QualityInspectConfiguration(this);
        }
    }
}
