/*
 * Holds one keyword taken from the query together with its start and end offsets, all set once in
 * the constructor.
 */
package com.hihonor.searchservice.common.queryu;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

/**
 * keyword
 */
public class Keyword implements JsonSerializable {
    private static final long serialVersionUID = 0L;

    /**
     * keyword
     */
    private final String keyword;

    /**
     * Start position
     */
    private final int startOffset;

    /**
     * End position
     */
    private final int endOffset;

    public String getKeyword() {
        return keyword;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    /**
     * Only keyword goes through requireNonNull, which is passed the object being constructed. The
     * offsets are stored as given, with no range or order check.
     */
    public Keyword(String keyword, int startOffset, int endOffset) {
        this.keyword = ApiTypeHelper.requireNonNull(keyword, this, "keyword");
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }
}
