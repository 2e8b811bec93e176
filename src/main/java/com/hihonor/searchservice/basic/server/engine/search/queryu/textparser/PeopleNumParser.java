package com.hihonor.searchservice.basic.server.engine.search.queryu.textparser;

import com.hihonor.searchservice.basic.server.engine.nlp.algo.lexparser.TextParser;

import java.util.List;
import java.util.Map;

/**
 * Reads how many people of which kind a query asks for, e.g. "我和两个小朋友" gives {"num": ["两个"],
 * "title": ["小朋友"], ...}. The grammar is the resource /textparser/peopleNum.json.
 */
public final class PeopleNumParser extends TextParser {
    private static PeopleNumParser instance;

    /**
     * The grammar resource is read once, when the singleton is first created.
     */
    private PeopleNumParser() {
        buildTree();
    }

    public static synchronized PeopleNumParser getInstance() {
        if (instance == null) {
            instance = new PeopleNumParser();
        }
        return instance;
    }

    @Override
    public void buildTree() {
        // This class extends TextParser directly, so its results keep the raw List type rather
        // than List<String>.
        buildParserTree("peopleNum", QueryTextParser.load("/textparser/peopleNum.json"));
    }

    /**
     * Serialized, because the parser keeps the state of the query it is parsing.
     */
    @Override
    public synchronized Map<String, List> parserQuery(String query) {
        return super.parserQuery(query);
    }
}
