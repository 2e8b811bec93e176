/*
 * Carries the highlighting settings: the marker string, the fields to highlight, the query text
 * and per-field summary settings. For each requested field, the constructor derives a set of seven
 * names: the field itself plus its synonym, phonetic and phonetic-first-letter variants, and the
 * standard form of each of those. For example, "title" yields title, title_synonym,
 * title_phonetic, title_phoneticFirstLetter, title_standard, title_standard_phonetic and
 * title_standard_phoneticFirstLetter.
 */
package com.hihonor.smartsearch.search.fetch;

import com.hihonor.smartsearch.dev.querydsl.Highlight;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 高亮上下文
 */
public class HighlightContext {
    /**
     * The constructor always replaces this default, even with null.
     */
    private String flag = "**";
    private final List<String> highlightFields;
    private final Set<String> multiHighlightFields;
    private final String queryString;
    private final Map<String, Highlight.Summary> summaryConfig;

    public HighlightContext(String highlightFlag,
                            List<String> fields,
                            String queryString,
                            Map<String, Highlight.Summary> summaryConfig) {
        this.flag = highlightFlag;
        this.highlightFields = ApiTypeHelper.unmodifiable(fields);
        this.queryString = queryString;
        this.summaryConfig = summaryConfig;
        this.multiHighlightFields = new HashSet<>();
        // The suffixed names are built from the original list; repeated fields add no extra set
        // entries.
        for (String field : fields) {
            multiHighlightFields.add(field);
            multiHighlightFields.add(field + "_synonym");
            multiHighlightFields.add(field + "_phonetic");
            multiHighlightFields.add(field + "_phoneticFirstLetter");

            multiHighlightFields.add(field + "_standard");
            multiHighlightFields.add(field + "_standard_phonetic");
            multiHighlightFields.add(field + "_standard_phoneticFirstLetter");
        }
    }

    public String flag() {
        return this.flag;
    }

    public Set<String> multiHighlightFields() {
        return this.multiHighlightFields;
    }

    public List<String> highlightFields() {
        return this.highlightFields;
    }

    public Map<String, Highlight.Summary> summaryConfig() {
        return this.summaryConfig;
    }

    /**
     * Only the flag and the field list feed the hash, so two contexts that differ only in query
     * text or summary settings hash the same.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.flag == null ? 0 : this.flag,
                this.highlightFields == null ? 0 : this.highlightFields);
    }

    public String getQueryString() {
        return queryString;
    }
}
