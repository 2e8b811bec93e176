/*
 * Builds the vector-recall part of a multimodal search query. Text entities come from one of two
 * paths. getEntities turns the first POI of each place, or each event term, from semantic info
 * into a QueryTextEntity carrying a text vector from ClipManager. parseEntities instead runs an
 * ExtractQueryTextEntity task over the entities already in the context. Both paths store flags and
 * a primary entity in the shared multimodalQueryContext, and createQuery later reads
 * initSimilarity, the tagPlus flag, the tag entity, topK and the query filter from it.
 * getClipVectorQuery and knnQuery then build knn clauses on media_vector or media_vector_ft, plus
 * a nested segment clause for video searches.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryprocess;

import com.hihonor.searchservice.basic.server.engine.search.data.TextFeature;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.QueryTextEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TagEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TimeEntity;
import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionResult;
import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.basic.server.engine.search.queryu.QueryProcessHelper;
import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.SemanticQueryPreprocess;
import com.hihonor.searchservice.basic.server.engine.search.queryu.textparser.ClipQueryParser;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.ability.clip.ClipManager;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractQueryTextEntity;
import com.hihonor.searchservice.server.engine.gallery.util.ClipModelUtil;
import com.hihonor.searchservice.server.util.DfxReportUtil;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.MultimodalQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.info.MultiSemanticInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * VectorSubPhase
 */
public class VectorSubPhase extends CreateMultimodalSubPhase<QueryTextEntity> {
    private static final String TAG = "VectorSubPhase";

    /**
     * Candidate count for knn clauses built from a rewritten vector; clauses from the main vector
     * use the context's topK instead.
     */
    private static final Integer NUM_REWRITE_CANDIDATES = 20;

    /**
     * Minimum score passed to every knn clause built in knnQuery, both the top-level one and the
     * nested video-segment one.
     */
    private static final float MIN_SCORE = 0.65999997F;

    /**
     * If the POI query of an event equals one of these words and the semantic info names anyone in
     * who or andWho, getProcessedEvent returns "" and no vector entity is built; the log calls
     * this a group-photo query.
     */
    private static final List<String> CLIP_WHITE_LIST = new ArrayList<>(Arrays.asList("合影","合照","集体照"));

    /**
     * Set only by the two-argument constructor, so it stays false otherwise; when true,
     * createQuery adds a fuzzy time clause next to the vector clauses.
     */
    private boolean isFuzzyTime;

    /**
     * VectorSubPhase
     *
     * @param multimodalQueryContext context
     * @param isFuzzyTime isFuzzyTime
     */
    public VectorSubPhase(MultimodalQueryContext multimodalQueryContext, boolean isFuzzyTime) {
        super(multimodalQueryContext);
        this.isFuzzyTime = isFuzzyTime;
    }

    /**
     * VectorSubPhase
     */
    public VectorSubPhase() {
    }

