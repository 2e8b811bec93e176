/*
 * Carries one query string together with a request id; Lombok's @Data supplies the getters,
 * setters, equals, hashCode and toString.
 */
package com.hihonor.searchservice.common.queryu;

import com.hihonor.smartsearch.dev.util.ShortUidUtil;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import lombok.Data;

/**
 * Query request
 */
@Data
public class QueryRequest implements JsonSerializable  {
    private static final long serialVersionUID = 0L;

    /**
     * Request id
     */
    private String requestId = ShortUidUtil.generateShortUuid();

    /**
     * Original query statement
     */
    private String originalQuery;


    public QueryRequest() {
    }

    /**
     * The field initializer has already generated a short id; this constructor overwrites it,
     * while the other two constructors keep the generated one.
     */
    public QueryRequest(String requestId, String originalQuery) {
        this.requestId = requestId;
        this.originalQuery = originalQuery;
    }

    public QueryRequest(String originalQuery) {
        this.originalQuery = originalQuery;
    }
}
