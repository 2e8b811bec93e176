/*
 * Holds one domain together with its list of score entries, as a mutable bean with both a full
 * constructor and a no-argument constructor with setters.
 */
package com.hihonor.searchservice.server.controller.cloudsync;

import java.util.List;

/**
 * 云端块权重参数
 */
public class CloudRankItem {
    private String domain;
    /**
     * The list reference is stored exactly as passed in, and the getter returns that same
     * reference.
     */
    private List<DomainScoreItem> scores;

    public CloudRankItem(String domain, List<DomainScoreItem> scores) {
        this.domain = domain;
        this.scores = scores;
    }

    public CloudRankItem() {
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<DomainScoreItem> getScores() {
        return scores;
    }

    public void setScores(List<DomainScoreItem> scores) {
        this.scores = scores;
    }
}
