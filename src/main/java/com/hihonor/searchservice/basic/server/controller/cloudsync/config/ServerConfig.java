/*
 * Holds server key/value settings whose defaults come from the bundled config.properties resource.
 * Cloud, API or local-cache values override those defaults key by key. Each saved update copies
 * every merged key into the ServiceConfiguration, then reloads query preprocessing and
 * hyperparameters. A lazily created, double-checked singleton is offered alongside a public
 * constructor that takes a custom log tag.
 */
package com.hihonor.searchservice.basic.server.controller.cloudsync.config;

import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;
import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.SemanticQueryPreprocess;
import com.hihonor.searchservice.basic.server.framework.component.ServiceConfiguration;
import com.hihonor.smartsearch.dev.util.PropertiesEx;

import java.util.HashMap;
import java.util.Map;

/**
 * Search Server configs
 */
public class ServerConfig extends ConfigEntity<Map<String, String>> {
    private static final String TAG = ServerConfig.class.getSimpleName();
    protected static final String FILE = "/config.properties";
    private static final String CONFIG_PATH = "config";
    /**
     * volatile makes the double-checked lazy creation in getInstance publish a fully constructed
     * object.
     */
    private static volatile ServerConfig instance;

    protected ServerConfig() {
        super(FILE, TAG);
    }

    /**
     * Builds a separate, non-singleton instance that logs under the given tag.
     */
    public ServerConfig(String tag) {
        super(FILE, tag);
    }

    /**
     * get instance
     *
     * @return singleton instance
     */
    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    @Override
    protected Map<String, String> getDefaultConfig() {
        // Every property name from the resource becomes a map entry; an empty resource yields an
        // empty map.
        PropertiesEx properties = PropertiesEx.fromResource("/config.properties");
        Map<String, String> config = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            config.put(key, properties.getProperty(key));
        }
        return config;
    }

    @Override
    protected Map<String, String> mergeConfig(Map<String, String> config, Map<String, String> base) {
        // Copies base so the default map is not changed, then lets config win on shared keys; a
        // null config returns a plain copy of base.
        Map<String, String> configMap = new HashMap<>(base);
        if (config != null) {
            configMap.putAll(config);
        }
        return configMap;
    }

    @Override
    protected void onUpdate(ConfigFileBean<Map<String, String>> config) {
        ServiceConfiguration serviceConfiguration = getConfig();
        // Uses the merged content, so default keys are written back too, not only the changed
        // ones.
        for (Map.Entry<String, String> entry : config.content.entrySet()) {
            serviceConfiguration.setConfigItem(entry.getKey(), entry.getValue());
        }
        // These reloads run after all items have been written.
        SemanticQueryPreprocess.getInstance().loadConfig();
        Hyperparameter.getInstance().initHyperparameter();
    }

    @Override
    protected String getConfigDir() {
        return CONFIG_PATH;
    }
}
