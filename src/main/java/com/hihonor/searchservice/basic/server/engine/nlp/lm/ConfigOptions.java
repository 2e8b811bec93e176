package com.hihonor.searchservice.basic.server.engine.nlp.lm;

import java.io.Serializable;

/**
 * 配置项
 */
public class ConfigOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int TWENTYSIX = 26;

    private static final int TWENTYFOUR = 24;

    private static final double HUNDER = -100.0;

    private static final double ONEPOINTFIVE = 1.5;

    /**
     * This field is static, so every instance shares it and it is not part of the serialized form.
     */
    private static int roundBits = TWENTYFOUR;

    /**
     * The defaults are a load factor of 1 / 1.5 (about 0.667), an unknown-word log probability of
     * -100.0, 26 word bits, and ranked prob/backoffs stored.
     */
    private double hashTableLoadFactor = 1.0 / ONEPOINTFIVE;

    private double unknownWordLogProb = HUNDER;

    private int numWordBits = TWENTYSIX;

    private boolean isStoreRankedProbBackoffs = true;

    /**
     * getter method
     * @see ConfigOptions#roundBits
     * @return the roundBits
     */
    public static int getRoundBits() {
        return roundBits;
    }
    /**
     * getter method
     * @see ConfigOptions#hashTableLoadFactor
     * @return the hashTableLoadFactor
     */
    public double getHashTableLoadFactor() {
        return hashTableLoadFactor;
    }
    /**
     * getter method
     * @see ConfigOptions#unknownWordLogProb
     * @return the unknownWordLogProb
     */
    public double getUnknownWordLogProb() {
        return unknownWordLogProb;
    }
    /**
     * getter method
     * @see ConfigOptions#numWordBits
     * @return the numWordBits
     */
    public int getNumWordBits() {
        return numWordBits;
    }
    /**
     * getter method
     * @see ConfigOptions#isStoreRankedProbBackoffs
     * @return the isStoreRankedProbBackoffs
     */
    public boolean isStoreRankedProbBackoffs() {
        return isStoreRankedProbBackoffs;
    }
}
