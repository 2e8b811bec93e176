/*
 * Lays out a parse tree whose root holds two fixed branches, "pattern" and "term". addPattern
 * turns each '|'-separated pattern into a path of element nodes under "pattern", and addTerm adds
 * one category node under "term" holding a character trie of its words; TextParser walks both
 * branches together.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.algo.lexparser;

import com.hihonor.searchservice.logger.DSLog;

import java.util.List;

public class LexParserTree {

    private final static String TAG = "LexParserTree";
    private LexParserNode patternNode;
    private LexParserNode termNode;
    private LexParserNode root;

    public LexParserTree(String treeName) {
        root = new LexParserNode(treeName, false, "");
        patternNode = new LexParserNode("pattern", false, "");
        termNode = new LexParserNode("term", false, "");
        root.addChild(patternNode);
        root.addChild(termNode);
    }

    public LexParserNode getPatternNode() {
        return patternNode;
    }

    public LexParserNode getTermNode() {
        return termNode;
    }

    public void addPattern(String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            DSLog.it(TAG, "pattern is null");
            return;
        }
        // Example: "city|wildcard:3" gives pattern -> city -> wildcard:3 with only the last node
        // marked leaf; nodes created here carry the whole pattern string as param, which becomes
        // the key of a match. Patterns sharing a prefix share nodes.
        LexParserNode res = patternNode;
        String[] fullNames = pattern.split("\\|");
        for (int i = 0; i < fullNames.length; i++) {
            boolean isLeaf = i == fullNames.length - 1;
            res = res.addChild(fullNames[i], isLeaf, pattern);
        }
    }

    public void addPattern(List<String> patterns) {
        for (String item : patterns) {
            addPattern(item);
        }
    }

    public void addTerm(String termName, List<String> wordList) {
        if (termName == null || wordList.isEmpty()) {
            DSLog.it(TAG, "term node name is null");
        }
        LexParserNode termNode = new LexParserNode(termName, false, "");
        for (String word : wordList) {
            // Each word line is "word param"; only the first two space-separated fields are used,
            // and a line without a space gets an empty param.
            String[] params = word.split(" ");
            String realWord = params[0];
            String termParam = params.length > 1 ? params[1] : "";
            termNode.addTrieChildren(realWord, termParam);
        }
        // If a category with this name already exists, addChild keeps the existing node, so this
        // new word trie is dropped.
        this.termNode.addChild(termNode);
    }

}
