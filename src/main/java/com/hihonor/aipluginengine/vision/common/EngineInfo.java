/*
 * Parses one engine's metadata entry from a Bundle into a version, a resource path and a map of
 * its dependencies, building each dependency as another EngineInfo from the same Bundle. The entry
 * is one string of '|'-separated items such as
 * versionName:1.0|resourcePath:models|dependency:X>A>B, read by the private helpers in constructor
 * order. The static checkEngineAvailable is separate: it checks that a plugin name is installed
 * and that an engine name is listed under the configBinders key.
 */
package com.hihonor.aipluginengine.vision.common;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * The meta data of E-plugins plugin.
 */
public class EngineInfo {
    private static final String TAG = "EngineInfo";
    private static final String DEPENDENCY_ITEM = "dependency";
    private static final String RESOURCE_PATH_ITEM = "resourcePath";
    private static final String VERSION_NAME_ITEM = "versionName";
    /**
     * All four fields stay null when the constructor returns early, so callers must null-check the
     * getters; getDependency relies on a null engineName to drop entries that did not parse.
     */
    private String engineName;
    private String versionName;
    private HashMap<String, EngineInfo> dependency;

    private String resourcePath;

    public EngineInfo(Bundle metaData, String engineName) {
        if (metaData == null || engineName == null) {
            RunLog.e(TAG, "bundle or engineName is null");
            return;
        }

        Object engineInfo = metaData.get(engineName);
        if (!(engineInfo instanceof String)) {
            RunLog.i(TAG, "get " + engineName + " from bundle failed.");
            return;
        }
        this.engineName = engineName;
        // EngineInfo is currently an String, split to a String array.
        String[] info = engineInfo.toString().split("\\|");
        // This only logs and parsing goes on; with no items, version and path end up null and the
        // dependency map is empty.
        if (info.length == 0) {
            RunLog.e(TAG, engineName + " info is not set correctly");
        }
        this.versionName = getVersion(info);
        this.resourcePath = getModelPath(info);
        List<String> dependedEngines = getDependedEngines(info);
        this.dependency = getDependency(metaData, dependedEngines);
    }

    private static String getVersion(String[] infoArray) {
        for (String info : infoArray) {
            if (info.contains(VERSION_NAME_ITEM)) {
                // The first item containing versionName must split into exactly two parts, so a
                // value with its own ':' (versionName:1:2) is not taken and the loop moves on. If
                // no item matches, the result is null.
                String[] entry = info.split(":");
                if (entry.length == 2) {
                    return entry[1];
                }
            }
        }
        return null;
    }

    private static List<String> getDependedEngines(String[] infoArray) {
        List<String> dependencies = new ArrayList<>();
        for (String info : infoArray) {
            if (info.contains(DEPENDENCY_ITEM)) {
                String[] dependencyArray = info.split(":");
                if (dependencyArray.length >= 2) {
                    // Groups are separated by '#'. In each group the first '>'-separated name is
                    // skipped and the rest are collected, so dependency:X>A>B#Y>C gives [A, B, C],
                    // while a group with no '>' adds nothing.
                    String[] dependencyConfigs = dependencyArray[1].split("#");
                    for (String dependencyConfig: dependencyConfigs) {
                        String[] dependencyLine = dependencyConfig.split(">");
                        if (dependencyLine.length > 1) {
                            dependencies.addAll(Arrays.asList(dependencyLine).subList(1, dependencyLine.length));
                        }
                    }
                }
            }
        }
        return dependencies;
    }

    private static HashMap<String, EngineInfo> getDependency(Bundle metaData, List<String> dependency) {
        HashMap<String, EngineInfo> dependencies = new HashMap<>();
        for (String engineName: dependency) {
            // Each name is looked up in the same Bundle recursively, so its own dependencies are
            // parsed too. A name with no String entry comes back with a null engine name and is
            // left out, and a repeated name keeps the last EngineInfo.
            EngineInfo engineInfo = new EngineInfo(metaData, engineName);
            if (engineInfo.getEngineName() != null) {
                dependencies.put(engineName, engineInfo);
            }

        }
        return dependencies;
    }

    private static String getModelPath(String[] infoArray) {
        for (String info : infoArray) {
            if (info.contains(RESOURCE_PATH_ITEM)) {
                String[] entry = info.split(":");
                if (entry.length == 2) {
                    return entry[1];
                }
            }
        }
        return null;
    }

    /**
     * check whether the plugin is installed and the engine is registered in configBinders.
     *
     * @param context to unwrap bundle.
     * @param pluginName name of plugin.
     * @param engineName name of engine.
     * @return true if pluginName and engineName are contained.
     */
    public static boolean checkEngineAvailable(Context context, String pluginName,
        String engineName) {
        if (engineName == null || pluginName == null) {
            RunLog.e(TAG, "pluginName or engineName is null.");
            return false;
        }
        String[] names = PluginMetaDataUtil.getAllPluginNames(context);
        if (names == null || names.length == 0) {
            RunLog.e(TAG, "plugin names list is null or empty");
            return false;
        }
        Bundle metaData = PluginMetaDataUtil.getMetaData(context);

        if (metaData == null) {
            RunLog.e(TAG, "meta data is null.");
            return false;
        }
        // A missing configBinders key yields the empty-string default and is rejected the same way
        // as an empty value.
        String versionsInfo = metaData.getString("configBinders", "");
        if (Objects.equals(versionsInfo, "")) {
            RunLog.e(TAG, "xml meta not contains configBinders");
            return false;
        }
        // The value of configBinders is service name needed which split with "|".
        String[] versionArray = versionsInfo.split("\\|");
        // Both checks must pass: the engine must appear in the '|'-split configBinders list and
        // the plugin among the installed plugin names, as judged by PluginMetaDataUtil.isContains.
        if (PluginMetaDataUtil.isContains(versionArray, engineName) && PluginMetaDataUtil.isContains(names,
                pluginName)) {
            RunLog.i(TAG, "plugin: " + pluginName + ", engine: " + engineName + " is available.");
            return true;
        }
        RunLog.i(TAG, "plugin: " + pluginName + ", engine: " + engineName + " is not available.");
        return false;
    }

    public String getEngineName() {
        return engineName;
    }

    public String getVersionName() {
        return versionName;
    }

    public HashMap<String, EngineInfo> getDependency() {
        return dependency;
    }

    public String getResourcePath() {
        return resourcePath;
    }
}
