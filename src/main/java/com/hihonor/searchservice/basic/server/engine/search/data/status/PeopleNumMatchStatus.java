/*
 * Reports exactMatch when the recalled channels include peopleNumRecall and notMatch otherwise,
 * reusing one cached instance per type from a static HashMap.
 */
package com.hihonor.searchservice.basic.server.engine.search.data.status;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PeopleNumMatchStatus extends MatchStatus {

    private static class PeopleNumMatchStatusCache {
        protected static Map<String, PeopleNumMatchStatus> cache = new HashMap<>();
    }

    /**
     * 创建人数匹配状态.
     *
     * @param recallSet 参与匹配的召回channel集合
     * @return 包含人数召回channel时返回精确匹配状态，否则返回未匹配状态
     */
    public static PeopleNumMatchStatus valueOf(Set<String> recallSet) {
        String matchType;
        // A null recall set counts as no recall and yields notMatch, with isMatch false.
        if (recallSet != null && recallSet.contains("peopleNumRecall")) {
            matchType = "exactMatch";
        } else {
            matchType = "notMatch";
        }
        final String clzType = matchType;
        return PeopleNumMatchStatusCache.cache.computeIfAbsent(clzType,
                key -> new PeopleNumMatchStatus(!clzType.equals("notMatch"), clzType));
    }

    private PeopleNumMatchStatus(boolean isMatch, String matchType) {
        super(isMatch, matchType);
    }
}
