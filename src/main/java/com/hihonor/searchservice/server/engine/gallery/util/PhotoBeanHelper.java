/*
 * Turns one search hit, a document id plus its score Explanation, into PhotoBean results: one bean
 * for an image, or one bean per matched segment for a video. For vector recalls, CLIP scores are
 * pulled from the explanation's details by matching each hit word to a key made of the recall
 * name, '&' and the word, then rescaled from the boosted score. Stored fields such as the media
 * vector, date taken, people, relationship and location are then read from the index through the
 * RescoreContext's searcher. Clip scores must be set before image features are loaded, because the
 * feature step reads them to choose which fields to fetch.
 */
package com.hihonor.searchservice.server.engine.gallery.util;

import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;
import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.Vector;
import com.hihonor.smartsearch.dev.response.Explanation;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.search.rescore.RescoreContext;
import com.hihonor.smartsearch.utils.IndexDataConvert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoBeanHelper {
    private static final String TAG = "PhotoBeanHelper";

    /**
     * Explanation detail name for a base-model vector hit; every scorer except setSegmentClipScore
     * requires it before taking a base score.
     */
    private static final String VECTOR_HIT = "media_vector_vector";

    /**
     * Detail name for a fine-tuned vector hit, checked the same way for fine-tuned scores.
     */
    private static final String FT_VECTOR_HIT = "media_vector_ft_vector";

    /**
     * Stored field holding a video's per-segment index data; its array is indexed by segment
     * position.
     */
    public static final String VIDEO_SEGMENT_FIELD = "segments";

    public static final String IMAGE_MEDIA_TYPE = "image";

    public static final String SEGMENT_MEDIA_TYPE = "segment";

    /**
     * Either recall name in fromQueries marks a bean as a clip recall, and each one also prefixes
     * the per-word keys the scorers look up.
     */
    public static final String BASE_RECALL = "vectorRecallBase";

    public static final String FINE_TUNING_RECALL = "vectorRecallFineTuning";

    private PhotoBeanHelper() {
    }

    /**
     * image index data transform to photo bean
     *
     * @param hitExplanation hit explain
     * @param docId doc id
     * @param imageFields image fields
     * @param rescoreContext rescore context
     * @param locFieldsRestricted loc field restricted
     * @param isGallerySearch is gallery search
     * @param fromQueries from queries
     * @param hitWords hit words
     * @param isMultiSemantic is multi semantic
     * @param knnBoost knn boost
     * @return photo bean
     */
    public static PhotoBean imageToPhoto(Explanation hitExplanation, int docId, Set<String> imageFields,
        RescoreContext rescoreContext, List<String> locFieldsRestricted, boolean isGallerySearch,
        Set<String> fromQueries, Set<String> hitWords, boolean isMultiSemantic, float knnBoost) {
        PhotoBean image = new PhotoBean();
        image.setDocId(docId);
        image.setFromQueries(fromQueries);
        // Scores are set before setImageFeatureInfo because that step reads the base score or
        // scores to decide which fields to load.
        if (fromQueries.contains(FINE_TUNING_RECALL) || fromQueries.contains(BASE_RECALL)) {
            image.setClipRecall(true);
            if (isMultiSemantic) {
                setMultiSemanticClipScore(hitExplanation, image, hitWords, knnBoost);
            } else {
                setClipScore(hitExplanation, image, hitWords, knnBoost);
            }
        }
        setImageFeatureInfo(docId, image, rescoreContext, imageFields, isMultiSemantic);
        image.setMediaType(IMAGE_MEDIA_TYPE);
        // Both travelRecall and tagRecall set the same tag-recall flag.
        if (fromQueries.contains("travelRecall")) {
            image.setTagRecall(true);
        }
        if (fromQueries.contains("rewriteVectorRecall")) {
            image.setReWriteClipRecall(true);
        }
        if (fromQueries.contains("tagRecall")) {
            image.setTagRecall(true);
        }
        if (fromQueries.contains("certificateOcrRecall")) {
            image.setCertificateOcrRecall(true);
        }
        // A new set is built so adding a date field leaves the explanation's key set unchanged;
        // timeRecall wins over timeFuzzy when both are present.
        Set<String> matchFields = new HashSet<>(hitExplanation.getFieldHitTermFlatten().keySet());
        if (fromQueries.contains("timeRecall")) {
            matchFields.add("datetaken");
        } else if (fromQueries.contains("timeFuzzy")) {
            matchFields.add("datetaken_fuzzy");
        }
        image.setMatchStatus(matchFields, fromQueries, locFieldsRestricted, isGallerySearch);
        return image;
    }

    /**
     * Copies stored fields onto the image bean, using an empty array, empty string or 0 for any
     * missing field. It does nothing if the field set is empty or the context or image is null,
     * and returns early without features if the index read throws IOException.
     */
    private static void setImageFeatureInfo(int docId, PhotoBean image, RescoreContext rescoreContext,
        Set<String> imageFields, boolean isMultiSemantic) {
        if (imageFields.isEmpty() || rescoreContext == null || image == null) {
            return;
        }
        // Throws if the rescore deadline has passed, before any index read.
        rescoreContext.throwIfTimeout();
        boolean hasClip = true;
        // All requested fields are kept only when the base score lies strictly between the mid and
        // high thresholds; with thresholds 0.2 and 0.3, a score of 0.25 keeps them, while 0.2 or
        // 0.35 does not.
        if (!isMultiSemantic) {
            double clipScore = image.getBaseClipScore();
            if (clipScore > Hyperparameter.getInstance().getMidClipThreshold()
                && clipScore < Hyperparameter.getInstance().getHighClipThreshold()) {
                hasClip = true;
            } else {
                hasClip = false;
            }
        } else {
            // One in-range word score is enough here; an empty score map counts as out of range.
            Map<String, Double> baseClipScores = image.getBaseClipScores();
            if (!baseClipScores.isEmpty()) {
                hasClip = false;
                for (Map.Entry<String, Double> entry : baseClipScores.entrySet()) {
                    double clipScore = entry.getValue();
                    if (clipScore > Hyperparameter.getInstance().getMidClipThreshold()
                        && clipScore < Hyperparameter.getInstance().getHighClipThreshold()) {
                        hasClip = true;
                    }
                }
            } else {
                hasClip = false;
            }
        }
        // Clears the set passed in by the caller in place, so it holds only datetaken afterwards
        // and the bean ends up with an empty feature vector.
        if (!hasClip) {
            imageFields.clear();
            imageFields.add("datetaken");
        }
        IndexData photoIndex;
        try {
            photoIndex = IndexDataConvert.toIndexData(docId, rescoreContext.getSearchContext()
                    .searcher()
                    .getIndexReader(), rescoreContext.getSearchContext()
                    .fetchFieldContext()
                    .indexFormMap(), imageFields);
        } catch (IOException e) {
            DSLog.wt(TAG, "failed to get index");
            return;
        }
        float[] features;
        Vector vector;
        // A missing media_vector gives an empty feature array rather than null.
        if (photoIndex != null && photoIndex.containsKey("media_vector")) {
            vector = photoIndex.getAsVector("media_vector");
        } else {
            vector = null;
        }
        if (vector != null) {
            features = vector.floatValue();
        } else {
            features = new float[0];
        }
        image.setFeatures(features);
        image.setTokenTimeStamp(photoIndex != null && photoIndex.containsKey("datetaken") ? photoIndex.getAsLong(
                "datetaken") : 0L);
        image.setPeopleName(
                photoIndex != null && photoIndex.containsKey("people_name") ? photoIndex.getAsString("people_name")
                        : "");
        image.setRelation(photoIndex != null && photoIndex.containsKey("relationship") ? photoIndex.getAsString(
            "relationship") : "");
        image.setAlpha(photoIndex != null && photoIndex.containsKey("alpha") ? photoIndex.getAsFloat("alpha") : 0f);
        image.setBeta(photoIndex != null && photoIndex.containsKey("beta") ? photoIndex.getAsFloat("beta") : 0f);
        image.setLocality(photoIndex != null && photoIndex.containsKey("local_locality") ? photoIndex.getAsString(
                "local_locality") : "");
        image.setSubLocality(photoIndex != null && photoIndex.containsKey("local_sub_locality")
                ? photoIndex.getAsString("local_sub_locality") : "");
    }

    /**
     * video index data transform to photo bean, need to get hit segments
     *
     * @param hitExplanation hit explain
     * @param docId doc id
     * @param videoFields video fields
     * @param rescoreContext rescore context
     * @param locFieldsRestricted loc field restricted
     * @param isGallerySearch is gallery search
     * @param fromQueries from queries
     * @param hitWords hit words
     * @param isMultiSemantic is multi semantic
     * @param knnBoost knn boost
     * @return list of photo bean
     */
    public static List<PhotoBean> videoToPhoto(Explanation hitExplanation, int docId, Set<String> videoFields,
        RescoreContext rescoreContext, List<String> locFieldsRestricted, boolean isGallerySearch,
        Set<String> fromQueries, Set<String> hitWords, boolean isMultiSemantic, float knnBoost) {
        // Defaults kept when no fields are asked for, the context is null or the read fails: no
        // segments and a date of 0.
        IndexData[] segments = new IndexData[0];
        long datetaken = 0;
        if (!videoFields.isEmpty() && rescoreContext != null) {
            rescoreContext.throwIfTimeout();
            IndexData photoIndex;
            try {
                photoIndex = IndexDataConvert.toIndexData(docId, rescoreContext.getSearchContext()
                        .searcher()
                        .getIndexReader(), rescoreContext.getSearchContext()
                        .fetchFieldContext()
                        .indexFormMap(), videoFields);
            } catch (IOException e) {
                // A read failure is logged, and beans are still built, just without segment data
                // or date.
                photoIndex = null;
                DSLog.wt(TAG, "failed to get index");
            }
            if (photoIndex != null) {
                if (photoIndex.containsKey(VIDEO_SEGMENT_FIELD)) {
                    segments = photoIndex.getIndexData(VIDEO_SEGMENT_FIELD);
                } else {
                    segments = new IndexData[0];
                }
                if (photoIndex.containsKey("datetaken")) {
                    datetaken = photoIndex.getAsLong("datetaken");
                }
            }
        }
        List<PhotoBean> videos = new ArrayList<>();
        Set<String> matchFields = new HashSet<>(hitExplanation.getFieldHitTermFlatten().keySet());
        if (fromQueries.contains("timeRecall")) {
            matchFields.add("datetaken");
        } else if (fromQueries.contains("timeFuzzy")) {
            matchFields.add("datetaken_fuzzy");
        }
        boolean reWriteClipRecall = fromQueries.contains("rewriteVectorRecall");
        boolean tagRecall = fromQueries.contains("tagRecall");
        boolean certificateOcrRecall = fromQueries.contains("certificateOcrRecall");
        boolean clipRecall = fromQueries.contains(FINE_TUNING_RECALL) || fromQueries.contains(BASE_RECALL);
        // Clip hits carry a two-level explanation: the children of each top-level detail are
        // matched segments, and each child becomes its own bean with that child's position.
        if (clipRecall) {
            Collection<Explanation> explains = hitExplanation.getDetails();
            for (Explanation explanation : explains) {
                Collection<Explanation> segmentsList = explanation.getDetails();
                for (Explanation nestDetail : segmentsList) {
                    PhotoBean video = new PhotoBean();
                    video.setDocId(docId);
                    video.setMediaType(SEGMENT_MEDIA_TYPE);
                    video.setSegmentPos(nestDetail.getPosition());
                    video.setReWriteClipRecall(reWriteClipRecall);
                    video.setTagRecall(tagRecall);
                    video.setCertificateOcrRecall(certificateOcrRecall);
                    video.setClipRecall(true);
                    video.setTokenTimeStamp(datetaken);
                    video.setFromQueries(fromQueries);
                    if (!isMultiSemantic) {
                        setSegmentClipScore(video, nestDetail, hitWords, knnBoost);
                    } else {
                        setMultiSemanticSegmentClipScore(video, nestDetail, hitWords, knnBoost);
                    }
                    video.setMatchStatus(matchFields, fromQueries, locFieldsRestricted, isGallerySearch);
                    // Looks up this segment's stored data by the position set above.
                    setSegmentFeatureInfo(video, segments);
                    videos.add(video);
                }
            }
            // If no nested segment details were found, control falls through to the single bean
            // below.
            if (!videos.isEmpty()) {
                return videos;
            }
        }
        // Single segment bean positioned from the top-level explanation, carrying the recall flags
        // but no clip scores or features.
        PhotoBean video = new PhotoBean();
        video.setDocId(docId);
        video.setMediaType(SEGMENT_MEDIA_TYPE);
        video.setSegmentPos(hitExplanation.getPosition());
        video.setReWriteClipRecall(reWriteClipRecall);
        video.setTagRecall(tagRecall);
        video.setCertificateOcrRecall(certificateOcrRecall);
        video.setClipRecall(clipRecall);
        video.setTokenTimeStamp(datetaken);
        video.setMatchStatus(matchFields, fromQueries, locFieldsRestricted, isGallerySearch);
        videos.add(video);
        return videos;
    }

    /**
     * For each hit word, scans the segment's child details and keeps base and fine-tuned scores in
     * word-keyed maps. A score is value / knnBoost * 2 - 1, so with knnBoost 10000 a value of 7500
     * gives 0.5, 5000 gives 0 and 10000 gives 1. A map is stored on the bean only when non-empty,
     * and an empty hitWords set leaves the bean untouched.
     */
    private static void setMultiSemanticSegmentClipScore(PhotoBean video, Explanation nestDetail, Set<String> hitWords,
        float knnBoost) {
        if (!hitWords.isEmpty()) {
            Map<String, Double> baseClipScores = new HashMap<>();
            Map<String, Double> ftClipScores = new HashMap<>();
            video.setHitWords(hitWords);
            for (String hitWord : hitWords) {
                // For the hit word beach the base key is "vectorRecallBase&beach"; a child counts
                // only if its fromQueries contains that exact key.
                String keyBaseHit = BASE_RECALL + '&' + hitWord;
                String keyFtHit = FINE_TUNING_RECALL + '&' + hitWord;
                for (Explanation childNestDetail : nestDetail.getDetails()) {
                    String detailName = TextUtils.isEmpty(childNestDetail.getName()) ? "" : childNestDetail.getName();
                    if (VECTOR_HIT.equals(detailName) && childNestDetail.getFromQueries()
                        .contains(keyBaseHit)) {
                        baseClipScores.put(hitWord, childNestDetail.getValue().doubleValue() / knnBoost * 2 - 1);
                    }
                    if (FT_VECTOR_HIT.equals(detailName) && childNestDetail.getFromQueries()
                        .contains(keyFtHit)) {
                        ftClipScores.put(hitWord, childNestDetail.getValue().doubleValue() / knnBoost * 2 - 1);
                    }
                }
            }
            if (!baseClipScores.isEmpty()) {
                video.setBaseClipScores(baseClipScores);
            }
            if (!ftClipScores.isEmpty()) {
                video.setFtClipScores(ftClipScores);
            }
        }
    }

    /**
     * Single-score variant for segments: it matches children on the key alone, without checking
     * the detail name. Each match overwrites the bean's one base or fine-tuned score, so with
     * several hit words the value kept comes from the last match in set iteration order.
     */
    private static void setSegmentClipScore(PhotoBean video, Explanation nestDetail, Set<String> hitWords,
        float knnBoost) {
        if (!hitWords.isEmpty()) {
            video.setHitWords(hitWords);
            for (String hitWord : hitWords) {
                String keyBaseHit = BASE_RECALL + '&' + hitWord;
                String keyFtHit = FINE_TUNING_RECALL + '&' + hitWord;
                for (Explanation childNestDetail : nestDetail.getDetails()) {
                    if (childNestDetail.getFromQueries()
                        .contains(keyBaseHit)) {
                        video.setBaseClipScore(childNestDetail.getValue().doubleValue() / knnBoost * 2 - 1);
                    }
                    if (childNestDetail.getFromQueries()
                        .contains(keyFtHit)) {
                        video.setFtClipScore(childNestDetail.getValue().doubleValue() / knnBoost * 2 - 1);
                    }
                }
            }
        }
    }

    /**
     * Copies media vector, alpha and beta from the segment at the bean's position. A position past
     * the end of the array or a null entry leaves the bean unchanged, and missing fields give an
     * empty vector or 0.
     */
    private static void setSegmentFeatureInfo(PhotoBean video, IndexData[] segments) {
        float[] features;
        float alpha;
        float beta;
        int segmentPos = video.getSegmentPos();
        if (segmentPos < segments.length) {
            IndexData indexData = segments[segmentPos];
            if (indexData != null) {
                if (indexData.containsKey("media_vector")) {
                    Vector vector = indexData.getAsVector("media_vector");
                    if (vector != null) {
                        features = vector.floatValue();
                    } else {
                        features = new float[0];
                    }
                } else {
                    features = new float[0];
                }
                alpha = indexData.containsKey("alpha") ? indexData.getAsFloat("alpha") : 0f;
                beta = indexData.containsKey("beta") ? indexData.getAsFloat("beta") : 0f;
                video.setFeatures(features);
                video.setAlpha(alpha);
                video.setBeta(beta);
            }
        }
    }

    /**
     * Image counterpart of the multi-semantic segment scorer: it reads the hit explanation's
     * direct details rather than a segment's children, filters by detail name and per-word key,
     * and uses the same rescaling.
     */
    private static void setMultiSemanticClipScore(Explanation hitExplanation, PhotoBean image, Set<String> hitWords,
            float knnBoost) {
        if (!hitWords.isEmpty()) {
            Map<String, Double> baseClipScores = new HashMap<>();
            Map<String, Double> ftClipScores = new HashMap<>();
            image.setHitWords(hitWords);
            for (String hitWord : hitWords) {
                String keyBaseHit = BASE_RECALL + '&' + hitWord;
                String keyFtHit = FINE_TUNING_RECALL + '&' + hitWord;
                for (Explanation nestDetail : hitExplanation.getDetails()) {
                    String detailName = TextUtils.isEmpty(nestDetail.getName()) ? "" : nestDetail.getName();
                    if (VECTOR_HIT.equals(detailName) && nestDetail.getFromQueries()
                        .contains(keyBaseHit)) {
                        baseClipScores.put(hitWord, nestDetail.getValue().doubleValue() / knnBoost * 2 - 1);
                    }
                    if (FT_VECTOR_HIT.equals(detailName) && nestDetail.getFromQueries()
                        .contains(keyFtHit)) {
                        ftClipScores.put(hitWord, nestDetail.getValue().doubleValue() / knnBoost * 2 - 1);
                    }
                }
            }
            if (!baseClipScores.isEmpty()) {
                image.setBaseClipScores(baseClipScores);
            }
            if (!ftClipScores.isEmpty()) {
                image.setFtClipScores(ftClipScores);
            }
        }
    }

    /**
     * Single-score image variant: the last matching word in iteration order sets the base and
     * fine-tuned scores, and the base score is what setImageFeatureInfo compares against the
     * thresholds.
     */
    private static void setClipScore(Explanation hitExplanation, PhotoBean image, Set<String> hitWords, float knnBoost) {
        if (!hitWords.isEmpty()) {
            image.setHitWords(hitWords);
            for (String hitWord : hitWords) {
                String keyBaseHit = BASE_RECALL + '&' + hitWord;
                String keyFtHit = FINE_TUNING_RECALL + '&' + hitWord;
                for (Explanation nestDetail : hitExplanation.getDetails()) {
                    String detailName = TextUtils.isEmpty(nestDetail.getName()) ? "" : nestDetail.getName();
                    if (VECTOR_HIT.equals(detailName) && nestDetail.getFromQueries()
                        .contains(keyBaseHit)) {
                        image.setBaseClipScore(nestDetail.getValue().doubleValue() / knnBoost * 2 - 1);
                    }
                    if (FT_VECTOR_HIT.equals(detailName) && nestDetail.getFromQueries()
                        .contains(keyFtHit)) {
                        image.setFtClipScore(nestDetail.getValue().doubleValue() / knnBoost * 2 - 1);
                    }
                }
            }
        }
    }
}