    /**
     * Chooses between three cases. With no event list but a place list, each place's first POI
     * becomes an entity. With a non-empty event list, each event that has a term and an offset
     * becomes one. Otherwise the whole query string becomes the context's processedText and no
     * entity is built. A null multiSemanticInfo, or an empty but non-null event list, matches none
     * of the cases and returns an empty list.
     */
    @Override
    protected List<QueryTextEntity> getEntities(MultiSemanticInfo multiSemanticInfo) {
        List<String> queryList = new ArrayList<>();
        Map<String, QueryTextEntity> offsetEntityMap = new HashMap<>();
        List<QueryTextEntity> queryTextEntities = new ArrayList<>();
        if (multiSemanticInfo != null && multiSemanticInfo.getEvent() == null && multiSemanticInfo.getWhere() != null) {
            for (MultiSemanticInfo.Where where : multiSemanticInfo.getWhere()) {
                // A null Where gives an empty POI list and is skipped like a place without POIs.
                List<String> poi = (where != null) ? where.getPoi() : Collections.emptyList();
                if (poi != null && !poi.isEmpty() && !TextUtils.isEmpty(poi.get(0))) {
                    String poiStr = poi.get(0);
                    // Every POI entity uses the same empty key, so the map keeps only the last POI
                    // entity while queryTextEntities keeps all of them.
                    String offsetSrc = "";
                    QueryTextEntity usefulText = buildQueryTextEntity(offsetSrc, poiStr, poiStr);
                    offsetEntityMap.put(offsetSrc, usefulText);
                    queryTextEntities.add(usefulText);
                }
            }
            if (!offsetEntityMap.isEmpty()) {
                multimodalQueryContext.setQueryTextEntities(offsetEntityMap);
                // Set only when at least one POI produced an entity.
                multimodalQueryContext.setFuzzyNonSimilarity(true);
            }
        } else if (multiSemanticInfo != null && multiSemanticInfo.getEvent() != null
                && !multiSemanticInfo.getEvent().isEmpty()) {
            // The first event alone decides between the per-event path and the whole-query
            // fallback; later events are checked one by one in the loop.
            MultiSemanticInfo.Event event = (multiSemanticInfo.getEvent() != null
                    && !multiSemanticInfo.getEvent().isEmpty())
                    ? multiSemanticInfo.getEvent().get(0)
                    : null;
            MultimodalQuery query = multimodalQueryContext.query();
            Map<Integer, String> srcMap = new LinkedHashMap<>();
            // event为空走兜底，不为空走正常流程
            if (event != null && !TextUtils.isEmpty(event.getTerm()) && event.getOffset() != null) {
                // Set from the event count even if some later events are skipped for lacking a
                // term or an offset.
                if (multiSemanticInfo.getEvent().size() > 1) {
                    multimodalQueryContext.setMultiSemantic(true);
                }
                for (MultiSemanticInfo.Event eventItem : multiSemanticInfo.getEvent()) {
                    if (!TextUtils.isEmpty(eventItem.getTerm()) && eventItem.getOffset() != null) {
                        // The term is the map key, so two events with the same term leave only the
                        // later entity in the map but both in the list.
                        String offsetSrc = eventItem.getTerm();
                        String processedEvent = getProcessedEvent(eventItem, multiSemanticInfo, query);
                        if (!TextUtils.isEmpty(processedEvent)) {
                            QueryTextEntity usefulText = buildQueryTextEntity(offsetSrc, processedEvent, processedEvent);
                            offsetEntityMap.put(offsetSrc, usefulText);
                            queryTextEntities.add(usefulText);
                        }
                    }
                    // Runs after every event, so the context gets the map as soon as it holds one
                    // entry.
                    if (!offsetEntityMap.isEmpty()) {
                        multimodalQueryContext.setQueryTextEntities(offsetEntityMap);
                    }
                }
            } else {
                // event为空
                String queryStr = query.getQueryString();
                if (!TextUtils.isEmpty(queryStr)) {
                    String poiQuery = QueryProcessHelper.getPreprocessedQuery(
                            SemanticQueryPreprocess.getInstance().getSynonymQuery(queryStr.replaceAll(",", "")));
                    queryList.add(
                            QueryProcessHelper.getPoiQuery(poiQuery, multiSemanticInfo, srcMap, multimodalQueryContext, query, null));
                }
            }
            // queryList is filled only in the fallback, so processedText is set only there.
            if (!queryList.isEmpty()) {
                multimodalQueryContext.setProcessedText(queryList.get(0));
            }
        }
        // The first entity in list order becomes the context's primary entity.
        if (!queryTextEntities.isEmpty()) {
            QueryTextEntity usefulText = queryTextEntities.get(0);
            multimodalQueryContext.setQueryTextEntity(usefulText);
        }
        DSLog.it(TAG, multimodalQueryContext.getLog());
        return queryTextEntities;
    }

