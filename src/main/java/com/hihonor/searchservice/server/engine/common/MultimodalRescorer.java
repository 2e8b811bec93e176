/*
 * Converts a search engine's hit documents into PhotoBean images or per-segment video beans, sorts
 * them into category lists, optionally tags time clusters among them, and maps a ranked bean list
 * back into ordered HitDocs for subclasses. The methods share instance state. docToPhotoBean fills
 * the counters, the category maps and lists, defaultDoc and commentDoc. imageTimeCluster reads the
 * beans and edits timeItems, and when it clusters it publishes a hit-count map built from those
 * lists, so docToPhotoBean has to run before it for the counts to mean anything. getRankedDoc then
 * rewrites scores and explanations of the original docs in rank order. Nothing in this class
 * clears these fields, so one instance accumulates results across calls.
 */
package com.hihonor.searchservice.server.engine.common;

import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.AddressEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TimeEntity;
import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.pipeline.cluster.ImageTimeCluster;
import com.hihonor.searchservice.server.engine.gallery.dfx.SemanticSearchInfo;
import com.hihonor.searchservice.server.engine.gallery.util.PhotoBeanHelper;
import com.hihonor.searchservice.server.engine.videogenerate.dfx.VideoGenerateInfo;
import com.hihonor.smartsearch.dev.response.Explanation;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.search.rescore.RescoreContext;
import com.hihonor.smartsearch.search.rescore.Rescorer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 图库多模rescorer抽象类
 *
 */
public abstract class MultimodalRescorer extends Rescorer {
    private static final String TAG = "MultimodalRescorer";

    /**
     * gallery query conf 中queryName
     */
    private static final String GALLERY_QUERY_NAME = "default";
    /**
     * Query names read from a doc's explanation: ORIGINAL sends docs to commentDoc, and one of the
     * two vector recall names must come with timeFuzzy before image or video fields are extracted.
     */
    private static final String ORIGINAL_QUERY_NAME = "ORIGINAL";
    private static final String BASE_VECTOR_QUERY_NAME = "vectorRecallBase";
    private static final String FT_VECTOR_QUERY_NAME = "vectorRecallFineTuning";

    /**
     * 视频索引field
     */
    private static final String SEGMENT_FIELD = "segments";
    /**
     * Dotted paths to the per-segment fields of a video doc; together with datetaken and segments
     * they form the field set used when a video is expanded into segment beans.
     */
    private static final String SEGMENT_BASE_VECTOR_FIELD = SEGMENT_FIELD + ".media_vector";
    private static final String SEGMENT_FT_VECTOR_FIELD = SEGMENT_FIELD + ".media_vector_ft";
    private static final String SEGMENT_ALPHA_FIELD = SEGMENT_FIELD + ".alpha";
    private static final String SEGMENT_BETA_FIELD = SEGMENT_FIELD + ".beta";

    /**
     * 排序加权分数
     */
    private static final int TOP_WEIGHT = 1000;

    /**
     * cluster参数
     */
    private static final int MIN_NUM_ELEMENTS = 2;
    /**
     * One day in milliseconds (86,400,000), the cap on the clustering distance.
     */
    private static final int MAX_DISTANCE = 24 * 60 * 60 * 1000;
    /**
     * Clustering is skipped when more than 300 images pass the filter; 800 is the indexCount limit
     * beyond which no index fields are requested.
     */
    private static final int MAX_CLUSTER_IMAGE_SIZE = 300;
    private static final int DEFAULT_IMAGE_SIZE = 800;

    /**
     * default 候选集
     */
    protected LinkedHashSet<HitDoc> defaultDoc = new LinkedHashSet<>();

    /**
     * Fields requested for travelRecall docs; empty here, so such docs get no fields unless a
     * subclass fills the set.
     */
    protected Set<String> travelIndexFields = new HashSet<>();

    /**
     * A doc needs at least one of these recall names to become a bean; docs from other queries can
     * still land in defaultDoc or commentDoc.
     */
    protected Set<String> allQueries = new HashSet<>();

    /**
     * For semantic queries, a doc whose queries all fall in this set is counted as redundant and
     * dropped.
     */
    protected Set<String> redundancyQueries = new HashSet<>();

    protected Set<String> imageFields = new LinkedHashSet<>();

    protected Set<String> videoFields = new LinkedHashSet<>();

