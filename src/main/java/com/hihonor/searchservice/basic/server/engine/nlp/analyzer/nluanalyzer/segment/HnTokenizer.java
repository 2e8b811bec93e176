/*
 * Lucene tokenizer that reads its input in blocks of up to 1024 characters, cuts each block into
 * chunks of at most 400, hands each chunk to an HnSegment chosen at construction, and then emits
 * the collected tokens one by one in start-offset order. The running offset makes chunk positions
 * absolute within the whole input, and lastToken drives position gaps. Before the first
 * incrementToken, reset must run as in any Lucene tokenizer; it clears the iterator, offset and
 * lastToken so the instance can be reused.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;

/**
 * participle HnTokenizer
 */
public class HnTokenizer extends Tokenizer {

    private static final String TAG = "HnTokenizer";

    /**
     * Largest chunk handed to a segmenter; a full 1024-character block becomes chunks of 400, 400
     * and 224.
     */
    private static final int MAX_SIZE = 400;
    private static final int BUFFER_SIZE = 1024;

    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
    private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);
    private final TypeAttribute typeAtt = addAttribute(TypeAttribute.class);
    private final PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);

    /**
     * Reused for every block; only the first size characters returned by read are meaningful.
     */
    private final char[] buffer = new char[BUFFER_SIZE];

    private final HnSegment hnSegment;

    private Iterator<SegToken> segTokenIterator;
    /**
     * Absolute character position where the next block starts, advanced by each block's size.
     */
    private int offset = 0;
    /**
     * Token emitted most recently in this stream, used to detect a gap before the next one; it is
     * null at the stream start and carries across blocks.
     */
    private SegToken lastToken = null;

    /**
     * Constructor
     *
     * @param analyzerMode segmentation mode
     * @param pretreatment whether to pre process
     * @param keepPreFix   whether full mode keeps the leading characters as a token
     */
    public HnTokenizer(int analyzerMode, boolean pretreatment, boolean keepPreFix) {
        // Modes 0 to 4 select search, full, two-gram, whitespace or empty segmentation; keepPreFix
        // reaches only the full-mode IndexSegment.
        switch (analyzerMode) {
            case 0: // search mode
                hnSegment = new SearchSegment(pretreatment);
                break;
            case 1: // full mode
                hnSegment = new IndexSegment(pretreatment, keepPreFix);
                break;
            case 3: // whitespace mode
                hnSegment = new WhiteSpaceSegment(pretreatment);
                break;
            case 2: // two-gram mode
                hnSegment = new TwoGramSegment(pretreatment);
                break;
            case 4: // empty mode
                hnSegment = new EmptySegment(pretreatment);
                break;
            // Any other mode value falls back to search segmentation.
            default:
                hnSegment = new SearchSegment(pretreatment);
        }
    }

    /**
     * @param analyzerMode Pattern
     * @param pretreatment Pre treat
     */
    public HnTokenizer(int analyzerMode, boolean pretreatment) {
        this(analyzerMode, pretreatment, false);
    }

    /**
     * @param mode        pattern
     * @param getAllWords Whether to output split word term
     * @param domain      CN: Item belongs to the field
     * @param pretreatment   Need pre process or not
     */
    public HnTokenizer(int mode, boolean getAllWords, int domain, boolean pretreatment) {
        // Every mode here is handled by SynonymSegment; pretreatment chooses the constructor, and
        // the other constructor leaves the flag false.
        if (pretreatment) {
            hnSegment = new SynonymSegment(mode, getAllWords, domain, true);
        } else {
            hnSegment = new SynonymSegment(mode, getAllWords, domain);
        }
    }

    @Override
    public final boolean incrementToken() throws IOException {
        clearAttributes();
        while (true) {
            // A new block is read only when the current block's tokens are used up; the loop then
            // returns to emit from the new list, or reads again if a block yields no tokens.
            if (segTokenIterator == null || !segTokenIterator.hasNext()) {
                List<SegToken> segTokens = new ArrayList<SegToken>();
                // read may return fewer characters than requested; -1 means the input has ended.
                int size = input.read(buffer, 0, BUFFER_SIZE);
                if (size == -1) {
                    return false;
                }
                if (size < BUFFER_SIZE) {
                    buffer[size] = '\0';
                }
                int predictSize = size;
                int index = 0;
                // Example: size 1000 gives 400-character chunks at index 0 and 400, then the
                // remaining 200 from index 800.
                while (predictSize > MAX_SIZE) {
                    String lineStr = new String(buffer, index, MAX_SIZE);
                    // index plus offset is the chunk's absolute start, so segmenters report
                    // offsets within the whole input rather than within the chunk.
                    segTokens.addAll(hnSegment.segment(lineStr, index + offset));
                    index += MAX_SIZE;
                    predictSize -= MAX_SIZE;
                }
                String lineStr = new String(buffer, index, predictSize);
                segTokens.addAll(hnSegment.segment(lineStr, index + offset));
                offset += size;
                // Tokens from all chunks of the block are ordered by start offset only; List.sort
                // is stable, so equal starts keep the segmenter's order.
                segTokens.sort(Comparator.comparingInt(SegToken::getStartOffset));
                segTokenIterator = segTokens.iterator();
            } else {
                SegToken segToken = segTokenIterator.next();
                termAtt.copyBuffer(segToken.getWord().toCharArray(), 0, segToken.getWord().length());
                int start = segToken.getStartOffset();
                int end = segToken.getEndOffset();
                posIncrAtt.setPositionIncrement(1);
                // A gap between this token's start and the previous token's end raises the
                // position increment to 2; for example, a previous end of 5 and a start of 6 gives
                // 2, while overlapping or adjacent tokens keep 1.
                if (lastToken != null && start > lastToken.getEndOffset()) {
                    posIncrAtt.setPositionIncrement(2);
                }
                offsetAtt.setOffset(start, end);
                typeAtt.setType("word");
                lastToken = segToken;
                return true;
            }
        }
    }

    @Override
    public final void end() throws IOException {
        super.end();
        // set final offset
        offsetAtt.setOffset(offset, offset);
        lastToken = null;
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        // Clearing the iterator makes the next incrementToken read from the new reader instead of
        // emitting tokens left over from the previous input.
        segTokenIterator = null;
        offset = 0;
        lastToken = null;
    }
}
