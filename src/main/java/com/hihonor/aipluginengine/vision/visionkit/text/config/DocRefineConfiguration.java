/*
 * Builds the document-refine configuration, either from a Builder or from a Bundle through
 * fromBundle, and adds no settings beyond the VisionConfiguration base; the two integer constants
 * name function options, but nothing here stores them. The Builder starts with process mode 0, and
 * build hands the Builder itself to the private constructor, which leaves all copying to the base
 * class.
 */
package com.hihonor.aipluginengine.vision.visionkit.text.config;

import android.os.Bundle;

import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;

/**
 * 摘要 : 智能扫描配置类
 */
public class DocRefineConfiguration extends VisionConfiguration {
    /**
     * 功能选项：0代表检测矫平功能
     */
    public static final int DOCREFINE_FUNC_DETECT = 0;

    /**
     * 功能选项：1代表只进行矫平功能
     */
    public static final int DOCREFINE_FUNC_REFINE = 1;

    /**
     * Private, so instances only come from Builder.build, which fromBundle also ends in.
     */
    private DocRefineConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * 由bundle生成对应的配置类。
     * <p>
     * 对应设置项，请参考{@link VisionConfiguration} 中fromBundle。
     * <p>
     * 示例代码如下。<br>
     * <pre>{@code
     *   DocRefineConfiguration.fromBundle(null) // 使用默认构造实例
     * }</pre>
     *
     * @param bundle 配置参数
     * @return 对应的配置对象
     */
    public static DocRefineConfiguration fromBundle(Bundle bundle) {
        // A null bundle gives the same result as new Builder().build(), so every setting keeps its
        // default.
        if (bundle == null) {
            return new Builder().build();
        }
        // Absent keys fall back to Bundle defaults, 0 for getInt and null for getString, so a
        // bundle without process_mode still ends with mode 0.
        return new Builder().setAppType(bundle.getInt("app_type"))
            .setProcessMode(bundle.getInt("process_mode"))
            .setClientPkgName(bundle.getString("client_pkg_name"))
            .setClientState(bundle.getInt("client_state"))
            .setClientVersion(bundle.getString("client_version"))
            .build();
    }

    /**
     * 智能扫描配置建造器
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        /**
         * 默认处理模式为0
         */
        public Builder() {
            mProcessMode = 0;
        }

        /**
         * 构造Config配置实体。
         * <p>
         * 调用该接口，会构造一份{@link DocRefineConfiguration}的配置实体。
         *
         * @return {@link DocRefineConfiguration}
         */
        public DocRefineConfiguration build() {
            return new DocRefineConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
