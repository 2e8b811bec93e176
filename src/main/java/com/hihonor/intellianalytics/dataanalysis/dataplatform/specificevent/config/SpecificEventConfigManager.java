/*
 * Decides whether events of a given itemTypeId may still be collected, by comparing a per-id count
 * with a per-id maximum, both kept in the preferences wrapped by SpecificEventSpManager. Every
 * public query first calls initConfigAndRecordIfRequired, which, once the stored timestamp is
 * older than MAX_QUERY_TIME_INTERVAL, clears all counts, asks a content provider for fresh limits
 * and rewrites them. couldBeCollected checks the count against the maximum and, when asked to,
 * stores the raised count. queryMaxCountBy and queryRemainingCountBy report the same figures
 * without changing them.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.config;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.SpecificEventReceiveType;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.config.data.SpecificEventConfig;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.config.data.SpecificEventConfigQueryResult;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.config.data.SpecificEventItemLimitConfig;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.config.data.SpecificEventLimitConfig;
import com.hihonor.intellianalytics.utils.log.RunLog;
import com.hihonor.intellianalytics.utils.tools.GsonUtils;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * 特定事件配置管理类
 */
public class SpecificEventConfigManager {
    private static final String TAG = "SP_C";

    /**
     * 表明不需要更新配置的错误码
     */
    private static final String CONFIG_NOT_UPDATE_CODE = "2";

    /**
     * 最长查询的时间间隔，超过这个时间就需要重新查询配置并清空计数
     */
    private static final long MAX_QUERY_TIME_INTERVAL = TimeUnit.HOURS.toMillis(23)
        + TimeUnit.MINUTES.toMillis(45);

    /**
     * 最后一次配置更新的时间戳
     */
    private long latestQueryTimeStamp = 0;

    /**
     * The constructor is private and the holder creates the one instance, so latestQueryTimeStamp
     * is shared by every caller in the process.
     */
    private SpecificEventConfigManager() {
    }

    private static class SpecificEventConfigManagerHolder {
        /**
         * The holder class is initialised on the first getInstance call, so the instance is built
         * lazily and the JVM's class initialisation builds it exactly once.
         */
        private static SpecificEventConfigManager instance = new SpecificEventConfigManager();
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static SpecificEventConfigManager getInstance() {
        return SpecificEventConfigManagerHolder.instance;
    }

    /**
     * 这个itemTypeId包含的事件是否可以收集，会自增
     *
     * @param context        上下文
     * @param itemTypeId     itemTypeId
     * @param selfIncreasing 是否请求一次之后就自增请求次数
     * @return 是否可以收集
     */
    public SpecificEventReceiveType couldBeCollected(Context context, int itemTypeId,
        boolean selfIncreasing) {
        // Checks room for a single event, so this is the same as passing a collectedCount of 1.
        return couldBeCollected(context, itemTypeId, selfIncreasing, 1);
    }

    /**
     * 这个itemTypeId包含的事件是否可以收集，会自增
     *
     * @param context        上下文
     * @param itemTypeId     itemTypeId
     * @param selfIncreasing 是否请求一次之后就自增请求次数
     * @param collectedCount 收集多少次
     * @return 是否可以收集
     */
    public SpecificEventReceiveType couldBeCollected(Context context, int itemTypeId,
        boolean selfIncreasing, int collectedCount) {
        // Refresh first, so the maximum and count read below belong to the current period and not
        // to an expired one.
        initConfigAndRecordIfRequired(context);

        // 如果这个itemTypeId的maxCount配置小于0，则说明没配置过，返回不允许收集
        int maxCount = SpecificEventSpManager.getConfigOfItemTypeMaxCount(context, itemTypeId);
        if (maxCount < 0) {
            RunLog.i(TAG, "itemTypeId is not in itemList");
            return SpecificEventReceiveType.REJECT;
        }

        // The check is on the count after adding: with maxCount 5 and 4 recorded, adding 1 gives
        // 5, which is allowed, but with 5 recorded it gives 6 and is rejected.
        int countAfter = SpecificEventSpManager.getRecordOfSpecificEventCount(context,
                itemTypeId) + collectedCount;

        // 如果数量记录结果大于maxCount，说明超过最大收集数了，返回不允许收集
        if (countAfter > maxCount) {
            RunLog.i(TAG, "exceed max count.");
            return SpecificEventReceiveType.EXCEED_MAX_COUNT;
        }

        // 走到这一步证明可以收集，此时判断是否需要自增
        if (selfIncreasing) {
            // When selfIncreasing is false nothing is stored, so repeated calls can all return
            // ALLOWED without using up any quota.
            SpecificEventSpManager.putRecordOfSpecificEventCount(context, itemTypeId,
                    countAfter);
        }

        // 数量自增之后如果小于等于maxCount，说明也可以收集，将数量自增操作后返回允许收集
        return SpecificEventReceiveType.ALLOWED;
    }

    /**
     * 查询一个itemTypeId可以收集的最大次数
     *
     * @param context    上下文
     * @param itemTypeId itemTypeId
     * @return 最大次数
     */
    public int queryMaxCountBy(Context context, int itemTypeId) {
        initConfigAndRecordIfRequired(context);
        // An id with no stored limit reads as -1, which this clamps to 0.
        return Math.max(SpecificEventSpManager.getConfigOfItemTypeMaxCount(context, itemTypeId), 0);
    }

