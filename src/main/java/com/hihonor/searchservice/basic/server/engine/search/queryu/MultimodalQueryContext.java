/*
 * Carries the per-request state of a multimodal query while it is processed: the query and parse
 * context, the original and processed text, extracted time, address, people and tag entities, NLU
 * params, switches, a filter and tuning values. Query kinds are packed as bits into the int
 * semanticQueryType using SemanticQueryType masks; each setX(true) ORs one bit in and each isX()
 * tests it with a mask. Other restrictions, such as time, address, people and tags, are derived on
 * demand from the entity objects rather than from bits. Text and feature getters fall back to
 * queryTextEntity and return "" or an empty array instead of null.
 */
package com.hihonor.searchservice.basic.server.engine.search.queryu;

import com.hihonor.searchservice.basic.server.controller.search.global.data.GlobalSwitch;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.AddressEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.PeopleEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.QueryTextEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TagEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TimeEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.type.SemanticQueryType;
import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionResult;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.MultimodalQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.HashMap;
import java.util.Map;

/**
 * QM处理时的上下文。
 *
 */
public class MultimodalQueryContext {
    /**
     * Log tag passed to DSLog in getLog.
     */
    private static final String TAG = "MultimodalContext";

    /**
     * Stored as given and returned by query(); the full constructor also reads its query string
     * into originText.
     */
    private MultimodalQuery multimodalQuery;

    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves it null, and
     * so getContext returns null.
     */
    protected QueryParseContext context;

    /** 初始查询文本. */
    protected String originText;

    /** 中间处理文本. */
    protected String processedText;

    /** 原始查询文本. 自然语言处理后的原始文本 */
    protected QueryTextEntity queryTextEntity;

    /** 多模态请求的文本信息. */
    protected Map<String, QueryTextEntity> queryTextEntities;

    /** 查询类型定义 */
    protected int semanticQueryType;

    /**
     * 是否多模态语义请求(根据有无其它模态信息判断). ft、clip查询时为false.
     */
    protected boolean isMultiSemantic;

    /** 多模态查询filter. */
    protected Query queryFilter;

    /** 时间信息. */
    protected TimeEntity timeEntity;

    /** 地址信息. */
    protected AddressEntity addressEntity;

    /** 人和关系信息 */
    protected PeopleEntity peopleEntity;

    /** 标签信息. */
    protected TagEntity tagEntity;

    /** boost值. */
    protected float boost;

    /** topK. */
    protected int topK;

    /** 相似度控制. */
    protected double initSimilarity;

    /** Nlu实体信息 */
    protected GalleryIntentionResult.Params nluParams;

    /** 用户屏蔽的模态信息控制. */
    protected GlobalSwitch globalSwitch;


    public TimeEntity getTimeEntity() {
        return timeEntity;
    }

    public void setTimeEntity(TimeEntity timeEntity) {
        this.timeEntity = timeEntity;
    }

    public AddressEntity getAddressEntity() {
        return addressEntity;
    }

    public void setAddressEntity(AddressEntity addressEntity) {
        this.addressEntity = addressEntity;
    }

    public TagEntity getTagEntity() {
        return tagEntity;
    }

    public void setTagEntity(TagEntity entity) {
        this.tagEntity = entity;
    }

    public PeopleEntity getPeopleEntity() {
        return peopleEntity;
    }

    public void setPeopleEntity(PeopleEntity peopleEntity) {
        this.peopleEntity = peopleEntity;
    }

    public QueryTextEntity getQueryTextEntity() {
        return queryTextEntity;
    }

    public void setQueryTextEntity(QueryTextEntity queryTextEntity) {
        this.queryTextEntity = queryTextEntity;
    }

    public GlobalSwitch getGlobalSwitch() {
        return globalSwitch;
    }

    public void setGlobalSwitch(GlobalSwitch globalSwitch) {
        this.globalSwitch = globalSwitch;
    }

    public GalleryIntentionResult.Params getNluParams() {
        return nluParams;
    }

    public void setNluParams(GalleryIntentionResult.Params nluParams) {
        this.nluParams = nluParams;
    }

    public double getInitSimilarity() {
        return initSimilarity;
    }

    public void setInitSimilarity(double initSimilarity) {
        this.initSimilarity = initSimilarity;
    }

    public QueryParseContext getContext() {
        return this.context;
    }

    public void setMultimodalQuery(MultimodalQuery multimodalQuery){
        this.multimodalQuery = multimodalQuery;
    }

