/*
 * Chooses an appellation match type from the recalled channels and whether a job was hit,
 * returning one cached instance per type from a static HashMap.
 */
package com.hihonor.searchservice.basic.server.engine.search.data.status;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AppellationMatchStatus extends MatchStatus {

    private static class AppellationMatchStatusCache {
        protected static Map<String, AppellationMatchStatus> cache = new HashMap<>();
    }

    /**
     * 创建称谓匹配状态.
     *
     * @param recallSet 参与匹配的召回channel集合
     * @param isHitJob 是否命中职业
     * @return 根据召回channel返回精确匹配、同义匹配或未匹配状态
     */
    public static AppellationMatchStatus valueOf(Set<String> recallSet, boolean isHitJob) {
        String matchType;
        // && binds before ||, so labeledPeopleRecall always gives exactMatch, while peopleRecall
        // gives exactMatch only without a job hit and synonymMatch with one; recallSet must be
        // non-null.
        if (!isHitJob && !recallSet.isEmpty() && recallSet.contains("peopleRecall")
                || !recallSet.isEmpty() && recallSet.contains("labeledPeopleRecall")) {
            matchType = "exactMatch";
        } else if (!recallSet.isEmpty() && recallSet.contains("peopleRecall")) {
            matchType = "synonymMatch";
        } else {
            matchType = "notMatch";
        }
        final String clzType = matchType;
        return AppellationMatchStatusCache.cache.computeIfAbsent(clzType,
                key -> new AppellationMatchStatus(!clzType.equals("notMatch"), clzType));
    }

    private AppellationMatchStatus(boolean isMatch, String matchType) {
        super(isMatch, matchType);
    }

}
