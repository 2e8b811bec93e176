/*
 * Holds the shared values for the clone flow: method names passed to the provider, bundle keys
 * exchanged with the other phone, file open modes, and package names checked against the caller.
 */
package com.hihonor.searchservice.server.clone;

public interface Constant {
    int FAILD = -1;
    /**
     * Both indexes pick the second path segment, for example the table in
     * /content_analysis/<table>.
     */
    int KV_NAME_INDEX = 1;
    int DB_TABLE_NAME_INDEX = 1;
    String CLONE = "clone";
    String RESTORE = "restore";
    String BACKUP = "backup";
    String DB_CONTENT_ANALYSIS = "content_analysis";
    String MODE_READ = "r";
    String MODE_WRITE = "w";
    String LENS = "com.hihonor.lens";
    String PACKAGE_NOTE_PAD = "com.hihonor.notepad";
    String NEW_PHONE_ABILITY_INFO = "new_phone_ability_info";
    String EXTRA_DATA = "extra_data";
    String FILE_DATA_URI_LIST = "openfile_uri_list";
    String VERSION = "version";
    String LUCENE_VERSION = "luceneVersion";
    String BINARY_CATEGORY_MODEL_VERSIONS = "binaryCategoryModelVersions";
    String IS_SUPPORT_FILE_INDEX_CLONE = "isSupportFileIndexClone";
    String IS_SUPPORT_CLIP_CLONE = "isSupportClipClone";
    String STRUCTURED_DATA_URI_LIST = "uri_list";
    String URI_LIST_COUNT = "uri_list_need_count";
    String KEY_BULK_INSERT_LIST = "support_bulkInsert_uri_list";
}
