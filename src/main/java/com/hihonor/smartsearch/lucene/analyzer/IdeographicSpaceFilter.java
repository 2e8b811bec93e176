/*
 * Token filter that widens position gaps: a token gets one extra position increment when it and
 * the previous token are both <IDEOGRAPHIC> and a gap lies between their offsets. lastEndOffset
 * and lastType carry the previous token across calls. When the previous stream reached a positive
 * end offset, reset() arms newToken, so the first token of the reused stream also gets the extra
 * step.
 */
package com.hihonor.smartsearch.lucene.analyzer;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;

/**
 * IdeographicSpaceFilter
 *
 */
public class IdeographicSpaceFilter extends TokenFilter {
    private static final String IDEOGRAPHIC = "<IDEOGRAPHIC>";
    private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);
    private final PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);
    private final TypeAttribute typeAtt = addAttribute(TypeAttribute.class);
    private int lastEndOffset = 0;
    private String lastType = "";
    private boolean newToken = false;

    /**
     * define construction
     * @param input input
     */
    protected IdeographicSpaceFilter(TokenStream input) {
        super(input);
    }

    @Override
    public final boolean incrementToken() throws IOException {
        if (input.incrementToken()) {
            // For '中 文', 中 ends at 1 and 文 starts at 2, so 文's increment goes from 1 to 2.
            if ((offsetAtt.startOffset() > lastEndOffset && typeAtt.type().equals(lastType)
                    && lastType.equals(IDEOGRAPHIC)) || newToken) {
                posIncrAtt.setPositionIncrement(posIncrAtt.getPositionIncrement() + 1);
                newToken = false;
            }
            lastType = typeAtt.type();
            lastEndOffset = offsetAtt.endOffset();
            return true;
        }
        return false;
    }

    private void statusReset() {
        // Only a prior stream that reached a positive end offset arms newToken and clears the
        // carried state.
        if (lastEndOffset > 0) {
            newToken = true;
            lastEndOffset = 0;
            lastType = "";
        }
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        statusReset();
    }
}