    /**
     * Counters filled by docToPhotoBean for certificate tag matches, images, videos, their
     * segments and docs dropped as redundant; they are used for logging and limits only.
     */
    protected int certificateTagCount;

    protected int imageCount;

    protected int videoCount;

    protected int segmentCount;

    /**
     * Number of docs that received a non-empty field set; once it exceeds 800, getIndexFields
     * hands out no fields.
     */
    protected int indexCount;

    protected int redundancyCount;

    /**
     * Beans grouped by address, time and appellation type; recordHitMap reports each group's size,
     * and setFuzzyClusterInfo moves beans between the time groups.
     */
    protected Map<String, List<PhotoBean>> addressItems;

    protected Map<String, List<PhotoBean>> timeItems;

    protected Map<String, List<PhotoBean>> peopleItems;

    /**
     * Beans not recalled by clip; the photo count minus this size gives the clip count in the hit
     * map.
     */
    protected List<PhotoBean> notClipRecallItems;

    protected List<PhotoBean> tagItems;

    protected List<PhotoBean> certificateOcrTagItems;

    protected List<PhotoBean> certificateTagItems;

    /**
     * Hit words taken from the part after '&' in vector recall query names, gathered across all
     * docs.
     */
    protected Set<String> hitWords;

    protected LinkedHashSet<HitDoc> commentDoc;


    /**
     * 初始化
     */
    public MultimodalRescorer() {
        // init queries used to build photo beans
        allQueries.add(BASE_VECTOR_QUERY_NAME);
        allQueries.add(FT_VECTOR_QUERY_NAME);
        allQueries.add("timeFuzzy");
        allQueries.add("timeRecall");
        allQueries.add("spaceRecall");
        allQueries.add("fuzzySubLocalityRecall");
        allQueries.add("fuzzyLocalityRecall");
        allQueries.add("exactAddressRecall");
        allQueries.add("peopleRecall");
        allQueries.add("certificateOcrRecall");

        // init redundancyQueries
        redundancyQueries.add("timeFuzzy");
        redundancyQueries.add("certificateOcrRecall");

        // init imageFields
        imageFields.add("datetaken");
        imageFields.add("media_vector");
        imageFields.add("media_vector_ft");
        imageFields.add("alpha");
        imageFields.add("beta");

        // init videoFields
        videoFields.add("datetaken");
        videoFields.add(SEGMENT_FIELD);
        videoFields.add(SEGMENT_FT_VECTOR_FIELD);
        videoFields.add(SEGMENT_BASE_VECTOR_FIELD);
        videoFields.add(SEGMENT_ALPHA_FIELD);
        videoFields.add(SEGMENT_BETA_FIELD);

        // init container for info storing
        addressItems = new HashMap<>();
        timeItems = new HashMap<>();
        peopleItems = new HashMap<>();
        notClipRecallItems = new ArrayList<>();
        tagItems = new ArrayList<>();
        certificateOcrTagItems = new ArrayList<>();
        certificateTagItems = new ArrayList<>();
        hitWords = new HashSet<>();
        commentDoc = new LinkedHashSet<>();
    }

