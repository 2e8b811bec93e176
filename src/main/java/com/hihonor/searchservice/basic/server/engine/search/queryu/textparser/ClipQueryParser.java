package com.hihonor.searchservice.basic.server.engine.search.queryu.textparser;

import com.hihonor.searchservice.basic.server.engine.nlp.algo.lexparser.LexParserDict;
import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decides how a query text is searched in the gallery. A text that is a whole entry of the
 * fine-tuned CLIP word list gives {"ftClip": [text]}, one of the tag set {"tagPlus": [text]}, and
 * one of the CLIP white list {"clip": [text]}; any other text gives an empty map.
 */
public final class ClipQueryParser extends QueryTextParser {
    private static ClipQueryParser instance;

    private ClipQueryParser() {
        super("clipQuery", grammar());
    }

    private static LexParserDict grammar() {
        // The word lists are read once, when the singleton is built, so later configuration
        // changes do not reach this parser.
        Hyperparameter hyperparameter = Hyperparameter.getInstance();
        Map<String, List> terms = new HashMap<>();
        // listOf turns a missing list into an empty one and copies the rest, so the grammar no
        // longer tracks the configuration.
        terms.put("ftClip", listOf(hyperparameter.getFtClipWhiteList()));
        terms.put("tagPlus", listOf(hyperparameter.getTagSet()));
        terms.put("clip", listOf(hyperparameter.getClipWhiteList()));
        return new LexParserDict(Arrays.asList("ftClip", "tagPlus", "clip"), terms);
    }

    /**
     * Synchronized so concurrent first callers build only one parser.
     */
    public static synchronized ClipQueryParser getInstance() {
        if (instance == null) {
            instance = new ClipQueryParser();
        }
        return instance;
    }
}