    /**
     * Builds the vector text for one event. The term goes into srcMap at its offset, the POI query
     * is checked against CLIP_WHITE_LIST, and the who and time helpers run on the same srcMap. The
     * map values are then joined in offset order without separators, commas are removed, synonyms
     * are applied, and the text is preprocessed. Returns "" for an empty term or a blocked
     * group-photo query.
     */
    protected String getProcessedEvent(
        MultiSemanticInfo.Event event,
        MultiSemanticInfo multiSemanticInfo,
        MultimodalQuery query) {
        Map<Integer, String> srcMap = new LinkedHashMap<>();
        String offsetSrc = event.getTerm();
        if (TextUtils.isEmpty(offsetSrc)) {
            return "";
        }
        // Callers pass only events with a non-null offset; keying by offset lets the later sort
        // restore query order.
        srcMap.put(event.getOffset(), event.getTerm());
        String poiQuery = QueryProcessHelper.getPoiQuery(
                offsetSrc, multiSemanticInfo, srcMap, multimodalQueryContext, query, event);
        if (CLIP_WHITE_LIST.contains(poiQuery)) {
            // 合影时判断是否有人物，如果有人物，则不走clip
            if ((multiSemanticInfo.getWho() != null && !multiSemanticInfo.getWho().isEmpty())
                || (multiSemanticInfo.getAndWho() != null && !multiSemanticInfo.getAndWho().isEmpty())) {
                DSLog.it(TAG, "group-photo query, skip clip.");
                return "";
            }
        }
        QueryProcessHelper.getWhoQuery(offsetSrc, multiSemanticInfo, srcMap);
        QueryProcessHelper.getTimeQuery(offsetSrc, multiSemanticInfo, srcMap);
        String srcText = "";
        if (srcMap.size() > 0) {
            // Sorts by offset key: entries {3:"X", 0:"Y"} give "YX".
            Map<Integer, String> mapSorted = new LinkedHashMap<>();
            srcMap.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEachOrdered(item -> mapSorted.put(item.getKey(), item.getValue()));
            StringBuilder srcTextBuilder = new StringBuilder();
            for (Map.Entry<Integer, String> item : mapSorted.entrySet()) {
                String addStr = item.getValue();
                srcTextBuilder.append(addStr);
            }
            srcText = srcTextBuilder.toString();
        }
        String clipText = srcText.replaceAll(",", "");
        String synonymQuery = SemanticQueryPreprocess.getInstance().getSynonymQuery(clipText);
        String processedQuery = QueryProcessHelper.getPreprocessedQuery(synonymQuery);
        return processedQuery;
    }

    /**
     * The type comes from extTextType. A vector is computed only for non-empty text whose type is
     * not "tagPlus", so tagPlus entities carry a null feature. The entity's ft and tagPlus flags
     * are then copied into the context.
     */
    private QueryTextEntity buildQueryTextEntity(String originText, String processedText, String clipText) {
        String entityType = extTextType(clipText);
        TextFeature textFeature = null;
        if (!TextUtils.isEmpty(clipText) && !"tagPlus".equals(entityType)) {
            textFeature = ClipManager.getInstance().getTextVectorWithDfx(clipText, multimodalQueryContext.getContext());
        }
        QueryTextEntity queryTextEntity = new QueryTextEntity.Builder(originText)
                .processedText(processedText)
                .clipText(clipText, textFeature)
                .type(entityType)
                .build();
        if (queryTextEntity.isFtClipText()) {
            multimodalQueryContext.setFtClipQuery(true);
            DSLog.dt(TAG, "clipText is ftClipQuery.");
        }
        if (queryTextEntity.isTagPlusText()) {
            multimodalQueryContext.setSemanticSimilarity(true);
            // add tagPlus entity
            multimodalQueryContext.setTagPlusQuery(true);
            // Replaces the context's tag entity; with several tagPlus entities the last one wins,
            // and createQuery uses only that one.
            TagEntity tagEntity = new TagEntity.Builder()
                    .tagList(Arrays.asList(clipText))
                    .userOrigTagList(Arrays.asList(clipText))
                    .build();
            multimodalQueryContext.setTagEntity(tagEntity);
            DSLog.dt(TAG, "clipText is tagPlusQuery.");
        }
        return queryTextEntity;
    }

    @Override
    protected boolean needParse() {
        // Reads the query's parseVector flag.
        return multimodalQueryContext.query().parseVector();
    }

