/*
 * Holds a synonym table that maps a word to an array of synonyms. Its defaults come from a bundled
 * JSON resource, passed through the sensitive-word replacement helpers. Cloud, API or locally
 * cached tables override default entries key by key. getInstance prefers the instance registered
 * in the component container and builds its own only if the lookup throws.
 */
package com.hihonor.searchservice.basic.server.controller.cloudsync.config;

import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.basic.server.utils.SensitiveWordsUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 同义词配置
 */
public class SynonymConfig extends ConfigEntity<Map<String, String[]>> {
    private static final String TAG = SynonymConfig.class.getSimpleName();
    private static final String FILE = "/synonym/synonym_all.json";
    private static final String CONFIG_PATH = "config";
    private static volatile SynonymConfig instance;

    public SynonymConfig() {
        super(FILE, TAG);
    }

    /**
     * get instance
     *
     * @return singleton instance
     */
    public static SynonymConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    try {
                        // Reuses the container's lazily registered SynonymConfig so callers share
                        // one instance with the framework.
                        instance = getComponent(SynonymConfig.class);
                    } catch (RuntimeException ex) {
                        DSLog.wt(TAG, "get synonym from component failed :%s, new one", ex.getMessage());
                        // Fallback instance; its construction runs a full readConfig again.
                        instance = new SynonymConfig();
                    }
                }
            }
        }
        return instance;
    }

    @Override
    protected Map<String, String[]> getDefaultConfig() {
        // A missing resource makes requireNonNull throw, which the catch turns into an empty
        // default map.
        try (InputStreamReader reader = new InputStreamReader(Objects.requireNonNull(
            getClass().getResourceAsStream(FILE)), StandardCharsets.UTF_8)) {
            Type type = new TypeToken<Map<String, String[]>>() {
            }.getType();
            Map<String, String[]> config = GsonEx.getGson().fromJson(reader, type);
            if (config != null) {
                // Keys go through the word replacement; each synonym goes through word replacement
                // and then pinyin replacement. If two keys become equal after replacement, toMap
                // throws IllegalStateException, and the catch returns an empty map.
                return config.entrySet().stream()
                    .collect(Collectors.toMap(kvEntry -> SensitiveWordsUtil.replaceStartWithWrods(kvEntry.getKey()),
                        kvEntry -> Arrays.stream(kvEntry.getValue())
                            .map(SensitiveWordsUtil::replaceStartWithWrods)
                            .map(SensitiveWordsUtil::replaceStartWithPinyin)
                            .toArray(String[]::new)));
            }
        } catch (IOException | RuntimeException e) {
            DSLog.et(TAG, "read synonym config failed :" + e.getMessage());
        }
        return new HashMap<>();
    }

    @Override
    protected Type getConfigType() {
        // Concrete type so Gson builds String[] values rather than generic lists when reading the
        // cache or a download.
        return new TypeToken<ConfigFileBean<Map<String, String[]>>>() {
        }.getType();
    }

    @Override
    protected Map<String, String[]> mergeConfig(Map<String, String[]> config, Map<String, String[]> base) {
        // A config entry replaces the whole synonym array for its key, with no union; for example,
        // base {car=[auto]} and config {car=[vehicle]} give {car=[vehicle]}.
        Map<String, String[]> configMap = new HashMap<>(base);
        if (config != null) {
            configMap.putAll(config);
        }
        return configMap;
    }

    @Override
    protected String getConfigDir() {
        return CONFIG_PATH;
    }
}
