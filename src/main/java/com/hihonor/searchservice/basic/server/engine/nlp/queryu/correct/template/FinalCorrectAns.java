/*
 * Carries one correction result: the raw query, fuzzy pinyin candidates and Chinese candidates.
 * RewriteProcessItem calls size() on both lists, so neither may be null; the lists are stored and
 * returned as the same references.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.template;

import java.util.List;

public class FinalCorrectAns {
    String rawQuery;
    List<String> fuzzyPinyins;
    List<String> chineses;

    public FinalCorrectAns(String rawQuery, List<String> fuzzyPinyins, List<String> chineses) {
        this.rawQuery = rawQuery;
        this.fuzzyPinyins = fuzzyPinyins;
        this.chineses = chineses;
    }

    public String getRawQuery() {
        return rawQuery;
    }

    public List<String> getFuzzyPinyins() {
        return fuzzyPinyins;
    }

    public List<String> getChineses() {
        return chineses;
    }
}
