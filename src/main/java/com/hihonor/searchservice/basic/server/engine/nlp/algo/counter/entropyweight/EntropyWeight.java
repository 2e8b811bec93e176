/*
 * Scores items by combining several numeric features plus a "clip" feature read from each item.
 * When mode is "entropy", getScore min-max scales each feature column, weights the columns by the
 * entropy weight method and sums the weighted scaled values. Otherwise it sums each item's
 * deviations from the feature means, with clip weighted by CLIP_WEIGHT. getScore sets itemNum and
 * base before the entropy helpers run, and those helpers read the fields instead of taking
 * parameters.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.algo.counter.entropyweight;

import com.hihonor.searchservice.basic.server.engine.nlp.algo.counter.IScoreCalculator;
import com.hihonor.searchservice.basic.server.engine.nlp.algo.counter.ItemCountBean;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EntropyWeight implements IScoreCalculator {
    private static final String TAG = "EntropyWeight";

    /**
     * Keeps divisions and logarithms finite: it pads the min-max range and the column sums, and is
     * added to each proportion so log never sees zero.
     */
    private static final double OFFSET = 1e-7;

    private List<String> featureNames;

    /**
     * Null or any value other than "entropy" selects the mean-deviation path.
     */
    private String mode;

    public void setMode(String mode) {
        this.mode = mode;
    }

    private double CLIP_WEIGHT = 2.0;

    private int indicatorNum;

    private int itemNum;

    private double base;

    /**
     * "clip" is appended after the given names, so indicatorNum is the matcher count plus one and
     * equals 1 only when no matcher names were given.
     */
    public EntropyWeight(List<String> matcherNames) {
        if (matcherNames == null) {
            this.featureNames = new ArrayList<>();
        } else {
            this.featureNames = new ArrayList<>(matcherNames);
        }
        this.featureNames.add("clip");
        this.indicatorNum = this.featureNames.size();
    }

    @Override
    public List<Double> getScore(List<ItemCountBean> list) {
        // With clip as the only feature, or with fewer than two items, no scores are produced; two
        // items also keep base, ln(itemNum), above zero.
        if (indicatorNum <= 1) {
            DSLog.it(TAG, "indicator size: %s, return empty scores.", indicatorNum);
            return new ArrayList<>();
        }
        if (list.size() <= 1) {
            DSLog.it(TAG, "beans size: %s, return empty scores.", list.size());
            return new ArrayList<>();
        }
        DSLog.it(TAG, "feature list:%s", featureNames.toString());
        List<Double> scores = new ArrayList<>();
        itemNum = list.size();
        if (!TextUtils.isEmpty(mode) && mode.equals("entropy")) {
            base = Math.log(itemNum);
            List<List<Double>> features = getFeatures(list);
            List<List<Double>> standardFeatures = dataStandardization(features);
            List<Double> weights = weightCalculation(standardFeatures);
            // Each item's score is the dot product of its scaled feature row with the normalized
            // column weights, so lower-entropy columns count more.
            for (List<Double> indicators : standardFeatures) {
                double totalScore = 0.0;
                for (int index = 0; index < indicators.size(); index++) {
                    double weightValue = weights.get(index);
                    double score = indicators.get(index);
                    totalScore += weightValue * score;
                }
                scores.add(totalScore);
            }
            DSLog.it(TAG, "Entropy weight(%s) method score:%s.", weights.toString(), scores.toString());
        } else {
            scores = getFusionScore(list);
            DSLog.it(TAG, "clip weight(%s) score:%s.", CLIP_WEIGHT, scores.toString());
        }
        return scores;
    }

    private List<Double> getSignalRecord(List<ItemCountBean> itemBeans, String key) {
        List<Double> featureValues = new ArrayList<>();
        for (ItemCountBean record : itemBeans) {
            double value = 0.0;
            Object objResult = record.getFeatureData(key, 0.0d);
            if (objResult instanceof Double) {
                value = (Double) objResult;
            }
            featureValues.add(value);
        }
        return featureValues;
    }

    private List<Double> getFusionScore(List<ItemCountBean> beans) {
        // weights gains one entry per feature for every item; only the first featureNum entries,
        // which follow featureNames order, are read below.
        List<List<Double>> rawData = new ArrayList<>();
        int featureNum = featureNames.size();
        double[] featureSums = new double[featureNum];
        List<Double> weights = new ArrayList<>();
        for (ItemCountBean bean : beans) {
            List<Double> featureList = new ArrayList<>();
            for (int index = 0; index < featureNames.size(); index++) {
                String name = featureNames.get(index);
                if (name.equals("clip")) {
                    weights.add(CLIP_WEIGHT);
                } else {
                    weights.add(1.0);
                }
                double value = 0.0;
                Object objResult = bean.getFeatureData(name, 0.0d);
                if (objResult instanceof Double) {
                    value = (Double) objResult;
                }
                featureList.add(value);
                double sumValue = featureSums[index] + value;
                featureSums[index] = sumValue;
            }
            rawData.add(featureList);
        }
        // Turns the column sums into column means.
        for (int index = 0; index < featureNum; index++) {
            double featureSum = featureSums[index];
            featureSum /= beans.size();
            featureSums[index] = featureSum;
        }
        List<Double> fusionScoreList = new ArrayList<>();
        // Each score is the weighted sum of the item's deviations from the means, so the scores
        // add up to about zero. Example: matcher m with values [1, 3] and clip [0, 2] have means 2
        // and 1; item 0 scores (1-2)*1 + (0-1)*2 = -3 and item 1 scores 3.
        for (int idIndex = 0; idIndex < rawData.size(); idIndex++) {
            List<Double> listVal = rawData.get(idIndex);
            double totalVal = 0.0;
            for (int featureIndex = 0; featureIndex < listVal.size(); featureIndex++) {
                double rawVal = listVal.get(featureIndex);
                double avgVal = featureSums[featureIndex];
                double weightVal = weights.get(featureIndex);
                double tempVal = (rawVal - avgVal) * weightVal;
                totalVal += tempVal;
            }
            fusionScoreList.add(totalVal);
        }
        return fusionScoreList;
    }

    private List<List<Double>> getFeatures(List<ItemCountBean> beans) {
        List<List<Double>> originalData = new ArrayList<>();
        for (ItemCountBean bean : beans) {
            List<Double> featureList = new ArrayList<>();
            for (String key : featureNames) {
                double value = 0.0;
                Object objResult = bean.getFeatureData(key, 0.0d);
                if (objResult instanceof Double) {
                    value = (Double) objResult;
                }
                featureList.add(value);
            }
            originalData.add(featureList);
        }
        return originalData;
    }

    /**
     * For each column, p = x / (sum + OFFSET) + OFFSET, entropy = -sum(p ln p) / base, and each
     * raw weight 1 - entropy is divided by the total so the weights sum to one. Example: scaled
     * column [0, 1, 1] gives p of about [0, 0.5, 0.5] and entropy ln2/ln3 ≈ 0.63, so its raw
     * weight is ≈ 0.37. A constant column scales to zeros, has entropy near zero and a raw weight
     * near one, yet adds nothing to any score.
     */
    private List<Double> weightCalculation(List<List<Double>> originalData) {
        List<Double> weights = new ArrayList<>();
        double totalWeight = 0.0;
        for (int i = 0; i < indicatorNum; i++) {
            List<Double> indicatorList = new ArrayList<>();
            for (int j = 0; j < itemNum; j++) {
                indicatorList.add(originalData.get(j).get(i));
            }
            double sum = indicatorList.stream().mapToDouble(n -> n).sum();
            double entropySum = 0.0;
            for (int j = 0; j < itemNum; j++) {
                double value = indicatorList.get(j);
                double uij = value / (sum + OFFSET);
                uij += OFFSET;
                double uPi = uij * Math.log(uij);
                entropySum += uPi;
            }
            double entropy = entropySum * (-1) / base;
            totalWeight += (1 - entropy);
            weights.add(1 - entropy);
        }
        for (int index = 0; index < weights.size(); index++) {
            double val = weights.get(index);
            val = val / totalWeight;
            weights.set(index, val);
        }
        return weights;
    }

    private List<List<Double>> dataStandardization(List<List<Double>> originalData) {
        // The outer list is new, but the rows are the same objects as in originalData, so the
        // input matrix is rescaled in place.
        List<List<Double>> standardData = new ArrayList<>(originalData);
        for (int j = 0; j < indicatorNum; j++) {
            List<Double> indicatorList = new ArrayList<>();
            for (int i = 0; i < itemNum; i++) {
                indicatorList.add(originalData.get(i).get(j));
            }
            double maxVal = Collections.max(indicatorList);
            double minVal = Collections.min(indicatorList);
            // Each column maps to (x - min) / (max - min + OFFSET), giving values from 0 up to
            // just under 1; a constant column becomes all zeros instead of dividing by zero.
            double offsetVal = maxVal - minVal + OFFSET;
            for (int i = 0; i < itemNum; i++) {
                double value = indicatorList.get(i);
                value = (value - minVal) / offsetVal;
                standardData.get(i).set(j, value);
            }
        }
        return standardData;
    }
}
