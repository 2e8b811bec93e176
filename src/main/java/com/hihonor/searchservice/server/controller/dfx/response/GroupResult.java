/*
 * Holds one group of search hits: a domain key, its best score, its hit count and its hit list.
 * GlobalSearchResponse.Builder.from builds one from each global_search aggregation bucket. The
 * fields are set once in the constructor and only read afterwards.
 */
package com.hihonor.searchservice.server.controller.dfx.response;

import com.hihonor.smartsearch.dev.response.HitDoc;

import java.util.List;

/**
 * GroupResult类，用于存放group结果
 *
 */
public class GroupResult {

    private final String domain;

    private final float maxScore;

    /**
     * Filled from the bucket's doc count, not from hits.size().
     */
    private final long hitCount;

    /**
     * The list is stored as given, so any later change the caller makes to it shows through
     * hits().
     */
    private final List<HitDoc> hits;

    /**
     * 构造函数
     *
     * @param domain domain
     * @param maxScore 最高分数
     * @param hitCount 命中数
     * @param hits 命中结果
     */
    public GroupResult(final String domain, final float maxScore, final long hitCount,
                       final List<HitDoc> hits) {
        this.domain = domain;
        this.maxScore = maxScore;
        this.hitCount = hitCount;
        this.hits = hits;
    }

    public String domain() {
        return domain;
    }

    public float maxScore() {
        return maxScore;
    }

    public List<HitDoc> hits() {
        return hits;
    }

    public long hitCount() {
        return hitCount;
    }
}
