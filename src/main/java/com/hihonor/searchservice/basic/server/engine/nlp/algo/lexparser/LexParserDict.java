/*
 * Carries the input that TextParser.buildParserTree turns into a parse tree: '|'-separated pattern
 * strings and a map from each term category name to its word lines.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.algo.lexparser;

import java.util.List;
import java.util.Map;

public class LexParserDict {

    private List<String> patterns;
    private Map<String, List> terms;

    public LexParserDict(List<String> classes, Map<String, List> terms) {
        this.patterns = classes;
        this.terms = terms;
    }

    public Map<String, List> getTerms() {
        return terms;
    }

    public List<String> getPatterns() {
        return patterns;
    }
}
