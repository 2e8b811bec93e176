/*
 * Ranks photos by a Borda count over several per-photo features, then reorders them from highest
 * score to lowest. Each PhotoBean is wrapped in an ImageRankBean so that BordaCounter can read
 * feature values through ItemCountBean, using the weights in featureMap. The scores come back as a
 * list in input order. Each score is written onto its photo before the list is sorted in place, so
 * the returned list is the same object the caller passed in.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.ranking.ranker;

import com.hihonor.searchservice.basic.server.engine.nlp.algo.counter.ItemCountBean;
import com.hihonor.searchservice.basic.server.engine.nlp.algo.counter.bordacount.BordaCounter;
import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;
import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;
import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BordaCountRanker implements IRanker {

    private static final String TAG = "BordaCountRanker";

    /**
     * Feature-name-to-weight map copied once in the constructor, so later changes to this map do
     * not touch the Hyperparameter singleton's map.
     */
    private Map<String, Double> featureMap;

    public BordaCountRanker() {
        featureMap = new HashMap<>(Hyperparameter.getInstance().getFeatureMap());
    }

    /**
     * Keeps the input order, so the i-th wrapper belongs to the i-th photo and score i can be
     * written back by index.
     */
    private List<ItemCountBean> getAllPhotoBean(List<PhotoBean> imageList) {
        List<ItemCountBean> allPhotoBean = new ArrayList<>();
        for (PhotoBean image : imageList) {
            allPhotoBean.add(new ImageRankBean(image));
        }
        return allPhotoBean;
    }

    @Override
    public List<PhotoBean> rank(List<PhotoBean> imageList) {
        long time = System.currentTimeMillis();
        List<ItemCountBean> allPhotoBean = getAllPhotoBean(imageList);
        BordaCounter counter = new BordaCounter(featureMap);
        // Score i is taken to belong to imageList element i; the loop below depends on that
        // alignment.
        List<Double> currentBordaScore = counter.getScore(allPhotoBean);

        for (int i = 0; i < imageList.size(); i++) {
            imageList.get(i).setBordaScore(currentBordaScore.get(i));
        }

        // Sorts descending by comparing the sign of the difference, not by casting it to int, so a
        // small gap is not truncated to 0. For example, 0.7 against 0.4 gives 0.3, returns -1, and
        // puts the first photo ahead.
        imageList.sort((photoBean1, photoBean2) -> {
            double score = photoBean1.getBordaScore() - photoBean2.getBordaScore();
            if (score > 0) {
                return -1;
            } else if (score < 0) {
                return 1;
            }
            return 0;
        });

        DSLog.it(TAG, "Image size:%s, Borda Ranker cost millis:%s",
                imageList.size(), (System.currentTimeMillis() - time));

        return imageList;
    }
}
