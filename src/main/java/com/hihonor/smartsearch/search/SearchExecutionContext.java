/*
 * Holds the per-search state for one shard: the searcher, the target index names, the request, a
 * variable map and a query cache, plus which fields actually hold values in each index. The
 * four-argument constructor learns the fields by reading the terms of `_field_names` from each
 * index's reader, for indices with registered form metadata. Callers can then use existsValue or
 * existsValueFields before building queries. The eight-argument constructor instead stores maps
 * prepared by the caller.
 */
package com.hihonor.smartsearch.search;

import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.mapping.IndexFormMetadata;
import com.hihonor.smartsearch.mapping.IndexFormService;
import com.hihonor.smartsearch.mapping.MultiIndexReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiTerms;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.BytesRef;

public class SearchExecutionContext {
    private final IndexSearcher searcher;

    /**
     * Maps each index name to the fields with values in that index, plus each base field's
     * suffixed variants. Only indices whose terms were read get a key.
     */
    private final Map<String, Set<String>> existValueFieldMap;

    /**
     * Maps each index name to the forms of fields found in `_field_names` that also have an entry
     * in that index's form map.
     */
    private final Map<String, List<IndexForm>> existValueIndexFormMap;

    private final String[] indices;

    private final String shardId;

    private final SearchRequest searchRequest;

    private final Map<String, Object> vars;

    private final Map<Integer, Query> queryDslCache;

    /**
     * Stores the given maps by reference and does no term scanning, so the existence answers
     * depend entirely on what the caller supplies.
     */
    public SearchExecutionContext(Map<String, Set<String>> existValueFieldMap,
            Map<String, List<IndexForm>> existValueIndexFormMap, IndexSearcher searcher,
            String[] indices, String shardId, SearchRequest searchRequest, Map<String, Object> vars,
            Map<Integer, Query> queryDslCache) {
        this.existValueFieldMap = existValueFieldMap;
        this.existValueIndexFormMap = existValueIndexFormMap;
        this.searcher = searcher;
        this.indices = indices;
        this.shardId = shardId;
        this.searchRequest = searchRequest;
        this.vars = vars;
        this.queryDslCache = queryDslCache;
    }

    public Map<String, List<IndexForm>> getExistValueIndexFormMap() {
        return existValueIndexFormMap;
    }

    public IndexSearcher getSearcher() {
        return searcher;
    }

    public String[] getIndices() {
        return indices;
    }

    public String getShardId() {
        return shardId;
    }

    public SearchRequest getSearchRequest() {
        return searchRequest;
    }

    public Map<String, Object> getVars() {
        return vars;
    }

    public Map<Integer, Query> getQueryDslCache() {
        return queryDslCache;
    }

    public SearchExecutionContext(IndexSearcher searcher, String[] indices, String shardId) {
        this(searcher, indices, shardId, null);
    }

    /**
     * Creates fresh maps and fills the two existence maps from the searcher's reader; a null
     * request is allowed.
     */
    public SearchExecutionContext(IndexSearcher searcher, String[] indices, String shardId, SearchRequest searchRequest) {
        this.searcher = searcher;
        this.existValueFieldMap = new HashMap<>();
        this.existValueIndexFormMap = new HashMap<>();
        this.indices = indices;
        this.shardId = shardId;
        this.searchRequest = searchRequest;
        this.vars = new HashMap<>();
        this.queryDslCache = new ConcurrentHashMap<>();

        for (String index : indices) {
            IndexFormMetadata indexFormMetadata = IndexFormService.getIndexFormMetadata(index, shardId);
            // Indices without registered form metadata get no entry, so existsValue is false for
            // all their fields.
            if (indexFormMetadata == null) {
                continue;
            }
            addIndexFormMetadata(index, indexFormMetadata,
                    searchRequest == null ?
                            "" :
                            searchRequest.getIndexVersion());
        }
    }

    private void addIndexFormMetadata(String indexName, IndexFormMetadata indexFormMetadata, String indexVersion) {
        if (indexFormMetadata.getIndexFormList() == null) {
            return;
        }
        Set<String> fieldSet = new HashSet<>();
        List<IndexForm> indexFormList = new ArrayList<>();
        IndexReader indexReader = searcher.getIndexReader();
        // A combined reader holds one sub-reader per index, so the scan uses only this index's
        // reader. If it has none, the index is left out of both maps.
        if (indexReader instanceof MultiIndexReader) {
            indexReader = ((MultiIndexReader) indexReader).getIndexReader(indexName);
            if(indexReader == null) {
                return;
            }
        }
        // If reading the terms fails, the exception is swallowed and neither map gets an entry for
        // this index.
        try {
            // Every indexed field name is a term here. If the field is absent, terms is null and
            // the index still gets an empty set and an empty list.
            Terms terms = MultiTerms.getTerms(indexReader, "_field_names");
            if (terms != null) {
                TermsEnum it = terms.iterator();
                BytesRef bytesRef;
                while ((bytesRef = it.next()) != null) {
                    String fieldName = bytesRef.utf8ToString();
                    IndexForm indexForm = indexFormMetadata.getIndexFormMap().get(fieldName);
                    if (indexForm != null) {
                        indexFormList.add(indexForm);
                    }
                    // For a base field `title` this adds `title`, `title_original`,
                    // `title_synonym` and the five other suffixed names.
                    fieldSet.add(fieldName);
                    // derived sub-fields that carry values whenever the base field does
                    fieldSet.add(fieldName + "_original");
                    fieldSet.add(fieldName + "_synonym");
                    fieldSet.add(fieldName + "_phonetic");
                    fieldSet.add(fieldName + "_phoneticFirstLetter");
                    fieldSet.add(fieldName + "_standard");
                    fieldSet.add(fieldName + "_standard_phonetic");
                    fieldSet.add(fieldName + "_standard_phoneticFirstLetter");
                }
            }
            existValueFieldMap.put(indexName, fieldSet);
            existValueIndexFormMap.put(indexName, indexFormList);
        } catch (IOException e) {
            /* ignore */
        }
    }

    public Set<String> existsValueIndices() {
        return existValueFieldMap.keySet();
    }

    /**
     * Returns the stored set itself, so changes made by the caller show up in later lookups.
     * Unknown indices get a new empty set each time.
     */
    public Set<String> existsValueFields(String index) {
        if (existValueFieldMap.containsKey(index)) {
            return existValueFieldMap.get(index);
        } else {
            return new HashSet<>();
        }
    }

    public boolean existsValue(String index, String fieldName) {
        if (existValueFieldMap.containsKey(index)) {
            return existValueFieldMap.get(index).contains(fieldName);
        }
        return false;
    }

    /**
     * Passing null as the value removes the name instead of storing null, so a later getVar
     * returns null.
     */
    public <T> void putVar(String name, T var) {
        assertNonNullName(name);
        if (var == null) {
            vars.remove(name);
        } else {
            vars.put(name, var);
        }
    }

    /**
     * The cast is unchecked: a value of the wrong type fails with ClassCastException only where
     * the caller uses the result as T.
     */
    public <T> T getVar(String name) {
        assertNonNullName(name);
        return (T) vars.get(name);
    }

    private void assertNonNullName(String name) {
        if (name == null) {
            throw new RuntimeException("Var name should not be null");
        }
    }
}
