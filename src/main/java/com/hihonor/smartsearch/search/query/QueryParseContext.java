package com.hihonor.smartsearch.search.query;

import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.lucene.query.MatchAllMainDocsQuery;
import com.hihonor.smartsearch.mapping.IndexFormService;
import com.hihonor.smartsearch.search.SearchExecutionContext;

import java.util.Map;
import java.util.function.Supplier;

import org.apache.lucene.search.Query;

/**
 * QueryParseContext
 *
 * @description QueryParseContext
 */
public class QueryParseContext {

    final String index;

    public String getParentField() {
        return parentField;
    }

    final String parentField;

    public Map<String, IndexForm> getIndexFormMap() {
        return indexFormMap;
    }

    final Map<String, IndexForm> indexFormMap;

    public String getIndex() {
        return index;
    }

    public String getParentQueryName() {
        return parentQueryName;
    }

    /**
     * store the parent nested query name to bind with sub queries.
     */
    final String parentQueryName;

    public SearchExecutionContext getSearchExecutionContext() {
        return searchExecutionContext;
    }

    final SearchExecutionContext searchExecutionContext;

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    String defaultValue;

    public Query getParentBitSetQuery() {
        return parentBitSetQuery;
    }

    final Query parentBitSetQuery;

    /**
     * constructor
     *
     * @param index                 index
     * @param searchExecutionContext searchExecutionContext
     */
    public QueryParseContext(String index, SearchExecutionContext searchExecutionContext) {
        // These constructors use an empty parent field, look up the shard's index forms, and give
        // no parent query name.
        this(index, searchExecutionContext, "", IndexFormService.getIndexFormMap(index,
                searchExecutionContext.getShardId()), null, null);
    }

    /**
     * constructor
     *
     * @param index                  index
     * @param searchExecutionContext searchExecutionContext
     * @param defaultValue           defaultValue
     */
    public QueryParseContext(String index, SearchExecutionContext searchExecutionContext, String defaultValue) {
        this(index, searchExecutionContext, "", IndexFormService.getIndexFormMap(index,
                searchExecutionContext.getShardId()), defaultValue, null);
    }

    /**
     * constructor
     *
     * @param index                  index
     * @param searchExecutionContext searchExecutionContext
     * @param parentField            parentField
     * @param indexFormMap           indexFormMap
     * @param defaultValue           defaultValue
     * @param parentQueryName        parentQueryName
     */
    public QueryParseContext(String index, SearchExecutionContext searchExecutionContext, String parentField,
                             Map<String, IndexForm> indexFormMap, String defaultValue, String parentQueryName) {
        // Without an explicit parent bitset query, MatchAllMainDocsQuery is used.
        this(index, searchExecutionContext, parentField, indexFormMap, defaultValue, parentQueryName,
                new MatchAllMainDocsQuery());
    }

    /**
     * constructor
     *
     * @param index                  index
     * @param searchExecutionContext searchExecutionContext
     * @param parentField            parentField
     * @param indexFormMap           indexFormMap
     * @param defaultValue           defaultValue
     * @param parentQueryName        parentQueryName
     * @param parentBitSetQuery      parentBitSetQuery
     */
    public QueryParseContext(String index, SearchExecutionContext searchExecutionContext, String parentField,
                             Map<String, IndexForm> indexFormMap, String defaultValue, String parentQueryName,
                             Query parentBitSetQuery) {
        this.index = index;
        this.searchExecutionContext = searchExecutionContext;
        this.parentField = parentField;
        this.indexFormMap = indexFormMap;
        this.defaultValue = defaultValue;
        this.parentQueryName = parentQueryName;
        this.parentBitSetQuery = parentBitSetQuery;
    }

    /**
     * get nested field
     *
     * @param field field
     * @return The complex path of a nested field
     */
    public String getNestedField(String field) {
        // Builds the path from parentField, which is empty for top-level contexts.
        return IndexFormService.getNestedField(parentField, field);
    }

    /**
     * judge whether the field exist in the searchExecutionContext
     *
     * @param field filed
     * @return {@code true} if the field exists, returns {@code false} otherwise
     */
    public boolean existsValue(String field) {
        // A field counts as present when either the field or its "_standard" variant exists in
        // this index.
        return searchExecutionContext.existsValue(index, field)
                || searchExecutionContext.existsValue(index, field + "_standard");
    }
    /**
     * compute query cache
     *
     * @param key      key
     * @param supplier supplier
     * @return cache
     */
    public Query computeQueryCache(Integer key, Supplier<Query> supplier) {
        // The supplier runs only on a miss; a null result from it is stored but still treated as a
        // miss next time, so the supplier runs again.
        Query cached = getSearchExecutionContext().getQueryDslCache().get(key);
        if (cached == null) {
            Query query = supplier.get();
            cached = query;
            getSearchExecutionContext().getQueryDslCache().put(key, query);
        }

        return cached;
    }
}
