/*
 * Grades how the gender terms of a query were recalled, first against exact channels and then, for
 * the misses, against fuzzy channels. It returns one cached instance per resulting type from a
 * static HashMap.
 */
package com.hihonor.searchservice.basic.server.engine.search.data.status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenderNumMatchStatus extends MatchStatus {

    private static class GenderNumMatchStatusCache {
        protected static Map<String, GenderNumMatchStatus> cache = new HashMap<>();
    }

    /**
     * 创建性别人数匹配状态.
     *
     * @param recallSet 参与匹配的召回channel集合
     * @param genderNumTerms 性别查询词列表
     * @return 根据精确和模糊召回结果构造的匹配状态，无法匹配时返回未匹配状态
     */
    public static GenderNumMatchStatus valueOf(Set<String> recallSet, List<String> genderNumTerms) {
        String matchType = "notMatch";
        if (recallSet == null || recallSet.isEmpty() || genderNumTerms == null || genderNumTerms.isEmpty()) {
            return GenderNumMatchStatusCache.cache.computeIfAbsent("notMatch",
                    key -> new GenderNumMatchStatus(false, "notMatch"));
        }
        // Terms other than male or female, compared ignoring case, add nothing, so a list with
        // none of them leaves no exact channel to miss and returns exactFullMatch.
        List<String> exactGenderNumTerms = getExactQueries(genderNumTerms);
        List<String> exactMatchRecallFail = new ArrayList<>();
        for (String query : exactGenderNumTerms) {
            if (!recallSet.contains(query)) {
                exactMatchRecallFail.add(query);
            }
        }
        if (exactMatchRecallFail.isEmpty()) {
            return GenderNumMatchStatusCache.cache.computeIfAbsent("exactFullMatch",
                    key -> new GenderNumMatchStatus(true, "exactFullMatch"));
        }
        // Only the exact misses are retried as fuzzy channels.
        List<String> fuzzyGenderNumTerms = new ArrayList<>();
        for (String queryTerm : exactMatchRecallFail) {
            fuzzyGenderNumTerms.add(convertFuzzyGenderQuery(queryTerm));
        }
        List<String> fuzzyMatchRecallFail = new ArrayList<>();
        for (String query : fuzzyGenderNumTerms) {
            if (!recallSet.contains(query)) {
                fuzzyMatchRecallFail.add(query);
            }
        }
        // Example: terms [Male, Female] with recall {exactMaleRecall, fuzzyFemaleRecall} miss only
        // exactFemaleRecall, whose fuzzy form is recalled, so the result is exactPartMatch; with
        // recall {fuzzyMaleRecall, fuzzyFemaleRecall} it is fuzzyFullMatch.
        if (fuzzyMatchRecallFail.isEmpty() && exactMatchRecallFail.size() < exactGenderNumTerms.size()) {
            matchType = "exactPartMatch";
        } else if (fuzzyMatchRecallFail.isEmpty()) {
            matchType = "fuzzyFullMatch";
        } else if (fuzzyMatchRecallFail.size() == exactGenderNumTerms.size()) {
            matchType = "notMatch";
        } else {
            matchType = "fuzzyPartMatch";
        }
        final String clzType = matchType;
        return GenderNumMatchStatusCache.cache.computeIfAbsent(clzType,
                key -> new GenderNumMatchStatus(!clzType.equals("notMatch"), clzType));
    }

    private static List<String> getExactQueries(List<String> genderNumTerms) {
        List<String> exactQueryTerms = new ArrayList<>();
        for (String queryTerm : genderNumTerms) {
            if (queryTerm.equalsIgnoreCase("Male")) {
                exactQueryTerms.add("exactMaleRecall");
            } else if (queryTerm.equalsIgnoreCase("Female")) {
                exactQueryTerms.add("exactFemaleRecall");
            }
        }
        return exactQueryTerms;
    }

    private static String convertFuzzyGenderQuery(String queryTerm) {
        String fuzzyQueryTerm = "";
        // Receives exact channel names and checks case-sensitively, so exactFemaleRecall, whose m
        // is lower case, does not match Male and maps to fuzzyFemaleRecall.
        if (queryTerm.contains("Male")) {
            fuzzyQueryTerm = "fuzzyMaleRecall";
        } else if (queryTerm.contains("Female")) {
            fuzzyQueryTerm = "fuzzyFemaleRecall";
        }
        return fuzzyQueryTerm;
    }

    private GenderNumMatchStatus(boolean isMatch, String matchType) {
        super(isMatch, matchType);
    }
}
