/*
 * Answers questions about the vision engine plugin: whether an app ID is supported, which versions
 * its features and models have, and which version code an installed split carries. Several answers
 * start from the plugin metadata bundle returned by PluginMetaDataUtil.getMetaData, which is
 * turned into an EngineInfo built from that bundle and the app ID. Availability checks then ask a
 * content provider whether the engine's resource path exists. Metadata reads that may be slow run
 * on a CompletableFuture, and the wait is bounded by a time that depends on whether the caller is
 * on the main thread. Provider queries clear the Binder calling identity around the call and
 * restore it afterwards, and the class keeps no mutable state between calls.
 */
package com.hihonor.mcs.intelligence.visionkit.core;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.android.content.pm.ApplicationInfoEx;
import com.hihonor.mcs.intelligence.visionkit.data.EngineInfo;
import com.hihonor.mcs.intelligence.visionkit.data.PresetModelVersionInfo;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.PluginMetaDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

/**
 * 工具类
 */
public class EngineInfoUtil {
    private static final String TAG = "EngineInfoUtil";

    /**
     * int default value 0
     */
    public static final int DEFAULT_INT_VALUE = 0;

    /**
     * int default value -1
     */
    public static final int UNKNOWN_INT_VALUE = -1;

    /**
     * get model version
     */
    public static final String KEY_BUNDLE_MODEL_NAME = "modelName";

    /**
     * image
     */
    public static final String MODEL_NAME_IMAGE = "image";

    /**
     * text
     */
    public static final String MODEL_NAME_TEXT = "text";

    /**
     * get clip label model version
     */
    public static final String METHOD_GET_CLIP_LABEL_MODEL_VERSION = "getClipLabelModelVersion";

    /**
     * get image model version
     */
    public static final String METHOD_GET_IMAGE_MODEL_VERSION = "getImageModelVersion";

    /**
     * get text model version
     */
    public static final String METHOD_GET_TEXT_MODEL_VERSION = "getTextModelVersion";

    /**
     * the call result
     */
    public static final String BUNDLE_RESULT_MODEL_VERSION = "bundle_result_get_model_version";

    /**
     * Model version strings must be longer than this, so at least four characters, for
     * getFeatureVersion to keep them, because their last three characters are replaced.
     */
    private static final int FEATURE_MODEL_VERSION_MIN_LENGTH = 3;

    /**
     * Each '|'-separated entry must split on ':' into exactly this many parts, a model name and
     * its version; entries such as 'a' or 'a:b:c' are skipped.
     */
    private static final int FEATURE_MODEL_VALUE_LENGTH = 2;

    private static final String KEY_MODEL_VERSION = "modelVersion";

    private static final String KEY_PACKAGE_NAME = "packageName";

    private static final String BUNDLE_RESULT_IS_MODEL_EXIST = "bundle_result_is_model_exist";

    private static final String BUNDLE_EXTRA_MODEL_PATH = "bundle_extra_model_path";

    // preset model resource type
    private static final String BUNDLE_PRESET_MODEL_RESOURCE_TYPE = "bundle_preset_model_resource_type";

    // get preset model full version
    private static final String BUNDLE_RESULT_PRESET_MODEL_VERSION = "bundle_result_preset_model_full_version";

    // get preset model compatible version
    private static final String BUNDLE_RESULT_PRESET_MODEL_COMPATIBLE_VERSION =
            "bundle_result_preset_model_compatible_version";

    // get preset model branch
    private static final String BUNDLE_RESULT_PRESET_MODEL_BRANCH = "bundle_result_preset_model_branch";

    // get engine name
    private static final String BUNDLE_EXTRA_ENGINE_NAME = "bundle_extra_ENGINE_NAME";

    /**
     * check preset model version info method name
     */
    private static final String METHOD_CHECK_PRESET_MODEL_VERSION_INFO = "checkPresetModelVersionInfo";

    private static final String KEY_BUSINESS = "user";

