/*
 * Search reply that extends the library's SearchResponseBody with a device id, rank and recall
 * timings, and per-domain group results. Every instance is built from a Builder, either directly
 * or through of(fn). Builder.from copies the common fields of a transport SearchResponse and turns
 * each bucket of its global_search terms aggregation into a GroupResult. build runs the base
 * builder's single-use check before constructing the reply.
 */
package com.hihonor.searchservice.server.controller.dfx.response;

import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.smartsearch.dev.response.SearchResponseBody;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * GlobalSearch response
 *
 */
public class GlobalSearchResponse extends SearchResponseBody {

    /** 设备Id */
    private final String deviceId;

    /** 排序耗时 */
    private int rankTime;

    /** 召回耗时 */
    private int recallTime;

    /** group结果 */
    private final List<GroupResult> groupResults;

    /**
     * 构造参数
     *
     * @param builder builder模式
     */
    public GlobalSearchResponse(Builder builder) {
        // super(builder) takes the common fields, and the four added fields are read straight from
        // the same builder.
        super(builder);
        this.deviceId = builder.deviceId;
        this.groupResults = builder.groupResults;
        this.rankTime = builder.rankTime;
        this.recallTime = builder.recallTime;
    }

    /**
     * Builds a new instance of {@link GlobalSearchResponse}
     *
     * @param fn a {@link Function} that accepts a {@link Builder
     * } and returns a built {@link GlobalSearchResponse
     * } value.
     * @return a built {@link GlobalSearchResponse}
     */
    public static GlobalSearchResponse of(Function<Builder, ObjectBuilder<GlobalSearchResponse>> fn) {
        // fn gets a new Builder, sets fields on it and returns it as the ObjectBuilder, and build
        // produces the result. For example, of(b -> b.deviceId(id).rankTime(5)) gives a reply with
        // that device id and a rank time of 5.
        return fn.apply(new Builder()).build();
    }

    public String deviceId() {
        return deviceId;
    }

    public int rankTime() {
        return rankTime;
    }

    public int recallTime() {
        return recallTime;
    }

    public List<GroupResult> groupResults() {
        return groupResults;
    }

    /**
     * Returns null when there are no execution vars or varName is empty by TextUtils.isEmpty.
     * Otherwise it returns the stored value cast unchecked to the caller's T, so a wrong type
     * shows up as a ClassCastException where the result is used, not here.
     */
    public <T> T getExecutionVar(String varName) {
        if (executionVars() == null || TextUtils.isEmpty(varName)) {
            return null;
        }

        return (T) executionVars().get(varName);
    }

    /**
     * Builder模式
     *
     */
    public static class Builder extends AbstractBuilder<Builder> implements ObjectBuilder<GlobalSearchResponse> {

        /** 设备Id */
        private String deviceId;

        private int rankTime;
        private int recallTime;

        /** group结果 */
        private List<GroupResult> groupResults;

        /**
         * 构造方法
         *
         */
        public Builder() {}

        /**
         * 从SearchResponse填充
         *
         * @param searchResponse response
         * @return builder
         */
        public Builder from(SearchResponse searchResponse) {
            // Copies the common fields and both timings from the transport response. deviceId is
            // not set here and has to be given separately.
            this.hits(searchResponse.hits());
            this.hitCount(searchResponse.hitCount());
            this.maxScore(searchResponse.maxScore());
            this.total(searchResponse.total());
            this.successful(searchResponse.successful());
            this.code(searchResponse.code());
            this.message(searchResponse.message());
            this.took(searchResponse.took());
            this.timeOut(searchResponse.timeOut());
            this.rankTime(searchResponse.rankTime());
            this.recallTime(searchResponse.recallTime());
            // Calls the inherited from overload with the response's own from value. It is not a
            // recursive call to this method.
            this.from(searchResponse.from());
            this.size(searchResponse.size());

            // With no global_search aggregation, an empty list is passed. Otherwise each terms
            // bucket becomes a GroupResult whose domain is the bucket key, whose hit count is the
            // bucket's doc count, and which also carries the bucket's max score and hits.
            List<GroupResult> defaultList = new ArrayList<>();
            Aggregate aggregate = searchResponse.aggregations().get("global_search");
            groupResults(
                    aggregate != null ? aggregate.terms().buckets().array().stream()
                            .map(bucket -> new GroupResult(bucket.keyAsString(), bucket.maxScore(), bucket.docCount(),
                                    bucket.hits())).collect(Collectors.toList()) : defaultList);
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder rankTime(int rankTime) {
            this.rankTime = rankTime;
            return this;
        }

        public Builder recallTime(int recallTime) {
            this.recallTime = recallTime;
            return this;
        }

        public Builder groupResults(List<GroupResult> groupResults) {
            this.groupResults = listAddAll(this.groupResults, groupResults);
            return this;
        }

        /**
         * Builds a new instance of {@link GlobalSearchResponse}
         */
        @Override
        public GlobalSearchResponse build() {
            // The base builder's single-use check runs before the reply reads this builder's
            // fields.
            this.checkSingleUse();
            return new GlobalSearchResponse(this);
        }

        /**
         * Lets the inherited setters, declared in AbstractBuilder, return this Builder type so
         * calls can be chained.
         */
        @Override
        protected Builder self() {
            return this;
        }
    }
}
