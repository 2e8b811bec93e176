/*
 * Single entry point that refreshes the cloud-synced config entities and answers lookups from
 * their latest values. updateConfigFromCloud refreshes six entities in turn, then forwards the
 * downloaded black/white list file's text to the system server. Each query reads getLastConfig of
 * one entity: keywords by lowercased app title, allow-list membership by package plus signature
 * MD5, the A/B config parsed from JSON, and the query-click map.
 */
package com.hihonor.searchservice.server.controller.cloudsync.config;

import com.google.gson.internal.LinkedTreeMap;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.CloudConfigEnum;
import com.hihonor.searchservice.server.controller.cloudsync.abtest.data.AbConfig;
import com.hihonor.searchservice.server.systemserver.BroadcasterToSystemSever;
import com.hihonor.searchservice.server.util.SignatureUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * ConfigManager
 *
 */
public final class ConfigManager {
    /** 配置根目录 */
    public static final String CONFIG_DIR = "searchservice";

    /** 指令配置模块名称 */
    public static final String CONFIG_INSTRUCT = "instructAppList";

    /** 搜索信息同步配置模块名称 */
    public static final String CONFIG_APP_SYNONYM = "preInstalledAppList";

    /** 应用名字 */
    public static final String KEY_APP_NAME = "appName";

    /** 旧版本中召回关键字的key */
    public static final String KEY_RECALLKEYWORD = "recallKeyword";

    /** 新版本中召回关键字的key */
    public static final String KEY_RECALLKEYWORD_V2 = "recallKeywordV2";

    private static final String TAG = "ConfigManager";

    private static volatile ConfigManager instance;

    private ConfigManager() {
    }

    /**
     * ConfigManager
     * @return ConfigManager
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从云侧更新配置文件
     */
    public void updateConfigFromCloud() {
        DSLog.it(TAG, "updated config from cloud");
        InstructAllowListConfig.getInstance().updateFromCloud();
        AppKeywordsConfig.getInstance().updateFromCloud();
        AbTestConfig.getInstance().updateFromCloud();
        QueryClickConfig.getInstance().updateFromCloud();
        AndroidSynonymConfig.getInstance().updateFromCloud();
        SignedAuthorityConfig.getInstance().updateFromCloud();
        // The monitor process watches folders by the downloaded black/white list: it gets the file's text as it is.
        String blackWhitelistPath = SignedAuthorityConfig.getInstance().getCloudConfigLoader()
                .getDownloadConfig(CloudConfigEnum.BLACK_WHITE_LIST.getFileName());
        // No path, null or empty, means no broadcast is sent.
        if (!TextUtils.isEmpty(blackWhitelistPath)) {
            try {
                new BroadcasterToSystemSever().sendBroadcast(
                        new String(Files.readAllBytes(Paths.get(blackWhitelistPath)), StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A read failure is only logged; by then all six entities have already refreshed.
                DSLog.et(TAG, "read black white list failed: " + e.getMessage());
            }
        }
    }

    /**
     * 判断是否支持全局语义搜索开关
     *
     * @return boolean 开关结果
     */
    public boolean globalSemanticSearchSwitch() {
        // Fixed to false; GlobalSemanticConfig is not consulted here.
        return false;
    }

    /**
     * 获取应用名关键字
     * @param appTitle 应用名
     * @return 返回keywords
     */
    public String[] getAppKeywords(String appTitle) {
        if (TextUtils.isEmpty(appTitle)) {
            return new String[0];
        }
        // Locale.ROOT keeps case folding independent of the device locale, such as the Turkish
        // dotted i.
        String name = appTitle.toLowerCase(Locale.ROOT);
        List<String> keywords = AppKeywordsConfig.getInstance().getLastConfig().getOrDefault(name, Collections.emptyList());
        // An absent title and a stored null or empty list both give an empty array, never null.
        if (keywords == null || keywords.isEmpty()) {
            return new String[0];
        }
        return keywords.toArray(new String[0]);
    }

    /**
     * 根据包名查询是否在指令白名单中
     *
     * @param pkgName 包名
     * @return 是否在白名单中
     */
    public boolean checkInstructWhiteList(String pkgName) {
        List<String> instructWhiteList = InstructAllowListConfig.getInstance().getLastConfig();
        // Builds the package@signatureMD5 form used by the allow list, so the same package with a
        // different signature does not match.
        String value = pkgName + "@" + SignatureUtil.getSignatureMd5(pkgName);
        boolean isInWhiteList = instructWhiteList.contains(value);
        DSLog.it(TAG, pkgName + " is in white list: " + isInWhiteList);
        return isInWhiteList;
    }

    /**
     * 查询ab配置文件
     *
     * @return config
     */
    public AbConfig getAbConfig() {
        String abConfig = AbTestConfig.getInstance().getLastConfig();
        // Blank text gives a new AbConfig with default fields instead of parsing.
        if (TextUtils.isEmpty(abConfig)) {
            return new AbConfig();
        } else {
            return JsonUtil.jsonToBean(abConfig, AbConfig.class);
        }
    }

    public LinkedTreeMap<String, Object> getQueryClickData() {
        LinkedTreeMap<String, Object> config = QueryClickConfig.getInstance().getLastConfig();
        // A null config becomes a new empty map, so callers need no null check.
        return config == null ? new LinkedTreeMap<>() : config;
    }
}