    /**
     * Feeds the context's address, time, tag and people entities plus its processed and original
     * text into a one-step ExtractQueryTextEntity task. It then reads initSimilarity and
     * fuzzyNonSimilarity back from the task context and returns the single result.
     */
    @Override
    protected List<QueryTextEntity> parseEntities() {
        TaskContext taskContext = new TaskContext();
        Task task = Task.of(builder -> builder
                .name("parse")
                .context(taskContext)
                .input("addressEntity", multimodalQueryContext.getAddressEntity())
                .input("timeEntity", multimodalQueryContext.getTimeEntity())
                .input("tagEntity", multimodalQueryContext.getTagEntity())
                .input("peopleEntity", multimodalQueryContext.getPeopleEntity())
                .input("processedText", multimodalQueryContext.getProcessedText())
                .input("originText", multimodalQueryContext.getOriginText())
                .mainStep(b -> b.sequence(b2 -> b2.name("sequence").outPutName("queryTextEntity")
                        .steps(new ExtractQueryTextEntity(multimodalQueryContext.getContext()))))
        );
        QueryTextEntity queryTextEntity = (QueryTextEntity) task.execute();
        // Defaults to 1.0 when the task sets no value; 1.0 marks semantic similarity, and 0.0
        // makes createQuery use only the filter.
        Double initSimilarity = 1.0;
        if (taskContext.containsVar("initSimilarity")) {
            initSimilarity = (Double) taskContext.getVar("initSimilarity");
        }
        multimodalQueryContext.setInitSimilarity(initSimilarity);
        if (initSimilarity == 1.0) {
            multimodalQueryContext.setSemanticSimilarity(true);
        }
        if (taskContext.containsVar("fuzzyNonSimilarity") && (boolean) taskContext.getVar("fuzzyNonSimilarity")) {
            multimodalQueryContext.setFuzzyNonSimilarity(true);
        }
        if (queryTextEntity.isFtClipText()) {
            multimodalQueryContext.setFtClipQuery(true);
            DSLog.dt(TAG, "clipText is ftClipQuery.");
        }

        // Same tag entity handling as buildQueryTextEntity, except semanticSimilarity is not set
        // here.
        if (queryTextEntity.isTagPlusText()) {
            // add tagPlus entity
            multimodalQueryContext.setTagPlusQuery(true);
            TagEntity tagEntity = new TagEntity.Builder()
                    .tagList(Arrays.asList(queryTextEntity.getClipText()))
                    .userOrigTagList(Arrays.asList(queryTextEntity.getClipText()))
                    .build();
            multimodalQueryContext.setTagEntity(tagEntity);
            DSLog.dt(TAG, "clipText is tagPlusQuery.");
        }
        multimodalQueryContext.setQueryTextEntity(queryTextEntity);
        DSLog.it(TAG, multimodalQueryContext.getLog());
        // Fixed-size list with exactly one element.
        return Arrays.asList(queryTextEntity);
    }

    /**
     * Returns the first key that the parser result's iteration yields, or "" for empty text or an
     * empty result. "tagPlus" is the key that makes an entity skip vector extraction.
     */
    private String extTextType(String queryText) {
        if (com.hihonor.smartsearch.dev.util.TextUtils.isEmpty(queryText)) {
            DSLog.wt(TAG, "get ft-type failed, query is null.");
            return "";
        }
        Map<String, ?> parserClipRes = ClipQueryParser.getInstance().parserQuery(queryText);
        DSLog.dt(TAG, () -> "clip-parser res:" + parserClipRes.toString());
        if (!parserClipRes.isEmpty()) {
            for (String textTypeKey : parserClipRes.keySet()) {
                // 取第一个解析出的类型
                return textTypeKey;
            }
        }
        return "";
    }

