/*
 * Derives a time match type from the recalled channels, preferring datetaken over datetaken_fuzzy,
 * and can upgrade an unmatched status to a cluster match. Every result is a cached instance per
 * type from a static HashMap.
 */
package com.hihonor.searchservice.basic.server.engine.search.data.status;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TimeMatchStatus extends MatchStatus {

    /**
     * 构造函数私有，不允许外部创建实例
     *
     * @param isMatch   是否匹配
     * @param matchType 匹配类型
     */
    private TimeMatchStatus(boolean isMatch, String matchType) {
        super(isMatch, matchType);
    }

    private static class TimeMatchStatusCache {
        protected static Map<String, TimeMatchStatus> cache = new HashMap<>();
    }

    /**
     * 创建时间匹配状态.
     *
     * @param recallSet 参与匹配的召回channel集合
     * @return 优先按精确时间召回、其次按模糊时间召回构造匹配状态，否则返回未匹配状态
     */
    public static TimeMatchStatus valueOf(Set<String> recallSet) {
        String matchType = "notMatch";

        if (recallSet != null && !recallSet.isEmpty()) {
            if (recallSet.contains("datetaken")) {
                matchType = "exactMatch";
            } else if (recallSet.contains("datetaken_fuzzy")) {
                matchType = "fuzzyMatch";
            }
        }

        final String clzType = matchType;
        return TimeMatchStatusCache.cache.computeIfAbsent(clzType,
                key -> new TimeMatchStatus(clzType.equals("exactMatch"), clzType));
    }


    /**
     * 将TimeMatchStatus设置为模糊变化词的聚拢扩展状态
     *
     * @param status  需要设置的匹配状态
     * @param isFuzzy 是否为模糊召回
     * @return 返回状态
     */
    public static TimeMatchStatus setFuzzyClustered(TimeMatchStatus status, boolean isFuzzy) {
        final String clzType = "clusterMatch";
        // status must be non-null; e.g. a fuzzyMatch status with isFuzzy true becomes clusterMatch
        // with isMatch true, while exactMatch or isFuzzy false returns the given status.
        if (!status.isMatch() && isFuzzy) {
            return TimeMatchStatusCache.cache.computeIfAbsent(clzType, key -> new TimeMatchStatus(true, clzType));
        }
        return status;
    }
}
