/*
 * Carries feature-extraction settings: the common client fields plus two flags saying whether the
 * image and text models should be loaded into memory right away. fromBundle fills a Builder from a
 * Bundle, and the private constructor copies both flags out of the Builder. getParam writes the
 * flags back under the same keys fromBundle reads, so the flags survive a Bundle round trip. A
 * null bundle yields a configuration with both flags false.
 */
package com.hihonor.mcs.intelligence.vision.image.config;

import android.os.Bundle;

import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;

/**
 * Description: FeatureExtractConfiguration.
 */
public class FeatureExtractConfiguration extends VisionConfiguration {
    /**
     * 是否立即加载图片模型到内存
     */
    private boolean isLoadImageModelNow = false;

    /**
     * 是否立即加载文本模型到内存
     */
    private boolean isLoadTextModelNow = false;

    private FeatureExtractConfiguration(Builder builder) {
        super(builder);
        // The flags are primitives copied once here, so later setter calls on the same builder do
        // not change an already built configuration.
        isLoadImageModelNow = builder.isLoadImageModelNow;
        isLoadTextModelNow = builder.isLoadTextModelNow;
    }

    public boolean isLoadImageModelNow() {
        return isLoadImageModelNow;
    }

    public boolean isLoadTextModelNow() {
        return isLoadTextModelNow;
    }

    /**
     * 将bundle对象转为配置类
     *
     * @param bundle 输入数据
     * @return 配置类
     */
    public static FeatureExtractConfiguration fromBundle(Bundle bundle) {
        // 如果输入为空，则使用默认配置
        if (bundle == null) {
            return new Builder().build();
        }
        // 生成配置数据
        Builder builder = new Builder();
        // Absent boolean keys read as false, absent ints as 0 and absent strings as null, so a
        // bundle without the two feature_extract keys leaves both models unloaded.
        builder.setAppType(bundle.getInt("app_type"))
                .setProcessMode(bundle.getInt("process_mode"))
                .setClientPkgName(bundle.getString("client_pkg_name"))
                .setClientState(bundle.getInt("client_state"))
                .setClientVersion(bundle.getString("client_version"))
                .setLoadImageModelNow(
                        bundle.getBoolean("feature_extract_load_image_model_type"))
                .setLoadTextModelNow(
                        bundle.getBoolean("feature_extract_load_text_model_type"));
        return builder.build();
    }

    @Override
    public Bundle getParam() {
        // Adds to the Bundle the base class produces instead of starting an empty one, so the
        // common fields travel together with the two flags.
        Bundle param = super.getParam();
        param.putBoolean("feature_extract_load_text_model_type", isLoadTextModelNow());
        param.putBoolean("feature_extract_load_image_model_type", isLoadImageModelNow());
        return param;
    }

    /**
     * Description: FeatureExtractConfiguration.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        /**
         * 是否立即加载图片模型到内存
         */
        private boolean isLoadImageModelNow = false;

        /**
         * 是否立即加载文本模型到内存
         */
        private boolean isLoadTextModelNow = false;

        /**
         * 是否需要现在加载图片特征模型
         *
         * @param isLoadImageModelNow 是否需要现在加载图片特征模型
         * @return 对象实例
         */
        public Builder setLoadImageModelNow(boolean isLoadImageModelNow) {
            this.isLoadImageModelNow = isLoadImageModelNow;
            return self();
        }

        /**
         * 是否需要现在加载文本特征模型
         *
         * @param isLoadTextModelNow 是否需要现在加载文本特征模型
         * @return 对象实例
         */
        public Builder setLoadTextModelNow(boolean isLoadTextModelNow) {
            this.isLoadTextModelNow = isLoadTextModelNow;
            return self();
        }

        @Override
        protected Builder self() {
            return this;
        }

        public FeatureExtractConfiguration build() {
            return new FeatureExtractConfiguration(this);
        }
    }
}
