package com.hihonor.searchservice.basic.server.engine.search.queryu.textparser;

import com.hihonor.searchservice.basic.server.engine.nlp.algo.lexparser.LexParserDict;
import com.hihonor.searchservice.basic.server.engine.nlp.algo.lexparser.TextParser;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A TextParser over a fixed grammar whose result lists hold the matched strings. Calls are
 * serialized, because a TextParser keeps the state of the query it is parsing.
 */
abstract class QueryTextParser {
    private static final String TAG = "QueryTextParser";

    private final TextParser parser;

    QueryTextParser(String name, LexParserDict grammar) {
        // buildTree is overridden so the tree is built from the grammar given here.
        parser = new TextParser() {
            @Override
            public void buildTree() {
                buildParserTree(name, grammar);
            }
        };
        // The tree must exist before parserQuery is first called.
        parser.buildTree();
    }

    /**
     * Parses query against the grammar.
     *
     * @param query the query
     * @return element name to matched strings; empty when no pattern covers the whole query
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, List<String>> parserQuery(String query) {
        // The double cast reinterprets the raw result without copying. It holds only while every
        // matched value is a String.
        return (Map<String, List<String>>) (Map<?, ?>) parser.parserQuery(query);
    }

    /**
     * Reads a grammar resource: {"patterns": ["a|b", ...], "terms": {"a": ["word", ...]}}.
     *
     * @return the grammar, or null when the resource is missing or unreadable
     */
    static LexParserDict load(String resource) {
        // A null stream is allowed here, because try-with-resources skips closing a null resource.
        try (InputStream in = QueryTextParser.class.getResourceAsStream(resource)) {
            if (in == null) {
                DSLog.wt(TAG, "grammar %s not found", resource);
                return null;
            }
            return GsonEx.getGson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), LexParserDict.class);
        } catch (IOException | RuntimeException e) {
            DSLog.wt(TAG, "grammar %s unreadable: %s", resource, e.getMessage());
            return null;
        }
    }

    static List<String> listOf(Collection<String> words) {
        // A copy, so changes to words after the grammar is built do not reach it. Null gives an
        // empty list.
        return words == null ? new ArrayList<>() : new ArrayList<>(words);
    }
}
