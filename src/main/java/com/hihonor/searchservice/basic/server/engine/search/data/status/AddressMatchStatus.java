/*
 * Turns the address types parsed from a query and the set of recalled channels into one shared
 * AddressMatchStatus per match type. A static HashMap maps each type string to a single instance.
 */
package com.hihonor.searchservice.basic.server.engine.search.data.status;

import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddressMatchStatus extends MatchStatus {

    private static class AddressMatchStatusCache {
        protected static Map<String, AddressMatchStatus> cache = new HashMap<>();
    }

    /**
     * 创建地址匹配状态.
     *
     * @param recallSet 参与匹配的召回channel集合
     * @param analysisResult 地址解析出的类型列表
     * @return 按顺序取被召回的地址类型构造匹配状态，无匹配时返回未匹配状态
     */
    public static AddressMatchStatus valueOf(Set<String> recallSet, List<String> analysisResult) {
        String matchType = "";
        if (analysisResult != null) {
            // Keeps the last recalled type before the first unrecalled one, skipping an unrecalled
            // local_thoroughfare, e.g. [A, local_thoroughfare, B, C] with recall {A, B} gives B.
            for (String result : analysisResult) {
                if (recallSet.contains(result)) {
                    matchType = result;
                } else if (!result.equals("local_thoroughfare")) {
                    //local_thoroughfare未被召回时不中断，继续匹配后续类型
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(matchType)) {
            matchType = "notMatch";
        } else if (matchType.equals("local_feature_name") || matchType.equals("local_thoroughfare")) {
            matchType = "poi";
        }
        final String clzType = matchType;
        return AddressMatchStatusCache.cache.computeIfAbsent(clzType,
                key -> new AddressMatchStatus(!clzType.equals("notMatch"), clzType));
    }

    private AddressMatchStatus(boolean isMatch, String matchType) {
        super(isMatch, matchType);
    }
}
