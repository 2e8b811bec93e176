/*
 * Wraps a search result body with four extra per-request values: device id, client id, rank time
 * and recall time. Instances are made only through the nested Builder, usually via of(), which
 * hands a fresh Builder to a caller-supplied function and builds whatever that function returns.
 * Builder.from copies the body fields from the library's own search response, and the caller then
 * sets the extra values before build().
 */
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.response.SearchResponseBody;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.function.Function;

/**
 * ds response
 *
 */
public class SearchResponse extends SearchResponseBody {
    private static final long serialVersionUID = 0L;

    private final String deviceId;

    private final String clientId;

    private int rankTime;

    private int recallTime;

    /**
     * 构造
     *
     * @param builder builder
     */
    public SearchResponse(Builder builder) {
        super(builder);
        this.deviceId = builder.deviceId;
        this.clientId = builder.clientId;
        this.rankTime = builder.rankTime;
        this.recallTime = builder.recallTime;
    }

    /**
     * The function must return a finished ObjectBuilder, normally the builder it was given. For
     * example, of(b -> b.from(raw).rankTime(12)) yields a response with raw's hits and rankTime
     * 12, while deviceId and clientId stay null.
     */
    public static SearchResponse of(Function<Builder, ObjectBuilder<SearchResponse>> fn) {
        return fn.apply(new Builder()).build();
    }

    public int rankTime() {
        return rankTime;
    }

    public int recallTime() {
        return recallTime;
    }

    public String deviceId() {
        return deviceId;
    }

    /**
     * Returns the client id held by the builder, because no separate session value is stored.
     */
    public String sessionId() {
        return clientId;
    }

    /**
     * 获取执行变量中某个变量的值
     * 如果执行变量集合没有值，则返回null
     *
     * @param varName varName
     * @param <T>     泛型
     * @return 执行变量中某个变量的值
     */
    @SuppressWarnings("unchecked")
    public <T> T getExecutionVar(String varName) {
        // Yields null when there are no execution variables or the name is empty. Otherwise the
        // map value is cast to whatever T the caller assigns it to, so a mismatched type shows up
        // as a ClassCastException at the call site, not here.
        return executionVars() != null && !TextUtils.isEmpty(varName) ? (T) executionVars().get(varName) : null;
    }

    /**
     * builder
     */
    public static class Builder extends AbstractBuilder<Builder> implements ObjectBuilder<SearchResponse> {
        private String deviceId;

        private String clientId;

        private int rankTime;

        private int recallTime;

        /**
         * 复制DS response的各项字段
         *
         * @param response 源DS
         * @return 封装后的返回
         */
        public Builder from(com.hihonor.smartsearch.dev.response.SearchResponse response) {
            aggregations(response.aggregations());
            hits(response.hits());
            hitCount(response.hitCount());
            maxScore(response.maxScore());
            total(response.total());
            successful(response.successful());
            code(response.code());
            message(response.message());
            took(response.took());
            timeOut(response.timeOut());
            // This call is the inherited paging-offset setter taking response.from(), not a
            // recursive call to this method.
            from(response.from());
            size(response.size());
            executionVars(response.executionVars());
            return this;
        }

        /**
         * rankTime
         *
         * @param rankTime rankTime
         * @return builder
         */
        public Builder rankTime(int rankTime) {
            this.rankTime = rankTime;
            return this;
        }

        /**
         * recallTime
         *
         * @param recallTime recallTime
         * @return builder
         */
        public Builder recallTime(int recallTime) {
            this.recallTime = recallTime;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        /**
         * 构造响应对象
         *
         * @return SearchResponse
         */
        @Override
        public SearchResponse build() {
            // The inherited single-use check runs before the constructor reads this builder's
            // fields.
            checkSingleUse();
            return new SearchResponse(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