    /**
     * 查询一个itemTypeId还可以额外收集的次数
     *
     * @param context    上下文
     * @param itemTypeId itemTypeId
     * @return 剩余次数
     */
    public int queryRemainingCountBy(Context context, int itemTypeId) {
        int maxCount = queryMaxCountBy(context, itemTypeId);
        // For example, with a maximum of 10 and 12 recorded this returns 0 rather than -2; a
        // maximum of 0 skips the subtraction and returns 0.
        if (maxCount > 0) {
            // 最大计数减去已计数即为剩余可计数
            return Math.max(maxCount - SpecificEventSpManager.getRecordOfSpecificEventCount(context,
                itemTypeId), 0);
        }

        // 最大计数小于等于0，说明这个策略本身就不对，不应该再计数
        return maxCount;
    }

    /**
     * 初始化配置，如果时间过于久远则重新查询配置并清空已记录<br>
     * 只有距离上一次更新的间隔超过MAX_QUERY_TIME_INTERVAL时才会更新时间戳<br>
     * 如果查询回来的结果中表示不需要更新配置，则只更新时间
     *
     * @param context 上下文
     */
    private synchronized void initConfigAndRecordIfRequired(Context context) {
        // 初始化尝试从SP读取时间戳
        if (latestQueryTimeStamp == 0) {
            // If the preferences also hold no timestamp they give 0, so the gap below exceeds the
            // interval and the first call refreshes at once.
            latestQueryTimeStamp = SpecificEventSpManager.getLatestTimeStamp(context);
        }

        // 距离上一次更新配置间隔小于最长间隔时间，说明还需要等待，不执行后面的查询配置操作
        if (System.currentTimeMillis() - latestQueryTimeStamp <= MAX_QUERY_TIME_INTERVAL) {
            // The interval is 23 h 45 min, that is 85,500,000 ms, so counts reset roughly once a
            // day.
            return;
        }

        // 下面是执行更新配置时的执行逻辑
        RunLog.i(TAG, "time is long enough to refresh config and clear record");

        // Counts are cleared before the query, so they reset even when the query fails or reports
        // no change.
        SpecificEventSpManager.clearRecord(context);

        // 下面的更新配置逻辑是，查询到配置时，清空原本的配置，写入新的配置
        SpecificEventConfigQueryResult result = queryConfigFromDataPlatform(context);
        // 查询出错或错误码为表示不返回数据的场景直接不更新了
        if (result != null && !CONFIG_NOT_UPDATE_CODE.equals(result.getCode())) {
            RunLog.d(TAG, "config: " + GsonUtils.parseObjectToStr(result).orElse("parse error"));
            // clearConfig wipes the whole config file, including the stored timestamp and version,
            // so ids missing from the new list read -1 afterwards and are rejected.
            SpecificEventSpManager.clearConfig(context);
            updateConfig(context, result);
        }

        // 执行了更新配置逻辑，查询时间就更新为现在
        long currentTime = System.currentTimeMillis();
        // This must come after clearConfig because the timestamp lives in the same file; it also
        // runs after a failed query, so the next attempt waits a full interval.
        SpecificEventSpManager.putLatestTimeStamp(context, currentTime);
        // 实例缓存的上一个查询时间也更新为现在
        latestQueryTimeStamp = currentTime;
    }

    private SpecificEventConfigQueryResult queryConfigFromDataPlatform(Context context) {
        try {
            // Sends the stored config version as an argument so the provider can reply with a code
            // meaning nothing changed; null is returned for a RuntimeException or an empty reply.
            Uri uri = Uri.parse("content://com.hihonor.awareness.dataplatform.dataPlatformProvider");

            Bundle queryExtra = new Bundle();
            queryExtra.putString("configVersion", SpecificEventSpManager.getConfigOfVersion(context));
            Bundle result = context.getContentResolver().call(uri,
                "specificEventConfigQuery", null, queryExtra);

            if (result != null) {
                ClassLoader loader = SpecificEventConfigQueryResult.class.getClassLoader();
                // Without this class loader the Bundle cannot rebuild the
                // SpecificEventConfigQueryResult type when it reads it.
                result.setClassLoader(loader);
                return result.getParcelable("specificConfig");
            }
        } catch (RuntimeException e) {
            RunLog.e(TAG, "call dataPlatformProvider exception: " + e.getClass().getSimpleName(), e);
        }
        return null;
    }

    private void updateConfig(Context context, SpecificEventConfigQueryResult result) {
        // The Optional chain stops quietly at any null level, and entries whose itemTypeId is not
        // positive are dropped.
        Optional.ofNullable(result.getSpecificEventConfig())
            .map(SpecificEventConfig::getSpecificEventLimitConfig)
            .map(SpecificEventLimitConfig::getItemLimitConfigList)
            .ifPresent(list -> list.stream()
                .filter(config -> config.getItemTypeId() > 0)
                .forEach(config -> updateConfigOfOneItemTypeId(context, config)));
        // The version is stored even when the result carries no limit list.
        SpecificEventSpManager.putConfigOfVersion(context, result.getConfigVersion());
    }

    private void updateConfigOfOneItemTypeId(Context context, SpecificEventItemLimitConfig config) {
        SpecificEventSpManager.putConfigOfItemTypeMaxCount(
            context, config.getItemTypeId(), config.getMaxCount());
    }
}
