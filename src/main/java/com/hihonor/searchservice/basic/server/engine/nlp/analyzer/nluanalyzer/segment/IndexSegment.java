/*
 * Full-mode segmenter that unions the mode 1 general segmentation with the industry segmentation
 * in a HashSet, so tokens equal in word, tag and both offsets appear once. It then preprocesses
 * every token word when enabled and may add a prefix token. The returned list has no fixed order;
 * HnTokenizer sorts it.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.BaseSegmentInstance;
import com.hihonor.smartsearch.lucene.preprocess.Preprocessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * FULL_MODE Word segmentation
 */
public class IndexSegment extends HnSegment {

    private static final int PREFIX_LEN = 10;
    private final boolean keepPreFix;

    /**
     * Constructor function
     */
    public IndexSegment() {
        super();
        this.keepPreFix = false;
    }

    /**
     * Non default constructor
     */
    public IndexSegment(boolean pretreatment, boolean keepPreFix) {
        super(pretreatment);
        this.keepPreFix = keepPreFix;
    }

    /**
     * @param line   Segmented sentences
     * @param offset offset
     * @return result
     */
    @Override
    public List<SegToken> segment(String line, int offset) {
        Set<SegToken> segTokens = new HashSet<>();
        // General participle (mode 1: full segmentation)
        List<SegToken> baseTokens = BaseSegmentInstance.getInstance().baseSegment(line, offset, 1);
        segTokens.addAll(baseTokens);
        // Industry participle
        List<SegToken> dmTokens = BaseSegmentInstance.getInstance().dmSegment(line, offset);
        segTokens.addAll(dmTokens);
        // pre process
        if (pretreatment) {
            for (SegToken segToken : segTokens) {
                // Only the words are rewritten; the offsets still point at the unprocessed text.
                segToken.setWord(Preprocessor.getInstance().getPreprocess(segToken.getWord()));
            }
        }
        // Add the first 10 characters of the original word
        if (this.keepPreFix && offset == 0) {
            String preWord = line.substring(0, Math.min(PREFIX_LEN, line.length()));
            segTokens.add(new SegToken(preWord, "word", 0, preWord.length()));
        }
        return new ArrayList<>(segTokens);
    }
}
