/*
 * Re-ranks gallery search hits for a semantic query. Hits are converted to photos, run through a
 * filter-and-rank pipeline, recorded in SemanticSearchInfo, and merged back with the hits outside
 * the semantic path. The query context comes from the search execution context under
 * "semanticQueryInfo". The recall-strategy names and the document lists such as defaultDoc and
 * commentDoc are inherited MultimodalRescorer state shared by doRescore and imageRankPipeline.
 * imageRankPipeline reads semanticQueryInfo, so doRescore must set that field first.
 */
package com.hihonor.searchservice.server.engine.gallery.pipeline.ranking.rescore;

import com.google.gson.JsonSyntaxException;
import com.hihonor.searchservice.basic.server.controller.search.global.data.GlobalSwitch;
import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;
import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TimeEntity;
import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.MultimodalRescorer;
import com.hihonor.searchservice.server.engine.common.pipeline.filter.ImageAttributeFilter;
import com.hihonor.searchservice.server.engine.common.pipeline.filter.ImageSemanticFilter;
import com.hihonor.searchservice.server.engine.common.pipeline.filter.PeopleNumFilter;
import com.hihonor.searchservice.server.engine.common.pipeline.ranking.ranker.BordaCountRanker;
import com.hihonor.searchservice.server.engine.gallery.dfx.SemanticSearchInfo;
import com.hihonor.searchservice.server.engine.gallery.pipeline.filter.SemanticSimilarity;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.util.json.GsonEx;
import com.hihonor.smartsearch.search.rescore.RescoreContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SemanticImageRescorer extends MultimodalRescorer {
    private static final String TAG = "SemanticImageRescorer";
    // 候选图片数低于该值时重算相似度
    private static final int DEFAULT_IMAGE_SIZE = 800;
    private MultimodalQueryContext semanticQueryInfo;
    // semantic similarity for semantic candidates.
    private double similarity;

    /**
     * Registers recall-strategy names with the inherited lists; tag and people-count recall appear
     * in both, as redundant sources.
     */
    public SemanticImageRescorer() {
        // 各个策略的召回结果
        allQueries.add("rewriteVectorRecall");
        allQueries.add("tagRecall");
        allQueries.add("peopleNumRecall");
        allQueries.add("labeledPeopleRecall");

        // 冗余的召回结果
        redundancyQueries.add("tagRecall");
        redundancyQueries.add("peopleNumRecall");
    }


    @Override
    public List<HitDoc> doRescore(List<HitDoc> topDocs, RescoreContext rescoreContext) throws IOException {
        // Returns the hits unchanged in three cases: an init request, a missing semantic query
        // context, or a non-semantic query that produced no semantic photos.
        if ("init".equals(rescoreContext.getSearchContext().searchRequest().name())) {
            DSLog.it(TAG, "init search, skip semantic re-score!");
            return topDocs;
        }

        semanticQueryInfo = (MultimodalQueryContext) rescoreContext.getSearchContext().searchExecutionContext()
                .getVar("semanticQueryInfo");
        if (semanticQueryInfo == null) {
            DSLog.it(TAG, "semantic query info is null, skip semantic re-score!");
            return topDocs;
        }
        String traceId = semanticQueryInfo.getLogText();
        DSLog.it(TAG, "start %s, doc size:%s, query info:%s", traceId, topDocs.size(), semanticQueryInfo.getLog());

        // 分类分条策略
        long timePoint = System.currentTimeMillis();
        List<PhotoBean> semanticPhotos = docToPhotoBean(semanticQueryInfo, rescoreContext, topDocs, true);

        if (!semanticQueryInfo.isSemanticQuery() && semanticPhotos.isEmpty()) {
            DSLog.it(TAG, "semantic size:%s, skip semantic re-score!", semanticPhotos.size());
            return topDocs;
        }

        // This is read after docToPhotoBean has run. A non-zero count changes both the attribute
        // filter's flag and the final merge order.
        final int nonSemanticCount = defaultDoc.size();
        DSLog.it(TAG, "non-semantic:%s, semantic:%s, video:%s(%s segments), certificateTag:%s, redundancy tag:%s, cost millis:%S",
                nonSemanticCount, imageCount, videoCount, segmentCount, certificateTagCount, redundancyCount, (System.currentTimeMillis() - timePoint));

        Option rankOption = getOption(rescoreContext);
        GlobalSwitch globalSwitch = semanticQueryInfo.getGlobalSwitch();

        // 跨域时间段查询只做时间段过滤，不语义重排
        if (globalSwitch == null || !globalSwitch.isGlobalSearch() || !semanticQueryInfo.isTimeRestricted()) {
            DSLog.it(TAG, "semanticQuery re-score!");
            semanticPhotos = imageRankPipeline(semanticPhotos, rescoreContext, nonSemanticCount > 0, rankOption);
        }

        // Runs after ranking, so the recorded photos and count are the filtered list, or the
        // unfiltered list when ranking was skipped.
        SemanticSearchInfo.getInstance().resetQueryInfo(semanticQueryInfo, semanticPhotos);

        // 视频过滤条件
        // isImageRestricted && isVideoRestricted: 用户查不出，代码逻辑不会出现
        // !isImageRestricted && !isVideoRestricted: 无效，不会出现
        // isImageRestricted && !isVideoRestricted：ImageRestricted
        // !isImageRestricted && isVideoRestricted: 表明是视频检索，需要排序默认
        boolean isImageRestricted = semanticQueryInfo.isImageRestricted();
        boolean isVideoRestricted = semanticQueryInfo.isVideoRestricted();
        // Only the case that is video-restricted, not image-restricted and semantic turns on the
        // video filter for getRankedDoc.
        boolean isVideoFilter = !isImageRestricted && isVideoRestricted && semanticQueryInfo.isSemanticQuery();
        DSLog.dt(TAG, "isImageRestricted:%s, isVideoRestricted:%s, isSemanticQuery:%s, isVideoFilter:%s",
                isImageRestricted, isVideoRestricted, semanticQueryInfo.isSemanticQuery(), isVideoFilter);
        List<HitDoc> sematicDocs = getRankedDoc(semanticPhotos, topDocs, rankOption, isVideoFilter);

        // 规则策略的结果，排在前面，然后是semantic result，后面是无结果的doc
        List<HitDoc> newTopDocs;
        // There are two merge orders. When the switch asks for a change and default hits exist,
        // default hits lead and semantic hits follow; otherwise comment hits come first, then
        // semantic hits, then default hits. Entries already placed are removed from the later
        // list, e.g. commentDoc [c1], semantic [s1, c1] and defaultDoc [d1, s1] give [c1, s1, d1].
        // The else branch also removes entries from the inherited defaultDoc itself.
        if (globalSwitch != null && globalSwitch.isNeedChange() && nonSemanticCount > 0) {
            DSLog.it(TAG, "transform default doc and semantic doc!");
            newTopDocs = new ArrayList<>(defaultDoc);
            newTopDocs.forEach(sematicDocs::remove);
            newTopDocs.addAll(sematicDocs);
        } else {
            newTopDocs = new ArrayList<>(commentDoc);
            newTopDocs.forEach(sematicDocs::remove);
            newTopDocs.addAll(sematicDocs);
            newTopDocs.forEach(defaultDoc::remove);
            newTopDocs.addAll(defaultDoc);
        }

        // Without the rank option, the merged order is discarded and hits are sorted by score,
        // highest first.
        if (!rankOption.isRank()) {
            newTopDocs.sort((p1, p2) -> Float.compare(p2.score(), p1.score()));
        }
        DSLog.it(TAG, "end %s rescore, doc size:%s", traceId, newTopDocs.size());

        return newTopDocs;
    }

    @Override
    public int resetWindowSize(RescoreContext rescoreContext, int windowSize) {
        // The requested window size is ignored: global rescoring gets 100 hits and any other type
        // gets 20000.
        if ("globalRescore".equals(rescoreContext.getRescorerType())) {
            return 100;
        }

        // default rescore window
        return 20000;
    }

    /**
     * The steps run in this order: time clustering, similarity, attribute filter, certificate
     * pre-split, people-count filter, optional semantic check, optional Borda ranking, certificate
     * narrowing, and exact-time narrowing. An empty input returns before similarity is computed,
     * so the similarity field and the query's similarity flag keep their earlier values.
     */
    private List<PhotoBean> imageRankPipeline(List<PhotoBean> photos, RescoreContext rescoreContext, boolean isHaveDefaultHit, Option rankOption) {
        if (photos.isEmpty()) {
            DSLog.it(TAG, "semantic size:0, skip ranking.");
            return photos;
        }

        long startTime = System.currentTimeMillis();
        TimeEntity timeEntity = semanticQueryInfo.getTimeEntity();
        imageTimeCluster(photos, timeEntity, true);

        // 相似度计算
        similarity = semanticQueryInfo.getInitSimilarity();
        // The starting similarity is recomputed from features only when it is non-zero and fewer
        // than 800 photos were recalled. For example, 1.0 with 300 photos is recomputed, while
        // 0.0, or 1.0 with 1000 photos, keeps the starting value.
        if (similarity != 0.0 && photos.size() < DEFAULT_IMAGE_SIZE) {
            //底库数据小于默认值，需要更新图片数据
            similarity = SemanticSimilarity.calculate(semanticQueryInfo.getQueryBaseFeatures(), semanticQueryInfo.getRewrittenBaseFeatures(), photos);
            DSLog.it(TAG, "re-calculate similarity:%s", similarity);
        }

        // The flag stored here decides below whether the semantic check runs.
        semanticQueryInfo.setSemanticSimilarity(similarity >= Hyperparameter.getInstance().getSimilarityThreshold());
        DSLog.it(TAG, "time cluster cost millis:%s", (System.currentTimeMillis() - startTime));

        long timePoint = System.currentTimeMillis();
        ImageAttributeFilter attrFilter = new ImageAttributeFilter(semanticQueryInfo,
                rescoreContext, !isHaveDefaultHit, notClipRecallItems, tagItems, peopleItems, addressItems, timeItems);
        List<PhotoBean> filterRes = attrFilter.filter(photos);
        DSLog.it(TAG, "rule-based filter cost millis:%s", (System.currentTimeMillis() - timePoint));

        timePoint = System.currentTimeMillis();
        // Photos recalled by both certificate OCR and tag are set aside before the people-count
        // and semantic filters, so those filters cannot drop them.
        if (semanticQueryInfo.isCertificateTagQuery()) {
            List<PhotoBean> tmpPhotos = new ArrayList<>();
            for (PhotoBean photo : filterRes) {
                if (photo.isCertificateOcrRecall() && photo.isTagRecall()) {
                    certificateOcrTagItems.add(photo);
                } else {
                    tmpPhotos.add(photo);
                }
            }
            // Empties the list returned by the attribute filter before switching to the remaining
            // photos.
            filterRes.clear();
            filterRes = tmpPhotos;
            DSLog.it(TAG, "Certificate PreFilter: Tag+OCR:%s, Tag:%s, remaining:%s",
                    certificateOcrTagItems.size(), certificateTagItems.size(), filterRes.size());
        }

        PeopleNumFilter peopleNumFilter = new PeopleNumFilter(semanticQueryInfo, rescoreContext);
        List<PhotoBean> peopleNumRes = peopleNumFilter.filter(filterRes);
        DSLog.it(TAG, "peopleNum filter cost millis:%s", (System.currentTimeMillis() - timePoint));

        if (semanticQueryInfo.isSemanticSimilarity()) {
            timePoint = System.currentTimeMillis();
            ImageSemanticFilter semanticFilter =
                    new ImageSemanticFilter(semanticQueryInfo.getClipText(), semanticQueryInfo.getQueryTextEntity().getClipFeature(),
                            semanticQueryInfo.isFtClipQuery(), rescoreContext);
            filterRes = semanticFilter.filter(peopleNumRes);

            int binaryCategoryVersion = semanticFilter.getBinaryCategoryVersion();
            // The filter's binary category version is stored as a string in the execution context
            // under binaryCategoryVersion.
            rescoreContext.getSearchContext().searchExecutionContext()
                    .putVar("binaryCategoryVersion", String.valueOf(binaryCategoryVersion));
            DSLog.it(TAG, "Verify Semantics(size:%s) cost millis:%s",
                    semanticFilter.getIndexImageSize(), (System.currentTimeMillis() - timePoint));
        } else {
            filterRes = peopleNumRes;
            DSLog.it(TAG, "non-semantic query, skip verify semantic.");
        }

        DSLog.it(TAG, "option rank " + rankOption.isRank());
        if (rankOption.isRank()) {
            BordaCountRanker ranker = new BordaCountRanker();
            filterRes = ranker.rank(filterRes);
        }

        // OCR-recalled photos that survived filtering and ranking are appended after the set-aside
        // photos. If any were collected, the list below follows this collection order rather than
        // the ranked order.
        if (semanticQueryInfo.isCertificateTagQuery()) {
            for (PhotoBean photo : filterRes) {
                if (photo.isCertificateOcrRecall()) {
                    certificateOcrTagItems.add(photo);
                }
            }
        }

        if (semanticQueryInfo.isCertificateTagQuery() && !certificateOcrTagItems.isEmpty()) {
            // 卡证查询有OCR召回结果时，只保留这些结果
            filterRes = new ArrayList<>(certificateOcrTagItems);
            DSLog.it(TAG, "Certificate Filter: OCR+Semantic remaining:%s", filterRes.size());
        }

        // When the query names a time, photos matched only by fuzzy time are removed. If that
        // would leave nothing, the full list is restored: 5 results with 2 fuzzy keep 3, while 5
        // results that are all fuzzy keep all 5. computeIfAbsent also stores an empty fuzzyMatch
        // list in timeItems when none existed.
        if (semanticQueryInfo.isTimeRestricted() && !filterRes.isEmpty()) {
            // 根据时间过滤非精确时间的召回结果
            List<PhotoBean> fuzzyTimeItems = timeItems.computeIfAbsent("fuzzyMatch", k -> new ArrayList<>());
            List<PhotoBean> preItems = new ArrayList<>(filterRes);
            fuzzyTimeItems.forEach(filterRes::remove);

            if (!filterRes.isEmpty()) {
                DSLog.it(TAG, "Exact-Time Filter: remove fuzzy-time(%s), remaining:%s", fuzzyTimeItems.size(), filterRes.size());
            } else {
                filterRes = preItems;
            }
        }

        DSLog.it(TAG, "rank pipeline cost millis:%s", (System.currentTimeMillis() - startTime));

        return filterRes;
    }

    /**
     * A non-empty rescore argument is parsed as JSON into Option. Empty or malformed input falls
     * back to a new default Option, and malformed input is logged as an error.
     */
    private Option getOption(RescoreContext rescoreContext) {
        String args = rescoreContext.getRescoreArg();
        if (!TextUtils.isEmpty(args)) {
            try {
                return GsonEx.getGson().fromJson(rescoreContext.getRescoreArg(), Option.class);
            } catch (JsonSyntaxException e) {
                DSLog.et(TAG, "wrong rescore arg, use default");
            }
        }

        return new Option();
    }
}
