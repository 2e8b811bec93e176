/*
 * Scores how well a rewritten gallery query agrees with the original query. initSimilarity gives a
 * rule-based starting value of 0.0 or 1.0 from the rewrite text and the people entity. calculate
 * refines it from feature vectors: from each query vector it subtracts the average feature of that
 * query's top CLIP-recalled photos, then compares the two residuals with CosSimDistance. Both
 * methods return fixed defaults instead of failing when inputs are missing.
 */
package com.hihonor.searchservice.server.engine.gallery.pipeline.filter;

import com.hihonor.searchservice.basic.server.engine.nlp.algo.cluster.CosSimDistance;
import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;
import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.AddressEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.PeopleEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TimeEntity;
import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.QueryRewriter;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SemanticSimilarity {

    private static final String TAG = "SemanticSimilarity";

    /**
     * Returns 0.0 when the rewrite is empty. It also returns 0.0 when the people entity has names
     * or relations and QueryRewriter, built with the time and address entities, produces an empty
     * rewrite for them. Every other case returns 1.0, including a null people entity or one with
     * no names and no relations.
     */
    public static double initSimilarity(String queryText, String rewriteText, PeopleEntity peopleEntity, TimeEntity timeEntity, AddressEntity addressEntity) {
        if (TextUtils.isEmpty(rewriteText)) {
            DSLog.it(TAG, "rewritten query is null, use default sim:0.0");
            return 0.0;
        }

        if (peopleEntity != null) {
            List<String> names = peopleEntity.getNames();
            List<String> relations = peopleEntity.getRelations();

            boolean isRelationshipQuery = !names.isEmpty() || !relations.isEmpty();
            if (isRelationshipQuery) {
                QueryRewriter relationshipRewriter = new QueryRewriter(timeEntity, addressEntity);
                String rewriteQuery = relationshipRewriter.rewrite(queryText, names, relations, false);
                // The flag is reused here: it stays true only when the rewriter produced nothing.
                isRelationshipQuery = TextUtils.isEmpty(rewriteQuery);
            }

            if (isRelationshipQuery) {
                DSLog.it(TAG, "isRelationshipQuery: %s, use default sim:0.0", isRelationshipQuery);
                return 0.0;
            }
        }

        return 1.0;
    }

    /**
     * Every early return yields 1.0: a missing or empty feature array, arrays of different
     * lengths, or no photo recalled by one of the two CLIP paths.
     */
    public static double calculate(float[] originFeatures, float[] rewrittenFeatures, List<PhotoBean> allImages) {
        double defaultSim = 1.0;
        if (rewrittenFeatures == null || rewrittenFeatures.length == 0) {
            DSLog.it(TAG, "rewritten query is null, use default sim: 0.0");
            return defaultSim;
        }

        if (originFeatures == null || originFeatures.length == 0) {
            DSLog.it(TAG, "originFeatures query is null, use default sim: 0.0");
            return defaultSim;
        }

        if (originFeatures.length != rewrittenFeatures.length) {
            DSLog.it(TAG, "origin and rewritten features have different size");
            return defaultSim;
        }

        List<PhotoBean> clipImages = new ArrayList<>();
        List<PhotoBean> reClipImages = new ArrayList<>();
        // A photo can land in both lists when both the original and the rewritten query recalled
        // it.
        for (PhotoBean image : allImages) {
            if (image.isClipRecall()) {
                clipImages.add(image);
            }
            if (image.isReWriteClipRecall()) {
                reClipImages.add(image);
            }
        }

        if (reClipImages.isEmpty() || clipImages.isEmpty()) {
            DSLog.it(TAG, "image size:%s, reImage size:%s, use default sim: 1.0", clipImages.size(), reClipImages.size());
            return defaultSim;
        }

        // Sorting uses PhotoBean's natural order, which decides which photos fill the capped
        // sample below.
        Collections.sort(clipImages);
        Collections.sort(reClipImages);

        List<float[]> image = new ArrayList<>();
        List<float[]> reImage = new ArrayList<>();
        for (PhotoBean photo : clipImages) {
            // Only photos scoring above the high CLIP threshold count, up to the configured sample
            // size. With a size of 10, for example, the first 10 qualifying photos in sorted order
            // are averaged.
            if (photo.getBaseClipScore() > Hyperparameter.getInstance().getHighClipThreshold() && image.size() < Hyperparameter.getInstance().getSimilarityImageCount()) {
                image.add(photo.getFeatures());
            }
        }
        for (PhotoBean photo : reClipImages) {
            if (photo.getBaseClipScore() > Hyperparameter.getInstance().getHighClipThreshold() && reImage.size() < Hyperparameter.getInstance().getSimilarityImageCount()) {
                reImage.add(photo.getFeatures());
            }
        }

        // Each residual is a query vector minus the mean feature of its own sample, which removes
        // the component the query shares with its typical hit before the two are compared.
        float[] differenceA = vectorDiff(originFeatures, vectorAverage(image));
        float[] differenceB = vectorDiff(rewrittenFeatures, vectorAverage(reImage));

        double cosSim = new CosSimDistance().calculateDistance(differenceA, differenceB);

        // An exact 0.0 from the distance is replaced by the default 1.0.
        double similarity = (cosSim == 0.0 ? defaultSim : cosSim);
        DSLog.it(TAG, "calculated image(%s) & reImage(%s) cos-sim:%s, final sim:%s", image.size(), reImage.size(), cosSim, similarity);
        return similarity;
    }

    /**
     * Subtracts b from a element by element. An empty a or a length mismatch returns an empty
     * array, and so does an empty average from a sample with no photos.
     */
    private static float[] vectorDiff(float[] a, float[] b) {
        if (a.length == 0 || (a.length != b.length)) {
            return new float[0];
        }

        float[] diff = new float[a.length];

        for (int i = 0; i < a.length; i++) {
            diff[i] = a[i] - b[i];
        }

        return diff;
    }

    /**
     * Sums each dimension and divides by the vector count, e.g. [1,2] and [3,4] average to [2,3];
     * the result length comes from the first vector.
     */
    private static float[] vectorAverage(List<float[]> vectors) {
        if (vectors.isEmpty()) {
            return new float[0];
        }

        int numVectors = vectors.size();
        int vectorSize = vectors.get(0).length;
        float[] average = new float[vectorSize];

        for (int i = 0; i < numVectors; i++) {
            for (int j = 0; j < vectorSize; j++) {
                average[j] += vectors.get(i)[j];
            }
        }

        for (int i = 0; i < vectorSize; i++) {
            average[i] /= numVectors;
        }

        return average;
    }
}
