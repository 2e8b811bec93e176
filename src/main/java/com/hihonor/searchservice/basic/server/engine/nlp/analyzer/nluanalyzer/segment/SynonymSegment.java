package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.BaseSegmentInstance;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.utils.AnalyzerUtils;
import com.hihonor.smartsearch.lucene.preprocess.Preprocessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Synonym. Word segmentation
 */
public class SynonymSegment extends HnSegment {

    /**
     * pattern
     */
    private final int analyzerMode;

    /**
     * Whether to output split word term
     */
    private final boolean getAllWords;

    /**
     * CN: Item belongs to the field
     */
    private final int field;

    /**
     * Constructor
     *
     * @param analyzerMode pattern
     * @param getAllWords  Whether to output split word term
     * @param field        CN: Item belongs to the field
     */
    public SynonymSegment(int analyzerMode, boolean getAllWords, int field) {
        this.analyzerMode = analyzerMode;
        this.getAllWords = getAllWords;
        this.field = field;
    }

    /**
     * Constructor
     *
     * @param analyzerMode   pattern
     * @param getAllWords    whether output segmentation
     * @param field          what domain the commodity belongs to
     * @param pretreatment Whether or not to pre process
     */
    public SynonymSegment(int analyzerMode, boolean getAllWords, int field, boolean pretreatment) {
        this(analyzerMode, getAllWords, field);
        this.pretreatment = pretreatment;
    }


    /**
     * @param line   Segmented sentences
     * @param offset offset
     * @return result
     */
    @Override
    public List<SegToken> segment(String line, int offset) {
        List<SegToken> segTokenList = new ArrayList<>();
        switch (analyzerMode) {
            case AnalyzerUtils.INDEX_MODE: // full mode
            // Full mode shares search mode's base segmentation (mode 0) plus domain merging; there
            // is no separate full mode path.
            case AnalyzerUtils.SEARCH_MODE: // search mode
                // General participle
                List<SegToken> baseTokens = BaseSegmentInstance.getInstance().baseSegment(line, offset, AnalyzerUtils.SEARCH_MODE);
                // Industry participle
                List<SegToken> dmTokens = BaseSegmentInstance.getInstance().dmSegment(line, offset);
                segTokenList = AnalyzerUtils.mergeDmTokens(baseTokens, dmTokens);
                break;
            case AnalyzerUtils.WHITE_SPACE_MODE: // whitespace mode
                segTokenList.addAll(BaseSegmentInstance.getInstance().whiteSpaceSegment(line, offset));
                break;
            case AnalyzerUtils.EMPTY_MODE: // empty mode
                segTokenList.add(new SegToken(line, "word", offset, offset + line.length()));
                break;
            default:
                segTokenList.add(new SegToken(line, "word", offset, offset + line.length()));
        }
        // Finally, add the original word
        segTokenList.add(new SegToken(line.toLowerCase(Locale.ROOT), "word", offset, offset + line.length()));
        List<SegToken> retSegTokenList = new ArrayList<>();
        //pre process
        if (pretreatment) {
            for (SegToken token : segTokenList) {
                String tokenStr = Preprocessor.getInstance().getPreprocess(token.getWord());
                token.setWord(tokenStr);
                // Tokens that preprocess to a single space are dropped from the returned list
                // only.
                if (!" ".equals(tokenStr)) {
                    retSegTokenList.add(token);
                }
            }
        } else {
            retSegTokenList = new ArrayList<>(segTokenList);
        }
        // Synonym lookup receives segTokenList, the same token objects whose words were already
        // preprocessed above, including any blank ones.
        List<SegToken> synonymTokenList = BaseSegmentInstance.getInstance().synonymSegment(segTokenList, this.field);
        if (this.getAllWords) {
            // With getAllWords, the segmented words are returned along with their synonyms.
            synonymTokenList.addAll(retSegTokenList);
        }
        // The HashSet removes duplicates by word, tag and offsets but loses order; HnTokenizer
        // sorts afterwards.
        return new ArrayList<>(new HashSet<>(synonymTokenList));
    }
}