    /**
     * doc转图片
     *
     * @param multimodalQueryContext multimodalQueryContext
     * @param context                context
     * @param hitDocs                hitDocs
     * @param isGallerySearch 是否为图库语义搜索场景
     * @return image list
     */
    protected List<PhotoBean> docToPhotoBean(MultimodalQueryContext multimodalQueryContext,
        RescoreContext context, List<HitDoc> hitDocs, boolean isGallerySearch) {
        // Walks hitDocs once, turning each qualifying doc into one image bean or one bean per
        // video segment; each bean starts with the doc's score as its Borda score and is filed
        // into the category lists by initImageInfo. Docs without an explanation, docs from the
        // default query and videos yielding no segments are collected in defaultDoc.
        List<PhotoBean> photoBeans = new ArrayList<>();

        // 获取用户输入的查询
        AddressEntity addressEntity = multimodalQueryContext.getAddressEntity();
        boolean isSemanticQuery = multimodalQueryContext.isSemanticQuery();
        boolean isExplicitPeopleNum = multimodalQueryContext.isExplicitPeopleNum();
        // The context boost is scaled by 10000 before reaching PhotoBeanHelper, so a boost of 0.5
        // becomes 5000.
        float boost = multimodalQueryContext.getBoost() * 10000F;

        // Without an address entity no location fields are restricted.
        List<String> fieldsRestricted = addressEntity != null
                ? addressEntity.getLocFieldsRestricted()
                : Collections.emptyList();
        for (HitDoc doc : hitDocs) {
            String docId = String.valueOf(doc.docId());
            Explanation explanation = doc.explanation();
            if (explanation == null) {
                DSLog.wt(TAG, "image(docId:%s) explanation is null", docId);
                defaultDoc.add(doc);
                continue;
            }
            Set<String> fromQueries = explanation.getFromQueries();
            Set<String> queries = new HashSet<>();
            Set<String> hitWordSet = new HashSet<>();

            for (String query : fromQueries) {
                if (TextUtils.isEmpty(query)) {
                    continue;
                }
                // Vector recall names may carry a hit word after '&': "vectorRecallBase&beach"
                // gives query vectorRecallBase and hit word beach; a name that splits into more
                // than two parts adds nothing.
                if (query.startsWith("vectorRecall")
                        || query.startsWith("rewriteVectorRecall")) {
                    String[] recallInfo = query.split("&");
                    if (recallInfo.length == 1) {
                        queries.add(recallInfo[0]);
                    } else if (recallInfo.length == 2) {
                        queries.add(recallInfo[0]);
                        hitWordSet.add(recallInfo[1]);
                        hitWords.add(recallInfo[1]);
                    }
                } else {
                    queries.add(query);
                }
            }
            // A certificate tag query recalled by both tag and OCR is counted and kept; otherwise,
            // for a semantic query, a doc recalled only by timeFuzzy and/or certificateOcrRecall
            // is dropped, and an empty query set also passes containsAll and is dropped.
            if (multimodalQueryContext.isCertificateTagQuery() && queries.contains("tagRecall")
                    && queries.contains("certificateOcrRecall")) {
                certificateTagCount++;
            } else if (isSemanticQuery && redundancyQueries.containsAll(queries)) {
                redundancyCount++;
                continue;
            }

            // Docs recalled for labeled people but not by peopleRecall are dropped as redundant
            // too.
            if (queries.contains("labeledPeopleRecall")
                    && !queries.contains("peopleRecall")) {
                redundancyCount++;
                continue;
            }
            // These checks run before the allQueries filter, so a doc recalled only by default or
            // ORIGINAL is still collected but gets no bean.
            if (queries.contains(GALLERY_QUERY_NAME)) {
                defaultDoc.add(doc);
            }
            if (queries.contains(ORIGINAL_QUERY_NAME)) {
                commentDoc.add(doc);
            }
            // 若不含任何目标召回，直接跳过，不组建photoBean
            if (queries.stream().noneMatch(query -> allQueries.contains(query))) {
                continue;
            }
            // 命中segments字段则为视频
            boolean isVideo = false;
            // A hit on any field whose name contains "segments" marks the doc as a video.
            for (String field : explanation.getFieldHitTermFlatten().keySet()) {
                if (field.contains("segments")) {
                    isVideo = true;
                    break;
                }
            }
            // Called once per converted doc, so it also advances indexCount.
            Set<String> fieldSet = getIndexFields(isVideo, isExplicitPeopleNum, queries);
            if (!isVideo) {
                PhotoBean photoBean = PhotoBeanHelper.imageToPhoto(explanation, doc.docId(),
                        fieldSet, context, fieldsRestricted, isGallerySearch, queries, hitWordSet,
                        multimodalQueryContext.isMultiSemantic(), boost);
                photoBean.setBordaScore(doc.score());
                initImageInfo(photoBean);
                photoBeans.add(photoBean);
                imageCount++;
            } else {
                // 每个视频转换为其所有segment
                List<PhotoBean> frames = PhotoBeanHelper.videoToPhoto(explanation, doc.docId(),
                        fieldSet, context, fieldsRestricted, isGallerySearch, queries, hitWordSet,
                        multimodalQueryContext.isMultiSemantic(), boost);
                frames.forEach(item -> item.setBordaScore(doc.score()));
                initImageInfo(frames, photoBeans);
                videoCount++;
                segmentCount += frames.size();
                if (frames.isEmpty()) {
                    defaultDoc.add(doc);
                }
            }
        }
        return photoBeans;
    }

