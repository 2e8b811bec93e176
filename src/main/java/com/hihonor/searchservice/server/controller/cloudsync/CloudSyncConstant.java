/*
 * Shared string keys for the cloud configuration cache: the shared-preferences file name, keys
 * stored in it, and the values marking the two AB test groups.
 */
package com.hihonor.searchservice.server.controller.cloudsync;

/**
 * 云端同步参数
 */
public interface CloudSyncConstant {
    // 缓存SP文件名
    String SP_MAIN_FILE_NAME = "searchCloudConfig";

    /**
     * Key under which the per-config-type version map is kept.
     */
    String CONFIG_VERSION_SP = "configTypeVersionMap";

    // ab实验SP参数
    String SP_KEY_AB_CLOUD_RESP = "ab_resp_key";

    String SP_HA_REPORT_TIME = "ha_report_time";

    String SP_REPORT_RANDOM_TIME = "ha_report_random_time";

    // L1缓存上限
    String L1_CACHE_NUMBER_KEY = "level1cacheNum";

    // AB实验对照组数据
    String AB_POLICY_CONTROL = "a";

    // AB实验实验组数据
    String AB_POLICY_TREATMENT = "b";

    // SESSIONID缓存时间参数
    String SESSION_TIME_KEY = "sessionTimeToLive";

    // 搜索指令允许列表
    String KEY_INSTRUCT_CONFIG = "instructConfig";
}
