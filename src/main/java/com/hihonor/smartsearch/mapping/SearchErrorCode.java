/*
 * Shared integer result codes; for example, validatePrimaryKey in IndexFormMetadata returns
 * SUCCESS or FAIL.
 */
package com.hihonor.smartsearch.mapping;

public interface SearchErrorCode {
    int SUCCESS = 1;
    int FAIL = 0;
    int UPDATE = 2;
    int UPDATE_REBUILD = 3;
    int INDEXFORM_CONTENT_DIFF = -1;
    int INDEXFORM_CONTENT_ERR = -2;
    int INDEXFORM_VERSION_ERR = -3;
    int INDEXFORM_NOT_EXISTED = -4;
    int UPDATE_INDEXFORM_FAIL = -5;
}
