/*
 * Singleton entity holding a map from app title to search keywords, which
 * ConfigManager.getAppKeywords looks up. The default map comes from a bundled resource, with every
 * key and keyword passed through SensitiveWordsUtil.replaceStartWithWrods. A cloud copy is layered
 * over the current map rather than replacing it, and each update queues migrate-update tasks for
 * two package sources.
 */
package com.hihonor.searchservice.server.controller.cloudsync.config;

import android.os.Binder;

import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.basic.server.controller.cloudsync.config.ConfigFileBean;
import com.hihonor.searchservice.basic.server.utils.ResourcesUtil;
import com.hihonor.searchservice.basic.server.utils.SensitiveWordsUtil;
import com.hihonor.searchservice.server.controller.cloudsync.CloudConfigEnum;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.server.util.UserUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * AppKeywordsConfig
 *
 */
public class AppKeywordsConfig extends AndroidConfigEntity<Map<String, List<String>>> {
    private static final String TAG = "AppKeywordsConfig";

    private static volatile AppKeywordsConfig instance;

    private AppKeywordsConfig() {
        super(CloudConfigEnum.APPKEYWORDS.getFileName(), TAG);
    }

    /**
     * AppKeywordsConfig
     * @return AppKeywordsConfig
     */
    public static AppKeywordsConfig getInstance() {
        if (instance == null) {
            synchronized (AppKeywordsConfig.class) {
                if (instance == null) {
                    instance = new AppKeywordsConfig();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onUpdate(ConfigFileBean<Map<String, List<String>>> newConfig) {
        // Same caller-user rule as the synonym config: the user id comes from the Binder caller's
        // uid.
        int userId = UserUtils.getBinderUserId(Binder.getCallingUid());
        MigrateUtils.createMigrateUpdateTask("com.hihonor.android.launcher", userId);
        MigrateUtils.createMigrateUpdateTask("com.hihonor.android.recovery_apps", userId);
    }

    @Override
    protected Map<String, List<String>> getDefaultConfig() {
        Map<String, List<String>> readObject = ResourcesUtil.readObject(File.separator +
                CloudConfigEnum.APPKEYWORDS.getFileName(), new TypeToken<Map<String, List<String>>>() { }.getType());
        // A null read yields an empty, mutable map rather than null.
        if (readObject == null) {
            return new HashMap<>();
        }
        // If two keys become equal after replacement, Collectors.toMap throws
        // IllegalStateException instead of picking one.
        return readObject.entrySet().stream().collect(Collectors.toMap(
                item -> SensitiveWordsUtil.replaceStartWithWrods(item.getKey()),
                item -> item.getValue().stream().map(SensitiveWordsUtil::replaceStartWithWrods)
                        .collect(Collectors.toList())));
    }

    @Override
    protected Map<String, List<String>> mergeConfig(Map<String, List<String>> newConfig,
                                                    Map<String, List<String>> curConfig) {
        // Shallow merge: a new key replaces that key's whole list and absent keys keep theirs.
        // Example: cur {a:[x], b:[y]} with new {b:[z]} gives {a:[x], b:[z]}; a null new config
        // returns a copy of cur.
        Map<String, List<String>> merge = new HashMap<>(curConfig);
        if (newConfig != null) {
            merge.putAll(newConfig);
        }
        return merge;
    }
}
