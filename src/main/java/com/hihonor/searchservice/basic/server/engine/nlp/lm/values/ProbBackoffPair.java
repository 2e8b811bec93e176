package com.hihonor.searchservice.basic.server.engine.nlp.lm.values;

import java.io.Serializable;

/**
 * The log10 probability of an n-gram and the log10 backoff weight paid when the n-gram is only the
 * context of a longer one that the model does not hold.
 */
public class ProbBackoffPair implements Serializable {
    private static final long serialVersionUID = 1L;

    public final float prob;

    /**
     * In log10, adding backoff to the shorter n-gram's prob multiplies the two probabilities.
     */
    public final float backoff;

    public ProbBackoffPair(float prob, float backoff) {
        this.prob = prob;
        this.backoff = backoff;
    }
}
