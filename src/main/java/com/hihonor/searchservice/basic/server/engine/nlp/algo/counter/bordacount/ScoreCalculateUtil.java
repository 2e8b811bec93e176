/*
 * Turns per-item feature values into fused scores. getMultiScore reads each named feature from
 * every item into a list, optionally replaces it with dense ranks from getSingleScore, and keeps
 * the lists in key order. getFusionScore adds the lists element by element, each scaled by the
 * weight at the same position, so item i's score is the weighted sum of its entries. Bean carries
 * an item's original position through the sort so ranks can be written back.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.algo.counter.bordacount;

import com.hihonor.searchservice.basic.server.engine.nlp.algo.counter.ItemCountBean;
import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreCalculateUtil {
    private static final String TAG = "ScoreCalculateUtil";

    private ScoreCalculateUtil() {
    }

    /**
     * input the score list of one param, and get the rank number list.
     *
     * @param scoreList scoreList
     * @return rankList
     */
    public static List<Double> getSingleScore(List<Double> scoreList) {
        // Pairs each value with its position so the ascending sort can be undone after ranking; an
        // empty input gives an empty result.
        List<Bean> beanList = new ArrayList<>();
        for (int index = 0; index < scoreList.size(); index++) {
            Double value = scoreList.get(index);
            beanList.add(new Bean(index, value));
        }
        beanList.sort(new Comparator<Bean>() {
            @Override
            public int compare(Bean o1, Bean o2) {
                return Double.compare(o1.getValue(), o2.getValue());
            }
        });
        // Dense ranking: equal values share a rank and the next distinct value takes the following
        // one. Example: [0.5, 0.2, 0.5, 0.9] sorts to 0.2, 0.5, 0.5, 0.9, gets ranks 1, 2, 2, 3,
        // and after subtracting one is written back as [1, 0, 1, 2].
        int currentOrder = 0;
        double currentValue = Integer.MIN_VALUE;
        for (int index = 0; index < beanList.size(); index++) {
            Bean currentBean = beanList.get(index);
            if (Double.compare(currentValue, currentBean.getValue()) != 0) {
                currentValue = currentBean.getValue();
                currentOrder++;
            }
            currentBean.setRank(currentOrder);

        }
        // Pre-fill with zeros so set() can place each rank at the bean's original index.
        List<Double> rankList = new ArrayList<>();
        for (int index = 0; index < beanList.size(); index++) {
            rankList.add(0d);
        }
        for (int index = 0; index < beanList.size(); index++) {
            Bean currentBean = beanList.get(index);
            rankList.set(currentBean.getIndex(), currentBean.getRank() - 1d);
        }
        return rankList;
    }

    /**
     * get the scores for all param matchers.
     *
     * @param scoreListBeans scores after calculation for each matcher for each string.
     * @param keys           matcher names
     * @param rankMatchers   the matchers which need to do single rank
     * @return LinkedHashMap<String, List>
     */
    public static LinkedHashMap<String, List> getMultiScore(List<ItemCountBean> scoreListBeans,
            List<String> keys, List<String> rankMatchers) {
        LinkedHashMap<String, List> multiScoreMap = new LinkedHashMap<>();
        for (String key : keys) {
            List<Double> scoreList = new ArrayList<>();
            for (ItemCountBean countBean : scoreListBeans) {
                // Fallback when the bean returns anything other than a Double: one more than the
                // item count, e.g. 4.0 for three items.
                double score = scoreListBeans.size() + 1d;
                Object objResult = countBean.getFeatureData(key, 0.0d);
                if (objResult instanceof Double) {
                    score = (Double) objResult;
                }
                scoreList.add(score);
            }
            // Rank features replace raw values with ranks starting at zero, so only their ordering
            // matters.
            if (rankMatchers.contains(key)) {
                scoreList = getSingleScore(scoreList);
            }
            // Insertion order follows keys, which getFusionScore relies on to pair each list with
            // its weight.
            multiScoreMap.put(key, scoreList);
        }
        return multiScoreMap;
    }

    /**
     * calculate the multi scores weighting value.
     *
     * @param multiScoreMap each matchers data list.
     * @param weightList    multi matchers' weight.
     * @return fusionScoreList
     */
    public static List<Double> getFusionScore(Map<String, List> multiScoreMap,
            List<Double> weightList) {
        int size = multiScoreMap.keySet().size();
        // A weight list whose length differs from the number of feature lists is replaced by 1.0
        // for every feature; the single-argument overload depends on this.
        if (weightList.size() != size) {
            List<Double> defaultWeight = new ArrayList<>();
            for (int index = 0; index < size; index++) {
                defaultWeight.add(1.0);
            }
            weightList = defaultWeight;
            String logMsg =
                    "key size:" + size + ", weight size:" + weightList.size() + ", use default weight!";
            DSLog.it(TAG, logMsg);
        }
        List<Double> fusionScoreList = new ArrayList<>();
        List<String> keys = new ArrayList<>(multiScoreMap.keySet());
        for (int index = 0; index < keys.size(); index++) {
            String key = keys.get(index);
            List<Double> scoreList = multiScoreMap.get(key);
            double weight = weightList.get(index);
            // The first list seeds the result and later lists are added element by element, so all
            // lists are expected to have the first list's length. Example: weights [2, 1] with
            // a=[1, 0] and b=[0, 3] give [2, 3].
            for (int idIndex = 0; idIndex < scoreList.size(); idIndex++) {
                if (index == 0) {
                    fusionScoreList.add(idIndex, scoreList.get(idIndex) * weight);
                } else {
                    fusionScoreList.set(idIndex, scoreList.get(idIndex) * weight + fusionScoreList.get(
                            idIndex));
                }
            }
        }
        return fusionScoreList;
    }

    /**
     * calculate the multi scores weighting value with default weights.
     *
     * @param multiScoreMap each matchers data list.
     * @return fusionScoreList
     */
    public static List<Double> getFusionScore(Map<String, List> multiScoreMap) {
        // An empty weight list triggers the all-1.0 default whenever the map is non-empty; an
        // empty map yields an empty list.
        return getFusionScore(multiScoreMap, new ArrayList<>());
    }

    /**
     * Holds an item's original index, its value, and the dense rank assigned while sorted.
     */
    private static class Bean {
        int index;

        double value;

        int rank;

        public int getIndex() {
            return index;
        }

        public int getRank() {
            return rank;
        }

        public double getValue() {
            return value;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public Bean(int index, double value) {
            this.index = index;
            this.value = value;
        }
    }
}
