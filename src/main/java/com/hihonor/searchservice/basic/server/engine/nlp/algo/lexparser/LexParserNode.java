/*
 * Builds and searches a trie whose nodes are keyed by name, used both for pattern element
 * sequences and for per-character word dictionaries. addChild merges a node into an existing
 * same-named child instead of replacing it, and addTrieChildren chains one node per character of a
 * word through it. findPrefixSubStr, called on a term category node, walks a query one character
 * at a time and returns every dictionary word that is a prefix of it, shortest first.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.algo.lexparser;

import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LexParserNode {

    private final static String TAG = "LexParserNode";
    private int deep = 0;
    private int count = 1;
    private String name;
    private String param;
    private boolean isLeaf;
    /**
     * Child names in insertion order; TextParser.backTrace iterates this list, so it fixes the
     * order in which pattern alternatives are tried.
     */
    private List<String> childList;
    private HashMap<String, LexParserNode> children;

    public LexParserNode(String name, boolean isLeaf, String param) {
        this.name = name;
        this.isLeaf = isLeaf;
        this.param = param;
        children = new HashMap<>();
        childList = new ArrayList<>();
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    public String getName() {
        return name;
    }

    public String getParam() {
        return param;
    }

    public List<String> getChildList() {
        return childList;
    }

    public void addCount(int v) {
        count += v;
    }

    /**
     * Adding a child whose name already exists keeps the first node and bumps its count; if that
     * node is not yet a leaf and the added one is, it becomes a leaf with the added param.
     */
    public LexParserNode addChild(LexParserNode node) {
        if (node == null) {
            DSLog.wt(TAG, "add child: child is null.");
            return null;
        }
        if (children.containsKey(node.name)) {
            LexParserNode existing = children.get(node.name);
            existing.addCount(1);
            if (node.isLeaf && !existing.isLeaf) {
                existing.isLeaf = true;
                existing.param = node.param;
            }
        } else {
            node.deep = deep + 1;
            children.put(node.name, node);
            childList.add(node.name);
        }
        return children.get(node.name);
    }

    public LexParserNode addChild(String name, boolean isLeaf, String param) {
        LexParserNode child = new LexParserNode(name, isLeaf, param);
        return this.addChild(child);
    }

    /**
     * Example: name "ab" with param "p" adds a -> b under this node, with only b marked leaf;
     * every new node gets param, but merging keeps an existing node's param unless that node first
     * turns into a leaf here. Returns the last character node, or this node when name is empty.
     */
    public LexParserNode addTrieChildren(String name, String param) {
        LexParserNode res = this;
        for (int i = 0; i < name.length(); i++) {
            boolean isLeaf = i == name.length() - 1;
            LexParserNode charNode = new LexParserNode(
                    name.substring(i, i + 1), isLeaf, param);
            res = res.addChild(charNode);
        }
        return res;
    }

    public LexParserNode getChild(String name) {
        if (name == null || name.isEmpty()) {
            DSLog.it(TAG,"child name is null");
            return null;
        }
        if (children.containsKey(name)) {
            return children.get(name);
        }
        return null;
    }

    public List<ParseTerm> findPrefixSubStr(String str, int startPos) {
        List<ParseTerm> prefixTerms = new ArrayList<>();
        if (str == null || str.isEmpty()) {
            return prefixTerms;
        }
        LexParserNode p = this;
        for (int i = 0; i < str.length(); i++) {
            String subStr = str.substring(i, i + 1);
            p = p.getChild(subStr);
            if (p == null) {
                break;
            }
            // Non-leaf nodes are inner characters of longer words, so the walk goes on without
            // emitting a term.
            if (!p.isLeaf()) {
                continue;
            }
            // The term name is this node's name, the category, not the matched word. Example: with
            // "ab" and "abc" in the trie, str "abcd" and startPos 3 give (3,5,"ab") then
            // (3,6,"abc"), and the walk stops at 'd'.
            prefixTerms.add(new ParseTerm(
                    getName(), startPos, startPos + i + 1, str.substring(0, i + 1)));
        }
        return prefixTerms;
    }
}
