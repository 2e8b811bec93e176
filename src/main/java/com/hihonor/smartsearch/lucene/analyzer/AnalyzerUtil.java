/*
 * Runs an analyzer over one text and collects each term with an absolute position, built by
 * summing position increments after the first token. The stream is closed by try-with-resources,
 * and an IOException is swallowed, so callers get the tokens gathered before it, possibly an empty
 * list.
 */
package com.hihonor.smartsearch.lucene.analyzer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

/**
 * analyzer util
 *
 */
public abstract class AnalyzerUtil {
    public static List<WordToken> analyze(Analyzer analyzer, String field, String text) {
        List<WordToken> wordTokenList = new ArrayList<>();
        try (TokenStream tokenStream = analyzer.tokenStream(field, text)) {
            CharTermAttribute charTermAttribute = tokenStream.addAttribute(CharTermAttribute.class);
            PositionIncrementAttribute positionIncrementAttribute =
                    tokenStream.getAttribute(PositionIncrementAttribute.class);
            tokenStream.reset();
            int index = 0;
            int position = 0;
            while (tokenStream.incrementToken()) {
                index++;
                // The first token is placed at 0 whatever its own increment; later tokens add
                // theirs, so increments 1, 1, 2 give positions 0, 1, 3.
                if (index == 1) {
                    position = 0;
                } else {
                    position += positionIncrementAttribute.getPositionIncrement();
                }
                wordTokenList.add(new WordToken(charTermAttribute.toString(), position));
            }
        } catch (IOException e) {
            // ignore
        }
        return wordTokenList;
    }
}
