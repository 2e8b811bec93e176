package com.hihonor.searchservice.basic.server.engine.search.queryu.textparser;

import com.hihonor.searchservice.basic.server.engine.nlp.algo.lexparser.LexParserDict;
import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits the request words around a query, e.g. "帮我找海边的照片" gives {"prefix": ["帮我找"],
 * "wildcard:15": ["海边"], "postfix": ["的照片"]}. The prefix and postfix words and the patterns
 * are the configuration items prefix, postfix and preProcessPattern.
 */
public final class PreProcessParser extends QueryTextParser {
    private static PreProcessParser instance;

    private PreProcessParser() {
        super("preProcess", grammar());
    }

    private static LexParserDict grammar() {
        // Configuration is read once, when the singleton is built; later changes are not seen.
        Hyperparameter hyperparameter = Hyperparameter.getInstance();
        Map<String, List> terms = new HashMap<>();
        // listOf gives an empty list when prefix or postfix is not configured.
        terms.put("prefix", listOf(hyperparameter.getPrefix()));
        terms.put("postfix", listOf(hyperparameter.getPostfix()));
        // The patterns come from configuration, so changing preProcessPattern changes which splits
        // are possible.
        return new LexParserDict(hyperparameter.getPreProcessPattern(), terms);
    }

    public static synchronized PreProcessParser getInstance() {
        if (instance == null) {
            instance = new PreProcessParser();
        }
        return instance;
    }
}
