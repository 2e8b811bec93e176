package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 高亮对象类.
 *
 */
public class Highlight {

    /**
     * Default marker is "**"; the two-argument constructor can override it, including with null.
     */
    private String flag = "**";
    private List<String> highlightFields;
    /**
     *摘要配置设置
     */
    private Map<String, Summary> summaryConfig;

    /**
     * create a Highlight.
     *
     * @param flag 表示要高亮的标识
     * @param highlightFields  表示要进行高亮的字段
     */
    public Highlight(String flag, List<String> highlightFields) {
        this.flag = flag;
        // The list is wrapped as unmodifiable at construction, but setHighlightFields stores the
        // given list as is.
        this.highlightFields = ApiTypeHelper.unmodifiable(highlightFields);
    }

    /**
     * set highlightFields.
     *
     * @param highlightFields  表示要进行高亮的字段
     */
    public Highlight(List<String> highlightFields) {
        this("**", highlightFields);
    }

    /**
     * set highlightFields and summary config.
     *
     * @param highlightFields  表示要进行高亮的字段
     * @param summaryConfig    整体摘要配置
     */
    public Highlight(List<String> highlightFields, Map<String, Summary> summaryConfig) {
        this("**", highlightFields);
        // summaryConfig stays null unless this constructor is used.
        this.summaryConfig = ApiTypeHelper.unmodifiable(summaryConfig);
    }

    /**
     * get flag.
     *
     * @return String
     */
    public String flag() {
        return flag;
    }

    /**
     * get highlightFields.
     *
     * @return list
     */
    public List<String> highlightFields() {
        return highlightFields;
    }

    /**
     * get summaryConfig.
     *
     * @return map
     */
    public Map<String, Summary> summaryConfig() {
        return summaryConfig;
    }

    /**
     * set highlightFields.
     *
     * @param highlightFields  表示要进行高亮的字段
     */
    public void setHighlightFields(List<String> highlightFields) {
        this.highlightFields = highlightFields;
    }

    /**
     * hash code of flag and highlightFields.
     *
     * @return int
     */
    @Override
    public int hashCode() {
        // summaryConfig is not part of the hash, so two highlights differing only in summaries
        // hash alike.
        return Objects.hash(flag == null ? 0 : flag,
                highlightFields == null ? 0 : highlightFields);
    }

    /**
     * 高亮摘要的参数配置.
     */
    public static class Summary {
        /**
         * 表示要进行高亮的字段的摘要长度
         */
        private final int length;

        /**
         * 表示要进行高亮的字段的摘要偏移量
         */
        private final int offset;

        /**
         * create a Summary.
         *
         * @param length 表示要进行高亮的字段的摘要长度
         * @param offset 表示要进行高亮的字段的摘要偏移量
         */
        public Summary(int length, int offset) {
            this.length = length;
            this.offset = offset;
        }

        public int getLength() {
            return length;
        }

        public int getOffset() {
            return offset;
        }
    }
}
