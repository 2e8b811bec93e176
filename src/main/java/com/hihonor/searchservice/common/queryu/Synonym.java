/*
 * Pairs an original term with its synonyms. The term goes through ApiTypeHelper.requireNonNull,
 * the list is wrapped by ApiTypeHelper.unmodifiable, and both fields are final.
 */
package com.hihonor.searchservice.common.queryu;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.List;

public class Synonym implements JsonSerializable {
    private static final long serialVersionUID = 0L;
    private final String original;
    private final List<String> syns;

    public String getOriginal() {
        return original;
    }

    public List<String> getSyns() {
        return syns;
    }

    public Synonym(String original, List<String> syns) {
        this.original = ApiTypeHelper.requireNonNull(original, this, "original");
        this.syns = ApiTypeHelper.unmodifiable(syns);
    }
}
