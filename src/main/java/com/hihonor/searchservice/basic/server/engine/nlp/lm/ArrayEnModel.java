/*
 * Pairs an int matchedProbContextOrder with a ProbBackoffPair scratch, both package-visible fields
 * set by the constructor.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.lm;

import com.hihonor.searchservice.basic.server.engine.nlp.lm.values.ProbBackoffPair;

public class ArrayEnModel {
    int matchedProbContextOrder;
    ProbBackoffPair scratch;

    public ArrayEnModel(int matchedProbContextOrder, ProbBackoffPair scratch) {
        this.matchedProbContextOrder = matchedProbContextOrder;
        this.scratch = scratch;
    }
}
