/*
 * Defines ImageEraserConfiguration, a VisionConfiguration made through its Builder, and rebuilds
 * one from a Bundle. A null bundle gives the builder's defaults; otherwise five client fields are
 * read by fixed keys and handed to the builder setters.
 */
package com.hihonor.mcs.intelligence.vision.image.imageeraser.config;

import android.os.Bundle;

import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;

/**
 * 图片擦除分割配置类
 */
public class ImageEraserConfiguration extends VisionConfiguration {
    /**
     * 构造方法
     *
     * @param builder Builder
     */
    protected ImageEraserConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * fromBundle
     *
     * @param bundle 获取bundle
     * @return ImageEraserConfiguration
     */
    public static ImageEraserConfiguration fromBundle(Bundle bundle) {
        ImageEraserConfiguration configuration;
        if (bundle == null) {
            configuration = new ImageEraserConfiguration.Builder().build();
        } else {
            // Missing int keys read as 0 and missing string keys as null, and these values reach
            // the setters unchanged.
            Builder builder = new Builder()
                    .setAppType(bundle.getInt("app_type"))
                    .setProcessMode(bundle.getInt("process_mode"))
                    .setClientPkgName(bundle.getString("client_pkg_name"))
                    .setClientState(bundle.getInt("client_state"))
                    .setClientVersion(bundle.getString("client_version"));
            configuration = builder.build();
        }
        return configuration;
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {
        /**
         * Returns this as the Builder type parameter given to VisionConfiguration.Builder, so the
         * base class can hand back this subclass.
         */
        @Override
        protected Builder self() {
            return this;
        }

        /**
         * 构建函数
         *
         * @return ImageEraserConfiguration
         */
        public ImageEraserConfiguration build() {
            return new ImageEraserConfiguration(this);
        }
    }
}
