/*
 * Configures image labelling on top of VisionConfiguration with a detect type and a flag that asks
 * for the image feature to be returned. The Builder holds the defaults and build copies them into
 * the configuration. getParam adds both values to the parent's Bundle, and fromBundle reads the
 * same keys back, so the two methods must agree on the key strings.
 */
package com.hihonor.mcs.intelligence.vision.imagelabel.config;

import android.os.Bundle;

import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;

/**
 * 配置类<br>
 *
 */
public class ImageLabelConfiguration extends VisionConfiguration {
    private static final String TAG = "LabelConfiguration";

    /**
     * 分析功能：分析类型
     */
    public static final int FUNC_DETECT = 0;
    /**
     * 分析功能：标签名称列表
     */
    public static final int FUNC_GET_LABEL_NAME_LIST = 1;
    /**
     * 分析功能：标签ID列表
     */
    public static final int FUNC_GET_LABEL_ID_LIST = 2;
    /**
     * 分析功能：标签种类子节点列表
     */
    public static final int FUNC_GET_LABEL_CATEGORY_LIST = 3;

    private int mDetectType;
    /**
     * The constructor overwrites this initializer with the builder's value, whose own default is
     * also true.
     */
    private boolean mIsReturnFeatures = true;

    protected ImageLabelConfiguration(Builder builder) {
        super(builder);
        mDetectType = builder.mDetectType;
        mIsReturnFeatures = builder.mIsReturnFeatures;
    }

    /**
     * 将Bundle转换为ImageLabelConfiguration
     *
     * @param bundle Bundle
     * @return ImageLabelConfiguration
     */
    public static ImageLabelConfiguration fromBundle(Bundle bundle) {
        if (bundle == null) {
            // A null bundle yields the Builder defaults, with the feature flag set to true.
            return new ImageLabelConfiguration.Builder().build();
        }
        Builder configBuilder = new Builder();
        configBuilder.setAppType(bundle.getInt("app_type"))
                .setProcessMode(bundle.getInt("process_mode"))
                .setClientPkgName(bundle.getString("client_pkg_name"))
                .setClientState(bundle.getInt("client_state"))
                .setClientVersion(bundle.getString("client_version"));

        // A missing "detect_type" reads as 0, not the Builder default.
        configBuilder.setDetectType(bundle.getInt("detect_type"));
        // The fallback here is false, while the Builder default is true, so a missing value means
        // opposite things on the two paths. An empty Bundle yields false, but a null Bundle yields
        // true.
        configBuilder.setReturnFeature(bundle.getBoolean("key_image_label_detect_is_return_feature",
                false));
        return configBuilder.build();
    }

    public int getDetectType() {
        return mDetectType;
    }

    public boolean isReturnFeatures() {
        return mIsReturnFeatures;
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
        bundle.putBoolean("key_image_label_detect_is_return_feature", mIsReturnFeatures);
        return bundle;
    }

    public static class Builder extends VisionConfiguration.Builder<ImageLabelConfiguration.Builder> {
        /**
         * Default detect type used when setDetectType is not called; a null Bundle passed to
         * fromBundle also produces it.
         */
        private int mDetectType = 262148;
        private boolean mIsReturnFeatures = true;

        public Builder() {
            // Process mode starts at 1; fromBundle replaces it with the Bundle value, which is 0
            // when absent.
            mProcessMode = 1;
        }

        @Override
        protected Builder self() {
            return this;
        }

        /**
         * 构建ImageLabelConfiguration
         *
         * @return ImageLabelConfiguration
         */
        public ImageLabelConfiguration build() {
            return new ImageLabelConfiguration(this);
        }

        /**
         * 设置要返回的标签类型的id列表
         *
         * @param type 标签类型id
         * @return Builder
         */
        public Builder setDetectType(int type) {
            mDetectType = type;
            return self();
        }

        /**
         * 设置是否返回图片特征
         *
         * @param returnFeature true 返回，false 不返回
         * @return Builder
         */
        public Builder setReturnFeature(boolean returnFeature) {
            mIsReturnFeatures = returnFeature;
            return self();
        }
    }
}