    /**
     * 设置中间处理文本
     *
     * @param processedText 参数
     */
    public void setProcessedText(String processedText) {
        this.processedText = processedText;
    }

    /**
     * 设置初始查询文本
     *
     * @param originText 参数
     */
    public void setOriginText(String originText) {
        this.originText = originText;
    }

    /**
     * 是否多模态语义查询
     *
     * @return true: 多模态语义查询，false: 其它
     */
    public boolean isMultiSemantic() {
        return isMultiSemantic;
    }

    /**
     * 标志为多模态
     *
     * @param multiSemantic 参数
     */
    public void setMultiSemantic(boolean multiSemantic) {
        isMultiSemantic = multiSemantic;
    }

    /**
     * 获取多模态请求的文本信息
     *
     * @return queryTextEntityMap .
     */
    public Map<String, QueryTextEntity> getQueryTextEntities() {
        return queryTextEntities;
    }

    /**
     * 设置多模态请求的文本信息
     *
     * @param queryTextEntities query TextEntityMap .
     */
    public void setQueryTextEntities(Map<String, QueryTextEntity> queryTextEntities) {
        this.queryTextEntities = queryTextEntities;
    }

    /**
     * 获取多模态查询filter
     *
     * @return queryFilter .
     */
    public Query getQueryFilter() {
        return queryFilter;
    }

    /**
     * 设置多模态查询filter
     *
     * @param queryFilter query .
     */
    public void setQueryFilter(Query queryFilter) {
        this.queryFilter = queryFilter;
    }

    /**
     * 获取topK
     *
     * @return int .
     */
    public int getTopK() {
        return topK;
    }

    /**
     * 设置topK
     *
     * @param topK 参数
     */
    public void setTopK(int topK) {
        this.topK = topK;
    }

    /**
     * 获取boost值
     *
     * @return float .
     */
    public float getBoost() {
        return boost;
    }

    /**
     * 设置boost值
     *
     * @param boost 参数
     */
    public void setBoost(float boost) {
        this.boost = boost;
    }

    /**
     * 初始化.
     *
     * @param context 参数
     * @param multimodalQuery 参数
     */
    public MultimodalQueryContext(MultimodalQuery multimodalQuery, QueryParseContext context) {
        // Fills every field with a usable default so the is*Restricted checks and text getters
        // work before any processing step has run.
        this.multimodalQuery = multimodalQuery;
        this.context = context;
        // This becomes the preferred source for getOriginText, which falls back to queryTextEntity
        // only when this is empty.
        this.originText = multimodalQuery.getQueryString();
        this.timeEntity = new TimeEntity.Builder().build();
        this.addressEntity = new AddressEntity.Builder().build();
        this.tagEntity = new TagEntity.Builder().build();
        this.peopleEntity = new PeopleEntity.Builder().build();
        this.queryTextEntity = new QueryTextEntity.Builder("").build();
        this.initSimilarity = 1.0;
        // semanticQueryType starts at 0, so this OR leaves it at exactly 4, the SIMILARITY bit; a
        // new context is therefore treated as a similarity query until
        // setSemanticSimilarity(false) clears it.
        this.semanticQueryType |= SemanticQueryType.SIMILARITY;
        this.isMultiSemantic = false;
        this.queryTextEntities = new HashMap<>();
        this.globalSwitch = new GlobalSwitch.Builder().build();
        this.queryFilter = null;
        // Default topK is 500 and boost 1.0F; the one-argument constructor leaves both at 0
        // instead.
        this.topK = 500;
        this.boost = 1.0F;
    }

    /**
     * 空初始化, 除查询外所有字段保持默认值.
     *
     * @param query 参数
     */
    public MultimodalQueryContext(MultimodalQuery query) {
        // Every other field keeps the Java default: references are null, semanticQueryType is 0,
        // topK is 0, and boost and initSimilarity are 0. This is why the entity checks below test
        // for null first.
        this.multimodalQuery = query;
    }

    /**
     * 设置为纯ftclip查询
     *
     * @param ftClipQuery 参数
     */
    public void setFtClipQuery(boolean ftClipQuery) {
        // Flag setters only ever add a bit; passing false leaves any bit already set in place, so
        // a flag cannot be cleared this way.
        if (ftClipQuery) {
            this.semanticQueryType |= SemanticQueryType.FT_CLIP;
        }
    }

