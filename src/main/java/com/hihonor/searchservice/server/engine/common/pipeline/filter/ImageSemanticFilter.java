/*
 * Prunes CLIP-recalled photos in two stages. First, photos whose score is at or below the low CLIP
 * threshold are dropped outright. The ambiguous remainder is then sent in batches to ClipManager
 * for a semantic confirmation, which may reject a photo and replaces its clip score. doFilter
 * removes rejected photos outright, while semanticFilter judges one hit word, strips that word
 * from rejects and moves them to the end of the list. Visual vectors come from the photo or, up to
 * a per-call cap, from index fields, and each filter call resets the read counter and the plugin
 * time it logs.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.filter;

import android.util.Pair;

import com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector;
import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;
import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;
import com.hihonor.searchservice.basic.server.engine.search.data.TextFeature;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.ability.clip.ClipManager;
import com.hihonor.searchservice.server.engine.common.ability.clip.SecondConfirmAgent;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.Vector;
import com.hihonor.smartsearch.search.rescore.RescoreContext;
import com.hihonor.smartsearch.search.rescore.RescorerFilter;
import com.hihonor.smartsearch.utils.IndexDataConvert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageSemanticFilter extends RescorerFilter<PhotoBean> {
    private static final String TAG = "ImageSemanticFilter";

    private static final int BASE_SIZE = 180;

    private static final String CLIP_SEPARATOR = "|";

    /**
     * Cap on index reads per filter call; because the check runs before the increment, up to 801
     * reads happen before placeholders are returned.
     */
    private static final int MAX_INDEX_SIZE = 800;

    private String queryStr;

    private TextFeature textFeatureVector;

    private boolean isFtClipQuery;

    /**
     * Cache of whole video documents keyed by the doc id as a string; a failed read is stored as
     * null, so it is not retried until the cache is cleared after each batch.
     */
    private Map<String, IndexData> indexDataMap;

    private Set<String> imageFields;

    private Set<String> videoFields;

    private boolean isSupportNewVectorRecall;

    private int batchSize;

    /**
     * Index reads made by getImageFeatureVector since the latest doFilter or semanticFilter call
     * began.
     */
    private int indexImageSize;

    /**
     * Milliseconds spent in confirmImageSemantics, summed over every batch of one filter call.
     */
    private long aiPluginCost;

    /**
     * Stays -1 until a batch runs while new vector recall is supported.
     */
    private int binaryCategoryVersion;

    public ImageSemanticFilter(String queryStr, TextFeature textFeatureVector,
                               boolean isFtClipQuery, RescoreContext rescoreContext) {
        super(rescoreContext);
        this.queryStr = queryStr;
        this.textFeatureVector = textFeatureVector;
        this.isFtClipQuery = isFtClipQuery;
        this.indexDataMap = new HashMap<>();
        // Image reads fetch these fields directly; video reads need the segments container plus
        // its nested fields, because getVideoIndexData picks one segment out of it.
        this.imageFields = new LinkedHashSet<>();
        this.imageFields.add("media_vector");
        this.imageFields.add("alpha");
        this.imageFields.add("beta");
        this.videoFields = new LinkedHashSet<>();
        this.videoFields.add("segments");
        this.videoFields.add("segments.media_vector");
        this.videoFields.add("segments.alpha");
        this.videoFields.add("segments.beta");

        this.isSupportNewVectorRecall = ClipManager.isSupportNewVectorRecall();
        int baseSize = BASE_SIZE;
        int thirdTierSize = 960;
        // Batch size is 960 when new vector recall is supported, otherwise 180.
        this.batchSize = isSupportNewVectorRecall? thirdTierSize : baseSize;
        this.indexImageSize = 0;
        this.aiPluginCost = 0L;
        this.binaryCategoryVersion = -1;
    }

    /**
     * Splits clip-recalled photos into invalid, ambiguous and precise ones, removes the invalid
     * ones, and then removes the ambiguous ones that the confirmation step rejects.
     */
    @Override
    public List<PhotoBean> doFilter(List<PhotoBean> data) {
        indexImageSize = 0;
        Set<PhotoBean> invalidItems = new HashSet<>();
        List<PhotoBean> ambiguousItems = new ArrayList<>();
        int totalSize = 0;
        int validPreciseItems = 0;
        for (PhotoBean photoBean : data) {
            // Photos not recalled by CLIP are neither counted nor removed.
            if (!photoBean.isClipRecall()) {
                continue;
            }
            totalSize++;
            double clipScore = photoBean.getBaseClipScore();
            double ftClipScore = photoBean.getFtClipScore();
            boolean isClipInvalid = isClipInvalid(clipScore, ftClipScore);
            boolean isClipAmbiguous = isClipFuzzy(clipScore, ftClipScore);
            if (isClipInvalid) {
                invalidItems.add(photoBean);
                continue;
            }
            if (isClipAmbiguous) {
                ambiguousItems.add(photoBean);
                continue;
            }
            validPreciseItems++;
        }
        // With no clip-recalled photos the list is returned untouched and aiPluginCost keeps its
        // value from the previous call.
        if (totalSize == 0) {
            return data;
        }
        // Invalid photos are removed before confirmation, so they never reach the plugin.
        data.removeAll(invalidItems);
        aiPluginCost = 0;
        List<PhotoBean> fuzzyItems = getInvalidFuzzyItems(ambiguousItems, false, null);
        data.removeAll(fuzzyItems);
        DSLog.it(TAG, "AIPlugin Filter: remaining:%s, supportNewVectorRecall:%s, %s"
                + "(clip)-%s(low-conf)-%s(fuzzy-invalid)+%s(valid), cost millis:%s",
                data.size(), isSupportNewVectorRecall, totalSize, invalidItems.size(), fuzzyItems.size(),
                validPreciseItems, aiPluginCost);
        return data;
    }

    /**
     * Same two-stage check for a single hit word, using that word's scores from the per-word maps,
     * where a missing score counts as 0.0; photos that lack the word, or have a null hit-word set,
     * are left alone.
     */
    @SuppressWarnings("squid:S2583") // 类似update，利用了PhotoBean的可变性
    public void semanticFilter(List<PhotoBean> data, String hitWord) {
        indexImageSize = 0;
        Set<PhotoBean> invalidItems = new HashSet<>();
        List<PhotoBean> ambiguousItems = new ArrayList<>();
        int totalSize = 0;
        int validPreciseItems = 0;
        for (PhotoBean photoBean : data) {
            if (!photoBean.isClipRecall()) {
                continue;
            }
            Set<String> hitWords = photoBean.getHitWords();
            if (hitWords == null) {
                continue;
            }
            if (!hitWords.isEmpty() && hitWords.contains(hitWord)) {
                totalSize++;
                double clipScore = photoBean.getBaseClipScores().getOrDefault(hitWord, 0.0D);
                double ftClipScore = photoBean.getFtClipScores().getOrDefault(hitWord, 0.0D);
                boolean isClipInvalid = isClipInvalid(clipScore, ftClipScore);
                boolean isClipAmbiguous = isClipFuzzy(clipScore, ftClipScore);
                if (isClipInvalid) {
                    invalidItems.add(photoBean);
                    continue;
                }
                if (isClipAmbiguous) {
                    ambiguousItems.add(photoBean);
                    continue;
                }
                validPreciseItems++;
            }
        }
        if (totalSize == 0) {
            return;
        }
        data.removeAll(invalidItems);
        aiPluginCost = 0;
        List<PhotoBean> fuzzyItems = getInvalidFuzzyItems(ambiguousItems, true, hitWord);
        data.removeAll(fuzzyItems);

        // 未通过的照片仍保留在列表中，但去掉该命中词
        invalidItems.forEach(item -> item.getHitWords().remove(hitWord));
        fuzzyItems.forEach(item -> item.getHitWords().remove(hitWord));
        // Re-appending after removal moves rejected photos to the end of the list; invalid ones
        // come from a HashSet, so their relative order is not defined.
        data.addAll(invalidItems);
        data.addAll(fuzzyItems);
        DSLog.it(TAG, "AIPlugin Filter: remaining:%s, supportNewVectorRecall:%s, %s"
                + "(clip)-%s(low-conf)-%s(fuzzy-invalid)+%s(valid), cost millis:%s",
                data.size(), isSupportNewVectorRecall, totalSize, invalidItems.size(),
                fuzzyItems.size(), validPreciseItems, aiPluginCost);
    }

    /**
     * Uses the fine-tuned score for fine-tuned queries and the base score otherwise; a score equal
     * to the threshold also counts as invalid.
     */
    private boolean isClipInvalid(double baseClipScore, double ftClipScore) {
        if (!isFtClipQuery && baseClipScore <= Hyperparameter.getInstance().getLowClipThreshold()) {
            return true;
        }
        return isFtClipQuery && ftClipScore <= Hyperparameter.getInstance().getLowClipThreshold();
    }

    /**
     * Ambiguous when the base score exceeds the low threshold, or when any non-zero fine-tuned
     * score is present.
     */
    private boolean isClipFuzzy(double baseClipScore, double ftClipScore) {
        if (baseClipScore > Hyperparameter.getInstance().getLowClipThreshold()) {
            return true;
        }
        return ftClipScore != 0;
    }

    /**
     * Returns the segment at segPos of the video document, or null when the read failed, the
     * document has no segments, or segPos is past the last segment.
     */
    private IndexData getVideoIndexData(int docId, int segPos) {
        IndexData doc = null;
        String docIdStr = String.valueOf(docId);
        if (indexDataMap.containsKey(docIdStr)) {
            doc = indexDataMap.get(docIdStr);
        } else {
            try {
                doc = IndexDataConvert.toIndexData(docId,
                        rescoreContext.getSearchContext().searcher().getIndexReader(),
                        rescoreContext.getSearchContext().fetchFieldContext().indexFormMap(),
                        videoFields);
            } catch (IOException e) {
                DSLog.wt(TAG, "failed to get index");
            }
            indexDataMap.put(docIdStr, doc);
        }
        if (doc == null) {
            return null;
        }

        IndexData[] segmentsIndexArr;
        if (doc.containsKey("segments")) {
            segmentsIndexArr = doc.getIndexData("segments");
        } else {
            segmentsIndexArr = new IndexData[0];
        }
        if (segmentsIndexArr.length == 0 || segPos >= segmentsIndexArr.length) {
            return null;
        }
        return segmentsIndexArr[segPos];
    }

    /**
     * Reads the image document fresh each time, without the cache; returns null when the read
     * throws.
     */
    private IndexData getImageIndexData(int docId) {
        IndexData doc = null;
        try {
            doc = IndexDataConvert.toIndexData(docId,
                    rescoreContext.getSearchContext().searcher().getIndexReader(),
                    rescoreContext.getSearchContext().fetchFieldContext().indexFormMap(),
                    imageFields);
        } catch (IOException e) {
            DSLog.wt(TAG, "failed to get index");
        }
        return doc;
    }

    /**
     * Builds the visual input for one photo; an empty vector with alpha and beta 0 stands in when
     * there is no rescore context, the read cap is exceeded, or no document is found.
     */
    private ImageFeatureVector getImageFeatureVector(PhotoBean photoBean, boolean isVideo) {
        if (rescoreContext == null) {
            return new ImageFeatureVector("defaultVersion", new float[0], (float) 0.0, (float) 0.0);
        }
        float textAlpha = photoBean.getAlpha();
        float textBeta = photoBean.getBeta();
        float[] img;
        float alpha;
        float beta;
        // Photo-supplied features are used only when both alpha and beta are non-zero; the array
        // from getFeatures is scaled in place, so alpha 0.5 turns [0.2, 0.4] into [0.1, 0.2].
        if (textAlpha != 0 && textBeta != 0) {
            img = photoBean.getFeatures();
            alpha = textAlpha;
            beta = textBeta;
            for (int m = 0; m < img.length; m++) {
                img[m] *= alpha;
            }
        } else {
            // Counts only index reads, so photos that carry their own features never use up the
            // cap.
            if (indexImageSize > MAX_INDEX_SIZE) {
                return new ImageFeatureVector("defaultVersion", new float[0], (float) 0.0, (float) 0.0);
            }
            indexImageSize++;
            int docId = photoBean.getDocId();
            int segPos = photoBean.getSegmentPos();

            IndexData doc;
            if (isVideo) {
                doc = getVideoIndexData(docId, segPos);
            } else {
                doc = getImageIndexData(docId);
            }
            if (doc == null) {
                return new ImageFeatureVector("defaultVersion", new float[0], (float) 0.0, (float) 0.0);
            }
            @SuppressWarnings("rawtypes")
            Vector vectorObj = null;
            if (doc.containsKey("media_vector")) {
                vectorObj = doc.getAsVector("media_vector");
            }
            if (vectorObj != null) {
                img = vectorObj.floatValue();
            } else {
                img = new float[0];
            }
            // A document without alpha leaves alpha at 0, which zeroes every element of the vector
            // below.
            alpha = 0;
            if (doc.containsKey("alpha")) {
                alpha = doc.getAsFloat("alpha");
            }
            beta = 0;
            if (doc.containsKey("beta")) {
                beta = doc.getAsFloat("beta");
            }
            for (int i = 0; img != null && i < img.length; i++) {
                img[i] *= alpha;
            }
        }
        return new ImageFeatureVector("defaultVersion", img, alpha, beta);
    }

    /**
     * Confirms ambiguous photos batch by batch and returns those that are rejected; every
     * processed photo also receives a new clip score.
     */
    private List<PhotoBean> getInvalidFuzzyItems(List<PhotoBean> fuzzyItems, boolean hasHitWords,
                                                 String hitWord) {
        List<PhotoBean> invalidList = new ArrayList<>();
        ArrayList<ImageFeatureVector> imageFeatures = new ArrayList<>();
        List<Integer> indexList = new ArrayList<>();
        int fuzzySize = fuzzyItems.size();
        double highClipThreshold = Hyperparameter.getInstance().getHighClipThreshold();
        double lowClipThreshold = Hyperparameter.getInstance().getLowClipThreshold();
        String joinedBaseModelSims = "";
        String joinedFineModelSims = "";
        double imageNum = 0;
        for (int i = 0; i < fuzzySize; i++) {
            // The timeout is checked per item, so an abort can come after earlier batches have
            // already rescored their photos.
            throwIfTimeout();
            // indexList maps each batch slot to its position in fuzzyItems, so result j is applied
            // to the matching photo.
            indexList.add(i);
            PhotoBean photo = fuzzyItems.get(i);

            // -1 marks a missing similarity: the hit-word path defaults to -1 and leaves both
            // values at -1 for a blank word, and the whole-photo path turns a score of 0 into -1.
            double baseModelSim = -1;
            double fineModelSim = -1;
            if (hasHitWords) {
                if (!TextUtils.isEmpty(hitWord)) {
                    baseModelSim = photo.getBaseClipScores().getOrDefault(hitWord, -1.0D);
                    fineModelSim = photo.getFtClipScores().getOrDefault(hitWord, -1.0D);
                }
            } else {
                if (photo.getBaseClipScore() != 0) {
                    baseModelSim = photo.getBaseClipScore();
                }
                if (photo.getFtClipScore() != 0) {
                    fineModelSim = photo.getFtClipScore();
                }
            }

            ImageFeatureVector imageFeature;
            // 仅在中、高分阈值之间才调取视觉向量
            if (!(baseModelSim > Hyperparameter.getInstance().getHighClipThreshold())
                    && !(baseModelSim < Hyperparameter.getInstance().getMidClipThreshold())) {
                String mediaType = photo.getMediaType();
                boolean isVideo = false;
                if (!TextUtils.isEmpty(mediaType) && mediaType.equals("segment")) {
                    isVideo = true;
                }
                imageFeature = getImageFeatureVector(photo, isVideo);
            } else {
                imageFeature = new ImageFeatureVector("defaultVersion", new float[0], (float) 0.0, (float) 0.0);
                // imageNum counts placeholders in the current batch, which weigh only 5% toward
                // the batch size.
                imageNum++;
            }
            imageFeatures.add(imageFeature);
            joinedBaseModelSims += String.valueOf(baseModelSim) + CLIP_SEPARATOR;
            joinedFineModelSims += String.valueOf(fineModelSim) + CLIP_SEPARATOR;

            // Flushes when the weighted count reaches batchSize or at the last item; with
            // batchSize 180, 100 placeholders plus 85 real vectors give 185 − 95 = 90, so there is
            // no flush yet, while 180 real vectors flush at once.
            if (imageFeatures.size() - imageNum * 0.95 >= batchSize || i == fuzzySize - 1) {
                DSLog.it(TAG, "batch size:%s (imageNum:%s)", imageFeatures.size(), imageNum);
                Map<String, Object> extmMap = new HashMap<>();
                // Drops the trailing separator, so "0.3|-1.0|" becomes "0.3|-1.0"; each batch
                // holds at least one item, so the string is never empty here.
                String baseModelSims = joinedBaseModelSims.substring(0,
                        joinedBaseModelSims.length() - 1);
                String fineModelSims = joinedFineModelSims.substring(0,
                        joinedFineModelSims.length() - 1);
                extmMap.put("basesim_feature_low", lowClipThreshold);
                extmMap.put("basesim_feature_high", highClipThreshold);
                extmMap.put("baseModelSims", baseModelSims);
                extmMap.put("fineModelSims", fineModelSims);

                long start = System.currentTimeMillis();
                List<Pair<Float, Float>> results;
                results = ClipManager.getInstance().confirmImageSemantics(imageFeatures,
                        textFeatureVector, queryStr, extmMap);
                if (isSupportNewVectorRecall) {
                    binaryCategoryVersion = SecondConfirmAgent.getInstance().getBinaryCategoryVersion();
                }
                long end = System.currentTimeMillis();
                aiPluginCost += end - start;

                for (int j = 0; j < imageFeatures.size(); j++) {
                    PhotoBean batchPhoto = fuzzyItems.get(indexList.get(j));
                    // Without plugin results, the photo falls back to its own fine-tuned or base
                    // score, is rejected below the clip threshold, and gets that score as its clip
                    // score.
                    if (results.isEmpty()) {
                        double score = isFtClipQuery ? batchPhoto.getFtClipScore()
                                : batchPhoto.getBaseClipScore();
                        if (score < Hyperparameter.getInstance().getClipThreshold()) {
                            invalidList.add(batchPhoto);
                        }
                        batchPhoto.setClipScore(score);
                        continue;
                    }
                    Pair<Float, Float> result = results.get(j);
                    // Any first value other than 1 rejects the photo; the second value becomes its
                    // clip score either way.
                    if (result.first != 1) {
                        invalidList.add(batchPhoto);
                    }

                    float newVectorScore = result.second;
                    batchPhoto.setClipScore(newVectorScore);
                }
                // Resets every buffer for the next batch; clearing indexDataMap keeps the video
                // cache to a single batch.
                imageFeatures = new ArrayList<>();
                indexList = new ArrayList<>();
                indexDataMap.clear();
                imageNum = 0;
                joinedBaseModelSims = "";
                joinedFineModelSims = "";
            }
        }
        return invalidList;
    }

    /**
     * Number of index reads made during the latest filter call.
     */
    public int getIndexImageSize() {
        return indexImageSize;
    }

    public int getBinaryCategoryVersion() {
        return binaryCategoryVersion;
    }
}
