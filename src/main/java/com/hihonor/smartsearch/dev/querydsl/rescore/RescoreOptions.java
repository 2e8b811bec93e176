/*
 * Rescore settings built through the nested Builder: of() hands a fresh Builder to a caller
 * function, which calls setters and returns a builder whose build() passes itself to the
 * constructor. The constructor copies the four builder fields into final fields and normalizes two
 * of them: a missing or non-positive window size becomes 100 and a null absolute-position flag
 * becomes false, so those getters never return null. rescoreArg is kept but takes no part in
 * hashCode.
 */
package com.hihonor.smartsearch.dev.querydsl.rescore;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Objects;
import java.util.function.Function;

/**
 * 重排配置项相关
 *
 */
public class RescoreOptions implements JsonSerializable {
    private final String rescoreType;
    private final Integer windowSize;
    private final Boolean isAbsolutePosition;
    private final String rescoreArg;

    /**
     * 获取重排参数
     *
     * @return 重排参数
     */
    public String getRescoreArg() {
        return rescoreArg;
    }

    /**
     * 配置项构造函数
     *
     * @param builder 配置项构建器
     */
    public RescoreOptions(Builder builder) {
        this.rescoreType = builder.rescoreType;
        // isNormalValue rejects null, 0 and negatives; e.g. an unset value or windowSize(-5)
        // yields 100, while windowSize(20) keeps 20.
        this.windowSize = isNormalValue(builder.windowSize) ? builder.windowSize : 100;
        // Null counts as false, so only an explicit TRUE sets the flag.
        this.isAbsolutePosition = builder.isAbsolutePosition != null && builder.isAbsolutePosition;
        this.rescoreArg = builder.rescoreArg;
    }

    private boolean isNormalValue(Integer value) {
        return value != null && value > 0;
    }

    /**
     * 重排配置项 构建方法
     *
     * @param fn 构建参数
     * @return 构建的结果
     */
    public static RescoreOptions of(Function<RescoreOptions.Builder, ObjectBuilder<RescoreOptions>> fn) {
        // build() is called on whatever the function returns, normally the same Builder after its
        // setter calls.
        return fn.apply(new RescoreOptions.Builder()).build();
    }

    /**
     * Retrieve method for <code>rescoreType</code>
     *
     * @return String
     */
    public String getRescoreType() {
        return rescoreType;
    }

    /**
     * Retrieve method for <code>windowSize</code>
     *
     * @return Integer
     */
    public Integer getWindowSize() {
        return windowSize;
    }

    /**
     * Retrieve method for <code>isAbsolutePosition</code>
     *
     * @return Boolean
     */
    public Boolean getAbsolutePosition() {
        return isAbsolutePosition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Two instances that differ only in rescoreArg get the same hash; the null checks on
        // windowSize and isAbsolutePosition never trigger because the constructor always fills
        // them.
        return Objects.hash(
                rescoreType == null ? 0 : rescoreType,
                windowSize == null ? 0 : windowSize,
                isAbsolutePosition == null ? 0 : isAbsolutePosition
        );
    }

    /**
     * 配置项构建类
     *
     */
    public static class Builder extends WithJsonObjectBuilderBase<Builder>
            implements ObjectBuilder<RescoreOptions> {

        /**
         * Builder fields stay nullable; defaults are applied only in the RescoreOptions
         * constructor.
         */
        private Integer windowSize;
        private Boolean isAbsolutePosition;
        private String rescoreType;
        private String rescoreArg;

        /**
         * Accepts any string; RescoreType holds named values such as "globalRescore", but nothing
         * here checks against them.
         */
        public Builder rescoreType(String rescoreType) {
            this.rescoreType = rescoreType;
            return this;
        }

        public Builder windowSize(Integer windowSize) {
            this.windowSize = windowSize;
            return this;
        }

        public Builder isAbsolutePosition(Boolean isAbsolutePosition) {
            this.isAbsolutePosition = isAbsolutePosition;
            return this;
        }

        public Builder rescoreArg(String rescoreArg) {
            this.rescoreArg = rescoreArg;
            return this;
        }

        @Override
        public RescoreOptions build() {
            checkSingleUse();
            return new RescoreOptions(this);
        }

        /**
         * Lets the generic base class return this concrete Builder type from its own chained
         * methods.
         */
        @Override
        protected Builder self() {
            return this;
        }
    }
}