    /**
     * 是否限定image类型
     *
     * @return true .
     */
    public boolean isImageRestricted() {
        // With the default flags 4 plus IMAGE (64) the field is 68, and 68 & 64 equals 64, so the
        // result is true; the other flags do not affect the test.
        return (semanticQueryType & SemanticQueryType.IMAGE) == SemanticQueryType.IMAGE;
    }

    /**
     * 设置限定image类型
     *
     * @param imageRestricted 参数
     */
    public void setImageRestricted(boolean imageRestricted) {
        if (imageRestricted) {
            this.semanticQueryType |= SemanticQueryType.IMAGE;
        }
    }

    /**
     * 是否证件查询
     *
     * @return true .
     */
    public boolean isCertificateTagQuery() {
        // Checks both the tag entity and its certificate tag list for null, so a context built
        // with only a query returns false rather than throwing.
        return this.tagEntity != null && this.tagEntity.getCertificateTags() != null
                && !this.tagEntity.getCertificateTags().isEmpty();
    }

    /**
     * 是否限定video类型
     *
     * @return boolean .
     */
    public boolean isVideoRestricted() {
        // VIDEO is bit 128, separate from IMAGE (64), so both restrictions can be set at once.
        return (this.semanticQueryType & SemanticQueryType.VIDEO) == SemanticQueryType.VIDEO;
    }

    /**
     * 设置限定video类型
     *
     * @param videoRestricted 参数
     */
    public void setVideoRestricted(boolean videoRestricted) {
        if (videoRestricted) {
            this.semanticQueryType |= SemanticQueryType.VIDEO;
        }
    }
    
    /**
     * 是否初始化阶段的查询。
     *
     * @return isInitSearch .
     */
    public boolean isInitSearch() {
        // INIT_SEARCH is bit 1024, far above the other low bits, so it never overlaps them.
        return (this.semanticQueryType & SemanticQueryType.INIT_SEARCH) == SemanticQueryType.INIT_SEARCH;
    }

    /**
     * 设置为初始化阶段的查询条件。
     *
     * @param isInitSearch the isInitSearch to set
     */
    public void setInitSearch(boolean isInitSearch) {
        if (isInitSearch) {
            this.semanticQueryType |= SemanticQueryType.INIT_SEARCH;
        }
    }

    /**
     * 是否纯ftclip查询
     *
     * @return true .
     */
    public boolean isFtClipQuery() {
        // FT_CLIP is bit 32; it is set only through setFtClipQuery(true).
        return (this.semanticQueryType & SemanticQueryType.FT_CLIP) == SemanticQueryType.FT_CLIP;
    }

    /**
     * 设置为包含plus标签的查询
     *
     * @param tagPlusQuery 参数
     */
    public void setTagPlusQuery(boolean tagPlusQuery) {
        if (tagPlusQuery) {
            this.semanticQueryType |= SemanticQueryType.TAG_PLUS;
        }
    }

    /**
     * 是否包含plus标签的查询
     *
     * @return boolean .
     */
    public boolean isTagPlusQuery() {
        // TAG_PLUS (8192) and TAG (4096) are separate bits; setting one does not imply the other.
        return (this.semanticQueryType & SemanticQueryType.TAG_PLUS) == SemanticQueryType.TAG_PLUS;
    }

    /**
     * 设置为包含标签的查询
     *
     * @param hasTag 参数
     */
    public void setTagRestricted(boolean hasTag) {
        if (hasTag) {
            this.semanticQueryType |= SemanticQueryType.TAG;
        }
    }

    /**
     * 是否包含标签的查询
     *
     * @return boolean .
     */
    public boolean isTagRestricted() {
        return (this.semanticQueryType & SemanticQueryType.TAG) == SemanticQueryType.TAG;
    }

    /**
     * 是否语义查询
     *
     * @return isSemanticQuery .
     */
    public boolean isSemanticQuery() {
        // SEMANTIC is bit 8 and is never set by a constructor, so it is false until
        // setSemanticQuery(true) is called.
        return (this.semanticQueryType & SemanticQueryType.SEMANTIC) == SemanticQueryType.SEMANTIC;
    }

    /**
     * 设置为语义查询。
     *
     * @param isSemanticQuery the isSemanticQuery to set
     */
    public void setSemanticQuery(boolean isSemanticQuery) {
        if (isSemanticQuery) {
            this.semanticQueryType |= SemanticQueryType.SEMANTIC;
        }
    }