    /**
     * Files one bean into every category it belongs to, so a bean can sit in several at once: an
     * appellation-matched, tag-recalled image with a time type lands in peopleItems, tagItems and
     * timeItems. Empty time or address types are not filed.
     */
    private void initImageInfo(PhotoBean image) {
        if (image.isAppellationMatch()) {
            String appellationType = image.getAppellationType();
            if (!peopleItems.containsKey(appellationType)) {
                List<PhotoBean> temp = new ArrayList<>();
                peopleItems.put(appellationType, temp);
            }
            List<PhotoBean> photoBeans = peopleItems.get(appellationType);
            photoBeans.add(image);
        }
        if (!image.isClipRecall()) {
            notClipRecallItems.add(image);
        }
        if (image.isTagRecall()) {
            tagItems.add(image);
        }

        String timeType = image.getTimeType();
        if (!TextUtils.isEmpty(timeType)) {
            if (!timeItems.containsKey(timeType)) {
                List<PhotoBean> temp = new ArrayList<>();
                timeItems.put(timeType, temp);
            }
            List<PhotoBean> photoBeans = timeItems.get(timeType);
            photoBeans.add(image);
        }

        String addressType = image.getAddressType();
        if (!TextUtils.isEmpty(addressType)) {
            if (!addressItems.containsKey(addressType)) {
                List<PhotoBean> temp = new ArrayList<>();
                addressItems.put(addressType, temp);
            }
            List<PhotoBean> photoBeans = addressItems.get(addressType);
            photoBeans.add(image);
        }
    }

    /**
     * Files each segment bean and appends it to the output list in segment order.
     */
    private void initImageInfo(List<PhotoBean> frames, List<PhotoBean> photoBeans) {
        for (PhotoBean frame : frames) {
            initImageInfo(frame);
            photoBeans.add(frame);
        }
    }

    /**
     * Builds a name-to-count map from the category lists and hands it to the gallery or
     * video-generation info singleton. The clip count is photoNum minus non-clip beans: 10 beans
     * with 4 not from clip give clip=6, and the entry is left out when the difference is 0. Groups
     * named notMatch are skipped; people and time keys get appellation_ and time_ prefixes,
     * address keys are used bare.
     */
    private void recordHitMap(int photoNum, boolean isGallerySearch) {
        Map<String, String> hitInfo = new HashMap<>();
        for (Map.Entry<String, List<PhotoBean>> element : peopleItems.entrySet()) {
            hitInfo.put("appellation_" + element.getKey(), String.valueOf(element.getValue().size()));
        }
        if (photoNum != notClipRecallItems.size()) {
            hitInfo.put("clip", String.valueOf(photoNum - notClipRecallItems.size()));
        }
        if (!tagItems.isEmpty()) {
            hitInfo.put("tag", String.valueOf(tagItems.size()));
        }
        for (Map.Entry<String, List<PhotoBean>> element : timeItems.entrySet()) {
            if (element.getKey().equals("notMatch")) {
                continue;
            }
            hitInfo.put("time_" + element.getKey(), String.valueOf(element.getValue().size()));
        }
        if (addressItems != null) {
            for (Map.Entry<String, List<PhotoBean>> element : addressItems.entrySet()) {
                if (element.getKey().equals("notMatch")) {
                    continue;
                }
                hitInfo.put(element.getKey(), String.valueOf(element.getValue().size()));
            }
        }
        if (isGallerySearch) {
            SemanticSearchInfo.getInstance().setHitMap(hitInfo);
        } else {
            VideoGenerateInfo.getInstance().setHitMap(hitInfo);
        }
        DSLog.dt(TAG, () -> "hit map:" + JsonUtil.beanToJson(hitInfo));
    }

