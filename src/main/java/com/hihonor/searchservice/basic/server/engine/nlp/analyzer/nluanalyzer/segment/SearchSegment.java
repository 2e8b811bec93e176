package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.BaseSegmentInstance;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.utils.AnalyzerUtils;
import com.hihonor.smartsearch.lucene.preprocess.Preprocessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Word segmentation
 */
public class SearchSegment extends HnSegment {

    /**
     * Constructor function
     */
    public SearchSegment() {
        super();
    }

    /**
     * Overloaded or not
     */
    public SearchSegment(boolean pretreatment) {
        super(pretreatment);
    }

    /**
     * @param line   Segmented sentences
     * @param offset Offset of sentences in text
     * @return result
     */
    @Override
    public List<SegToken> segment(String line, int offset) {
        if (pretreatment) {
            line = Preprocessor.getInstance().getPreprocess(line);
        }
        // General participle (mode 0: search segmentation)
        List<SegToken> baseTokens = BaseSegmentInstance.getInstance().baseSegment(line, offset, AnalyzerUtils.SEARCH_MODE);
        // Industry participle
        List<SegToken> dmTokens = BaseSegmentInstance.getInstance().dmSegment(line, offset);

        // With no domain tokens, the base tokens are copied unchanged; otherwise overlapping
        // tokens are merged.
        if (dmTokens == null || dmTokens.isEmpty()) {
            return new ArrayList<SegToken>(baseTokens);
        } else {
            //Merge the target tokens that overlap the original tokens
            return AnalyzerUtils.mergeDmTokens(baseTokens, dmTokens);
        }
    }
}