    private static final String FEATURE_EXTRACT_PROVIDER_URI =
            "content://com.hihonor.visionengine/featureExtract/modelTable";

    private static final String FEATURE_EXTRACT_PROVIDER_CALL_URI =
            "content://com.hihonor.visionengine/featureExtract/call";

    private static final String CHECK_PROVIDER_AUTHORITIES = "content://com.hihonor.vision.utils.CheckResourceProvider";

    private static final String METHOD_CHECK_PATH_EXIST = "checkPathExist";

    /**
     * Wait limits in milliseconds for the metadata read in the availability methods; the shorter
     * one applies on the main thread, see getAbilityWaiteTime.
     */
    private static final int MAX_GET_ABILITY_AWAIT_TIME = 20000;

    private static final int DEFAULT_GET_ABILITY_AWAIT_TIME = 1000;

    private EngineInfoUtil() {
    }

    /**
     * get plugin engine version info
     *
     * @param context
     * @param clientId
     * @return version info
     */
    public static String getPluginEngineVersionInfo(Context context, String clientId) {
        VisionLog.info(TAG, "get plugin engine info");
        // A null context, an empty client ID, missing metadata or a missing version name all end
        // as null here rather than as an empty Optional.
        Optional<String> versionInfo = getEngineInfoByConfig(context, clientId);
        return versionInfo.orElse(null);
    }

