/*
 * Immutable response describing an index form: the index name, a version number, a type string and
 * a list of IndexForm entries, all set by the constructor and read through Lombok-generated
 * getters.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import lombok.Getter;

import java.util.List;

/**
 * form Response
 */
@Getter
public class FormResponse implements JsonSerializable {

    private static final long serialVersionUID = 0L;

    private final List<IndexForm> indexForm;

    private final String index;

    private final int version;

    private final String type;

    public FormResponse(List<IndexForm> indexForm, String index, int version, String type) {
        this.indexForm = indexForm;
        this.index = index;
        this.version = version;
        this.type = type;
    }
}
