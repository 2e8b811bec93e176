/*
 * Pairs each search failure with a fixed numeric code and a short message, read through the two
 * getters; the codes fall into ranges by area: 101xx index reading, 200xx search, 201xx NLU and
 * 202xx CLIP.
 */
package com.hihonor.smartsearch.utils;

/**
 * Result codes of search calls and of the abilities a search uses.
 */
public enum SearchResultErrorCode {
    INDEX_READING_FAIL(10101, "index reading fail"),
    SEARCH_DEFAULT_ERROR(20000, "search error"),
    SEARCH_TIME_OUT_ERROR(20001, "search time out"),
    SEARCH_QUERY_ERROR(20002, "search query error"),
    SEARCH_CANCELED(20003, "search canceled"),
    INDEX_FORM_NOT_FOUND(20004, "index form not found"),
    NLU_TIMEOUT(20100, "nlu timeout"),
    NLU_INTERNAL_ERROR(20101, "nlu internal error"),
    CLIP_INIT_ERROR(20200, "clip init error"),
    CLIP_VECTOR_INVALID(20201, "clip vector invalid"),
    CLIP_INTERNAL_ERROR(20202, "clip internal error");

    /**
     * Final and set only by the constructor, so each constant's code and message never change.
     */
    private final int code;

    private final String message;

    SearchResultErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
