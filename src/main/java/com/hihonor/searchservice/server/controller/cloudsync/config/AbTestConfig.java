/*
 * Singleton config entity that keeps the A/B test settings as raw JSON text, which ConfigManager
 * later parses into an AbConfig. The default comes from a bundled resource named after
 * CloudConfigEnum.ABTEST, or failing that from the abtest.json asset. A cloud copy replaces the
 * stored text whole, and nothing runs on update.
 */
package com.hihonor.searchservice.server.controller.cloudsync.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.hihonor.searchservice.basic.server.controller.cloudsync.config.ConfigFileBean;
import com.hihonor.searchservice.basic.server.utils.ResourcesUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.CloudConfigEnum;
import com.hihonor.searchservice.tools.EnvUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * AB-Test配置
 *
 */
public class AbTestConfig extends AndroidConfigEntity<String> {
    private static final String TAG = "AbTestConfig";

    /**
     * volatile so the double-checked locking below publishes a fully built object to other
     * threads.
     */
    private static volatile AbTestConfig instance;

    private AbTestConfig() {
        super(CloudConfigEnum.ABTEST.getFileName(), TAG);
    }

    /**
     * AB-TEST初始化
     * @return AbTestConfig
     */
    public static AbTestConfig getInstance() {
        if (instance == null) {
            synchronized (AbTestConfig.class) {
                if (instance == null) {
                    instance = new AbTestConfig();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onUpdate(ConfigFileBean<String> newConfig) {
    }

    @Override
    protected String getDefaultConfig() {
        String readObject = ResourcesUtil.readObject(File.separator + CloudConfigEnum.ABTEST.getFileName(),
                String.class);
        // An empty resource read falls through to the asset, so a blank bundled file never wins.
        if (!TextUtils.isEmpty(readObject)) {
            DSLog.it(TAG, "get ab config from local");
            return readObject;
        }
        String loadAbTestJson = loadAbTestJson();
        DSLog.it(TAG, "get ab config from str");
        return loadAbTestJson;
    }

    private String loadAbTestJson() {
        Context context = EnvUtil.getInstance().getContext();
        StringBuilder builder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (
                BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("abtest.json"), "utf-8"))
        ) {
            String line;
            // Lines are joined with no separator, which JSON tolerates since line breaks between
            // tokens carry no meaning.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is returned, possibly empty; ConfigManager
            // turns empty text into a default AbConfig.
            DSLog.et(TAG, "load abtest failed: %s", e.getMessage());
        }
        return builder.toString();
    }

    /**
     * Text configs are not merged; the newest copy wins.
     */
    @Override
    protected String mergeConfig(String newConfig, String curConfig) {
        return newConfig;
    }
}
