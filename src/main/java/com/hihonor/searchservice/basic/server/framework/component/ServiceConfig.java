/*
 * Pairs each configuration key with a default in a nested KEY/VALUE interface, for example
 * search.timeout defaults to 20000, next to plain name constants; all fields are implicitly public
 * static final.
 */
package com.hihonor.searchservice.basic.server.framework.component;

public interface ServiceConfig {
    String SEARCHSERVICE_NAME = "com.hihonor.searchservice";
    String FILE_INDEX_DOMAIN = "com.hihonor.searchservice.file";
    String GLOBAL_SEARCH_FORM_TYPE = "globalSearch";

    interface IndexFormVersion {
        String KEY = "search.indexForm.version";
        Integer VALUE = 1;
    }

    interface SearchTimeoutInMillis {
        String KEY = "search.timeout";
        Integer VALUE = 20000;
    }

    interface MagicLite {
        String KEY = "search.magic_lite";
        boolean VALUE = false;
    }

    interface IndexTempFilePath {
        String KEY = "search.file.local.file.path";
        String VALUE = "/data/user_de/0/com.hihonor.searchservice/files/";
    }
}
