/*
 * Keeps one JSON-backed configuration of type T, layered over defaults supplied by a subclass. At
 * construction it reads the cloud copy and fills in defaults when nothing is cached yet. It then
 * merges the local cache file over the current content. Cloud or API updates go through
 * saveConfig. That method writes the raw update to the local file, keeps a copy merged with
 * defaults in memory, and passes that copy to onUpdate. Public access and updates are synchronized
 * on the instance.
 */
package com.hihonor.searchservice.basic.server.controller.cloudsync.config;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.dev.util.TimeTracker;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

/**
 * 配置项定义
 *
 * @param <T> 配置对象类型，json方式存储
 */
public abstract class ConfigEntity<T> extends ComponentAware {
    /**
     * 来自云侧
     */
    protected static final String CONFIG_FROM_CLOUD = "from_cloud";

    private static final String CONFIG_FROM_API = "from_api";
    private static final String CONFIG_FROM_DEFAULT = "from_default";
    /**
     * 缓存文件名
     */
    protected final String fileName;

    /**
     * Resolves to the config directory, then a "config" subfolder, then fileName; fixed at
     * construction.
     */
    protected final String localFilePath;
    /**
     * 缓存最新配置
     */
    protected ConfigFileBean<T> latestConfig;
    /**
     * Log tag, also used as the TimeTracker label.
     */
    private final String tag;

    protected ConfigEntity(String fileNam, String tag) {
        this.fileName = fileNam;
        this.tag = tag;
        localFilePath = Paths.get(getConfigDir(), "config", fileName).toString();
        // readConfig is started from the constructor, so getConfigDir, getDefaultConfig and
        // mergeConfig overrides may run before subclass instance fields exist; the subclasses here
        // rely only on static state.
        TimeTracker.ofMillis(this::readConfig, tag, "readConfig");
    }

    protected abstract String getConfigDir();

    /**
     * 获取计算合并后的最新配置
     *
     * @return 最新配置
     */
    public synchronized T getLastConfig() {
        // With nothing cached, defaults are installed and stamped with the current time as their
        // version.
        if (latestConfig == null) {
            DSLog.it(tag, "use default config");
            latestConfig = new ConfigFileBean<>();
            latestConfig.content = getDefaultConfig();
            latestConfig.from = CONFIG_FROM_DEFAULT;
            latestConfig.versionCode = System.currentTimeMillis();
        }
        return latestConfig.content;
    }

    /**
     * 从配置云侧更新并缓存
     */
    public synchronized void updateFromCloud() {
        // The fileName doubles as the config key sent to the cloud loader.
        String cloudConfigPath = getCloudConfigLoader().getDownloadConfig(fileName);
        if (!TextUtils.isEmpty(cloudConfigPath)) {
            ConfigFileBean<T> config = loadFromFile(cloudConfigPath);
            // A missing or unparsable download leaves the cached config untouched.
            if (config == null) {
                DSLog.wt(tag, "updateFromCloud config is null ");
            } else {
                // Only the content is kept; the downloaded version code and source are replaced by
                // new values in saveConfig.
                saveConfig(config.content, CONFIG_FROM_CLOUD);
            }
        } else {
            DSLog.et(tag, "cloudConfigPath is null");
        }
    }

    /**
     * Subclasses return false to skip the cloud read during construction.
     */
    protected boolean needUpdateFromCloud() {
        return true;
    }

    /**
     * 从api接口缓存配置
     *
     * @param config 配置对象
     */
    public synchronized void updateConfigFromApi(T config) {
        // Saved even if config is null; the merge then yields only defaults in memory.
        saveConfig(config, CONFIG_FROM_API);
        if (latestConfig != null) {
            DSLog.dt(tag, "updateConfigFromApi latestConfig " + latestConfig.content);
        } else {
            DSLog.dt(tag, "updateConfigFromApi latestConfig is null ");
        }
    }

