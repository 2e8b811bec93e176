/*
 * Configuration for image composition that holds only the common client fields, built through a
 * nested Builder that adds no defaults of its own. fromBundle returns a default build for a null
 * bundle and otherwise copies app type, process mode, package name, client state and version from
 * it before building.
 */
package com.hihonor.mcs.intelligence.vision.image.config;

import android.os.Bundle;

import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;

public class ImageCompositionConfiguration extends VisionConfiguration {
    protected ImageCompositionConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * 将bundle对象转为配置类
     *
     * @param bundle 输入数据
     * @return 配置类
     */
    public static ImageCompositionConfiguration fromBundle(Bundle bundle) {
        // 如果输入为空，则使用默认配置
        if (bundle == null) {
            return new Builder().build();
        }

        // 生成配置数据
        ImageCompositionConfiguration.Builder builder = new Builder();
        // No key is checked for presence: absent ints read as 0 and absent strings as null.
        builder.setAppType(bundle.getInt("app_type"))
                .setProcessMode(bundle.getInt("process_mode"))
                .setClientPkgName(bundle.getString("client_pkg_name"))
                .setClientState(bundle.getInt("client_state"))
                .setClientVersion(bundle.getString("client_version"));
        return builder.build();
    }

    /**
     * Builder
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public Builder() {
            super();
        }

        @Override
        protected Builder self() {
            return this;
        }

        public ImageCompositionConfiguration build() {
            return new ImageCompositionConfiguration(this);
        }
    }
}