    @Override
    public Query createQuery(List<QueryTextEntity> queryTextEntities) {
        BoolQuery.Builder vectorQuery = new BoolQuery.Builder();
        // Case order: initSimilarity 0.0 gives the filter alone as a must clause. Without chip
        // support the bool stays empty and a status is reported. A tagPlus query gives the tag
        // recall query. Otherwise vector clauses are built from the entities passed in.
        if (multimodalQueryContext.getInitSimilarity() == 0.0) {
            DSLog.it(TAG, "Time-Space Query");
            vectorQuery.must(multimodalQueryContext.getQueryFilter());
        } else {
            if (!ClipManager.isSupportVectorRecall()) {
                // Records "isClipSupport" = "1" in the DFX status for this request before
                // returning an empty bool.
                DfxReportUtil.getInstance().setMultiStatus(multimodalQueryContext.getContext(), "isClipSupport", "1");
                DSLog.it(TAG, "chip not support CLIP");
            } else {
                if (multimodalQueryContext.isTagPlusQuery()) {
                    // The tag query is built from the context's tag entity; the entity list passed
                    // in is ignored here.
                    WhatSubPhase whatSubPhase = new WhatSubPhase(multimodalQueryContext);
                    Query tagQuery =
                            whatSubPhase.createQuery(Arrays.asList(multimodalQueryContext.getTagEntity()));
                    if (tagQuery != null) {
                        vectorQuery.should(tagQuery);
                    }
                    DSLog.it(TAG, "tagPlus Query");
                } else {
                    for (QueryTextEntity queryTextEntity : queryTextEntities) {
                        // An entity without a feature or processed text adds no main clause, but
                        // its rewritten clause below is still added when a rewritten feature
                        // exists.
                        if (queryTextEntity == null
                                || Objects.isNull(queryTextEntity.getClipFeature())
                                || TextUtils.isEmpty(queryTextEntity.getProcessedText())) {
                            DSLog.wt(TAG, "queryTextEntity is null.");
                        } else {
                            vectorQuery.should(
                                    getClipVectorQuery(
                                            multimodalQueryContext,
                                            false,
                                            queryTextEntity,
                                            multimodalQueryContext.getTopK())
                            );
                            // Marks a semantic query only once a main vector clause has been
                            // added.
                            multimodalQueryContext.setSemanticQuery(true);
                        }
                        if (queryTextEntity != null && queryTextEntity.getRewrittenFeature() != null) {
                            // The rewritten clause uses NUM_REWRITE_CANDIDATES (20) instead of
                            // topK.
                            vectorQuery.should(getClipVectorQuery(multimodalQueryContext, true, queryTextEntity,
                                    NUM_REWRITE_CANDIDATES));
                        }
                    }
                    if (isFuzzyTime) {
                        TimeEntity timeEntity = multimodalQueryContext.getTimeEntity();
                        GalleryIntentionResult.Params nluParams = multimodalQueryContext.getNluParams();
                        // The fuzzy time clause is built from the context's time entity and NLU
                        // params, and is added only when WhenSubPhase returns one.
                        Query fuzzyQuery = WhenSubPhase.createFuzzyQueryByEntities(Arrays.asList(timeEntity), nluParams);
                        if (fuzzyQuery != null) {
                            vectorQuery.should(fuzzyQuery);
                        }
                    }
                }
            }
        }
        return vectorQuery.build().toQuery();
    }

    public Query getClipVectorQuery(MultimodalQueryContext multimodalQueryContext,
        boolean isRewrite, QueryTextEntity clipText, int numCandidates) {
        // A null context passes a null filter on to the overload.
        Query queryFilter = multimodalQueryContext != null ? multimodalQueryContext.getQueryFilter() : null;
        return getClipVectorQuery(isRewrite, clipText, numCandidates, queryFilter);
    }

