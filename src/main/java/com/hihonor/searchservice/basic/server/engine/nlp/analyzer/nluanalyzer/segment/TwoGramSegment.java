package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.utils.AnalyzerUtils;
import com.hihonor.smartsearch.lucene.preprocess.Preprocessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Two granularity crawling
 */
public class TwoGramSegment extends HnSegment {

    /**
     * Constructor function
     */
    public TwoGramSegment() {
        super();
    }

    /**
     * Non default constructor
     */
    public TwoGramSegment(boolean pretreatment) {
        super(pretreatment);
    }

    /**
     * @param line   Segmented sentences
     * @param offset offset
     * @return result
     */
    @Override
    public List<SegToken> segment(String line, int offset) {
        // pre treatment
        if (pretreatment) {
            line = Preprocessor.getInstance().getPreprocess(line);
        }
        List<SegToken> segTokens = new ArrayList<>();
        segTokens.addAll(processLine(line, offset));
        return segTokens;
    }

    /**
     * Sentence processing
     */
    private List<SegToken> processLine(String line, int offset) {
        // Slicing segmentation
        List<String> lastLine = AnalyzerUtils.processLineSpace(line);

        // The parts are segmented from 0, counting one char between parts, and each position is
        // then moved to its char in the line, since joining and runs of spaces drop spaces.
        List<SegToken> segTokens = AnalyzerUtils.doSegment(lastLine, AnalyzerUtils.CONTACT_INDEX, 0);
        int[] linePositions = new int[line.length() + 1];
        int position = 0;
        int lineIndex = 0;
        for (String part : lastLine) {
            for (int i = 0; i < part.length(); i++, lineIndex++) {
                while (line.charAt(lineIndex) == ' ') {
                    lineIndex++;
                }
                linePositions[position++] = lineIndex;
            }
            position++;
        }
        for (SegToken segToken : segTokens) {
            segToken.setEndOffset(linePositions[segToken.getEndOffset() - 1] + 1 + offset);
            segToken.setStartOffset(linePositions[segToken.getStartOffset()] + offset);
        }

        Set<SegToken> retSets = new HashSet<SegToken>();
        retSets.addAll(segTokens);
        // Add original sentence
        retSets.add(new SegToken(line, "line", offset, offset + line.length()));
        return new ArrayList<SegToken>(retSets);
    }
}
