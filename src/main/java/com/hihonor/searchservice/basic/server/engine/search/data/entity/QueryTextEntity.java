/*
 * Carries one search's query text in several forms: original, processed, certificate, rewritten
 * and clip text. It also holds text features for the rewritten and clip texts and flags for which
 * recall path applies. The Builder takes the original text in its constructor and derives a masked
 * copy for logging at once. Its other setters log a warning and keep the previous value when given
 * an empty string. build copies the builder's values into the entity, which offers getters and no
 * setters.
 */
package com.hihonor.searchservice.basic.server.engine.search.data.entity;

import com.hihonor.searchservice.basic.server.engine.search.data.TextFeature;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.TextUtils;

/**
 * 搜索相关的query参数.
 *
 */
public class QueryTextEntity {
    /**
     * Sets & builds the entity.
     *
     */
    public static class Builder extends ObjectBuilderBase<Builder> implements ObjectBuilder<QueryTextEntity> {
        private final String originText;

        private final String logText;

        private String certificateText;

        private String processedText;

        private String rewrittenText;

        private String clipText;

        private String type;

        private TextFeature clipFeature;

        private TextFeature rewrittenFeature;

        private boolean isFtClipText;

        private boolean isFilterFreeText;

        private boolean isTagPlusText;

        /**
         * Builder construct function.
         *
         * @param originText original text
         */
        public Builder(String originText) {
            // An empty original text is still stored and only causes a warning. logText then
            // becomes an empty string.
            if (TextUtils.isEmpty(originText)) {
                DSLog.wt(TAG, "origin query text is null");
            }
            this.originText = originText;
            logText = extLogQueryText(originText);
        }

        /**
         * @param processedText Sets processed text.
         * @return {@link Builder} object
         */
        public Builder processedText(String processedText) {
            // An empty value leaves processedText unchanged, null unless it was set before. A
            // second call with an empty value therefore keeps the first value.
            if (TextUtils.isEmpty(processedText)) {
                DSLog.wt(TAG, "processed query is null");
            } else {
                this.processedText = processedText;
            }
            return this;
        }

        /**
         * Sets Certificate text.
         *
         * @param certificateText Certificate text
         * @return {@link Builder}
         */
        public Builder certificateText(String certificateText) {
            // Same rule as processedText: an empty value keeps whatever certificateText held
            // before.
            if (TextUtils.isEmpty(certificateText)) {
                DSLog.wt(TAG, "certificate query is null");
            } else {
                this.certificateText = certificateText;
            }
            return this;
        }

        /**
         * @return {@link Builder}
         */
        public Builder rewrittenQuery(String queryText, TextFeature feature) {
            // The feature is stored only together with non-empty text. An empty text drops the
            // passed feature too, and both fields keep their earlier values.
            if (TextUtils.isEmpty(queryText)) {
                DSLog.wt(TAG, "rewritten query is null");
            } else {
                this.rewrittenText = queryText;
                this.rewrittenFeature = feature;
            }
            return this;
        }

        /**
         * @return {@link Builder}
         */
        public Builder clipText(String clipText, TextFeature feature) {
            if (TextUtils.isEmpty(clipText)) {
                DSLog.wt(TAG, "clip query is null");
            } else {
                this.clipText = clipText;
                this.clipFeature = feature;
            }
            return this;
        }

        /**
         * @return {@link Builder}
         */
        public Builder type(String type) {
            // The flags are only set to true here and never cleared. Calling type with "ftClip"
            // and then "tagPlus" leaves both flags true. Any other non-empty value sets only the
            // type field.
            if (TextUtils.isEmpty(type)) {
                DSLog.wt(TAG, "clip type is null");
            } else {
                this.type = type;
                if (type.equals("ftClip")) {
                    isFtClipText = true;
                } else if (type.equals("tagPlus")) {
                    isTagPlusText = true;
                }
            }
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public QueryTextEntity build() {
            checkSingleUse();
            return new QueryTextEntity(this);
        }

        /**
         * Masks every character except the first and last for logging. Examples: "abcd" gives
         * "a**d", "abc" gives "a*c", "ab" gives "a*", "a" gives "*", and null or empty gives "".
         */
        private String extLogQueryText(String text) {
            StringBuilder logTextBuilder = new StringBuilder();
            if (com.hihonor.searchservice.common.util.TextUtils.isEmpty(text)) {
                return logTextBuilder.toString();
            } else {
                // 隐藏字符
                if (text.length() == 1) {
                    logTextBuilder.append("*");
                } else {
                    logTextBuilder.append(text.charAt(0));
                    for (int i = 1; i < text.length() - 1; i++) {
                        logTextBuilder.append("*");
                    }
                    // For length two the loop adds nothing, so the last character is masked here.
                    // A two-character query never shows both characters.
                    logTextBuilder.append(text.length() == 2 ? "*" : text.charAt(text.length() - 1));
                }
            }

            return logTextBuilder.toString();
        }
    }

    private static final String TAG = "QueryTextEntity";

    /**
     * 用户输入的原始文字.
     */
    private final String originText;

    /**
     * 处理后的query.
     */
    private final String processedText;

    /**
     * 证件相关的query.
     */
    private String certificateText;

    /**
     * 脱敏处理的query.
     */
    private final String logText;

    /**
     * 抠图召回的query.
     */
    private final String clipText;

    /**
     * 抠图召回的query的特征.
     */
    private final TextFeature clipFeature;

    /**
     * 改写后的query.
     */
    private final String rewrittenText;

    /**
     * 改写后query的特征.
     */
    private final TextFeature rewrittenFeature;

    /**
     * 是否只用clip text召回.
     */
    private final boolean isFtClipText;

    /**
     * 是否使用tagPlus召回.
     */
    private final boolean isTagPlusText;

    /**
     * 只用过滤的query.
     */
    private final boolean isFilterFreeText;

    /**
     * Copies the builder's values once; later calls on the builder do not reach this entity.
     */
    private QueryTextEntity(Builder builder) {
        super();
        this.originText = builder.originText;
        this.processedText = builder.processedText;
        this.logText = builder.logText;
        this.clipText = builder.clipText;
        this.clipFeature = builder.clipFeature;
        this.rewrittenText = builder.rewrittenText;
        this.certificateText = builder.certificateText;
        this.rewrittenFeature = builder.rewrittenFeature;
        this.isFtClipText = builder.isFtClipText;
        this.isFilterFreeText = builder.isFilterFreeText;
        this.isTagPlusText = builder.isTagPlusText;
    }

    public String getOriginText() {
        return this.originText;
    }

    public String getProcessedText() {
        return this.processedText;
    }

    public String getCertificateText() {
        return this.certificateText;
    }

    public String getLogText() {
        return this.logText;
    }

    public String getClipText() {
        return this.clipText;
    }

    public TextFeature getClipFeature() {
        return this.clipFeature;
    }

    public String getRewrittenText() {
        return this.rewrittenText;
    }

    public TextFeature getRewrittenFeature() {
        return this.rewrittenFeature;
    }

    public boolean isFtClipText() {
        return this.isFtClipText;
    }

    public boolean isTagPlusText() {
        return this.isTagPlusText;
    }

    public boolean isFilterFreeText() {
        return this.isFilterFreeText;
    }
}
