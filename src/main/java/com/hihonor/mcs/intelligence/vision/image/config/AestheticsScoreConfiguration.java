/*
 * Builds the aesthetics-scoring configuration through a nested Builder whose constructor sets
 * process mode 1 as its default. fromBundle either returns that default build for a null bundle or
 * copies app type, process mode, package name, client state and version from the bundle into the
 * builder. build() then hands the builder to the private constructor, which passes it to the base
 * class.
 */
package com.hihonor.mcs.intelligence.vision.image.config;

import android.os.Bundle;

import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;

/**
 * Description: 美学评分配置.
 */
public class AestheticsScoreConfiguration extends VisionConfiguration {

    private AestheticsScoreConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * 将bundle对象转为配置类
     *
     * @param bundle 输入数据
     * @return 配置类
     */
    public static AestheticsScoreConfiguration fromBundle(Bundle bundle) {
        // 如果输入为空，则使用默认配置
        if (bundle == null) {
            return new Builder().build();
        }
        // 生成配置数据
        AestheticsScoreConfiguration.Builder builder = new Builder();
        // Bundle.getInt returns 0 and getString returns null for absent keys, so a bundle without
        // process_mode sets mode 0 over the builder's default of 1.
        builder.setAppType(bundle.getInt("app_type")).setProcessMode(
                bundle.getInt("process_mode")).setClientPkgName(
                bundle.getString("client_pkg_name")).setClientState(
                bundle.getInt("client_state")).setClientVersion(
                bundle.getString("client_version"));
        return builder.build();
    }

    /**
     * Description: AestheticsScoreConfiguration.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        /**
         * 无参构造函数
         */
        public Builder() {
            // 设置默认数据处理模式
            mProcessMode = 1;
        }

        @Override
        protected Builder self() {
            return this;
        }

        public AestheticsScoreConfiguration build() {
            return new AestheticsScoreConfiguration(this);
        }
    }
}
