/*
 * Matches a query against the patterns of a parse tree that a subclass builds in buildTree through
 * buildParserTree. parserQuery first collects analyzer token end offsets, then backTrace runs a
 * depth-first search that consumes the query element by element along a pattern path and stops at
 * the first pattern that uses up the whole query. The matched spans are then regrouped by category
 * name. patternMap and patternTerms are instance fields rewritten on every call, so an instance
 * holds the state of one parse at a time.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.algo.lexparser;

import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.lucene.AnalyzerMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;

public abstract class TextParser {

    private final static String TAG = "TextParser";
    private LexParserTree lexParserTree;
    private Map<String, List> patternMap;
    private List<ParseTerm> patternTerms;

    public TextParser() {
        this.patternMap = new HashMap<>();
        this.patternTerms = new ArrayList<>();
    }

    /**
     * abstract class, to build the terms and patterns, Inserted the parsing tree.
     */
    public abstract void buildTree();

    /**
     * parser the input query based on default parser dict.
     *
     * @param query the query to be parsed.
     * @return map (key is pattern.name, value is terms).
     */
    public Map<String, List> parserQuery(String query) {
        List<Integer> tokens = new ArrayList<>();
        try {
            // Tokenizing runs before the checks below; if it throws, tokens stays empty, which
            // lifts the token-boundary check on wildcard spans.
            tokens = getToken(query);
        } catch (IOException e) {
            DSLog.wt(TAG,"get token error");
        }
        if (lexParserTree == null) {
            DSLog.wt(TAG,"Lex-Parser tree is null!");
            return new HashMap<>();
        }
        if (TextUtils.isEmpty(query)) {
            DSLog.wt(TAG,"query is null!");
            return new HashMap<>();
        }
        patternMap = new HashMap<>();
        patternTerms = new ArrayList<>();
        backTrace(lexParserTree.getPatternNode(), lexParserTree.getTermNode(), query, 0, tokens);
        Map<String, List> res = new HashMap<>();
        // patternMap holds at most one entry, since backTrace stops after the first full match; an
        // empty map gives an empty result.
        for (String key : patternMap.keySet()) {
            List<Object> terms = patternMap.get(key);
            for (Object item : terms) {
                if (item instanceof ParseTerm) {
                    ParseTerm term = (ParseTerm) item;
                    String termName = term.getName();
                    if (!res.containsKey(termName)) {
                        res.put(termName, new ArrayList<>());
                    }
                    String termWord = term.getTerm();
                    res.get(termName).add(termWord);
                }
            }
        }
        return res;
    }

    protected void buildParserTree(String name, LexParserDict lexParserDict) {
        lexParserTree = new LexParserTree(name);
        // The tree is replaced before the checks, so a null dict or null part leaves an empty tree
        // and later parses return an empty map.
        if (lexParserDict == null) {
            DSLog.it(TAG,"lexParserDict is null.");
            return;
        }
        if (lexParserDict.getTerms() == null) {
            DSLog.it(TAG,"lexParser terms is null.");
            return;
        }
        if (lexParserDict.getPatterns() == null) {
            DSLog.it(TAG,"lexParser pattern is null.");
            return;
        }

        for (Map.Entry<String, List> item : lexParserDict.getTerms().entrySet()) {
            lexParserTree.addTerm(item.getKey(), item.getValue());
        }
        List<String> patterns = lexParserDict.getPatterns();
        lexParserTree.addPattern(patterns);
    }

    private void backTrace(LexParserNode patternNode, LexParserNode termNode,
                           String query, int offset, List<Integer> tokens) {
        // Success needs a pattern leaf reached with nothing left of the query; a leaf with text
        // left goes on into longer patterns sharing this prefix.
        if (patternNode.isLeaf() && query.length() == 0) {
            List<ParseTerm> tmpList = new ArrayList<>();
            tmpList.addAll(patternTerms);
            patternMap.put(patternNode.getParam(), tmpList);
            return;
        }
        for (String pName : patternNode.getChildList()) {
            if (patternMap.size() > 0) {
                return;
            }
            LexParserNode child = patternNode.getChild(pName);
            if (child == null) {
                continue;
            }
            String name = child.getName();
            List<ParseTerm> terms = new ArrayList<>();
            // An element named "wildcard:N" matches any span of 1 to N characters, capped at what
            // is left of the query; a non-numeric N makes parseInt throw. Other names are looked
            // up as term categories, whose dictionary prefixes give the candidates.
            if (name.length() > 9 && name.substring(0, 9).equals("wildcard:")) {
                int maxSpanLength = Integer.parseInt(name.substring(9, name.length()));
                for (int spanLength = 1; spanLength < maxSpanLength + 1; spanLength++) {
                    int len = Math.min(spanLength, query.length());
                    if (len == 0) {
                        break;
                    }
                    terms.add(new ParseTerm(
                            name, offset, offset + len, query.substring(0, len)));
                }
            } else if (termNode != null) {
                LexParserNode node = termNode.getChild(name);
                if (node != null) {
                    terms = node.findPrefixSubStr(query, offset);
                }
            }
            for (ParseTerm term : terms) {
                String termName = term.getName();
                // Wildcard spans must end on an analyzer token end offset, compared in
                // original-query positions; dictionary terms are not checked.
                if (termName.length() > 9 && termName.substring(0, 9).equals("wildcard:")) {
                    int termEndpos = term.getEndPos();
                    if (!tokens.isEmpty() && !tokens.contains(termEndpos)) {
                        continue;
                    }
                }
                patternTerms.add(term);
                // Spans are tried shortest first, so the first full parse favors shorter earlier
                // spans. Example: pattern "city|wildcard:3", category city holding "paris", query
                // "parisab", token ends [5, 7]: city takes (0,5); the wildcard tries "a" ending at
                // 6, rejected, then "ab" ending at 7; the leaf is reached with nothing left, and
                // parserQuery returns {city: [paris], wildcard:3: [ab]}.
                int newOffset = term.getEndPos();
                String newQuery = query.substring(term.length());
                backTrace(child, termNode, newQuery, newOffset, tokens);
                if (patternMap.size() > 0) {
                    return;
                }
                // Undo this span before trying the next candidate.
                patternTerms.remove(patternTerms.size() - 1);
            }
        }
    }

    private List<Integer> getToken(String query) throws IOException {
        // Uses the analyzer named "normalAnalyzer" in search mode with every IndexSupport option
        // set to NO, and keeps only each token's end offset.
        TokenStream tokenStream = ConfigSetup.getAnalyzerFactory().getAnalyzer("normalAnalyzer", AnalyzerMode.SEARCH, IndexForm.IndexSupport.support(IndexForm.Homonym.NO,IndexForm.Synonym.NO,IndexForm.Phonetic.NO,IndexForm.PhoneticFirstLetter.NO,IndexForm.Pretreatment.NO)).tokenStream("TexParser", query);
        OffsetAttribute offsetAttribute = tokenStream.addAttribute(OffsetAttribute.class);
        try {
            // Lucene requires reset before incrementToken; a failure here is only logged and the
            // loop below still runs.
            tokenStream.reset();
        } catch (IOException e) {
            DSLog.wt(TAG,"token stream reset error");
        }
        List<Integer> tokens = new ArrayList<>();
        while (tokenStream.incrementToken()) {
            tokens.add(offsetAttribute.endOffset());
        }
        tokenStream.close();
        return tokens;
    }
}
