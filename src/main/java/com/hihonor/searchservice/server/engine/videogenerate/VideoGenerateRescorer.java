/*
 * Reorders search hits for video generation using the semantic context stored by
 * AndroidVideoGenerateQueryAdapter. doRescore skips "init" searches and requests without that
 * context, converts hits to PhotoBeans with inherited helpers, ranks them, and places ranked docs
 * ahead of the remaining default docs. Ranking either runs per-hit-word semantic filtering for
 * multi-semantic queries, or it runs time clustering, attribute and people-count filters, semantic
 * verification, an exact-time pass and Borda-count ranking. The multimodalQueryContext field is
 * set in doRescore and read by the pipeline methods, so those methods depend on doRescore running
 * first.
 */
package com.hihonor.searchservice.server.engine.videogenerate;

import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;
import com.hihonor.searchservice.basic.server.engine.search.data.TextFeature;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.QueryTextEntity;
import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.MultimodalRescorer;
import com.hihonor.searchservice.server.engine.common.pipeline.filter.ImageAttributeFilter;
import com.hihonor.searchservice.server.engine.common.pipeline.filter.ImageSemanticFilter;
import com.hihonor.searchservice.server.engine.common.pipeline.filter.PeopleNumFilter;
import com.hihonor.searchservice.server.engine.common.pipeline.ranking.ranker.BordaCountRanker;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.search.rescore.RescoreContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * VideoGenerate
 * Mainly used for intelligent generation of video Rescore.
 */
public class VideoGenerateRescorer extends MultimodalRescorer {
    /** TAG */
    private static final String TAG = "VideoGenerateRescorer";
    private static final String SEGMENT_FIELD = "segments";

    /**
     * Reassigned on every doRescore call and shared with imageRankPipeline and
     * multiSemanticFilteredImages, so it reflects only the latest request.
     */
    private MultimodalQueryContext multimodalQueryContext;

    /**
     * Constructor some container used to collect score item.
     */
    public VideoGenerateRescorer() {
        // Registers recall query names and locality index fields in containers inherited from
        // MultimodalRescorer.
        allQueries.add("travelRecall");
        allQueries.add("tagRecall");
        travelIndexFields.add("local_locality");
        travelIndexFields.add("local_sub_locality");
    }

    @Override
    public List<HitDoc> doRescore(List<HitDoc> hits, RescoreContext context) throws IOException {
        String name = context.getSearchContext().searchRequest().name();
        // Requests named "init" return the hits unchanged and in their original order.
        if ("init".equals(name)) {
            DSLog.it(TAG, "init search, skip semantic re-score!");
            return hits;
        }

        // This is the value the query adapter stored after parsing; it is absent if parsing did
        // not reach that point.
        multimodalQueryContext = (MultimodalQueryContext) context.getSearchContext().searchExecutionContext()
                .getVar(AndroidVideoGenerateQueryAdapter.SEMANTIC_INFO_KEY);
        if (multimodalQueryContext == null) {
            DSLog.it(TAG, "semantic query info is null, skip semantic re-score!");
            return hits;
        }

        String logText = multimodalQueryContext.getLogText();
        DSLog.it(TAG, "start %s, doc size:%s, query info:%s", logText, hits.size(),
                multimodalQueryContext.getLog());
        // semanticDocs是语义识别的结果
        long st = System.currentTimeMillis();
        List<PhotoBean> semanticDocs = docToPhotoBean(multimodalQueryContext, context, hits, false);
        // Rescoring stops only when the query is not semantic and the conversion also produced no
        // documents; either condition alone lets it continue.
        if (!multimodalQueryContext.isSemanticQuery() && semanticDocs.isEmpty()) {
            DSLog.it(TAG, "not semantic query!");
            return hits;
        }
        // The counts logged here are inherited fields, and the elapsed time covers only the
        // conversion.
        DSLog.it(TAG,
                "non-semantic:%s, semantic:%s (video:%s-%s segments), onlyFuzzyTimeCount:%s, cost millis:%s",
                defaultDoc.size(), imageCount, videoCount, segmentCount, redundancyCount,
                System.currentTimeMillis() - st);

        List<PhotoBean> beans = imageRankPipeline(semanticDocs, context,
                multimodalQueryContext.isMultiSemantic());
        // Documents found both in the ranked result and in defaultDoc are removed from defaultDoc
        // before it is appended, so none appears twice; for example, ranked [A,B] and defaultDoc
        // [B,C] give [A,B,C].
        List<HitDoc> result = getRankedDoc(beans, hits, new Option(), false);
        result.forEach(defaultDoc::remove);
        result.addAll(defaultDoc);
        DSLog.it(TAG, "end %s rescore, doc size:%s", logText, result.size());
        return result;
    }

