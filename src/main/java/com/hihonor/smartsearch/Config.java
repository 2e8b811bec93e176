/*
 * Default tuning values and path names for the search engine, shared as implicitly public static
 * final constants. Several are chained, so DEFAULT_SIZE and THREAD_POOL_SIZE both resolve to
 * MERGE_FACTOR's 10, and COMMIT_BULK_SIZE resolves to 100.
 */
package com.hihonor.smartsearch;

public interface Config {
    String INDEX_DATA_PATH = "index";
    String INDEX_FORM_PATH = "__index_form";
    String INNER_CODE = "inner_code";
    String INNER_MESSAGE = "inner_message";

    Double RAM_BUFFER_SIZE_MB = 64.0;
    Integer DEFAULT_WRITER_BUFF_DOCS = 320;
    Integer MERGE_FACTOR = 10;
    Integer DEFAULT_FROM = 0;
    Integer DEFAULT_SIZE = MERGE_FACTOR;
    Integer DEFAULT_PAGE_SIZE = 10000;
    Integer ENGINE_CACHE_MAX_SIZE = 100;
    Integer ENGINE_CACHE_MAX_DOCS = DEFAULT_PAGE_SIZE;
    Integer COMMIT_BULK_SIZE = ENGINE_CACHE_MAX_SIZE;
    Integer DEFAULT_CACHE_SIZE = 100_000;

    Integer MAX_RESCORE_SIZE = 20000;
    Integer THREAD_POOL_SIZE = DEFAULT_SIZE;
    Double FORGE_MERGE_MAX_SEG_SIZE_MB = 500.0;
}
