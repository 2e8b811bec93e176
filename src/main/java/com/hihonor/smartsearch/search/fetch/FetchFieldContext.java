/*
 * Holds the fields a fetch should return and a map from field name to IndexForm. The constructor
 * stores unmodifiable views of both inputs and also builds a set of the field names, which
 * FetchFieldPhase passes on when it loads stored documents.
 */
package com.hihonor.smartsearch.search.fetch;

import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 获取字段上下文
 */
public class FetchFieldContext {
    private final List<FieldAndFormat> fields;
    private final Set<String> fieldNames;
    private final Map<String, IndexForm> indexFormMap;

    public FetchFieldContext(List<FieldAndFormat> fieldAndFormats,
                             Map<String, IndexForm> indexFormMap) {
        this.fields = ApiTypeHelper.unmodifiable(fieldAndFormats);
        this.indexFormMap = ApiTypeHelper.unmodifiable(indexFormMap);
        this.fieldNames = new HashSet<>();
        // Duplicate field names in the list collapse into one set entry, and fieldNames() returns
        // this HashSet itself, not a read-only view.
        for (FieldAndFormat fieldAndFormat : fieldAndFormats) {
            this.fieldNames.add(fieldAndFormat.field);
        }
    }

    public List<FieldAndFormat> fields() {
        return this.fields;
    }

    public Set<String> fieldNames() {
        return this.fieldNames;
    }

    public Map<String, IndexForm> indexFormMap() {
        return this.indexFormMap;
    }
}
