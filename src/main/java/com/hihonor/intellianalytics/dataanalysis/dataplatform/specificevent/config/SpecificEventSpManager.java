package com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.config;

import android.content.Context;

import com.hihonor.intellianalytics.utils.tools.SpUtils;

/**
 * 特定事件数量限制业务的Sp类
 */
public class SpecificEventSpManager {
    /**
     * This class is a stateless set of accessors over two SharedPreferences files: the config file
     * (max counts, version and timestamp) and the record file (per-id counts).
     */
    private static final String TAG = SpecificEventSpManager.class.getSimpleName();

    /**
     * 配置的SP保存的文件名
     */
    private static final String SP_NAME_OF_CONFIG = "dataPlatform_spec_event_cfg";

    /**
     * 计数的SP保存的文件名
     */
    private static final String SP_NAME_OF_SPECIFIC_RECORD = "dataPlatform_spec_event_record";

    /**
     * 上次配置更新的时间戳的保存key
     */
    private static final String KEY_OF_LATEST_TIME_STAMP = "latest_time_stamp";

    private SpecificEventSpManager() {
    }

    /**
     * 获取上次配置更新的时间戳
     *
     * @param context 上下文
     * @return 上次配置更新的时间戳
     */
    public static long getLatestTimeStamp(Context context) {
        // The default of 0 forces a refresh on first start.
        return SpUtils.getPrefLong(context, SP_NAME_OF_CONFIG, KEY_OF_LATEST_TIME_STAMP, 0);
    }

    /**
     * 保存上次配置更新的时间戳
     *
     * @param context 上下文
     * @param newTime 上次配置更新的时间戳
     */
    public static void putLatestTimeStamp(Context context, long newTime) {
        SpUtils.storePrefLong(context, SP_NAME_OF_CONFIG, KEY_OF_LATEST_TIME_STAMP, newTime);
    }

    /**
     * 获取这个itemTypeId需要收集的最大数量配置
     *
     * @param context    上下文
     * @param itemTypeId itemTypeId
     * @return 对应的最大收集数量配置
     */
    public static int getConfigOfItemTypeMaxCount(Context context, int itemTypeId) {
        // Config and record share the "c_" + id key format but live in separate files, so clearing
        // one never touches the other. The default of -1 marks the id as unconfigured.
        return SpUtils.getPrefInt(context, SP_NAME_OF_CONFIG, "c_" + itemTypeId, -1);
    }

    /**
     * 保存这个itemTypeId需要收集的最大数量配置
     *
     * @param context       上下文
     * @param configMaxSize 对应的最大收集数量配置
     */
    public static void putConfigOfItemTypeMaxCount(Context context, int itemTypeId,
        int configMaxSize) {
        SpUtils.storePrefInt(context, SP_NAME_OF_CONFIG, "c_" + itemTypeId, configMaxSize);
    }

    /**
     * 获取配置的版本号
     *
     * @param context 上下文
     * @return 配置的版本号
     */
    public static String getConfigOfVersion(Context context) {
        // An empty version on first start asks the provider for full config.
        return SpUtils.getPrefString(context, SP_NAME_OF_CONFIG, "latest_config_version", "");
    }

    /**
     * 保存配置的版本号
     *
     * @param context 上下文
     * @param version 配置的版本号
     */
    public static void putConfigOfVersion(Context context, String version) {
        SpUtils.storePrefString(context, SP_NAME_OF_CONFIG, "latest_config_version", version);
    }

    /**
     * 清空配置的保存
     *
     * @param context 上下文
     */
    public static void clearConfig(Context context) {
        // This clears the timestamp and version too, because they share this file with the max
        // counts.
        SpUtils.clear(context, SP_NAME_OF_CONFIG);
    }

    /**
     * 获取这个itemTypeId已收集到的数量
     *
     * @param context    上下文
     * @param itemTypeId itemTypeId
     * @return 已收集到的数量
     */
    public static int getRecordOfSpecificEventCount(Context context, int itemTypeId) {
        // An id with no record counts as 0 collected.
        return SpUtils.getPrefInt(context, SP_NAME_OF_SPECIFIC_RECORD, "c_" + itemTypeId, 0);
    }

    /**
     * 保存这个itemTypeId已收集到的数量
     *
     * @param context        上下文
     * @param collectedCount 已收集到的数量
     */
    public static void putRecordOfSpecificEventCount(Context context, int itemTypeId,
        int collectedCount) {
        SpUtils.storePrefInt(context, SP_NAME_OF_SPECIFIC_RECORD, "c_" + itemTypeId, collectedCount);
    }

    /**
     * 清空数量保存
     *
     * @param context 上下文
     */
    public static void clearRecord(Context context) {
        SpUtils.clear(context, SP_NAME_OF_SPECIFIC_RECORD);
    }
}