    /**
     * 是否相似查询
     *
     * @return isSimilarity .
     */
    public boolean isSemanticSimilarity() {
        return (this.semanticQueryType & SemanticQueryType.SIMILARITY) == SemanticQueryType.SIMILARITY;
    }

    /**
     * 设置为相似查询
     *
     * @param isSimilarity the isSimilarity to set
     */
    public void setSemanticSimilarity(boolean isSimilarity) {
        // This is the only flag setter that can clear its bit: false ANDs with ~4, so the default
        // value 4 drops to 0.
        if (isSimilarity) {
            this.semanticQueryType |= SemanticQueryType.SIMILARITY;
        } else {
            // The AND with the inverted mask removes only the SIMILARITY bit and keeps every other
            // flag as it was.
            this.semanticQueryType &= ~SemanticQueryType.SIMILARITY;
        }
    }

    /**
     * 设置为非相似模糊查询
     *
     * @param isAntiSimilarity the isAntiSimilarity to set
     */
    public void setFuzzyNonSimilarity(boolean isAntiSimilarity) {
        if (isAntiSimilarity) {
            this.semanticQueryType |= SemanticQueryType.FUZZY_NON_SIMILARITY;
        }
    }

    /**
     * 是否非相似模糊查询
     *
     * @return 是否非相似查询 true {@link SemanticQueryType#FUZZY_NON_SIMILARITY}
     */
    public boolean isFuzzyNonSimilarity() {
        // FUZZY_NON_SIMILARITY (2) and SIMILARITY (4) are independent bits, so both can be true at
        // once; nothing here makes them exclusive.
        return (this.semanticQueryType & SemanticQueryType.FUZZY_NON_SIMILARITY)
                == SemanticQueryType.FUZZY_NON_SIMILARITY;
    }

    /***
     * 是否检索含有时间信息.
     *
     * @return hasTime true {@link #isTimeRestricted} .
     */
    public boolean isTimeRestricted() {
        // Derived from timeEntity rather than from a flag bit, so it is false when the entity is
        // null or holds no time terms.
        return this.timeEntity != null && !this.timeEntity.getTimeTerms().isEmpty();
    }

    /**
     * 是否检索含有地点信息.
     *
     * @return hasAddress true .
     */
    public boolean isAddressRestricted() {
        // The address checks delegate to AddressEntity and add only a null guard on top.
        return this.addressEntity != null && this.addressEntity.isAddressRestricted();
    }

    /**
     * 是否检索仅含有POI地点信息.
     *
     * @return onlyPoi true .
     */
    public boolean isOnlyPoiRestricted() {
        return this.addressEntity != null && this.addressEntity.isOnlyPoiRestricted();
    }

    /**
     * 是否检索含有POI地点信息.
     *
     * @return hasPoi true .
     */
    public boolean isPoiRestricted() {
        return this.addressEntity != null && this.addressEntity.isPoiRestricted();
    }

    /***
     * 是否检索含有人关系信息.
     *
     * @return hasAppellation true {@link #isAppellationRestricted} .
     */
    public boolean isAppellationRestricted() {
        // True when any one of relations, names or tag ids is non-empty. The people checks read
        // peopleEntity rather than the APPELLATION or EXPLICIT_PEOPLE_NUM bits.
        return this.peopleEntity != null && (!this.peopleEntity.getRelations().isEmpty()
                || !this.peopleEntity.getNames().isEmpty() || !this.peopleEntity.getTagIds().isEmpty());
    }

    /**
     * 是否检索包含标签
     *
     * @return contains tags .
     */
    public boolean containsTags() {
        // Null-guards both the entity and its tag list, so a missing list counts as no tags.
        return this.tagEntity != null && this.tagEntity.getTagList() != null
                && !this.tagEntity.getTagList().isEmpty();
    }

    /**
     * 是否能识别指定人的个数
     *
     * @return boolean .
     */
    public boolean isExplicitPeopleNum() {
        return this.peopleEntity != null && this.peopleEntity.isExplicitNum();
    }

    /**
     * 获取原始查询文本。
     *
     * @return 原始查询文本
     */
    public String getOriginText() {
        // A non-empty originText, usually the raw query string set by the full constructor, takes
        // priority over the entity's text.
        if (!TextUtils.isEmpty(originText)) {
            return originText;
        }
        // With the one-argument constructor queryTextEntity is null, so this yields "" rather than
        // null.
        return queryTextEntity == null ? "" : queryTextEntity.getOriginText();
    }

