/*
 * Records one token of a tokenised query together with its start and end offsets. The text goes
 * through ApiTypeHelper.requireNonNull, the offsets are stored exactly as passed, and all three
 * fields are final.
 */
package com.hihonor.searchservice.common.queryu;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

public class Token implements JsonSerializable {
    private static final long serialVersionUID = 0L;
    private final String token;
    private final int startOffset;
    private final int endOffset;

    public String getToken() {
        return token;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public Token(String token, int startOffset, int endOffset) {
        this.token = ApiTypeHelper.requireNonNull(token, this, "token");
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }
}
