/*
 * Decides whether an index recorded under an earlier index version can still be used, by comparing
 * that version with CUR_INDEX_VERSION and a static table of incompatible version pairs.
 */
package com.hihonor.searchservice.server.controller.authority;

import android.util.Pair;

import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 兼容性校验，判断请求的索引是否跟当前系统兼容
 */
public final class IndexCompatibility {
    private static final String TAG = "IndexCompatibility";

    /**
     * 当前版本，当版本调整时需要调该值
     */
    public static final int CUR_INDEX_VERSION = 1;

    /**
     * 不兼容版本列表，需要根据不兼容的版本进行配置
     */
    private static List<Pair<Integer, Integer>> unCompatibleVersions = new ArrayList<>();

    static {
        // A pair (a, b) marks every history version at or below a as incompatible once the current
        // version is at least b.
        unCompatibleVersions.add(Pair.create(0, 1));
    }

    /**
     * 判断请求的索引是否跟当前系统兼容
     *
     * @param domain 搜索的模块名
     * @param indexHistoryVersion 历史上的索引版本
     * @return 兼容为true, 不兼容为false
     */
    public static boolean isIndexCompatible(final String domain, int indexHistoryVersion) {
        DSLog.it(TAG, "last index version " + indexHistoryVersion + " current version " + CUR_INDEX_VERSION);
        if (indexHistoryVersion == CUR_INDEX_VERSION) {
            return true;
        }
        // A history version newer than the running one is rejected outright.
        if (indexHistoryVersion > CUR_INDEX_VERSION) {
            DSLog.et(TAG, "Fatal error, last index version is large than the current version.");
            return false;
        }

        for (Pair<Integer, Integer> item : unCompatibleVersions) {
            // Example: history 0 and current 1 match the pair (0, 1) because 0 ≤ 0 and 1 ≤ 1, so
            // the index is reported incompatible.
            if (indexHistoryVersion <= item.first && item.second <= CUR_INDEX_VERSION) {
                DSLog.it(TAG, "index of %s is inCompatible", domain);
                return false;
            }
        }
        DSLog.it(TAG, "index of %s is compatible", domain);
        return true;
    }
}
