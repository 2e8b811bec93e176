/*
 * Singleton entity for the global semantic search settings, held as one GlobalConfigEntity. It
 * supplies its own Gson type token for parsing and falls back to a bundled resource, then to an
 * entity built with false. Each cloud copy is taken whole, and nothing runs on update.
 */
package com.hihonor.searchservice.server.controller.cloudsync.config;

import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.basic.server.controller.cloudsync.config.ConfigFileBean;
import com.hihonor.searchservice.basic.server.utils.ResourcesUtil;
import com.hihonor.searchservice.server.controller.cloudsync.CloudConfigEnum;
import com.hihonor.searchservice.server.controller.cloudsync.globalemantic.GlobalConfigEntity;

import java.io.File;
import java.lang.reflect.Type;

/**
 * Global Semantic Config Entity.
 */
public class GlobalSemanticConfig extends AndroidConfigEntity<GlobalConfigEntity> {
    private static final String TAG = "GlobalSemanticConfig";

    private static volatile GlobalSemanticConfig instance;

    private GlobalSemanticConfig() {
        super(CloudConfigEnum.GLOBAL_SEMANTIC_CONFIG.getFileName(), TAG);
    }

    /**
     * GlobalSemanticConfig
     * @return GlobalSemanticConfig
     */
    public static GlobalSemanticConfig getInstance() {
        if (instance == null) {
            synchronized (GlobalSemanticConfig.class) {
                if (instance == null) {
                    instance = new GlobalSemanticConfig();
                }
            }
        }
        return instance;
    }

    /**
     * An explicit TypeToken keeps the GlobalConfigEntity type argument that erasure would drop
     * when the file is parsed into ConfigFileBean.
     */
    @Override
    protected Type getConfigType() {
        return new TypeToken<ConfigFileBean<GlobalConfigEntity>>() {
        }.getType();
    }

    @Override
    protected void onUpdate(ConfigFileBean<GlobalConfigEntity> newConfig) {
    }

    @Override
    protected GlobalConfigEntity getDefaultConfig() {
        GlobalConfigEntity readObject;
        readObject = ResourcesUtil.readObject(File.separator + CloudConfigEnum.GLOBAL_SEMANTIC_CONFIG.getFileName(), GlobalConfigEntity.class);
        if (readObject != null) {
            return readObject;
        }
        // Reached when the resource read returns null, so this method never returns null.
        return new GlobalConfigEntity(false);
    }

    @Override
    protected GlobalConfigEntity mergeConfig(GlobalConfigEntity newConfig, GlobalConfigEntity curConfig) {
        return newConfig;
    }
}