    /**
     * return clip vector query
     *
     * @param clipText        clipQueryText
     * @param numCandidates   numCandidates
     * @param queryFilter     filter
     * @param isRewriteVector is rewrite
     * @return query
     */
    public Query getClipVectorQuery(boolean isRewriteVector, QueryTextEntity clipText, int numCandidates,
            Query queryFilter) {
        // The rewrite flag picks the rewritten feature; otherwise the main clip feature is used.
        final TextFeature queryFeature;
        if (isRewriteVector) {
            queryFeature = clipText.getRewrittenFeature();
        } else {
            queryFeature = clipText.getClipFeature() ;
        }

        // With no feature, or neither vector present, an empty bool query is returned rather than
        // null.
        if (queryFeature == null || (queryFeature.getBaseFeatureVector() == null
            && queryFeature.getFtFeatureVector() == null)) {
            DSLog.it(TAG, "vector is empty!");
            return new BoolQuery.Builder().build().toQuery();
        }
        List<Query> subQueryList = new ArrayList<>();
        String queryName = isRewriteVector ? "rewriteVectorRecall" : "vectorRecall";
        // The model-version filter restricts matches to media indexed with the CLIP model that the
        // device's recall support selects.
        Query modelVersionQuery = ClipManager.isSupportNewVectorRecall()
            ? ClipModelUtil.getNewClipVersionQuery()
            : ClipModelUtil.getOldClipVersionQuery();
        String originQueryText = clipText.getOriginText();
        // A non-ft entity searches its base vector on media_vector. The clause name for origin
        // text "dog" is "vectorRecallBase&dog", or "rewriteVectorRecallBase&dog" for a rewrite.
        if (!clipText.isFtClipText()) {
            Query baseQuery = knnQuery(convertVector(
                queryFeature.getBaseFeatureVector()),
                "media_vector", numCandidates,
                queryName + "Base&" + originQueryText,
                queryFilter,
                modelVersionQuery);
            if (baseQuery != null) {
                subQueryList.add(baseQuery);
            }
        }
        // An ft entity searches its fine-tuned vector on media_vector_ft, but only for the main
        // vector; a rewritten ft entity therefore yields a bool with no should clauses.
        if (!isRewriteVector && clipText.isFtClipText()) {
            Query ftQuery = knnQuery(convertVector(
                queryFeature.getFtFeatureVector()),
                "media_vector_ft", numCandidates,
                queryName + "FineTuning&" + originQueryText,
                queryFilter,
                modelVersionQuery);
            if (ftQuery != null) {
                subQueryList.add(ftQuery);
            }
        }
        return Query.of(e -> e.bool(b -> b.should(subQueryList)));
    }

    /**
     * Boxes a primitive array so that knnQuery can build a List<Float>; a null or empty input
     * gives null.
     */
    private static Float[] convertVector(float[] vector) {
        if (vector == null || vector.length == 0) {
            return null;
        }
        Float[] floatVector = new Float[vector.length];
        for (int i = 0; i < vector.length; i++) {
            floatVector[i] = vector[i];
        }
        return floatVector;
    }


    /**
     * Returns an empty bool for a null or empty vector, so callers always get a non-null query.
     * The main knn clause filters by both queryFilter and modelVersionQuery.
     */
    private Query knnQuery(Float[] valueFloat, String fieldName, int numCandidates, String queryName,
        Query queryFilter, Query modelVersionQuery) {
        if (valueFloat == null || valueFloat.length == 0) {
            DSLog.et(TAG, "knnQuery: valueFloat is empty!");
            return new BoolQuery.Builder().build().toQuery();
        }
        List<Float> vector = Stream.of(valueFloat).collect(Collectors.toList());
        List<Query> shouldQueryList = new ArrayList<>();
        shouldQueryList.add(Query.of(e -> e
            .knn(b -> b
                .field(fieldName)
                .queryVector(vector)
                .numCandidates(numCandidates)
                .minScore(MIN_SCORE)
                .boost(10000.0f)
                .queryFilter(f -> f.bool(b2 -> b2.must(queryFilter, modelVersionQuery)))
                .queryName(queryName)
            )));
        // 判断是否是视频查询
        if (multimodalQueryContext != null && multimodalQueryContext.query() != null
                && multimodalQueryContext.query().isSearchVideo()) {
            // Video searches add a second clause in which queryFilter applies at the top level
            // while the nested knn over "segments" is filtered only by model version; both clauses
            // share the same name and boost.
            DSLog.it(TAG, "search video");
            shouldQueryList.add(Query.of(q -> q
                    .bool(b -> b.must(queryFilter)
                            .must(m -> m.nested(n -> n.field("segments")
                                    .query(nq -> nq.knn(k -> k
                                        .field(fieldName)
                                        .queryVector(vector)
                                        .numCandidates(numCandidates)
                                        .minScore(MIN_SCORE)
                                        .boost(10000.0f)
                                        .queryFilter(modelVersionQuery)
                                        .queryName(queryName)
                )))))));
        }
        return Query.of(e -> e
                .bool(b -> b.should(shouldQueryList)
        ));
    }

    @Override
    protected String getPhaseName() {
        // The tag also names this phase in the logs.
        return TAG;
    }
}
