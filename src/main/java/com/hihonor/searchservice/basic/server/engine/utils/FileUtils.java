package com.hihonor.searchservice.basic.server.engine.utils;

/**
 * Where dictionaries downloaded from the cloud are kept; files found there take precedence over the
 * bundled class-path copies.
 */
public final class FileUtils {
    private static final String DIRECTORY = "/data/user_de/0/com.hihonor.searchservice/files";

    private FileUtils() {
    }

    /**
     * The files directory of the primary user, without a trailing separator.
     *
     * @return directory path
     */
    public static String getDirectory() {
        return DIRECTORY;
    }
}