    /**
     * 获取排序后的doc
     *
     * @param rankedImageList rankedImageList
     * @param hitDocs         hitDocs
     * @param option          option
     * @param isVideoFilter   是否只保留视频segment对应的doc
     * @return List<HitDoc> hitDoc
     */
    protected List<HitDoc> getRankedDoc(List<PhotoBean> rankedImageList,
        List<HitDoc> hitDocs, Option option, boolean isVideoFilter) {
        // Maps ranked beans back to their source docs by docId, keeping each doc once at its first
        // rank. Ranked beans [segment of doc 7 at pos 2, image doc 3, segment of doc 7 at pos 0]
        // give [7, 3], and doc 7 records positions [2, 0]. A null or empty ranking returns an
        // empty list.
        if (rankedImageList == null || rankedImageList.isEmpty()) {
            return new ArrayList<>();
        }
        long startTime = System.currentTimeMillis();
        Map<String, HitDoc> docMap = new HashMap<>();

        for (HitDoc doc : hitDocs) {
            docMap.put(String.valueOf(doc.docId()), doc);
        }

        List<HitDoc> rankedDocs = new ArrayList<>();
        Map<String, List<Integer>> videoPositions = new HashMap<>();
        int segCount = 0;
        for (PhotoBean image : rankedImageList) {
            String docId = String.valueOf(image.getDocId());

            String mediaType = image.getMediaType();
            // Beans whose doc is not among hitDocs are ignored, including their segment positions.
            if (!docMap.containsKey(docId)) {
                continue;
            }
            HitDoc hitDoc = docMap.get(docId);
            boolean isSegment = mediaType.equals("segment");
            if (hitDoc != null && hitDoc.explanation() != null) {
                // The set from getFromQueries gets the hit words and the fuzzy POI marker added
                // and is written to the doc's explanation; this runs for every bean of a doc, even
                // ones skipped below.
                Set<String> fromQueries = image.getFromQueries();
                fromQueries.addAll(image.getHitWords());
                if (image.isFuzzyPoiSemanticRecall()) {
                    fromQueries.add("fuzzyPoiSemanticRecall");
                }
                hitDoc.explanation().setFromQueries(fromQueries);
            }
            // Positions are recorded before the video filter and the duplicate check, so every
            // ranked segment of a video is kept, not only the first.
            if (isSegment) {
                segCount++;
                List<Integer> positions = videoPositions.computeIfAbsent(docId, k -> new ArrayList<>());
                positions.add(image.getSegmentPos());
            }
            // With isVideoFilter, image beans still update explanations but add no doc.
            if (isVideoFilter && !isSegment) {
                continue;
            }
            if (rankedDocs.contains(hitDoc)) {
                continue;
            }
            HitDoc rankedDoc = docMap.get(docId);
            // The score becomes Borda score plus 1000, e.g. 3.5 becomes 1003.5; an Option with
            // rank false leaves the original score.
            if (option == null || option.isRank()) {
                rankedDoc.setScore(((float) image.getBordaScore()) + TOP_WEIGHT);
            }
            rankedDocs.add(rankedDoc);
        }
        // Each video doc gets its segment positions under the segments field, in rank order.
        for (Map.Entry<String, List<Integer>> elem : videoPositions.entrySet()) {
            HitDoc hitDoc = docMap.get(elem.getKey());
            if (hitDoc != null) {
                hitDoc.explanation().setSortHitPositions(SEGMENT_FIELD, elem.getValue());
            }
        }
        // The image count is derived as ranked docs minus video docs with recorded segments.
        DSLog.it(TAG, "ranked-semantic image size:%s, video size:%s (%s segments)",
                rankedDocs.size() - videoPositions.size(), videoPositions.size(), segCount);
        DSLog.it(TAG, "get ranked doc cost millis:%s", System.currentTimeMillis() - startTime);
        return rankedDocs;
    }

    /**
     * Chooses which index fields to extract for a doc. Travel-recalled docs get a copy of
     * travelIndexFields; other images or videos get fields only when recalled by timeFuzzy
     * together with a base or fine-tuned vector query. With an explicit people number and no
     * peopleNumRecall, people_name and relationship are added.
     */
    private Set<String> getIndexFields(boolean isVideo, boolean isExplicitPeopleNum, Set<String> queries) {
        Set<String> result;
        // Counts 0 to 800 pass, so at most 801 docs receive fields; every later doc gets none.
        if (indexCount > DEFAULT_IMAGE_SIZE) {
            return Collections.emptySet();
        }
        if (queries.contains("travelRecall")) {
            result = new HashSet<>();
            result.addAll(travelIndexFields);
        } else if (isVideo) {
            if (queries.contains("timeFuzzy")
                    && (queries.contains(FT_VECTOR_QUERY_NAME)
                    || queries.contains(BASE_VECTOR_QUERY_NAME))) {
                result = videoFields;
            } else {
                result = Collections.emptySet();
            }
        } else {
            if (queries.contains("timeFuzzy")
                    && (queries.contains(FT_VECTOR_QUERY_NAME)
                    || queries.contains(BASE_VECTOR_QUERY_NAME))) {
                result = imageFields;
            } else {
                result = Collections.emptySet();
            }
        }

        if (isExplicitPeopleNum && !queries.contains("peopleNumRecall")) {
            if (result.isEmpty()) {
                // Collections.emptySet cannot be added to, so an empty result is replaced by a new
                // set holding the two people fields.
                result = new LinkedHashSet<>(Arrays.asList("people_name", "relationship"));
            } else {
                result.add("people_name");
                result.add("relationship");
            }
        }
        // Only non-empty field sets count toward the 800 limit.
        indexCount = result.isEmpty() ? indexCount : indexCount + 1;
        return result;
    }

