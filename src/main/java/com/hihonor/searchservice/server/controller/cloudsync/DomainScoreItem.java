package com.hihonor.searchservice.server.controller.cloudsync;

/**
 * One boosted entry of a rank config domain: the field value (package name or settings url) and
 * the score added to a hit that matches it.
 */
public class DomainScoreItem {
    private String item;
    /**
     * Zero unless set, since the field has no initializer.
     */
    private double score;

    public String getItem() {
        return item;
    }

    public double getScore() {
        return score;
    }
}
