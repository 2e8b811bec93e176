/*
 * Ranks items by a weighted sum of their feature values. getScore splits the feature-to-weight map
 * into parallel name and weight lists, and has ScoreCalculateUtil collect one value list per
 * feature, turning features named in rankFeatures into dense ranks. It then fuses those lists into
 * one score per item, in input order.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.algo.counter.bordacount;

import com.hihonor.searchservice.basic.server.engine.nlp.algo.counter.IScoreCalculator;
import com.hihonor.searchservice.basic.server.engine.nlp.algo.counter.ItemCountBean;
import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BordaCounter implements IScoreCalculator {
    private static final String TAG = "BordaCounter";

    private Map<String, Double> featureMap;

    private List<String> rankFeatures;

    public BordaCounter(Map<String, Double> featureMap, List<String> rankFeatures) {
        this.featureMap = featureMap;
        this.rankFeatures = rankFeatures;
    }

    public BordaCounter(Map<String, Double> featureMap) {
        this.featureMap = featureMap;
        this.rankFeatures = new ArrayList<>();
    }

    @Override
    public List<Double> getScore(List<ItemCountBean> recordCountBeans) {
        List<String> featureList = new ArrayList<>();
        List<Double> weightList = new ArrayList<>();
        // Names and weights come from one keySet pass, so index i of both lists refers to the same
        // feature; keys are distinct, so the sizes match and getFusionScore keeps these weights.
        for (String key : featureMap.keySet()) {
            featureList.add(key);
            weightList.add(featureMap.get(key));
        }
        LinkedHashMap<String, List> multi = ScoreCalculateUtil.getMultiScore(
                recordCountBeans, featureList, rankFeatures);
        List<Double> finalScores = ScoreCalculateUtil.getFusionScore(multi, weightList);
        DSLog.it(TAG, "total scores:%s", finalScores.toString());
        return finalScores;
    }
}