    /**
     * Clusters clip-recalled images by time and marks images of clusters that overlap a range but
     * fall outside it as fuzzy cluster matches. It returns early, without recording the hit map,
     * when the entity has no terms or is invalid, when its first bounds are both zero or not
     * increasing, or when filtering leaves none or more than 300 images.
     */
    protected void imageTimeCluster(List<PhotoBean> images, TimeEntity timeEntity, boolean isGallerySearch) {
        if (timeEntity == null || timeEntity.getTimeTerms().isEmpty()) {
            DSLog.it(TAG, "cluster:False, timeEntity is null.");
            return;
        }

        if (timeEntity.isInvalid()) {
            DSLog.it(TAG, "cluster:False, timeEntityInfo is null.");
            return;
        }

        // 提取时间实体的start_time & end_time
        long startTime = timeEntity.getStartTimeStamp().get(0);
        long endTime = timeEntity.getEndTimeStamp().get(0);

        // Only the first range sets the clustering distance, while filtering and fuzzy marking
        // look at every range.
        if (startTime == 0 && endTime == 0) {
            DSLog.it(TAG, "cluster:False, start&end time is null.");
            return;
        }

        // Only a positive span continues; the distance is 30% of it capped at one day, so a
        // 10-hour span (36,000,000 ms) gives 10,800,000 ms and a 10-day span gives 86,400,000.
        if (endTime - startTime <= 0) {
            DSLog.it(TAG, "endTime is smaller than startTime.");
            return;
        }

        // 计算时间阈值
        int maxDistance = Math.min((int) ((endTime - startTime) * 0.3), MAX_DISTANCE);

        // 多模gallery按照时间聚类
        List<PhotoBean> filteredImages = imageClusterFilter(images, timeEntity);
        DSLog.it(TAG, "input size:%s, index:%s, filteredImage size:%s", images.size(), indexCount, filteredImages.size());
        if (filteredImages.size() > MAX_CLUSTER_IMAGE_SIZE) {
            DSLog.it(TAG, "filteredImage size (%s) > %s, skip cluster", filteredImages.size(),
                    MAX_CLUSTER_IMAGE_SIZE);
            return;
        } else if (filteredImages.size() == 0) {
            DSLog.it(TAG, "filteredImage size = 0, skip cluster");
            return;
        }
        // ImageTimeCluster receives a minimum of 2 elements and the derived distance.
        List<List<PhotoBean>> clusters =
                new ImageTimeCluster(MIN_NUM_ELEMENTS, maxDistance).cluster(filteredImages);

        int fuzzyClusterCount = 0;
        int fuzzyClusterImage = 0;
        for (int i = 0; i < clusters.size(); i++) {
            List<PhotoBean> cluster = clusters.get(i);
            // Each fuzzy cluster adds 1 to the cluster count and its size to the image count, both
            // used only for logging.
            boolean isFuzzyCluster = setFuzzyClusterInfo(cluster, maxDistance, timeEntity);
            fuzzyClusterCount += isFuzzyCluster ? 1 : 0;
            fuzzyClusterImage += isFuzzyCluster ? cluster.size() : 0;
        }
        DSLog.it(TAG, "total cluster size:%s, fuzzy cluster size:%s (image size:%s)",
                clusters.size(), fuzzyClusterCount, fuzzyClusterImage);
        // Runs only after clustering, so the counts include the clusterMatch group built above.
        recordHitMap(images.size(), isGallerySearch);
    }

