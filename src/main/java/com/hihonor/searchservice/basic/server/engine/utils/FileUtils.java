package com.hihonor.searchservice.basic.server.engine.utils;

import com.hihonor.smartsearch.utils.FileUtil;

/**
 * Where dictionaries downloaded from the cloud are kept; files found there take precedence over the
 * bundled class-path copies.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The files directory of the primary user, without a trailing separator.
     *
     * @return directory path
     */
    public static String getDirectory() {
        // File.getPath gives no trailing separator, so callers add one before a file name.
        return FileUtil.getDirectory().getPath();
    }
}