    /**
     * 获取处理后的查询文本
     *
     * @return 查询文本。
     */
    public String getProcessedText() {
        // processedText set through setProcessedText wins; otherwise the entity's processed text
        // is used.
        if (!TextUtils.isEmpty(processedText)) {
            return processedText;
        }
        return queryTextEntity == null ? "" : queryTextEntity.getProcessedText();
    }

    /**
     * 日志输出文本
     *
     * @return logText。
     */
    public String getLogText() {
        // The text getters that follow have no local field and read only from queryTextEntity,
        // returning "" when it is null.
        return queryTextEntity == null ? "" : queryTextEntity.getLogText();
    }

    /**
     * 获取clip文本
     *
     * @return String .
     */
    public String getClipText() {
        return queryTextEntity == null ? "" : queryTextEntity.getClipText();
    }

    /**
     * 获取证件文本
     *
     * @return String .
     */
    public String getCertificateText() {
        return queryTextEntity == null ? "" : queryTextEntity.getCertificateText();
    }

    /**
     * 获取改写后的文本
     *
     * @return String .
     */
    public String getRewrittenText() {
        return queryTextEntity == null ? "" : queryTextEntity.getRewrittenText();
    }

    /**
     * 获取查询文本的clip基础特征
     *
     * @return float[] .
     */
    public float[] getQueryBaseFeatures() {
        // Returns an empty array instead of null when there is no entity or no clip feature, so
        // callers can test the length for 0.
        if (queryTextEntity == null || queryTextEntity.getClipFeature() == null) {
            return new float[0];
        }

        return queryTextEntity.getClipFeature().getBaseFeatureVector();
    }

    /**
     * 获取查询文本的ft特征
     *
     * @return float[] .
     */
    public float[] getQueryFtFeatures() {
        // Reads the ft vector from the same clip feature as the base vector, so both are empty or
        // both come from one feature object.
        if (queryTextEntity == null || queryTextEntity.getClipFeature() == null) {
            return new float[0];
        }

        return queryTextEntity.getClipFeature().getFtFeatureVector();
    }

    /**
     * 获取改写文本的基础特征
     *
     * @return float[] .
     */
    public float[] getRewrittenBaseFeatures() {
        // Uses the rewritten-text feature, which is separate from the clip feature of the query
        // text; either one can be missing while the other is present.
        if (queryTextEntity == null || queryTextEntity.getRewrittenFeature() == null) {
            return new float[0];
        }

        return queryTextEntity.getRewrittenFeature().getBaseFeatureVector();
    }

    /**
     * 获取多模态查询
     *
     * @return 多模态dsl
     */
    public MultimodalQuery query() {
        // Returns the stored query object itself, not a copy.
        return this.multimodalQuery;
    }

    /**
     * 日志输出。
     *
     * @return 日志输出。
     */
    public String getLog() {
        DSLog.dt(TAG, "query:%s, processed:%s", getOriginText(), getClipText());

        // Every part starts with "; ", including the first one, whose leading "" adds nothing.
        StringBuilder sb = new StringBuilder();
        if (timeEntity == null) {
            sb.append("").append("; nluTime: null");
        } else {
            sb.append("; nluTime: ").append(timeEntity.toString());
        }

        if (addressEntity == null) {
            sb.append("; nluAddress: null");
        } else {
            sb.append("; nluAddress: ").append(addressEntity.toString());
        }

        if (peopleEntity == null) {
            sb.append("; peopleEntity: null");
        } else {
            sb.append("; peopleEntity:").append(peopleEntity.toString());
        }

        if (tagEntity == null) {
            sb.append("; tagEntity: null");
        } else {
            sb.append("; tagEntity:").append(this.tagEntity.getTagList().size());
        }

        sb.append("; init similarity: ").append(this.initSimilarity);
        // Appends the masked int, not a boolean, so the log shows 2 when the fuzzy non-similarity
        // bit is set and 0 when it is not.
        sb.append("; isFuzzyNonSimilarity: ").append((this.semanticQueryType & SemanticQueryType.FUZZY_NON_SIMILARITY));
        // Removes the leading "; " of the first part, for example "; nluTime: X; ..." becomes
        // "nluTime: X; ...". This is always safe because the first part is appended in both
        // branches.
        return sb.toString().substring(2);
    }
}