    /**
     * Finds the first time range that contains the cluster's earliest or latest timestamp, then
     * tags each cluster image outside that range, moving it into clusterMatch and out of notMatch
     * and fuzzyMatch. For range [100, 200] and images at 90 and 150, 150 lies inside, so the image
     * at 90 is tagged. Returns true when a range was used; false when none overlaps or the start
     * and end lists are empty or differ in size.
     */
    private boolean setFuzzyClusterInfo(List<PhotoBean> images, int distance, TimeEntity timeEntity) {
        List<Long> startTimeStamps = timeEntity.getStartTimeStamp();
        List<Long> endTimeStamps = timeEntity.getEndTimeStamp();
        if (startTimeStamps.isEmpty() || endTimeStamps.isEmpty()) {
            DSLog.wt(TAG, "start time is null.");
            return false;
        }
        if (startTimeStamps.size() != endTimeStamps.size()) {
            DSLog.w(TAG, "startTime size != endTime size");
            return false;
        }

        for (int i = 0; i < startTimeStamps.size(); i++) {
            long start = startTimeStamps.get(i);
            long end = endTimeStamps.get(i);
            // An end of 0 makes the range open-ended.
            if (end == 0) {
                end = Long.MAX_VALUE;
            }
            long min = Long.MAX_VALUE;
            long max = Long.MIN_VALUE;
            for (PhotoBean image : images) {
                long imageTime = image.getTokenTimeStamp();
                max = Math.max(max, imageTime);
                min = Math.min(min, imageTime);
            }
            boolean isStartSatisfied = min >= start && min <= end;
            boolean isEndSatisfied = max >= start && max <= end;

            if (!isStartSatisfied && !isEndSatisfied) {
                continue;
            }
            for (PhotoBean image : images) {
                long imageTime = image.getTokenTimeStamp();
                if (imageTime >= start && imageTime <= end) {
                    continue;
                }
                image.setFuzzyClusterStatus(true);
                if (!timeItems.containsKey("clusterMatch")) {
                    List<PhotoBean> temp = new ArrayList<>();
                    temp.add(image);
                    timeItems.put("clusterMatch", temp);
                } else {
                    timeItems.get("clusterMatch").add(image);
                }
                // The double negation reads: remove the image only when a notMatch entry exists
                // and is not null.
                if (!(!timeItems.containsKey("notMatch")
                        || timeItems.get("notMatch") == null)) {
                    if (timeItems.get("notMatch").contains(image)) {
                        timeItems.get("notMatch").remove(image);
                    }
                }
                if (!(!timeItems.containsKey("fuzzyMatch")
                        || timeItems.get("fuzzyMatch") == null)) {
                    if (timeItems.get("fuzzyMatch").contains(image)) {
                        timeItems.get("fuzzyMatch").remove(image);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Keeps, in input order, only clip-recalled images with a non-zero timestamp lying near one of
     * the time ranges.
     */
    private List<PhotoBean> imageClusterFilter(List<PhotoBean> images, TimeEntity timeEntity) {
        List<PhotoBean> filteredImages = new ArrayList<>();
        List<Long> startTimeStamps = timeEntity.getStartTimeStamp();
        List<Long> endTimeStamps = timeEntity.getEndTimeStamp();

        for (PhotoBean image : images) {
            long imageTimestamp = image.getTokenTimeStamp();
            if (!image.isClipRecall() || imageTimestamp == 0
                    || !getTimeSatisfyStatus(imageTimestamp, startTimeStamps, endTimeStamps)) {
                continue;
            }
            filteredImages.add(image);
        }
        return filteredImages;
    }


    /**
     * Accepts a timestamp within one range length of either bound, widening each range by its
     * length on both sides: for start 100 and end 200, any time from 0 to 300 passes. Both lists
     * are read by the same index, so endTimeStamps must be at least as long as startTimeStamps.
     */
    private boolean getTimeSatisfyStatus(long imageTimestamp,
                                                List<Long> startTimeStamps, List<Long> endTimeStamps) {
        long start, end;
        boolean startSatisfied;
        boolean endSatisfied;
        for (int i = 0; i < startTimeStamps.size(); i++) {
            start = startTimeStamps.get(i);
            end = endTimeStamps.get(i);
            startSatisfied = Math.abs(imageTimestamp - start) <= (end - start);
            endSatisfied = Math.abs(imageTimestamp - end) <= (end - start);
            if (startSatisfied || endSatisfied) {
                return true;
            }
        }
        return false;
    }

    /**
     * Controls whether getRankedDoc rewrites scores; rank defaults to true, and a null Option
     * behaves the same way.
     */
    public static class Option {
        private boolean rank = true;

        public void setRank(final boolean rank) {
            this.rank = rank;
        }

        public boolean isRank() {
            return rank;
        }
    }
}
