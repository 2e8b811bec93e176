/*
 * Strips time and place words, and then other query parts, from a search query so that the
 * remaining text is the content to match. Both rewrite overloads first call rewriteTimeSpaceTerm
 * with the time and address entities given to the constructor. The longer overload also removes
 * group-photo words, person names and relation words. Filler words are removed only when an
 * earlier step changed the query, and fillers that occur inside the time or address terms are
 * kept.
 */
package com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess;

import com.hihonor.searchservice.basic.server.engine.search.data.entity.AddressEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TimeEntity;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QueryRewriter {
    private static final String TAG = "QueryRewriter";
    private static final List<String> WORD_LIST =
            Arrays.asList("拍摄", "图片", "视频", "照", "拍", "的", "在", "去", "和", "与", "过", "里");
    private static final List<String> PEOPLE_POSTFIX = Arrays.asList("同学", "先生", "女士", "小姐");
    private static final List<String> PEOPLE_IMAGE_WORD = Arrays.asList("合影", "合照");
    private static final List<String> STOP_WORD = Arrays.asList("年", "月", "日", "我");
    private final TimeEntity timeEntity;
    private final AddressEntity addressEntity;
    private final boolean timeRestricted;
    private final boolean addressRestricted;

    public QueryRewriter(final TimeEntity timeEntity, final AddressEntity addressEntity) {
        this.timeEntity = timeEntity;
        this.addressEntity = addressEntity;
        // A null entity disables its part of the rewrite; both flags are fixed at construction.
        this.timeRestricted = (timeEntity != null);
        this.addressRestricted = (addressEntity != null);
    }

    /**
     * Time terms are removed one after another by plain substring replacement. With
     * rewriteAddressTerm the full address term is removed; otherwise each non-empty component is
     * removed separately, and 老家 is removed only when a locality is present.
     */
    private String rewriteTimeSpaceTerm(String query, boolean rewriteAddressTerm) {
        // step1: 去除时间
        if (this.timeRestricted) {
            final List<String> timeTerms = this.timeEntity.getTimeTerms();
            for (String timeTerm : timeTerms) {
                query = query.replace(timeTerm, "");
            }
        }

        // step2: 去除地点
        if (this.addressRestricted && rewriteAddressTerm) {
            query = query.replace(this.addressEntity.getAddressTerm(), "");
        } else if (this.addressRestricted) {
            final String country = this.addressEntity.getCountry();
            if (!TextUtils.isEmpty(country)) {
                query = query.replace(country, "");
            }
            final String adminArea = this.addressEntity.getAdminArea();
            if (!TextUtils.isEmpty(adminArea)) {
                query = query.replace(adminArea, "");
            }
            final String locality = this.addressEntity.getLocality();
            if (!TextUtils.isEmpty(locality)) {
                query = query.replace(locality, "").replace("老家", "");
            }
            final String subLocality = this.addressEntity.getSubLocality();
            if (!TextUtils.isEmpty(subLocality)) {
                query = query.replace(subLocality, "");
            }
        }

        return query;
    }

    /**
     * Returns a null or empty query unchanged.
     */
    public String rewrite(String query, boolean rewriteAddressTerm) {
        if (TextUtils.isEmpty(query)) {
            DSLog.it(TAG, "skip rewrite, query is null.");
            return query;
        }

        // step1: 去除时间地点
        String rewritten = rewriteTimeSpaceTerm(query, rewriteAddressTerm);

        // step2: 去除无意义停用词
        final List<String> timeTerms = this.timeRestricted ? this.timeEntity.getTimeTerms() : Collections.emptyList();
        final String timeTerm = timeTerms.isEmpty() ? "" : String.join("", timeTerms);
        final String addressTerm = this.addressRestricted ? this.addressEntity.getAddressTerm() : "";

        // 去除无意义停用词(不含时间地点)
        if (!rewritten.equals(query)) {
            for (String word : WORD_LIST) {
                if ((!TextUtils.isEmpty(timeTerm) && timeTerm.contains(word))
                        || (!TextUtils.isEmpty(addressTerm) && addressTerm.contains(word))) {
                    continue;
                }
                rewritten = rewritten.replace(word, "");
            }
            // Only an exact match counts: a remainder that is just one of these single characters
            // becomes empty, while longer text keeps them.
            if (STOP_WORD.contains(rewritten)) {
                rewritten = "";
            }
        }

        // Only the length is logged, with 0 for an empty result.
        DSLog.it(TAG, "time-space rewritten: %s", TextUtils.isEmpty(rewritten) ? "0" : rewritten.length());
        return rewritten;
    }

    /**
     * rewrite.
     *
     * @param query              query
     * @param people             people
     * @param relationp          relationp
     * @param rewriteAddressTerm rewriteAddressTerm
     * @return rewrited query
     */
    public String rewrite(String query, List<String> people, List<String> relationp, boolean rewriteAddressTerm) {
        if (TextUtils.isEmpty(query)) {
            DSLog.it(TAG, "skip rewrite, query is null.");
            return query;
        }

        // step1: 去除时间地点
        String rewritten = rewriteTimeSpaceTerm(query, rewriteAddressTerm);

        // step2: 去除"合影","合照"
        for (String word : PEOPLE_IMAGE_WORD) {
            rewritten = rewritten.replace(word, "");
        }

        // step3: 去除人名及其后缀
        for (String per : people) {
            // NLU返回的人名及后缀
            for (String pos : PEOPLE_POSTFIX) {
                rewritten = rewritten.replace(per + pos, "");
            }
            // clip识别的人名
            rewritten = rewritten.replace(per, "");
        }

        // step4: 去除表示人或宠物的关系词语, 比如“妈妈”，“哥哥”
        for (String relation : relationp) {
            rewritten = rewritten.replace(relation, "");
        }

        // step5: 去除无意义停用词
        final List<String> timeTerms = this.timeRestricted ? this.timeEntity.getTimeTerms() : Collections.emptyList();
        final String timeTerm = timeTerms.isEmpty() ? "" : String.join("", timeTerms);
        final String addressTerm = this.addressRestricted ? this.addressEntity.getAddressTerm() : "";
        // 去除无意义停用词(不含时间地点)
        if (!rewritten.equals(query)) {
            for (String word : WORD_LIST) {
                if ((!TextUtils.isEmpty(timeTerm) && timeTerm.contains(word))
                        || (!TextUtils.isEmpty(addressTerm) && addressTerm.contains(word))) {
                    continue;
                }
                rewritten = rewritten.replace(word, "");
            }
            if (STOP_WORD.contains(rewritten)) {
                rewritten = "";
            }
        }

        DSLog.dt(TAG, "time-space-appellation rewritten: %s", TextUtils.isEmpty(rewritten) ? "0" : rewritten.length());
        return rewritten;
    }
}