    private void readConfig() {
        if (needUpdateFromCloud()) {
            updateFromCloud();
        } else {
            DSLog.it(tag, "read config from sandbox");
        }
        // Ensures latestConfig holds at least defaults before the local file is merged over it.
        if (latestConfig == null) {
            getLastConfig();
        } else {
            DSLog.it(tag, "read latest version code: " + latestConfig.versionCode);
        }
        ConfigFileBean<T> config = loadFromFile(localFilePath);
        if (config != null) {
            // Local cached values override the current ones key by key, depending on the
            // subclass's mergeConfig.
            latestConfig.content = mergeConfig(config.content, getLastConfig());
        }
    }

    protected ConfigFileBean<T> loadFromFile(String filePath) {
        String json = "";
        try {
            File file = new File(filePath);
            // Returns null for a missing file, an I/O error or bad JSON; callers treat null as "no
            // config".
            if (!file.exists()) {
                DSLog.et(tag, filePath + " not exists");
                return null;
            }
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            // Lines are joined without separators, which JSON parsing tolerates.
            json = String.join("", lines);
            return GsonEx.getGson().fromJson(json, getConfigType());
        } catch (IOException | JsonIOException | JsonSyntaxException | IllegalStateException e) {
            DSLog.et(tag, "loadFromFile read config error: " + e.getMessage() + " json:" + json);
        }
        return null;
    }

    protected void writeToFile(ConfigFileBean<T> config, String filePath) throws IOException {
        Path path = Paths.get(filePath);
        // An existing file is deleted first so the CREATE write starts from an empty file.
        if (Files.exists(path)) {
            Files.delete(path);
        }
        Files.write(path, GsonEx.getGson().toJson(config).getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE);
    }

    /**
     * T is not concrete here, so subclasses with array or other element types override this with a
     * concrete TypeToken.
     */
    protected Type getConfigType() {
        return new TypeToken<ConfigFileBean<T>>() {
        }.getType();
    }

    protected void saveConfig(T config, String configFrom) {
        File file = new File(localFilePath);
        File parent = file.getParentFile();
        // mkdir creates only the last directory level; a missing grandparent makes the later write
        // fail into the catch.
        if (parent != null && !parent.exists()) {
            parent.mkdir();
        }
        try {
            ConfigFileBean<T> latestConfig = this.latestConfig != null ? this.latestConfig : new ConfigFileBean<>();
            latestConfig.versionCode = System.currentTimeMillis();
            // The in-memory copy is the update layered over defaults; for example, defaults
            // {a=1,b=2} and update {b=3} give {a=1,b=3}.
            latestConfig.content = mergeConfig(config, getDefaultConfig());
            latestConfig.from = configFrom;
            // The file stores the unmerged update, so later reads merge it over defaults again.
            ConfigFileBean<T> configFileBean = new ConfigFileBean<>();
            configFileBean.versionCode = latestConfig.versionCode;
            configFileBean.content = config;
            configFileBean.from = configFrom;
            writeToFile(configFileBean, localFilePath);
            DSLog.it(tag, "save config into local succ");
            // Runs only after the file write succeeds; an IOException skips the callback.
            onUpdate(latestConfig);
        } catch (IOException | JsonIOException | JsonSyntaxException | IllegalStateException e) {
            DSLog.et(tag, "update local config error: " + e.getMessage() + " " + config);
        }
    }

    /**
     * Hook for reacting to the merged config; does nothing by default.
     */
    protected void onUpdate(ConfigFileBean<T> config) {

    }

    protected abstract T getDefaultConfig();

    /**
     * 将config和base进行合并
     *
     * @param config 待合并配置
     * @param base 基础配置
     * @return 合并后的配置
     */
    protected abstract T mergeConfig(T config, T base);

    /**
     * get cloud config loader
     *
     * @return cloudConfigLoader
     */
    public ICloudConfigLoader getCloudConfigLoader() {
        ICloudConfigLoader loader;
        try {
            loader = getComponent(ICloudConfigLoader.class);
        } catch (RuntimeException e) {
            DSLog.w("ICloudConfigLoader not regedit");
            loader = s -> null;
        }
        return loader;
    }
}
