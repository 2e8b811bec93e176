/*
 * Configures feature detection on top of VisionConfiguration by adding one integer detect type.
 * The Builder holds the defaults and build copies them into the configuration. getParam writes the
 * detect type into the parent's parameter Bundle under "detect_type", and fromBundle reads the
 * same keys back.
 */
package com.hihonor.mcs.intelligence.vision.imagelabel.config;

import android.os.Bundle;

import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;

/**
 * 特征检测配置类
 *
 */
public class FeatureDetectConfiguration extends VisionConfiguration {
    private static final String TAG = "FeatureDetectConfiguration";
    public static final int FUNC_SIMILARITY_REMOVAL = 1;
    private int mDetectType;

    protected FeatureDetectConfiguration(Builder builder) {
        super(builder);
        mDetectType = builder.mDetectType;
    }

    /**
     * 将Bundle转换为FeatureDetectConfiguration
     *
     * @param bundle Bundle
     * @return FeatureDetectConfiguration
     */
    public static FeatureDetectConfiguration fromBundle(Bundle bundle) {
        if (bundle == null) {
            // A null bundle gives a configuration built from the Builder defaults, so the caller
            // never gets null.
            return new FeatureDetectConfiguration.Builder().build();
        }
        Builder configBuilder = new Builder();
        configBuilder.setAppType(bundle.getInt("app_type"))
                .setProcessMode(bundle.getInt("process_mode"))
                .setClientPkgName(bundle.getString("client_pkg_name"))
                .setClientState(bundle.getInt("client_state"))
                .setClientVersion(bundle.getString("client_version"));

        // getInt returns 0 when "detect_type" is missing, so such a Bundle gives type 0, not the
        // Builder default.
        configBuilder.setDetectType(bundle.getInt("detect_type"));
        return configBuilder.build();
    }

    public int getDetectType() {
        return mDetectType;
    }

    /**
     * 参数构建
     *
     * @return Bundle
     */
    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        bundle.putInt("detect_type", mDetectType);
        return bundle;
    }

    public static class Builder extends com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration.Builder<FeatureDetectConfiguration.Builder> {
        /**
         * Default detect type used when setDetectType is not called; a null Bundle passed to
         * fromBundle also ends up with this value.
         */
        private int mDetectType = 262149;

        public Builder() {
            // The Builder starts in process mode 1. fromBundle then overwrites it with the Bundle
            // value, which is 0 if absent.
            mProcessMode = 1;
        }

        @Override
        protected FeatureDetectConfiguration.Builder self() {
            return this;
        }

        /**
         * 构建FeatureDetectConfiguration
         *
         * @return FeatureDetectConfiguration
         */
        public FeatureDetectConfiguration build() {
            return new FeatureDetectConfiguration(this);
        }


        /**
         * 设置分析类型
         *
         * @param type 分析类型
         * @return FeatureDetectConfiguration.Builder
         */
        public FeatureDetectConfiguration.Builder setDetectType(int type) {
            mDetectType = type;
            return self();
        }
    }
}
