/*
 * Holds the outcome of turning one query string into a CLIP text vector: the cost time, a result
 * code, the vector and a failure reason, and it can be built only through the nested Builder. The
 * private constructor merges any non-zero internal code into the failure text. setClipDfxStatus
 * later copies these values into a query context's DFX report. fromCache is the only field changed
 * after construction: it starts false, and when set it suppresses the per-call status and timing
 * report.
 */
package com.hihonor.searchservice.server.engine.common.ability.clip;

import android.text.TextUtils;

import com.hihonor.mcs.intelligence.vision.data.TextFeatureVector;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.DfxReportUtil;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;
import com.hihonor.smartsearch.search.query.QueryParseContext;
import com.hihonor.smartsearch.utils.SearchResultErrorCode;

/**
 * Clip文本的向量
 *
 */
public class ClipTextBean {
    private static final String TAG = "ClipTextBean";
    /**
     * Cost time handed to the builder; it stays 0 when the builder never set it, and
     * setClipDfxStatus then reports no timing.
     */
    private final long time;
    /**
     * Taken from the SearchResultErrorCode given to the builder; it stays 0 when none, or a null
     * one, was given.
     */
    private final int code;
    private final String queryString;
    private TextFeatureVector vector;
    private final String failReason;
    /**
     * Code returned by the extractor itself, kept apart from code; when it is non-zero it is also
     * written into failReason.
     */
    private final int clipInternalCode;
    private boolean fromCache;

    public long getTime() {
        return this.time;
    }

    public int getCode() {
        return this.code;
    }

    public String getQueryString() {
        return this.queryString;
    }

    public TextFeatureVector getVector() {
        return this.vector;
    }

    public String getFailReason() {
        return failReason;
    }

    /**
     * Sets the cache flag, indicating whether the data comes from the cache
     *
     * @param fromCache A value of true indicates that the data comes from the cache, and a value of false indicates that the data does not come
     *                  from the cache
     */
    public void setFromCache(final boolean fromCache) {
        this.fromCache = fromCache;
    }

    /**
     * Obtains caching information, that is, whether the data comes from the cache
     *
     * @return A value of true indicates that the data comes from the cache, and a value of false indicates that the data does not come from the
     * cache
     */
    public boolean isFromCache() {
        return this.fromCache;
    }

    /**
     * The builder's text becomes queryString. Example: internal code 5 with builder message "msg"
     * gives failReason "code:5;msg"; internal code 5 with an empty message gives "code:5";
     * internal code 0 leaves the builder message unchanged, which may be null.
     */
    private ClipTextBean(ClipTextBean.Builder builder) {
        this.time = builder.time;
        this.code = builder.code;
        this.queryString = builder.text;
        this.vector = builder.vector;
        this.clipInternalCode = builder.clipInternalCode;

        String failString = builder.failReason;
        if (this.clipInternalCode != 0) {
            String internalError = "code:" + clipInternalCode;

            if (TextUtils.isEmpty(failString)) {
                failString = internalError;
            } else {
                failString = new StringBuilder().append(internalError).append(";")
                        .append(failString).toString();
            }
        }
        this.failReason = failString;
        // A new bean never counts as cached; a caller that serves a stored bean must call
        // setFromCache(true).
        this.fromCache = false;
    }

    /**
     * 更新clip的dfx状态
     *
     * @param ctx QueryParseContext
     */
    public void setClipDfxStatus(QueryParseContext ctx) {
        if (ctx == null) {
            DSLog.et(TAG, "Context is null, failed to update DFX status");
            return;
        }
        // A version of -1 turns off both the thread-status report and the failure report below,
        // but not the error-code report.
        int modelVersion = ClipManager.getInstance().getModelVersion();
        // Status and timing are reported only for freshly computed results, so a cache hit does
        // not add a second timing for the same query.
        if ((!fromCache) && (modelVersion != -1)) {
            // Success needs both a zero code and a non-null vector; a zero code with no vector
            // still reports "-1".
            String threadStatus = (code == 0 && vector != null) ? "0" : "-1";
            DfxReportUtil.getInstance().setMultiStatus(ctx, "textVec",
                    threadStatus);
            // A time of 0 means the builder never received a cost, so there is no measurement to
            // report.
            if (time != 0) {
                DfxReportUtil.getInstance().setCostTime(ctx, "clip",
                        String.valueOf(time));
            }
        }
        // Uses the smartsearch TextUtils here, while the constructor uses the Android one; both
        // test for an empty string.
        if ((!com.hihonor.smartsearch.dev.util.TextUtils.isEmpty(failReason))
                && (modelVersion != -1)) {
            DfxReportUtil.getInstance()
                    .setFailStatus(ctx, "clip", failReason);
        }
        // Reported whenever the code is non-zero, whatever the cache flag or model version.
        if (code != 0) {
            DfxReportUtil.getInstance().setErrorCode(ctx, String.valueOf(code));
        }

    }

    /**
     * CLIP文本向量内类的构造类
     *
     */
    public static class Builder extends ObjectBuilderBase<ClipTextBean.Builder>
            implements ObjectBuilder<ClipTextBean> {
        private long time;
        private int code;
        private String text;
        private TextFeatureVector vector;
        private String failReason;
        private int clipInternalCode;

        /**
         * An empty query only logs a warning; the builder still accepts it and carries it into the
         * bean.
         */
        public Builder(String queryString) {
            if (TextUtils.isEmpty(queryString)) {
                DSLog.wt(TAG, "text is null");
            }
            this.text = queryString;
        }

        public ClipTextBean.Builder time(long clipCostTime) {
            this.time = clipCostTime;
            return this;
        }

        public ClipTextBean.Builder clipInternalCode(int icode) {
            this.clipInternalCode = icode;
            return this;
        }

        /**
         * Sets the code and the failure message together; a null argument logs a warning and
         * leaves any earlier values unchanged.
         */
        public ClipTextBean.Builder errorCode(SearchResultErrorCode errorCode) {
            if (errorCode != null) {
                this.code = errorCode.getCode();
                this.failReason = errorCode.getMessage();
            } else {
                DSLog.wt(TAG, "SearchResultErrorCode is null.");
            }
            return this;
        }

        /**
         * 设置ClipManager中的vector
         *
         * @param vector ClipManager中定义的Clip文本向量对象
         * @return ClipTextBean.Builder
         */
        public ClipTextBean.Builder vector(TextFeatureVector vector) {
            this.vector = vector;
            return this;
        }

        /**
         * 设置visionkit的vector
         *
         * @param vector visionkit中定义的Clip文本向量对象
         * @return ClipTextBean.Builder
         */
        public ClipTextBean.Builder vector(
                com.hihonor.mcs.intelligence.visionkit.data.TextFeatureVector vector) {
            // Copies the model version and the three feature arrays into the vision-data vector
            // type that the bean stores; a null argument keeps whatever vector was set before.
            if (vector == null) {
                DSLog.wt(TAG, "vector is null.");
            } else {
                this.vector = new TextFeatureVector(vector.getModelVersion(),
                        vector.getBaseFeatureVector(), vector.getFtFeatureVector(),
                        vector.getOriFeatureVector());
            }
            return this;
        }

        @Override
        public ClipTextBean build() {
            // Runs the base class's single-use check before it hands this builder to the private
            // constructor.
            checkSingleUse();
            return new ClipTextBean(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
