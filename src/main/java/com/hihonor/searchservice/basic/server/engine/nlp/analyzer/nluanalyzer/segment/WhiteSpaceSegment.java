package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.BaseSegmentInstance;
import com.hihonor.smartsearch.lucene.preprocess.Preprocessor;

import java.util.List;

/**
 * White space segmenter
 */
public class WhiteSpaceSegment extends HnSegment {

    /**
     * Constructor function
     */
    public WhiteSpaceSegment() {
        super();
    }

    /**
     * Non default constructor
     *
     * @param pretreatment whether to pre process
     */
    public WhiteSpaceSegment(boolean pretreatment) {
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
        // No whole-line token is added here; the output depends only on whiteSpaceSegment.
        return BaseSegmentInstance.getInstance().whiteSpaceSegment(line, offset);
    }
}
