package com.hihonor.searchservice.basic.server.engine.nlp.algo.counter;

import java.util.List;

/**
 * Implementations return one score per input bean, in the same order as the input list.
 */
public interface IScoreCalculator {
    /**
     * get score for each matcher.
     *
     * @param recordWordList recordWordList
     * @return result
     */
    List<Double> getScore(List<ItemCountBean> recordWordList);
}