    /**
     * get mul feature availability
     *
     * @param context
     * @param appId
     * @return feature and result map
     */
    public static HashMap<String, FeatureAbility> getMulAvailability(Context context, String appId) {
        // The map is returned empty on every failure path, so callers cannot tell bad arguments, a
        // missing plugin, a timeout and an unconfigured app ID apart.
        HashMap<String, FeatureAbility> featureAbilityMap = new HashMap<>();
        if (context == null || TextUtils.isEmpty(appId)) {
            return featureAbilityMap;
        }
        // check plugin config
        String[] pluginList = PluginMetaDataUtil.getAllPluginNames(context);
        // No plugin names means no plugin is present, so the slower metadata read is skipped.
        if (pluginList == null || pluginList.length == 0) {
            VisionLog.warn(TAG, "plugin name list is empty");
            return featureAbilityMap;
        }
        // The metadata read runs on the common ForkJoinPool so the wait can be bounded; if get
        // times out the task is not cancelled, the method just stops waiting for it.
        final CompletableFuture<Bundle> taskFuture = CompletableFuture.supplyAsync(
                () -> // read meta data from plugin file, it maybe use more time
                {
                    return PluginMetaDataUtil.getMetaData(context);
                });
        Bundle bundle = null;
        try {
            bundle = taskFuture.get(getAbilityWaiteTime(), TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            VisionLog.error(TAG, "bundle exception exception; bundle is null");
        } catch (InterruptedException e) {
            VisionLog.error(TAG, "bundle interrupted exception; bundle is null");
        } catch (TimeoutException e) {
            VisionLog.error(TAG, "bundle timeOut exception; bundle is null");
        }
        // A read that failed, timed out or returned null all end here with an empty map.
        if (bundle == null) {
            VisionLog.warn(TAG, "meta data bundle is null");
            return featureAbilityMap;
        }
        EngineInfo engineInfo = new EngineInfo(bundle, appId);
        List<String> featureList = engineInfo.getFeatures();
        if (featureList == null || featureList.isEmpty()) {
            VisionLog.warn(TAG, "engine information not config");
            return featureAbilityMap;
        }
        // Every configured feature is reported as SUPPORT; unlike getAvailability, no
        // resource-path check against the provider is made here.
        featureList.forEach(
            feature -> featureAbilityMap.put(feature, FeatureAbility.SUPPORT));
        return featureAbilityMap;
    }

    /**
     * check feature availability
     *
     * @param context
     * @param appId
     * @return support or notSupport
     */
    public static FeatureAbility getAvailability(Context context, String appId) {
        // Bad arguments give QUERY_ABILITY_FAILED, while an absent plugin gives UN_SUPPORT, so
        // callers can tell a failed query from a missing plugin.
        if (context == null || TextUtils.isEmpty(appId)) {
            return FeatureAbility.QUERY_ABILITY_FAILED;
        }
        // check plugin config
        String[] pluginList = PluginMetaDataUtil.getAllPluginNames(context);
        if (pluginList == null || pluginList.length == 0) {
            VisionLog.warn(TAG, "plugin name list is empty");
            return FeatureAbility.UN_SUPPORT;
        }
        // The whole check, both the metadata read and the provider query made through
        // checkEngineSupport, runs inside the task, so the timeout bounds both.
        final CompletableFuture<FeatureAbility> taskFuture =
            CompletableFuture.supplyAsync(new Supplier<FeatureAbility>() {
                @Override
                public FeatureAbility get() {
                    Bundle bundle = PluginMetaDataUtil.getMetaData(context); // read
                    // meta
                    // data
                    // from
                    // plugin
                    // file, it
                    // maybe
                    // use more
                    // time
                    if (bundle == null) {
                        VisionLog.warn(TAG, "meta data is null");
                        return FeatureAbility.QUERY_ABILITY_FAILED;
                    }
                    EngineInfo engineInfo = new EngineInfo(bundle, appId);
                    return checkEngineSupport(context, engineInfo);
                }
            });
        try {
            // Any exception thrown by the task, an interrupt or a timeout is collapsed into
            // QUERY_ABILITY_FAILED below.
            return taskFuture.get(getAbilityWaiteTime(), TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            VisionLog.error(TAG, "Execution exception");
            return FeatureAbility.QUERY_ABILITY_FAILED;
        } catch (InterruptedException e) {
            VisionLog.error(TAG, "Interrupted exception");
            return FeatureAbility.QUERY_ABILITY_FAILED;
        } catch (TimeoutException e) {
            VisionLog.error(TAG, "timeOut exception");
            return FeatureAbility.QUERY_ABILITY_FAILED;
        }
    }

    /**
     * Returns 1000 ms when called on the main looper's thread and 20000 ms on any other thread, so
     * a main-thread caller is blocked for at most about one second.
     */
    private static int getAbilityWaiteTime() {
        Thread current = Thread.currentThread();
        if (current == Looper.getMainLooper().getThread()) {
            return DEFAULT_GET_ABILITY_AWAIT_TIME;
        }
        return MAX_GET_ABILITY_AWAIT_TIME;
    }

    /**
     * get feature version
     *
     * @param context
     * @param featureKey
     * @return
     */
    public static Map<String, String> getFeatureVersion(Context context, String featureKey) {
        // Reads the '|'-separated list of 'name:version' entries stored under featureKey and maps
        // each name to its version with the last three characters set to zero.
        Map<String, String> map = new HashMap<>();
        Bundle bundle = PluginMetaDataUtil.getMetaData(context);
        if (bundle == null) {
            VisionLog.warn(TAG, "meta data is null");
            return map;
        }
        String modelsVersion = bundle.getString(featureKey);
        if (TextUtils.isEmpty(modelsVersion)) {
            return map;
        }
        // For example 'img:1002003|txt:12' gives 'img:1002003', kept as img mapped to 1002000, and
        // 'txt:12', skipped because its version has only two characters.
        String[] versions = modelsVersion.split("\\|");
        for (String version : versions) {
            String[] versionSplit = version.split(":");
            if (versionSplit.length != FEATURE_MODEL_VALUE_LENGTH) {
                continue;
            }
            String tempModelVersionStr = versionSplit[1];
            if (TextUtils.isEmpty(tempModelVersionStr)) {
                continue;
            }
            int tempModelVersionLen = tempModelVersionStr.length();
            // A version of exactly three characters is skipped too, since replacing all of it
            // would leave only '000'.
            if (tempModelVersionLen <= FEATURE_MODEL_VERSION_MIN_LENGTH) {
                continue;
            }
            // replace the last three characters of the model version with 000
            String modelVersionValue = tempModelVersionStr.substring(0, tempModelVersionLen - 3) + "000";
            // A repeated model name overwrites the earlier entry, so the last one in the list
            // wins.
            map.put(versionSplit[0], modelVersionValue);
        }
        return map;
    }

    /**
     * get model version from model name
     *
     * @param context
     * @param modelName
     * @return model version
     */
    public static String getModelVersionFromModelName(Context context, String modelName) {
        // Bad arguments return an empty string, whereas missing metadata or a missing or empty
        // value under modelName return null, so callers have to handle both.
        if (context == null || TextUtils.isEmpty(modelName)) {
            VisionLog.warn(TAG, "get model version is error");
            return "";
        }
        Bundle bundle = PluginMetaDataUtil.getMetaData(context);
        if (bundle == null) {
            VisionLog.warn(TAG, "meta data is null");
            return null;
        }
        String modelVersion = bundle.getString(modelName);
        if (TextUtils.isEmpty(modelVersion)) {
            return null;
        }
        return modelVersion;
    }

    /**
     * The context is checked before the metadata read but the app ID only after it, so an empty
     * app ID still costs one metadata read.
     */
    private static Optional<String> getEngineInfoByConfig(Context context, String appId) {
        if (context == null) {
            VisionLog.warn(TAG, "context is null");
            return Optional.empty();
        }
        Bundle bundle = PluginMetaDataUtil.getMetaData(context);
        if (bundle == null) {
            VisionLog.warn(TAG, "get engine info meta data is null");
            return Optional.empty();
        }
        if (TextUtils.isEmpty(appId)) {
            VisionLog.error(TAG, "plugin engine name info no config the appId: " + appId);
            return Optional.empty();
        }
        EngineInfo engineInfo = new EngineInfo(bundle, appId);
        // The version name configured for this app ID is the result; null becomes an empty
        // Optional.
        return Optional.ofNullable(engineInfo.getVersionName());
    }

    /**
     * An empty version name is taken to mean the app ID has no engine configured, which gives
     * UN_SUPPORT without any provider query.
     */
    private static FeatureAbility checkEngineSupport(Context context, EngineInfo engineInfo) {
        // check the meta data quality
        if (TextUtils.isEmpty(engineInfo.getVersionName())) {
            VisionLog.warn(TAG, "engine information not config");
            return FeatureAbility.UN_SUPPORT;
        }
        return checkModelPath(context, engineInfo.getResourcePath(), engineInfo.getEngineName());
    }

    private static FeatureAbility checkModelPath(Context context, String modelPath, String engineName) {
        // No resource path configured means there is nothing to verify, so the engine counts as
        // supported.
        if (TextUtils.isEmpty(modelPath)) {
            return FeatureAbility.SUPPORT;
        }
        // query plugin resource file
        return getPluginModelExist(context, METHOD_CHECK_PATH_EXIST, modelPath, engineName);
    }

    private static FeatureAbility getPluginModelExist(Context context, String method, String modelPath,
        String engineName) {
        // An empty engine name fails here with QUERY_ABILITY_FAILED even when a path is set.
        if (context == null || TextUtils.isEmpty(method) || TextUtils.isEmpty(modelPath)
                || TextUtils.isEmpty(engineName)) {
            return FeatureAbility.QUERY_ABILITY_FAILED;
        }
        Uri uri = Uri.parse(CHECK_PROVIDER_AUTHORITIES);
        Bundle params = new Bundle();
        params.putString(BUNDLE_EXTRA_MODEL_PATH, modelPath);
        params.putString(BUNDLE_EXTRA_ENGINE_NAME, engineName);
        Bundle result = null;
        // Clearing the calling identity makes the provider call run with this process's identity
        // instead of the binder caller's; the finally block restores it on every path, including
        // the early return.
        long identity = Binder.clearCallingIdentity();
        try {
            // The unstable client is acquired only to see whether the provider exists and is
            // closed at once; the actual call goes through the ContentResolver.
            ContentProviderClient providerClient = context
                    .getContentResolver()
                    .acquireUnstableContentProviderClient(uri);
            if (providerClient == null) {
                return FeatureAbility.QUERY_ABILITY_FAILED;
            } else {
                providerClient.close();
            }
            result = context.getContentResolver().call(uri, method, "", params);
        } catch (IllegalArgumentException e) {
            VisionLog.error(TAG, "IllegalArgumentException : " + e.getLocalizedMessage());
        } catch (SecurityException e) {
            VisionLog.error(TAG, "securityException no permission");
        } finally {
            Binder.restoreCallingIdentity(identity);
        }

        if (result == null) {
            VisionLog.error(TAG, "plugin check resource exist failed");
            return FeatureAbility.QUERY_ABILITY_FAILED;
        }
        // A missing result key reads as false, so the provider has to set it to true for SUPPORT;
        // otherwise the answer is MODEL_UN_DOWNLOADED.
        if (!result.getBoolean(BUNDLE_RESULT_IS_MODEL_EXIST)) {
            VisionLog.error(TAG, "plugin resource is not exist");
            return FeatureAbility.MODEL_UN_DOWNLOADED;
        }
        VisionLog.info(TAG, "plugin resource files is exist");
        return FeatureAbility.SUPPORT;
    }

    /**
     * get preset model version info
     *
     * @param context
     * @param engineName
     * @param resourceType
     * @return
     */
    public static Optional<PresetModelVersionInfo> getPresetModelVersionInfo(Context context, String engineName,
        String resourceType) {
        // Only the context and resourceType are required; engineName is not checked and is passed
        // on even when empty.
        if (context == null || TextUtils.isEmpty(resourceType)) {
            return Optional.empty();
        }
        VisionLog.debug(TAG, resourceType + ",getPresetModelVersionInfo start...");
        Uri uri = Uri.parse(CHECK_PROVIDER_AUTHORITIES);
        Bundle params = new Bundle();
        params.putString(BUNDLE_PRESET_MODEL_RESOURCE_TYPE, resourceType);
        params.putString(BUNDLE_EXTRA_ENGINE_NAME, engineName);
        Bundle result = null;
        long identity = Binder.clearCallingIdentity();
        try {
            // Unlike getPluginModelExist, no provider presence probe is made before this call, and
            // a failure leaves result null.
            result = context
                    .getContentResolver()
                    .call(uri, METHOD_CHECK_PRESET_MODEL_VERSION_INFO, "", params);
        } catch (IllegalArgumentException e) {
            VisionLog.error(TAG, "IllegalArgumentException : " + e.getLocalizedMessage());
        } catch (SecurityException e) {
            VisionLog.error(TAG, "securityException no permission");
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
        if (result == null) {
            VisionLog.error(TAG, resourceType + ",getPresetModelVersionInfo failed");
            return Optional.empty();
        }
        // Keys missing from the reply default to empty strings, so a non-empty Optional can still
        // hold empty fields.
        String fullVersion = result.getString(BUNDLE_RESULT_PRESET_MODEL_VERSION, "");
        String branch = result.getString(BUNDLE_RESULT_PRESET_MODEL_BRANCH, "");
        String compatibleVersion = result.getString(BUNDLE_RESULT_PRESET_MODEL_COMPATIBLE_VERSION, "");
        PresetModelVersionInfo presetModelVersionInfo =
                new PresetModelVersionInfo(fullVersion, branch, compatibleVersion);
        VisionLog.debug(TAG, resourceType + ",get preset model info: " + presetModelVersionInfo);
        return Optional.of(presetModelVersionInfo);
    }

    /**
     * get model version by provider method
     *
     * @param context
     * @param methodKey
     * @return the model version list
     */
    public static List<String> getModelVersion(Context context, String methodKey) {
        if (context == null || TextUtils.isEmpty(methodKey)) {
            VisionLog.warn(TAG, "get model version param is error");
            return new ArrayList<>();
        }
        Uri uri = Uri.parse(FEATURE_EXTRACT_PROVIDER_CALL_URI);
        // The stable client is acquired only to check that the feature-extract provider exists and
        // is then closed; a missing provider gives an empty list.
        ContentProviderClient providerClient =
                context.getContentResolver().acquireContentProviderClient(uri);
        if (providerClient == null) {
            return new ArrayList<>();
        } else {
            providerClient.close();
        }
        // methodKey names the provider method to run, such as one of the
        // METHOD_GET_*_MODEL_VERSION constants, and an empty Bundle is sent as arguments.
        Bundle result = context.getContentResolver().call(uri, methodKey, "", new Bundle());
        if (result == null) {
            VisionLog.warn(TAG, "get model version bundle result is null");
            return new ArrayList<>();
        }
        ArrayList<String> resultList = result.getStringArrayList(BUNDLE_RESULT_MODEL_VERSION);
        // A missing list under the result key becomes an empty list, so this method never returns
        // null.
        return resultList == null ? new ArrayList<>() : resultList;
    }

    /**
     * plugin version
     *
     * @param context
     * @param id
     * @param versionKey
     * @return version
     */
    public static int queryPluginVersion(Context context, String id, String versionKey) {
        // Returns -1 for bad arguments or an uninstalled package, the split's version code when a
        // matching split is found, and 0 when the package exists but no split qualifies.
        if (context == null || TextUtils.isEmpty(id) || TextUtils.isEmpty(versionKey)) {
            VisionLog.error(TAG, "queryPluginVersion, but params is empty");
            return UNKNOWN_INT_VALUE;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            VisionLog.error(TAG, "queryPluginVersion, packageManager is null");
            return UNKNOWN_INT_VALUE;
        }
        // read plugin name and version
        try {
            int hwflags = 0;
            ApplicationInfo appInfo = pm.getApplicationInfo(id, 0x00002000);
            // The version code and flag arrays are indexed by the same position as
            // appInfo.splitNames, one entry per split.
            int[] splitRevisionCodesArray = ApplicationInfoEx.getSplitVersionCodes(appInfo);
            int[] hwSplitFlagsArray = null;
            hwSplitFlagsArray = ApplicationInfoEx.getHwSplitFlags(appInfo);
            // If either array or the split names are null the loop is skipped and the method
            // returns 0.
            if (splitRevisionCodesArray != null && hwSplitFlagsArray != null && appInfo.splitNames != null) {
                for (int splitIndex = 0; splitIndex < appInfo.splitNames.length; ++splitIndex) {
                    hwflags = hwSplitFlagsArray[splitIndex];
                    // split flags: 0x20000000 configuration, 0x40000000 optional, 0x80000000 install integrated
                    if ((hwflags & 0x20000000) != 0) {
                        VisionLog.warn(TAG, "queryPluginVersion, configuration:" + appInfo.splitNames[splitIndex]);
                    } else if ((hwflags & 0x40000000) != 0) {
                        // Only splits with both the optional and the install-integrated bits set
                        // are matched by name; for example flags 0xC0000000 on a split named
                        // versionKey return that split's version code.
                        if ((hwflags & 0x80000000) != 0) {
                            if (versionKey.equals(appInfo.splitNames[splitIndex])) {
                                VisionLog.info(TAG, "queryPluginVersion, plugin:" + appInfo.splitNames[splitIndex]
                                        + ", version:" + splitRevisionCodesArray[splitIndex]);
                                // The first split whose name equals versionKey wins; later splits
                                // are not examined.
                                return splitRevisionCodesArray[splitIndex];
                            }
                        } else {
                            VisionLog.warn(TAG, "queryPluginVersion, dynamic-feature:" + appInfo.splitNames[splitIndex]);
                        }
                    } else {
                        VisionLog.warn(TAG, "queryPluginVersion, unknown split:" + appInfo.splitNames[splitIndex]);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            VisionLog.error(TAG, "queryPluginVersion, app is not installed:" + id);
            return UNKNOWN_INT_VALUE;
        }
        return DEFAULT_INT_VALUE;
    }
}