    private List<PhotoBean> imageRankPipeline(List<PhotoBean> semanticDocs, RescoreContext context,
                                              boolean isMultiSemantic) {
        // An empty input is returned as it is, with no filtering or ranking.
        if (semanticDocs.isEmpty()) {
            DSLog.it(TAG, "semantic size:0, skip ranking.");
            return semanticDocs;
        }
        if (isMultiSemantic) {
            return multiSemanticFilteredImages(semanticDocs, context);
        }
        long st = System.currentTimeMillis();
        imageTimeCluster(semanticDocs, multimodalQueryContext.getTimeEntity(), false);
        // Semantic similarity is enabled when the query is semantic, is a tag-plus query, or has
        // non-empty clip text; this flag decides later whether semantic verification and ranking
        // run.
        multimodalQueryContext.setSemanticSimilarity(multimodalQueryContext.isSemanticQuery()
                || multimodalQueryContext.isTagPlusQuery()
                || !TextUtils.isEmpty(multimodalQueryContext.getClipText()));

        long t = System.currentTimeMillis();
        ImageAttributeFilter imageAttributeFilter = new ImageAttributeFilter(multimodalQueryContext,
                context, true, notClipRecallItems, tagItems, peopleItems, addressItems, timeItems);
        List<PhotoBean> attrFilterDoc = imageAttributeFilter.filter(semanticDocs);
        DSLog.it(TAG, "rule-based filter cost millis:%s", System.currentTimeMillis() - t);

        PeopleNumFilter peopleNumFilter = new PeopleNumFilter(multimodalQueryContext, context);
        List<PhotoBean> filterDoc = peopleNumFilter.filter(attrFilterDoc);
        // t is not reset before this filter, so the logged time covers both the attribute filter
        // and the people-count filter.
        DSLog.it(TAG, "peopleNum filter cost millis:%s", System.currentTimeMillis() - t);

        // Without semantic similarity the filtered documents are returned without Borda ranking.
        if (!multimodalQueryContext.isSemanticSimilarity()) {
            DSLog.it(TAG, "non-semantic query, skip rank.");
            return filterDoc;
        }
        t = System.currentTimeMillis();
        ImageSemanticFilter imageSemanticFilter = new ImageSemanticFilter(
                multimodalQueryContext.getClipText(),
                multimodalQueryContext.getQueryTextEntity().getClipFeature(),
                multimodalQueryContext.isFtClipQuery(), context);
        List<PhotoBean> verifyResult = imageSemanticFilter.filter(filterDoc);
        DSLog.it(TAG, "Verify Semantics cost millis:%s", System.currentTimeMillis() - t);

        // exact_time: drop fuzzy-time images before ranking, unless nothing would remain
        if (!multimodalQueryContext.isTimeRestricted()
                || verifyResult == null || verifyResult.isEmpty()) {
            // When there is no time restriction, or verification left nothing, the verified list
            // is used as it is.
            filterDoc = verifyResult;
        } else {
            // computeIfAbsent stores an empty list when no fuzzy bucket exists yet, so the removal
            // loop below has no effect.
            List<PhotoBean> fuzzyItems = timeItems.computeIfAbsent("fuzzyMatch", (k) -> new ArrayList<>());
            List<PhotoBean> backup = new ArrayList<>(verifyResult);
            // For example, verified [A,B] with fuzzy [B] leaves [A]; if fuzzy holds [A,B], the
            // list becomes empty and the backup copy is used instead.
            fuzzyItems.forEach(verifyResult::remove);
            if (!verifyResult.isEmpty()) {
                filterDoc = verifyResult;
                DSLog.it(TAG, "Exact-Time Filter: remove fuzzy-time(%s), remaining:%s",
                        fuzzyItems.size(), filterDoc.size());
            } else {
                filterDoc = backup;
            }
        }

        // The Borda-count ranker produces the final order from whichever list the previous steps
        // chose.
        List<PhotoBean> result = new BordaCountRanker().rank(filterDoc);

        DSLog.it(TAG, "rank pipeline cost millis:%s", System.currentTimeMillis() - st);
        return result;
    }

    /**
     * Runs a semantic filter for each inherited hit word, using that word's own clip text and
     * feature, and then keeps only images whose hit-word list is non-empty. An empty entity map
     * returns an empty list, so every image is dropped; a hit word without an entity is skipped.
     */
    private List<PhotoBean> multiSemanticFilteredImages(List<PhotoBean> images, RescoreContext context) {
        for (String hitword : hitWords) {
            Map<String, QueryTextEntity> queryTextEntityMap =
                    multimodalQueryContext.getQueryTextEntities();
            if (queryTextEntityMap.isEmpty()) {
                DSLog.it(TAG, "queryTextEntities is null");
                return new ArrayList<>();
            }
            // Passing null as the default makes this behave exactly like get.
            QueryTextEntity queryTextEntity = queryTextEntityMap.getOrDefault(hitword, null);
            if (queryTextEntity == null) {
                DSLog.it(TAG, "hitWord:" + hitword + " QueryTextEntity is null.");
                continue;
            }
            String clipText = queryTextEntity.getClipText();
            TextFeature clipFeature = queryTextEntity.getClipFeature();
            boolean isFtClipText = queryTextEntity.isFtClipText();
            ImageSemanticFilter imageSemanticFilter = new ImageSemanticFilter(clipText, clipFeature, isFtClipText, context);
            imageSemanticFilter.semanticFilter(images, hitword);
        }
        List<PhotoBean> filterItems = new ArrayList<>();
        for (PhotoBean item : images) {
            if (!item.getHitWords().isEmpty()) {
                filterItems.add(item);
            }
        }
        return filterItems;
    }

    @Override
    public int resetWindowSize(RescoreContext context, int windowSize) {
        // The window size is fixed at 20000, whatever size is passed in.
        return 20000;
    }
}
