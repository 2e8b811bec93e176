package com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.entity.extractor;

import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.Map;

/**
 * Extracts entity information from a query
 */
public interface IEntityExtractor {
    /**
     * Extract entity from the query
     *
     * @param query query
     * @param context query parse context
     * @return map
     */
    Map<String, String> extract(String query, QueryParseContext context);
}
