package com.hihonor.searchservice.server.clone.data;

/**
 * 搜索克隆常量类
 */
public class CloneConstant {
    /**
     * database type keyword
     */
    public static final String DATABASES = "databases";

    /**
     * shared preferences type keyword
     */
    public static final String SHAPED_PREFS = "shared_prefs";

    /**
     * file type keyword
     */
    public static final String FILES = "files";

    /**
     * Binary category model key
     */
    public static final String BINARY_CATEGORY_MODEL = "binary_category_model";

    /**
     * file pack directory
     */
    public static final String PACK_FILE_DIR = "clone_pack";

    /**
     * file pack suffix
     */
    public static final String PACK_SUFFIX = ".zip";

    /**
     * uri header for cloneProvider
     */
    public static final String URI_PREFIX = "content://com.hihonor.searchservice.server.clone.SearchCloneProvider";

    /**
     * model dir
     */
    public static final String MODEL_DIR = "model";

    /**
     * Private constructor keeps this holder of string keys from being instantiated; the key
     * strings double as JSON field names in the clone config and the backup extra data.
     */
    private CloneConstant() {
    }
}
