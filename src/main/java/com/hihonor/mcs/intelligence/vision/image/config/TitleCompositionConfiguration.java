/*
 * Configuration for title composition carrying only the common client fields, created through a
 * nested Builder that sets no defaults beyond the base builder's. fromBundle builds defaults when
 * the bundle is null and otherwise copies app type, process mode, package name, client state and
 * version into the builder.
 */
package com.hihonor.mcs.intelligence.vision.image.config;

import android.os.Bundle;

import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;

public class TitleCompositionConfiguration extends VisionConfiguration {
    protected TitleCompositionConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * 将bundle对象转为配置类
     *
     * @param bundle 输入数据
     * @return 配置类
     */
    public static TitleCompositionConfiguration fromBundle(Bundle bundle) {
        // 如果输入为空，则使用默认配置
        if (bundle == null) {
            return new Builder().build();
        }
        // 生成配置数据
        TitleCompositionConfiguration.Builder builder = new Builder();
        // No key is checked for presence: a missing int becomes 0 and a missing string becomes
        // null.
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

        public TitleCompositionConfiguration build() {
            return new TitleCompositionConfiguration(this);
        }
    }
}
