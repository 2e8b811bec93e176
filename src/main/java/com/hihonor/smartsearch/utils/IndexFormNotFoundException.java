package com.hihonor.smartsearch.utils;

/**
 * This class represents an Exception thrown when a IndexForm is not found.
 */
public class IndexFormNotFoundException extends SmartsearchException {

    /**
     * Message format: "IndexForm Not Found :field [index]"; args go to SmartsearchException
     * unchanged.
     */
    public IndexFormNotFoundException(String fieldName, String indexName, Object... args) {
        super("IndexForm Not Found :" + fieldName + " [" + indexName + "]", args);
    }

    public IndexFormNotFoundException(String[] fieldNames, String indexName, Object... args) {
        super("IndexForm Not Found :" + String.join(",", fieldNames) + " [" + indexName + "]",
            args);
    }
}
